package com.evriro.taonga.support

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.helpshift.Helpshift
import com.evriro.taonga.jni.NativeTrace.Api.nativeTrace

/** Activity that handles the Helpshift deep link.
 */
class DeepLinkActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The data is null when the activity starts without a URI, so every lookup below is
        // null-safe.
        val deepLink = this.intent.data
        nativeTrace("Got possible Helpshift deep link $deepLink")
        // The first query parameter that is present decides which page is opened
        sequenceOf(
            deepLink?.getQueryParameter("faqId") to ::openFaq,
            deepLink?.getQueryParameter("sectionId") to ::openSection
        ).firstOrNull { it.first != null }?.let { (id, action) ->
            action(id!!)
        }

        // Finishes on every path, including when no known parameter is present, so this activity
        // never stays open.
        finish()
    }

    private fun openFaq(faqId: String) {
        nativeTrace("Showing Helpshift faq $faqId")
        Helpshift.showSingleFAQ(this@DeepLinkActivity, faqId, mapOf())
    }

    private fun openSection(sectionId: String) {
        nativeTrace("Showing Helpshift section $sectionId")
        Helpshift.showFAQSection(this@DeepLinkActivity, sectionId, mapOf())
    }
}

package com.evriro.taonga.support

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.helpshift.Helpshift
import com.evriro.taonga.Dependencies
import com.evriro.taonga.emergency.generateLogId

/** Activity that opens the Helpshift Conversation or FAQ UI.
 *
 * It has no UI of its own and finishes right after opening Helpshift.
 */
class SupportActivity : AppCompatActivity() {
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val supportInfo = intent.getSupportInfoFromIntent()

        // Without an hs_type extra nothing is shown, but the activity still finishes.
        intent.getStringExtra("hs_type")?.let { type ->
            val metadata = supportInfo?.first ?: emptyMap()
            val cifs = supportInfo?.second
            val crashLink = cifs?.get(CIF_CRASH_LINK)
            val isFeedback = supportInfo?.third.hasTag(TAG_FEEDBACK)
            // A log id is made only when there is no crash link and no feedback tag. With a crash
            // link, no id is made.
            val infoLogId = if (crashLink == null && !isFeedback) generateLogId() else null

            val logMetadata = infoLogId?.let { metadata.withInfoLog(it) } ?: metadata
            // Saved even when null, which overwrites any earlier session data. The
            // conversation-start listener reads infoLogId.
            Dependencies.supportRepo.saveHelpshiftSessionData(supportInfo, infoLogId)

            // Null cifs or tags are dropped, so Helpshift receives only the keys that are present.
            mapOf(
                "customMetadata" to logMetadata,
                "cifs" to cifs,
                "tags" to supportInfo?.third
            ).mapNotNull {
                it.value?.let { map ->
                    it.key to map
                }
            }.toMap().run {
                // A type that matches neither constant opens nothing.
                when (type) {
                    SupportType.Conversation -> Helpshift.showConversation(this@SupportActivity, this)
                    SupportType.FAQ -> Helpshift.showFAQs(this@SupportActivity, this)
                }
            }
        }

        finish()
    }

    private fun Intent.getSupportInfoFromIntent(): HsSupportInfo? {
        // The typed overload needs API 33. It only checks for a raw Triple, so the element types
        // are unchecked.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getSerializableExtra("hs_data", Triple::class.java)
        } else {
            @Suppress("DEPRECATION")
            getSerializableExtra("hs_data")
        } as HsSupportInfo?
    }
}

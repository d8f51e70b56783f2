/*
 * Tests consent handling. Engine requests such as needToAcquireConsent and acquireConsent are
 * answered with jni...Response lines that carry the request id. The banner dialog's buttons decide
 * whether Dependencies switches services to Allowed or denied implementations. The parsing helpers
 * turn Usercentrics service and category consents into a PrivacyConsent. Each test takes
 * Engine.mark before its requests, so Engine.await only matches calls the engine receives after
 * that point.
 */
package com.evriro.taonga

import android.app.AlertDialog
import android.content.DialogInterface
import com.evriro.taonga.host.Engine
import com.evriro.taonga.jni.generated.JnioEntry
import com.evriro.taonga.notifications.AllowedPushwoosh
import com.evriro.taonga.privacy.GdprConsent
import com.evriro.taonga.privacy.GdprConsentCategory
import com.evriro.taonga.privacy.PrivacyConsent
import com.evriro.taonga.privacy.PrivacyDeniedException
import com.evriro.taonga.privacy.asPrivacyConsent
import com.evriro.taonga.privacy.isCategoryAllowed
import com.evriro.taonga.privacy.isExplicit
import com.evriro.taonga.privacy.parseConsents
import com.evriro.taonga.social.AllowedFacebook
import com.evriro.taonga.social.AllowedGoogleAuth
import com.pushwoosh.Pushwoosh
import com.usercentrics.sdk.Usercentrics
import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.models.settings.UsercentricsConsentType.EXPLICIT
import com.usercentrics.sdk.models.settings.UsercentricsConsentType.IMPLICIT
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PrivacyTest {
    @get:Rule val game = GameRule()
    private val entry get() = JnioEntry.instance
    /**
     * The JSON the engine gets after Accept all, with all six flags true. It is matched both
     * inside the acquireConsent response and in the jniHandlePrivacyConsent call.
     */
    private val allowAll = """{"isGoogleAnalyticsAllowed":true,"isFirebaseAnalyticsAllowed":true,"isAppsFlyerAllowed":true,"isFacebookAllowed":true,"isPushwooshAllowed":true,"isGoogleSignInAllowed":true}"""

    /** The banner's dialog, once it shows. */
    private fun banner(): AlertDialog {
        // Runs the main looper until the latest dialog is showing, so the caller gets the banner
        // that the request opened.
        Engine.until { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun freshInstallNeedsConsentUntilTheUserAcceptsAll() {
        val mark = Engine.mark()
        entry.needToAcquireConsent(1)
        // A fresh install answers 0, while the same request after accepting everything answers 1,
        // as request 3 shows.
        Engine.await(mark, "jniOnNeedToAcquireConsentResponse 1 0")

        entry.acquireConsent(2, true)
        banner().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The response wraps the consent in data with a null error. The same JSON then also
        // reaches the engine as jniHandlePrivacyConsent.
        Engine.await(mark, """jniOnAcquireConsentResponse 2 {"data":$allowAll,"error":null}""")
        Engine.await(mark, "jniHandlePrivacyConsent $allowAll")
        entry.needToAcquireConsent(3)
        Engine.await(mark, "jniOnNeedToAcquireConsentResponse 3 1")
        // The services switch implementation after the click rather than during it, so the test
        // waits for both Facebook and Pushwoosh.
        Engine.until { Dependencies.facebook.value is AllowedFacebook && Dependencies.pushwoosh.value is AllowedPushwoosh }
        assertTrue(Pushwoosh.getInstance().isRegisteredForPushNotifications)
    }

    @Test
    fun dismissedBannerAnswersTheError() {
        val mark = Engine.mark()
        entry.acquireConsent(4, false)
        banner().dismiss()
        // Closing the banner without pressing a button answers request 4 with null data and the
        // error text.
        Engine.await(mark, """jniOnAcquireConsentResponse 4 {"data":null,"error":"consent not acquired"}""")
    }

    @Test
    fun denyAllStopsSignInAndPushes() {
        entry.acquireConsent(5, true)
        banner().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

        // After Deny all, sign-in calls fail with PrivacyDeniedException instead of reaching the
        // SDKs. Pushwoosh stays unregistered and has no hardware id.
        Engine.until { Dependencies.googleAuth.value !is AllowedGoogleAuth }
        assertTrue(runBlocking { Dependencies.googleAuth.value.getGoogleAuthSilently() }.exceptionOrNull() is PrivacyDeniedException)
        assertTrue(runBlocking { Dependencies.facebook.value.getAuth() }.exceptionOrNull() is PrivacyDeniedException)
        assertFalse(Pushwoosh.getInstance().isRegisteredForPushNotifications)
        assertEquals(null, Dependencies.pushwoosh.value.hwid)
    }

    @Test
    fun explicitConsentIsSavedEchoedAndShownInTheLayers() {
        // Only functional and marketing are sent. The second layer below still reports essential
        // as consented.
        val consent = """{"categories":[{"id":"functional","hasConsent":false},{"id":"marketing","hasConsent":true}]}"""
        val mark = Engine.mark()
        entry.applyExplicitConsent(6, consent)
        Engine.await(mark, """jniOnApplyExplicitConsentResponse 6 {"data":$consent,"error":null}""")
        // Only the first flag is checked here, and it is true with this consent.
        Engine.await(mark) { it.startsWith("jniHandlePrivacyConsent {\"isGoogleAnalyticsAllowed\":true") }

        entry.getGdprUiData(7)
        // The text after " 7 " is parsed as JSON, and its data holds the banner's first and second
        // layers.
        val data = JSONObject(Engine.await(mark, "jniOnGetGdprUiDataResponse 7 ").substringAfter(" 7 ")).getJSONObject("data")
        assertEquals("Privacy settings", data.getJSONObject("firstLayer").getString("title"))
        val categories = data.getJSONObject("secondLayer").getJSONArray("categories")
        val allowed = (0 until categories.length()).associate { categories.getJSONObject(it).run { getString("id") to getBoolean("hasConsent") } }
        assertEquals(mapOf("essential" to true, "functional" to false, "marketing" to true), allowed)
        entry.needToAcquireConsent(8)
        // Explicit consent counts as acquired, so the answer is 1.
        Engine.await(mark, "jniOnNeedToAcquireConsentResponse 8 1")
    }

    @Test
    fun consentRules() {
        val mark = Engine.mark()
        // The same known template id is given true and then false. An unknown id is included as
        // well, and so is one marked essential.
        val consent = parseConsents(listOf(
            UsercentricsServiceConsent("ocv9HNX_g", true, EXPLICIT, false),
            UsercentricsServiceConsent("ocv9HNX_g", false, EXPLICIT, false),
            UsercentricsServiceConsent("essential1", true, EXPLICIT, true),
            UsercentricsServiceConsent("unknown1", true, EXPLICIT, false),
        ))
        // The conflicting decisions leave every flag false.
        assertEquals(PrivacyConsent(false, false, false, false, false, false), consent)
        // The unknown id is reported to the engine as a level 300 log.
        Engine.await(mark) { it.startsWith("jniSendLog 300 Unknown service template id - unknown1 Privacy") }
        // The essential service is neither mapped nor named in any call the engine gets.
        assertFalse(Engine.since(mark).any { "essential1" in it })

        // The first list counts as explicit because of its explicit entry b, even though a is
        // implicit. A list that holds only an implicit entry does not count as explicit.
        assertTrue(listOf(UsercentricsServiceConsent("a", true, IMPLICIT, true), UsercentricsServiceConsent("b", true, EXPLICIT, false)).isExplicit())
        assertFalse(listOf(UsercentricsServiceConsent("b", true, IMPLICIT, false)).isExplicit())

        val sdk = Usercentrics.getInstance()
        // With functional allowed and marketing denied, three of the six flags come out true.
        assertEquals(
            PrivacyConsent(false, false, false, true, true, true),
            sdk.asPrivacyConsent(GdprConsent(arrayOf(GdprConsentCategory("functional", true), GdprConsentCategory("marketing", false)))),
        )
        assertTrue("a category without services is allowed", sdk.isCategoryAllowed("essential"))
        assertFalse("undecided services are denied", sdk.isCategoryAllowed("marketing"))
    }
}

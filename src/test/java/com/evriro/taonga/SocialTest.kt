/*
 * Drives Facebook and Google sign-in as the engine asks for it. Each show...Login call starts a
 * login screen for result, and answerLogin plays that screen's answer back to the game activity.
 * The outcome reaches the engine as a jniHandleSocialAuth line of token, user id, a cancelled flag
 * and an error text, with null for missing parts. Debug cheats drive token expiry and the fake
 * token, and denied consent blocks both logins.
 */
package com.evriro.taonga

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.evriro.taonga.host.Engine
import com.evriro.taonga.jni.generated.JnioEntry
import com.evriro.taonga.utils.debugGetFbToken
import com.facebook.AccessToken
import com.facebook.FacebookActivity
import com.google.android.gms.auth.api.signin.SignInActivity
import com.google.android.gms.common.api.CommonStatusCodes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SocialTest {
    @get:Rule val game = GameRule()
    private val entry get() = JnioEntry.instance

    /** The login screen the game asked for answers, and Android hands its result back. */
    private fun answerLogin(screen: Class<out Activity>, resultCode: Int, data: Intent?) {
        // The initializer still reads the rule property. From this line on, game is the shadow of
        // the activity.
        val game = shadowOf(game.activity)
        // Runs the main looper until the game has started an activity for result, then checks that
        // it is the expected screen.
        Engine.until { game.peekNextStartedActivityForResult() != null }
        val asked = game.nextStartedActivityForResult
        assertEquals(screen.name, asked.intent.component!!.className)
        // Hands the result back to the game activity with the request code of the started intent,
        // as Android would on return.
        game.receiveResult(asked.intent, resultCode, data)
    }

    private fun facebookLogin(user: String) {
        entry.showFacebookLogin(null)
        // The user id put on the result is the user the login screen signs in.
        answerLogin(FacebookActivity::class.java, Activity.RESULT_OK, Intent().putExtra(FacebookActivity.USER_ID, user))
        // Waits until the SDK's current token belongs to this user, so callers can read the token
        // at once.
        Engine.until { AccessToken.getCurrentAccessToken()?.userId == user }
    }

    @Test
    fun facebookLoginAnswersTheTokenAndUserAndGetAuthFindsIt() {
        val mark = Engine.mark()
        facebookLogin("fb1")
        val token = AccessToken.getCurrentAccessToken()!!.token
        // Token, user fb1, not cancelled, and no error.
        Engine.await(mark, "jniHandleSocialAuth $token fb1 false null")

        entry.getFacebookAuth()
        // The fresh mark excludes the login answer already received, so only getFacebookAuth's own
        // answer can match, found from the stored token without a new login.
        Engine.await(Engine.mark(), "jniHandleSocialAuth $token fb1 false null")
    }

    @Test
    fun facebookLoginCancelAndError() {
        val mark = Engine.mark()
        entry.showFacebookLogin("web")
        answerLogin(FacebookActivity::class.java, Activity.RESULT_CANCELED, null)
        // A cancelled screen gives the cancelled flag true with no token, user or error.
        Engine.await(mark, "jniHandleSocialAuth null null true null")

        entry.showFacebookLogin("native")
        answerLogin(FacebookActivity::class.java, Activity.RESULT_OK, Intent().putExtra(FacebookActivity.ERROR, "no network"))
        // The error text is followed by the request code, the result code (-1 is
        // Activity.RESULT_OK) and whether the answer carried data.
        Engine.await(mark) { it.startsWith("jniHandleSocialAuth null null false no network (requestCode 64206, resultCode -1, has data)") }
    }

    @Test
    fun refreshGivesANewTokenAndAnExpiredOneIsNoSession() {
        facebookLogin("fb2")
        val old = AccessToken.getCurrentAccessToken()!!.token
        val mark = Engine.mark()
        // Lets the clock move before the refresh. The check below needs a token different from the
        // old one.
        Thread.sleep(5)
        entry.refreshFacebookAuth()
        // The refreshed token starts with EAA, belongs to the same user fb2, and is not the old
        // token.
        Engine.await(mark) { it.startsWith("jniHandleSocialAuth EAA") && " fb2 " in it && old !in it }

        entry.debugManipulateFbTokenSync("expireToken")
        assertTrue(AccessToken.getCurrentAccessToken()!!.isExpired)
        val expired = Engine.mark()
        // With the token expired, getFacebookAuth answers with no session and not cancelled. It
        // also traces when the token expired.
        entry.getFacebookAuth()
        Engine.await(expired, "jniHandleSocialAuth null null false null")
        assertTrue(Engine.since(expired).any { it.startsWith("jniNativeTrace Facebook token expired at") })
    }

    @Test
    fun fakeTokenCheatsKeepTheDebugToken() {
        val app = game.activity.application
        // setFakeToken stores the debug token and removeFakeToken clears it. expireToken without
        // any login leaves no current token.
        entry.debugManipulateFbTokenSync("setFakeToken")
        assertEquals("totallynotfaketoken", debugGetFbToken(app))
        entry.debugManipulateFbTokenSync("removeFakeToken")
        assertNull(debugGetFbToken(app))
        entry.debugManipulateFbTokenSync("expireToken")
        assertNull(AccessToken.getCurrentAccessToken())
    }

    @Test
    fun googleSilentAuthFailsUntilTheInteractiveLoginThenFindsTheAccount() {
        val mark = Engine.mark()
        entry.getGoogleAuth()
        // Before any interactive login, the silent request fails and its error text names the
        // ApiException.
        Engine.await(mark) { it.startsWith("jniHandleSocialAuth null null false Failed to get Google auth: com.google.android.gms.common.api.ApiException") }

        entry.showGoogleLogin(true)
        // The Google screen answers with account g1 and a success status.
        answerLogin(SignInActivity::class.java, Activity.RESULT_OK,
            Intent().putExtra(SignInActivity.ACCOUNT, "g1").putExtra(SignInActivity.STATUS, CommonStatusCodes.SUCCESS))
        // The id token starts with idtoken-g1- and is followed by user g1, not cancelled and no
        // error.
        Engine.await(mark) { it.startsWith("jniHandleSocialAuth idtoken-g1-") && it.endsWith(" g1 false null") }
        val signedIn = Engine.mark()
        entry.getGoogleAuth()
        // After the interactive login, the silent request finds the account.
        Engine.await(signedIn) { it.startsWith("jniHandleSocialAuth idtoken-g1-") }
    }

    @Test
    fun googleLoginCancelled() {
        val mark = Engine.mark()
        entry.showGoogleLogin(false)
        answerLogin(SignInActivity::class.java, Activity.RESULT_CANCELED,
            Intent().putExtra(SignInActivity.STATUS, 12501))
        Engine.await(mark, "jniHandleSocialAuth null null true null")
    }

    @Test
    fun deniedConsentAnswersThePrivacyDenial() {
        val mark = Engine.mark()
        entry.applyExplicitConsent(1, """{"categories":[{"id":"functional","hasConsent":false}]}""")
        Engine.await(mark, "jniOnApplyExplicitConsentResponse 1 ")
        // Withdrawing functional consent replaces the Facebook implementation with DeniedFacebook,
        // so the test waits for that switch before asking for logins.
        Engine.until { Dependencies.facebook.value::class.simpleName == "DeniedFacebook" }
        entry.showFacebookLogin(null)
        entry.showGoogleLogin(true)
        Engine.await(mark) { it.startsWith("jniHandleSocialAuth null null false") && "PrivacyDenied" in it }
        // Exactly two auth lines arrive, one answer for each login request, and at least one
        // carries a PrivacyDenied error.
        assertEquals(2, Engine.since(mark).count { it.startsWith("jniHandleSocialAuth") })
    }
}

package com.evriro.taonga

import android.content.Intent
import android.net.Uri
import com.evriro.taonga.firebase.FcmService
import com.evriro.taonga.host.Engine
import com.evriro.taonga.jni.generated.JnioEntry
import com.evriro.taonga.support.DeepLinkActivity
import com.evriro.taonga.support.SupportActivity
import com.google.firebase.messaging.RemoteMessage
import com.helpshift.Helpshift
import com.helpshift.HelpshiftActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SupportTest {
    @get:Rule val game = GameRule()
    private val entry get() = JnioEntry.instance
    private val app get() = shadowOf(game.activity.application)

    @Test
    fun conversationOpensForTheUserWithMetadataFieldsAndTags() {
        entry.setSupportUser("u1")
        Engine.until { Helpshift.user?.get("userId") == "u1" }
        entry.openSupport(
            "Conversation",
            """{"metadata":{"lvl":"3"},"customIssueFields":{"k":{"type":"singleline","value":"v"}},"issueTags":["x"]}""",
        )

        Engine.until { app.peekNextStartedActivity() != null }
        val support = app.nextStartedActivity
        assertEquals(SupportActivity::class.java.name, support.component!!.className)
        Robolectric.buildActivity(SupportActivity::class.java, support).setup()
        Engine.until { app.peekNextStartedActivity() != null }
        val screen = app.nextStartedActivity
        assertEquals(HelpshiftActivity::class.java.name, screen.component!!.className)
        assertEquals("Conversation", screen.getStringExtra(HelpshiftActivity.PAGE))
        val details = screen.getStringExtra(HelpshiftActivity.DETAILS)!!
        assertTrue(details, "user: u1" in details && "lvl=3" in details && "k=" in details && "[x" in details)
    }

    @Test
    fun supportPushRaisesTheCountTheEngineIsTold() {
        val mark = Engine.mark()
        val before = Helpshift.unreadCount
        val fcm = Robolectric.buildService(FcmService::class.java).create().get()
        fcm.onMessageReceived(RemoteMessage.Builder("game@fcm").addData("origin", "helpshift").build())

        Engine.await(mark, "jniHandleSupportNotificationsCountChanged ${before + 1}")
        entry.getSupportNotificationsCount(7)
        Engine.await(mark, "jniOnGetSupportNotificationsCountResponse 7 ${before + 1}")
    }

    @Test
    fun deepLinkOpensTheFaqAndFinishes() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("taonga://helpshift?faqId=42"))
        val deepLink = Robolectric.buildActivity(DeepLinkActivity::class.java, link).create().get()

        assertTrue(deepLink.isFinishing)
        assertEquals("FAQ 42", app.nextStartedActivity.getStringExtra(HelpshiftActivity.PAGE))
    }
}

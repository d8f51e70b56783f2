/*
 * Tests Helpshift support as the engine opens it. openSupport and its variants start
 * SupportActivity. Once that activity is built and set up, it starts HelpshiftActivity with a page
 * name and a details string made from the user, metadata, custom issue fields and tags. Further
 * tests cover support pushes updating the unread count the engine is told, the helpshift deep
 * link, and the info log id that Dependencies.supportRepo keeps for one support session. The
 * standalone parsing helpers are checked separately.
 */
package com.evriro.taonga

import android.content.Intent
import android.net.Uri
import com.evriro.taonga.firebase.FcmService
import com.evriro.taonga.host.Engine
import com.evriro.taonga.jni.generated.JnioEntry
import com.evriro.taonga.support.CIF_CRASH_LINK
import com.evriro.taonga.support.DeepLinkActivity
import com.evriro.taonga.support.META_INFO_LINK
import com.evriro.taonga.support.SupportActivity
import com.evriro.taonga.support.hasTag
import com.evriro.taonga.support.parseFullSupportInfo
import com.evriro.taonga.support.withInfoLog
import com.google.firebase.messaging.RemoteMessage
import com.helpshift.Helpshift
import com.helpshift.HelpshiftActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
    /**
     * The shadow of the application records every activity it starts, in order.
     */
    private val app get() = shadowOf(game.activity.application)

    /** Opens support as the engine asks and returns the support screen SupportActivity shows. */
    private fun openSupport(open: () -> Unit): Intent {
        // Opening takes two hops. The engine call starts SupportActivity, which starts the
        // Helpshift screen only after Robolectric builds and sets it up.
        open()
        Engine.until { app.peekNextStartedActivity() != null }
        Robolectric.buildActivity(SupportActivity::class.java, app.nextStartedActivity).setup()
        Engine.until { app.peekNextStartedActivity() != null }
        return app.nextStartedActivity
    }

    @Test
    fun conversationOpensForTheUserWithMetadataFieldsAndTags() {
        entry.setSupportUser("u1")
        // Waits until Helpshift has the user, so the details below include "user: u1".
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
        // The details string is passed as the failure message, so a failure shows everything that
        // was sent.
        assertTrue(details, "user: u1" in details && "lvl=3" in details && "k=" in details && "[x" in details)
    }

    @Test
    fun supportPushRaisesTheCountTheEngineIsTold() {
        val mark = Engine.mark()
        val before = Helpshift.unreadCount
        val fcm = Robolectric.buildService(FcmService::class.java).create().get()
        // The "helpshift" origin routes the message to support, which raises the unread count by
        // one.
        fcm.onMessageReceived(RemoteMessage.Builder("game@fcm").addData("origin", "helpshift").build())

        // The engine is told the new count without asking for it.
        Engine.await(mark, "jniHandleSupportNotificationsCountChanged ${before + 1}")
        // Request 7 then answers the same number.
        entry.getSupportNotificationsCount(7)
        Engine.await(mark, "jniOnGetSupportNotificationsCountResponse 7 ${before + 1}")
    }

    @Test
    fun deepLinkOpensTheFaqAndFinishes() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("taonga://helpshift?faqId=42"))
        // Calling create alone is enough to handle the link. The activity starts the FAQ page for
        // faqId 42 and then finishes itself.
        val deepLink = Robolectric.buildActivity(DeepLinkActivity::class.java, link).create().get()

        assertTrue(deepLink.isFinishing)
        assertEquals("FAQ 42", app.nextStartedActivity.getStringExtra(HelpshiftActivity.PAGE))
    }

    @Test
    fun messageOpensAConversationWithItAsTheCrashMessage() {
        val screen = openSupport { entry.openSupportWithMessage("it froze") }
        assertEquals("Conversation", screen.getStringExtra(HelpshiftActivity.PAGE))
        // The message arrives as the crash_message custom issue field with type singleline.
        assertTrue(screen.getStringExtra(HelpshiftActivity.DETAILS)!!.contains("crash_message={type=singleline, value=it froze}"))
    }

    @Test
    fun conversationStartSendsTheInfoLogIdAndSessionEndClearsTheSessionData() {
        val screen = openSupport { entry.openSupport("Conversation", """{"metadata":{}}""") }
        val repo = Dependencies.supportRepo
        // Opening a conversation creates an info log id, and its link is added to the details
        // under META_INFO_LINK.
        val logId = repo.infoLogId!!
        assertTrue(screen.getStringExtra(HelpshiftActivity.DETAILS)!!.contains("$META_INFO_LINK="))

        val mark = Engine.mark()
        val conversation = Robolectric.buildActivity(HelpshiftActivity::class.java, screen).setup()
        // Sending the first message starts the issue, and the engine then gets a level 400 log
        // that ends with the info log id.
        Helpshift.sendMessage("hello")
        Engine.await(mark) { it.startsWith("jniSendLog 400 Support issue") && it.endsWith(logId) }
        // Finishing and destroying the conversation screen ends the session, which clears the
        // session data and the info log id.
        conversation.get().finish()
        conversation.pause().stop().destroy()
        assertNull(repo.getHelpshiftSessionData())
        assertNull(repo.infoLogId)
    }

    @Test
    fun infoLogIdOnlyWithoutCrashLinkOrFeedbackTag() {
        // A feedback tag skips creating an info log id.
        openSupport { entry.openSupport("Conversation", """{"issueTags":["feedback"]}""") }
        assertNull(Dependencies.supportRepo.infoLogId)
        // A crash link already present in the custom fields also skips creating an info log id.
        openSupport { entry.openSupport("Conversation", """{"customIssueFields":{"$CIF_CRASH_LINK":{"type":"singleline","value":"l"}}}""") }
        assertNull(Dependencies.supportRepo.infoLogId)
    }

    @Test
    fun supportInfoSectionsParseOnTheirOwn() {
        // Each section is parsed on its own. Numeric metadata becomes strings, a field given only
        // a type is dropped, and tags given as a string instead of an array come back as null.
        val info = parseFullSupportInfo("""{"metadata":{"lvl":3,"gold":1.5},"customIssueFields":{"k":{"type":"t"}},"issueTags":"x"}""")
        assertEquals(mapOf("lvl" to "3", "gold" to "1.5"), info.first)
        assertEquals(emptyMap<String, Any>(), info.second)
        assertNull(info.third)
        assertNull(parseFullSupportInfo("""{"issueTags":null}""").third)

        val metadata = mapOf("a" to "1")
        // withInfoLog returns a new map that adds the log link for id1 under META_INFO_LINK and
        // leaves the original map unchanged.
        assertEquals(mapOf("a" to "1", META_INFO_LINK to "https://studio.example/crashlog/logByUID/id1"), metadata.withInfoLog("id1"))
        assertEquals(mapOf("a" to "1"), metadata)
        // hasTag works on a nullable array, and null never has the tag.
        assertTrue(arrayOf("x", "feedback").hasTag("feedback"))
        assertFalse(null.hasTag("feedback"))
    }
}

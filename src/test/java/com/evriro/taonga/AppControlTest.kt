/*
 * Checks the app-control requests the engine sends through JnioEntry: launch extras, restart and
 * quit, the game language, opening URLs and the store, the maintenance screen, window, clipboard
 * and back-key jobs, the Play Store update and review flows, file, watchdog and pack jobs, and
 * build defines. GameRule starts the game activity with the two extras set in its block. The tests
 * then watch the application's shadow for started and stopped activities and services. Answers are
 * matched in the engine's output after a mark, and calls that end the process are checked through
 * exitStatusOf.
 */
package com.evriro.taonga

import android.content.Context
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.evriro.taonga.emergency.EmergencyService
import com.evriro.taonga.host.Engine
import com.evriro.taonga.jni.generated.JnioEntry
import com.evriro.taonga.maintenance.MaintenanceActivity
import com.evriro.taonga.utils.Prefs
import com.evriro.taonga.utils.createOpenStoreIntent
import com.evriro.taonga.utils.getBuildDefine
import com.evriro.taonga.utils.updateWithGameLocale
import com.google.android.play.core.review.ReviewActivity
import com.helpshift.Helpshift
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppControlTest {
    /**
     * The block sets extras on the launch intent; the first test reads both back through the
     * engine.
     */
    @get:Rule val game = GameRule {
        putExtra("needStartScreen", false)
        putExtra("isActivityRestartSameProcess", true)
    }
    private val entry get() = JnioEntry.instance
    /**
     * The application shadow records started and stopped activities and services; next* calls take
     * the oldest entry off its queue, while peek* leaves it there.
     */
    private val app get() = shadowOf(game.activity.application)

    @Test
    fun launchExtrasAnswerStartScreenAndSameProcessRestart() {
        val mark = Engine.mark()
        // The two requests use ids 1 and 2, and each answer echoes one of the launch extras.
        entry.isNeedStartScreen(1)
        entry.isActivityRestartSameProcess(2)
        Engine.await(mark, "jniOnIsNeedStartScreenResponse 1 false")
        Engine.await(mark, "jniOnIsActivityRestartSameProcessResponse 2 true")
    }

    @Test
    fun restartStopsTheServiceRelaunchesTheGameAndExits() {
        // restartSync must end with exit status 0; after that, the shadow still holds what it did
        // before exiting.
        assertEquals(0, exitStatusOf { entry.restartSync(false) })

        assertEquals(EmergencyService::class.java.name, app.nextStoppedService.component!!.className)
        val relaunch = app.nextStartedActivity
        assertEquals(TaongaActivity::class.java.name, relaunch.component!!.className)
        // getBooleanExtra falls back to true only when an extra is absent, so reading false proves
        // that both extras were set to false on the relaunch.
        assertEquals(false, relaunch.getBooleanExtra("needStartScreen", true))
        assertEquals(false, relaunch.getBooleanExtra("isActivityRestartSameProcess", true))
    }

    @Test
    fun quitFinishesAndExits() {
        // Quit also exits with status 0 but, unlike restart, starts nothing.
        assertEquals(0, exitStatusOf { entry.quitSync() })
        assertTrue(game.activity.isFinishing)
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun gameLanguageIsSavedAndUsedByTheNextContext() {
        // Helpshift switching to de shows the request was handled before Prefs is read.
        entry.setGameLanguage("de")
        Engine.until { Helpshift.language == "de" }
        try {
            val context = game.activity.application
            assertEquals("de", Prefs.getGameLanguage(context))
            // updateWithGameLocale builds a context from the saved language, so its first locale
            // is de.
            assertEquals("de", context.updateWithGameLocale().resources.configuration.locales[0].language)
        } finally {
            // updateLocale also changes the process-wide default locale, so it is reset here for
            // later tests.
            Locale.setDefault(Locale.US)
        }
    }

    @Test
    fun urlOpensInAViewerOrFailsWithAToastAfterTheChromeRetry() {
        entry.openUrl("https://example.com/news")
        // The first URL resolves, so a viewer is started with the URL as its data.
        Engine.until { app.peekNextStartedActivity() != null }
        assertEquals("https://example.com/news", app.nextStartedActivity.dataString)

        // With checking on, startActivity throws ActivityNotFoundException for intents that no
        // activity handles, which sends the second URL down the fallback path.
        app.checkActivities(true)
        val mark = Engine.mark()
        entry.openUrl("https://example.com/help")
        // When the Chrome retry fails as well, an error log is sent and a toast is shown.
        Engine.await(mark, "jniNativeTrace startActivity failed with ActivityNotFoundException, will try Google Chrome")
        Engine.await(mark, "jniSendLog 300 Error opening URL Common|Java")
        Engine.until { ShadowToast.getLatestToast() != null }
    }

    @Test
    fun storeWithoutPlayStoreShowsAToast() {
        // A device without the Play Store app.
        val packages = shadowOf(game.activity.packageManager)
        // Removing the resolved store activity and the store package leaves nothing to handle the
        // store intent.
        packages.removeActivity(game.activity.createOpenStoreIntent().resolveActivity(game.activity.packageManager))
        packages.removePackage("com.android.vending")
        entry.openStore()
        Engine.until { ShadowToast.getTextOfLatestToast() == "Error opening Play Store" }
    }

    @Test
    fun maintenanceScreenShowsItsTextsAndItsButtonCloses() {
        entry.showMaintenance()
        Engine.until { app.peekNextStartedActivity() != null }
        // Builds the started MaintenanceActivity from the recorded intent; setup runs onCreate, so
        // the layout and the button listener are in place.
        val screen = Robolectric.buildActivity(MaintenanceActivity::class.java, app.nextStartedActivity).setup().get()

        assertEquals(screen.getString(R.string.TEXT_nativeMaintenance_TITLE), screen.findViewById<TextView>(R.id.title).text)
        // The button calls quit, which exits with status 0.
        assertEquals(0, exitStatusOf { screen.findViewById<Button>(R.id.ok).performClick() })
    }

    @Test
    fun windowClipboardAndBackKeyJobs() {
        val mark = Engine.mark()
        entry.keepScreenOn(true)
        entry.clipboardWrite("hi")
        // The keep-screen-on flag is polled on the activity window rather than read at once.
        Engine.until { game.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0 }
        entry.clipboardRead(3)
        // Releasing the back key is passed on to the engine as jniHandleBackPressed.
        game.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))

        // The read with id 3 returns the text written above.
        Engine.await(mark, "jniOnClipboardReadResponse 3 hi")
        Engine.await(mark, "jniHandleBackPressed")
    }

    @Test
    fun playStoreJobsRunThroughTheStore() {
        val mark = Engine.mark()
        entry.openStore()
        // When the store is present, the store intent targets the store package itself.
        Engine.until { app.peekNextStartedActivity()?.`package` == "com.android.vending" }

        // The store's listing offers version code 4700; the app is 4621.
        entry.isUpdateAvailable(4)
        Engine.await(mark, "jniOnIsUpdateAvailableResponse 4 true")
        // Raises the installed version code to the listing's, so the next check finds nothing
        // newer.
        shadowOf(game.activity.packageManager).getInternalMutablePackageInfo(game.activity.packageName).longVersionCode = 4700
        entry.isUpdateAvailable(5)
        Engine.await(mark, "jniOnIsUpdateAvailableResponse 5 false")

        entry.launchReview()
        // The review screen is built from the recorded intent and set up so that it can be
        // dismissed below.
        Engine.until { app.peekNextStartedActivity()?.component?.className == ReviewActivity::class.java.name }
        val review = Robolectric.buildActivity(ReviewActivity::class.java, app.nextStartedActivity).setup().get()
        Engine.await(mark, "jniNativeTrace launching review flow")
        // At this point the flow has been launched but is not yet finished; only dismissing the
        // review screen finishes it.
        assertTrue(Engine.since(mark).none { "review flow has been finished" in it })
        @Suppress("DEPRECATION") review.onBackPressed()
        Engine.await(mark, "jniNativeTrace review flow has been finished")
    }

    @Test
    fun fileWatchdogAndPackJobs() {
        val mark = Engine.mark()
        entry.notifyExternalFile("/sdcard/Download/shot.png")
        entry.registerUiThreadInAnrWatchDog()
        // Pack main answers id 5 with 1, and subscribing to its status is refused as an
        // install-time pack.
        entry.getPackStorageMethod(5, "main")
        entry.subscribeToPackStatus("main")

        Engine.await(mark, "jniRegisterUiThreadInAnrWatchDogCallback")
        Engine.await(mark, "jniOnGetPackStorageMethodResponse 5 1")
        Engine.await(mark, "jniHandleJavaError Error: install-time packs should not listen to pack status")
        // The file path is handed to the media scanner.
        assertTrue("/sdcard/Download/shot.png" in ShadowMediaScannerConnection.getSavedPaths())
    }

    @Test
    fun buildDefinesReadFlagsAndValues() {
        // Build defines come back as strings: a flag gives "true", a value gives its text, and an
        // unknown name gives null.
        assertEquals("true", getBuildDefine("catchExceptions"))
        assertEquals("info", getBuildDefine("logLevel"))
        assertNull(getBuildDefine("missing"))
    }
}

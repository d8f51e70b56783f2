/*
 * The start (host side, not product code): Android's part. It launches TaongaApp and TaongaActivity
 * under Robolectric as a launcher tap would, with the engine stand-in libkinc loaded, then reads
 * the engine's calls from standard input, one per line:
 *   <JnioEntry method> <arguments>   e.g. "getDeviceInfo 7", "trackEvent {"name":"login"}"
 *     (arguments split at spaces, the last one takes the rest of the line; "null" is null)
 * and the few things a person, Firebase or Android does:
 *   tap <view id name or button text>   type <text>   back
 *   time <seconds> (let time pass: due alarms fire, delayed work whose delay has passed runs)
 *   push <key=value> ... (a Firebase message reaches the app's messaging service; a value runs to the next " key=")
 *   token <value> (Firebase issues a new registration token)
 *   crash <level> <message> (the engine's error handler writes a crash folder, see Engine.writeCrash; prints its id)
 *   open <uri> (another app opens a link: the activity whose intent filter matches starts)
 *   network off|on (the device loses or regains its network)   trim <level> (Android asks to trim memory)
 * It prints what the engine receives ("kinc: ..." lines) and what the game's servers (GameServers)
 * receive ("server: ..."), and creates the activities and services the app starts, printing the
 * device's log lines of the analytics SDKs ("android: log ..."), the texts each screen shows ("android: screen <name>: ...") and delivering a finished screen's result
 * to the one that asked for it (other apps' activities it names: "android: started <intent>"); it
 * shows the dialogs ("android: dialog ...") and notifications posted ("android: notification
 * <title> | <text>"). At the end of input it runs until the engine has been quiet for a while.
 */
package com.evriro.taonga.host

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.WorkManagerTestInitHelper
import com.evriro.taonga.TaongaActivity
import com.evriro.taonga.emergency.EmergencyService
import com.evriro.taonga.firebase.FcmService
import com.google.firebase.messaging.RemoteMessage
import com.evriro.taonga.jni.generated.JnioEntry
import java.io.PrintStream
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class Host {
    private val activities = mutableListOf<Activity>()
    /** The running services by class: a second start reaches the running one, as on Android. */
    private val services = mutableMapOf<String, ServiceController<Service>>()
    private var startIds = 0

    @Test
    fun run() {
        // The device's log, for what the analytics SDKs record: Firebase Analytics' events, the stand-ins' calls.
        ShadowLog.setLoggable("FA", Log.VERBOSE)
        ShadowLog.stream = object : PrintStream(System.out, true) {
            override fun println(line: String?) {
                if (line != null && LOGGED.any { it in line }) super.println("android: log $line")
            }
        }
        activities += launchGame().get()

        val input = LinkedBlockingQueue<String>()
        thread(isDaemon = true) {
            System.`in`.bufferedReader().forEachLine { input.put(it) }
            input.put(END)
        }
        while (true) {
            val line = input.poll(20, TimeUnit.MILLISECONDS)?.trim()
            when {
                line == END -> break
                !line.isNullOrEmpty() -> performWhenReady(line)
            }
            idle()
        }
        var mark = Engine.mark()
        var quietSince = System.currentTimeMillis()
        val end = quietSince + 10_000
        while (System.currentTimeMillis() - quietSince < 1_500 && System.currentTimeMillis() < end) {
            idle()
            if (Engine.mark() != mark) {
                mark = Engine.mark()
                quietSince = System.currentTimeMillis()
            }
        }
    }

    /** A person's action (or a crash) waits up to 3 s for the screen (or service) it needs, which the app may still be opening. */
    private fun performWhenReady(line: String) {
        val end = System.currentTimeMillis() + 3_000
        while (true) {
            val failure = runCatching { perform(line) }.exceptionOrNull() ?: return
            if (line.substringBefore(' ') !in listOf("tap", "type", "back", "crash") || System.currentTimeMillis() > end) {
                return System.err.println("host: $line: $failure")
            }
            idle()
            Thread.sleep(50)
        }
    }

    private fun perform(line: String) {
        val word = line.substringBefore(' ')
        val rest = line.substringAfter(' ', "")
        val top = activities.last { !it.isFinishing }
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        when (word) {
            "tap" -> (dialog?.window?.decorView?.let { findView(it, rest) } ?: findView(top.window.decorView, rest)
                ?: top.findViewById(top.resources.getIdentifier(rest, "id", top.packageName)))!!.performClick()
            "type" -> (top.currentFocus as? EditText ?: top.findViewById(com.evriro.taonga.R.id.previewText)
                ?: views(top.window.decorView).filterIsInstance<EditText>().first()).append(rest)
            "time" -> letTimePass(rest.toLong() * 1000)
            "crash" -> {
                // The game crashes while it runs, by then with its crash watch (EmergencyService) up.
                check(EmergencyService::class.java.name in services) { "EmergencyService is not running yet" }
                val id = "c${System.currentTimeMillis()}"
                Engine.writeCrash(
                    top, id, rest.substringBefore(' ').toInt(),
                    (activities.first() as TaongaActivity).logSessionName, mapOf("crashMessage" to rest.substringAfter(' ')),
                )
                println("android: crash $id")
            }
            "push" -> messagingService().onMessageReceived(
                RemoteMessage.Builder("game@fcm.googleapis.com").setData(
                    rest.split(Regex(" (?=[^ =]+=)")).associate { it.substringBefore('=') to it.substringAfter('=') }
                ).build()
            )
            "token" -> messagingService().onNewToken(rest)
            "open" -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(rest)).addCategory(Intent.CATEGORY_BROWSABLE)
                val target = top.packageManager.resolveActivity(intent, 0)!!.activityInfo
                top.application.startActivity(intent.setClassName(target.packageName, target.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            "network" -> {
                val connectivity = top.getSystemService(ConnectivityManager::class.java)!!
                val network = connectivity.activeNetwork ?: ShadowNetwork.newInstance(1)
                for (callback in shadowOf(connectivity).networkCallbacks) {
                    if (rest == "off") callback.onLost(network) else callback.onAvailable(network)
                }
            }
            "trim" -> top.application.onTrimMemory(rest.toInt())
            "back" -> {
                top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            }
            else -> callEngineMethod(word, rest)
        }
    }

    /** The app's Firebase messaging service, which Firebase creates once and hands each message and token. */
    private fun messagingService(): FcmService {
        val app = RuntimeEnvironment.getApplication()
        return services.getOrPut(FcmService::class.java.name) { createService(app, Intent(app, FcmService::class.java)) }.get() as FcmService
    }

    private fun callEngineMethod(name: String, rest: String) {
        val entry = JnioEntry.instance
        val method = entry.javaClass.methods.first { it.name == name }
        val types = method.parameterTypes
        val words = if (types.isEmpty()) emptyList() else rest.split(' ', limit = types.size)
        val args = types.mapIndexed { i, type ->
            val word = words.getOrElse(i) { "" }
            when {
                word == "null" -> null
                type == Int::class.javaPrimitiveType -> word.toInt()
                type == Long::class.javaPrimitiveType -> word.toLong()
                type == Double::class.javaPrimitiveType -> word.toDouble()
                type == Boolean::class.javaPrimitiveType -> word.toBoolean()
                type == Array<String>::class.java -> word.split(',').toTypedArray()
                else -> word
            }
        }
        method.invoke(entry, *args.toTypedArray())
        // The app answers on its own threads; what it opens in the next moments belongs to this call.
        repeat(10) {
            idle()
            Thread.sleep(30)
        }
    }

    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    private fun findView(root: View, text: String) =
        views(root).firstOrNull { it is Button && it.isShown && it.text.toString().equals(text, ignoreCase = true) }

    private fun texts(root: View) =
        views(root).filter { it is TextView && it.isShown && it.text.isNotBlank() }.joinToString(" | ") { (it as TextView).text.toString().replace("\n", " / ") }

    private var timePassedMs = 0L
    /** The time passed when the host first saw each alarm and delayed work: the app schedules them on the real clock. */
    private val timePassedWhenSeen = mutableMapOf<Any, Long>()

    /** The clock moves on; each alarm now due is delivered to its receiver, as Android would. */
    private fun letTimePass(ms: Long) {
        val before = timePassedMs
        timePassedMs += ms
        fun due(item: Any, at: Long) = at <= System.currentTimeMillis() + timePassedMs - timePassedWhenSeen.getOrPut(item to at) { before }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        val app = RuntimeEnvironment.getApplication()
        val alarms = app.getSystemService(AlarmManager::class.java)!!
        for (alarm in shadowOf(alarms).scheduledAlarms.sortedBy { it.triggerAtTime }) {
            val operation = alarm.operation ?: continue
            if (!due(operation, alarm.triggerAtTime)) continue
            alarms.cancel(operation)
            val intent = shadowOf(operation).savedIntent
            val receiver = Class.forName(intent.component!!.className).getDeclaredConstructor().newInstance() as BroadcastReceiver
            receiver.onReceive(app, intent)
            idle()
        }
        val work = WorkManager.getInstance(app)
        for (info in work.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()) {
            if (!due(info.id, info.nextScheduleTimeMillis)) continue
            WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(info.id)
            idle()
        }
    }

    private val notificationsShown = mutableSetOf<Notification>()
    private var dialogShown: Dialog? = null
    private val screenTexts = mutableMapOf<Activity, String>()
    /** The screen that started each activity the host created, to be given its result. */
    private val askedBy = mutableMapOf<Activity, Pair<Activity, Intent>>()

    /** Runs the main looper and creates what the app started, as Android would. */
    private fun idle() {
        Engine.idle()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        app.nextStartedService?.let { intent ->
            services.getOrPut(intent.component!!.className) { createService(RuntimeEnvironment.getApplication(), intent) }
                .startCommand(0, ++startIds)
        }
        app.nextStartedActivity?.let { intent ->
            val component = intent.component
            if (component == null || component.packageName != RuntimeEnvironment.getApplication().packageName) {
                println("android: started ${intent.toUri(0)}")
            } else {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(component.className) as Class<Activity>
                val caller = activities.last { !it.isFinishing }
                val screen = Robolectric.buildActivity(type, intent).setup().get()
                activities += screen
                askedBy[screen] = caller to intent
            }
        }
        for (screen in activities.filter { !it.isFinishing }) {
            val shown = texts(screen.window.decorView)
            if (screenTexts.put(screen, shown) != shown) println("android: screen ${screen.javaClass.name}: $shown")
        }
        for (screen in activities.filter { it.isFinishing && it in askedBy }) {
            val (caller, intent) = askedBy.remove(screen)!!
            val finished = shadowOf(screen)
            runCatching { shadowOf(caller).receiveResult(intent, finished.resultCode, finished.resultIntent) }
        }
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it != dialogShown }?.let {
            dialogShown = it
            println("android: dialog ${texts(it.window!!.decorView)}")
        }
        val notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)!!
        for (notification in shadowOf(notifications).allNotifications) {
            if (notificationsShown.add(notification)) {
                val extras = notification.extras
                println("android: notification ${extras.getCharSequence(Notification.EXTRA_TITLE)} | ${extras.getCharSequence(Notification.EXTRA_TEXT)}")
            }
        }
    }

    companion object {
        private const val END = "\u0000end"
        private val LOGGED = listOf("FA: Logging event: origin=app", "/AppsFlyerLib:", "/Pushwoosh:", "/PushwooshFcmHelper:", "/InAppManager:", "/Helpshift:")

        /**
         * Starts the game servers, launches TaongaActivity from the launcher intent (with what
         * [launch] adds) and waits until the engine stand-in has initialized the bridge.
         */
        fun launchGame(launch: Intent.() -> Unit = {}): ActivityController<TaongaActivity> {
            GameServers.start()
            val controller = Robolectric.buildActivity(
                TaongaActivity::class.java,
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).apply(launch),
            ).setup()
            Engine.until { JnioEntry.instance.isInitialized }
            return controller
        }

        /** Creates the app's service that [intent] names, as Android does for a start or a bind; binding to it then gets it. */
        fun createService(app: Application, intent: Intent): ServiceController<Service> {
            @Suppress("UNCHECKED_CAST")
            val type = app.classLoader.loadClass(intent.component!!.className) as Class<Service>
            val controller = Robolectric.buildService(type, intent).create()
            shadowOf(app).setComponentNameAndServiceForBindService(intent.component, controller.get().onBind(intent))
            return controller
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore().run(Host::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}

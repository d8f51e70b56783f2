/*
 * Sets up the app's shared dependencies at start-up and acts as the coroutine scope for its
 * background jobs. onCreate registers the Android and privacy providers, the lifecycle callbacks
 * and the memory repository, and runs crash-handler and service setup only in the main process.
 * When an activity with the Main entry point is created, it is stored and the native bridge,
 * billing and per-activity services are attached. Later resume, pause, stop and destroy events
 * start and stop the memory-stats job, the battery receiver and the emergency-service retries,
 * with fixed-delay retries when a start is refused.
 */
package com.evriro.taonga

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import com.evriro.banan.device.BatteryBroadcastReceiver
import com.evriro.banan.device.MemoryInfoRepo
import com.evriro.banan.network.unregisterNetworkListener
import com.evriro.banan.utils.appCoroutineContext
import com.evriro.taonga.Dependencies.addJnioProvider
import com.evriro.taonga.Dependencies.analyticsRepo
import com.evriro.taonga.Dependencies.app
import com.evriro.taonga.Dependencies.batteryBroadcastReceiver
import com.evriro.taonga.Dependencies.billing
import com.evriro.taonga.Dependencies.jnio
import com.evriro.taonga.Dependencies.jsonMapper
import com.evriro.taonga.Dependencies.privacy
import com.evriro.taonga.analytics.AppsFlyerProvider
import com.evriro.taonga.analytics.AppsFlyerService
import com.evriro.taonga.analytics.FirebaseAnalyticsProvider
import com.evriro.taonga.analytics.FirebaseAnalyticsService
import com.evriro.taonga.emergency.EmergencyExceptionHandler
import com.evriro.taonga.emergency.EmergencyService
import com.evriro.taonga.jni.DummyNativeTrace
import com.evriro.taonga.jni.NativeTrace
import com.evriro.taonga.jni.NativeTrace.Api.nativeTrace
import com.evriro.taonga.jni.TaongaJnioProvider
import com.evriro.taonga.notifications.EXTRA_PW_DATA
import com.evriro.taonga.notifications.PushwooshProvider
import com.evriro.taonga.notifications.PushwooshService
import com.evriro.taonga.notifications.label
import com.evriro.taonga.notifications.parsePwNotification
import com.evriro.taonga.privacy.UsercentricsPrivacyProvider
import com.evriro.taonga.social.FacebookProvider
import com.evriro.taonga.social.FacebookService
import com.evriro.taonga.social.GoogleAuthProvider
import com.evriro.taonga.social.GoogleAuthService
import com.evriro.taonga.support.refreshHelpshiftNotificationsCount
import com.evriro.taonga.support.setupHelpshift
import com.evriro.taonga.utils.DefaultActivityLifecycleCallbacks
import com.evriro.taonga.utils.EntryPoint
import com.evriro.taonga.utils.entryPoint
import com.evriro.taonga.utils.Prefs
import com.evriro.taonga.utils.getProcessNameWithReflection
import com.evriro.taonga.utils.updateWithGameLocale
import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import timber.log.Timber

class TaongaApp : Application(), CoroutineScope {

    /**
     * Every launch in this class runs in this context, and onActivityDestroyed cancels all of it
     * at once.
     */
    override val coroutineContext: CoroutineContext = appCoroutineContext()

    /**
     * Set only when a Main entry-point activity is created; the Android provider and
     * ensureEmergencyServiceStarted read it and throw before then.
     */
    private lateinit var activity: TaongaActivity

    /**
     * Resolved once without locking and may be null; comparing it with packageName tells the
     * default (main) process apart from other processes.
     */
    private val appProcessName: String? by lazy(LazyThreadSafetyMode.NONE) {
        when {
            SDK_INT >= Build.VERSION_CODES.P ->
                Application.getProcessName()
            else -> {
                val pid = android.os.Process.myPid()
                val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // runningAppProcesses can be null, and the entry is matched by this process's pid.
                val processName = manager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
                // Fall back to reflection when the process list has no entry for this pid.
                processName ?: getProcessNameWithReflection(this)
            }
        }.also {
            // Null is only traced and still returned, so main-process checks then fail and skip
            // their work.
            if (it == null) nativeTrace("Can't resolve process name")
        }
    }

    /**
     * Internal so EmergencyStartCollector can cancel it after a successful start; active while a
     * retry chain runs.
     */
    internal var emergencyServiceStarter: Job? = null
    private var memoryStatsPropagator: Job? = null
    private lateinit var memoryInfoRepo: MemoryInfoRepo

    override fun attachBaseContext(base: Context) {
        // The framework is given the context returned by updateWithGameLocale rather than the raw
        // base.
        super.attachBaseContext(base.updateWithGameLocale())
    }

    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
        NativeTrace.init(DummyNativeTrace())
        // Both getters are read on each call, so activity() returns whichever activity was stored
        // most recently.
        Dependencies.addAndroidProvider(
            object : AndroidProvider {
                override fun application() = this@TaongaApp
                override fun activity() = this@TaongaApp.activity
            }
        )
        // Registered before the privacy services below and in onActivityCreated are added to it.
        Dependencies.addPrivacyProvider(
            UsercentricsPrivacyProvider(app)
        )
        setupActivityCallbacks()
        // Created before any trim callback can reach onTrimMemory or onLowMemory.
        memoryInfoRepo = MemoryInfoRepo(app)
        onMainProcess {
            // The previous default handler is passed in so it stays reachable from the new
            // handler.
            Thread.setDefaultUncaughtExceptionHandler(
                EmergencyExceptionHandler(Thread.getDefaultUncaughtExceptionHandler())
            )
            privacy.apply {
                addService(FirebaseAnalyticsProvider(), FirebaseAnalyticsService::class)
                addService(AppsFlyerProvider(app), AppsFlyerService::class)
                addService(PushwooshProvider(app), PushwooshService::class)
            }
        }
        // Unlike the block above, this runs in every process.
        setupHelpshift(app)
    }

    @Deprecated("Deprecated in Java")
    override fun onLowMemory() {
        // Low memory is reported on the same scale as onTrimMemory, as its strongest level.
        memoryInfoRepo.updateTrimLevel(ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
        super.onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        memoryInfoRepo.updateTrimLevel(level)
        super.onTrimMemory(level)
    }

    private fun setupActivityCallbacks() {
        registerActivityLifecycleCallbacks(
            object : DefaultActivityLifecycleCallbacks() {
                override fun onActivityCreated(activity: Activity, state: Bundle?) {
                    super.onActivityCreated(activity, state)
                    // Only the Main entry point sets up the game; other activities pass through
                    // untouched.
                    if (activity.entryPoint == EntryPoint.Main) {
                        // The cast throws ClassCastException if a Main entry-point activity is not
                        // a TaongaActivity.
                        this@TaongaApp.activity = activity as TaongaActivity
                        addJnioProvider(TaongaJnioProvider(activity, coroutineContext))
                        NativeTrace.init(Dependencies.provideJnioNativeTrace())
                        // Every post-resume makes a fresh attempt to start the emergency service.
                        activity.setPostResumeListener {
                            ensureEmergencyServiceStarted()
                        }
                        Prefs.saveGameStart(applicationContext)
                        handleIntentOrigin(activity.intent)
                        privacy.apply {
                            addService(FacebookProvider(activity), FacebookService::class)
                            addService(GoogleAuthProvider(activity), GoogleAuthService::class)
                        }
                        jnio.let {
                            // Billing results are routed to the native bridge's two callbacks.
                            billing.start(it::handlePurchase, it::handlePurchaseCanceled)
                        }
                    }
                }

                override fun onActivityResumed(activity: Activity) {
                    super.onActivityResumed(activity)
                    if (activity is TaongaActivity) {
                        // The close-dialogs broadcast is sent only below API 31.
                        if (SDK_INT < Build.VERSION_CODES.S) {
                            @Suppress("DEPRECATION")
                            val intent = Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                            sendBroadcast(intent)
                        }
                        refreshHelpshiftNotificationsCount()
                        // Starts the memory-stats job again if onActivityStopped cancelled it.
                        scheduleMemoryStatsPropagation()
                        // Registered on each resume and unregistered in onActivityPaused, so the
                        // two calls stay paired.
                        activity.registerReceiver(
                            batteryBroadcastReceiver,
                            BatteryBroadcastReceiver.intentFilter
                        )
                    }
                }

                override fun onActivityPaused(activity: Activity) {
                    super.onActivityPaused(activity)
                    if (activity is TaongaActivity) {
                        activity.unregisterReceiver(batteryBroadcastReceiver)
                    }
                }

                override fun onActivityStopped(activity: Activity) {
                    super.onActivityStopped(activity)
                    if (activity is TaongaActivity) {
                        // Both jobs stop while the activity is not visible.
                        memoryStatsPropagator?.cancel()
                        emergencyServiceStarter?.cancel()
                    }
                }

                override fun onActivityDestroyed(activity: Activity) {
                    super.onActivityDestroyed(activity)
                    if (activity is TaongaActivity) {
                        coroutineContext.cancel() // cancel all tasks of the app coroutine context
                        activity.unregisterNetworkListener()
                        billing.stop()
                    }
                }
            }
        )
    }

    /**
     * @return `true` if emergency service was started successfully
     */
    internal fun ensureEmergencyServiceStarted(): Boolean {
        // Returns true only once the start command is issued; false for other processes, unknown
        // importance, or a refused start, the last two also scheduling retries.
        nativeTrace("Attempt to start EmergencyService")
        var result = false
        // Outside the main process nothing is tried and no retry is scheduled.
        if (packageName == appProcessName) {
            // A null importance returns false without scheduling a retry.
            getProcessImportance()?.let { (importance, application) ->
                if (application) {
                    try {
                        // startService can throw IllegalStateException while the app is not
                        // allowed to start services in the background.
                        startService(
                            Intent(this, EmergencyService::class.java)
                                .putExtra("LogSessionName", activity.logSessionName)
                        )
                        nativeTrace("EmergencyService's start command issued")
                        result = true
                    } catch (e: Exception) {
                        // includes BackgroundServiceStartNotAllowedException
                        when (e) {
                            is IllegalStateException,
                            is SecurityException -> {
                                nativeTrace("Failed to start EmergencyService: ${e.message}")
                                scheduleEmergencyServiceStarter()
                            }
                            else -> throw e
                        }
                    }
                } else {
                    nativeTrace("Can't start EmergencyService, unsatisfying process importance $importance")
                    scheduleEmergencyServiceStarter()
                }
            }
        }
        return result
    }

    private fun handleIntentOrigin(intent: Intent) {
        // A push payload's label takes precedence; otherwise the plain "notification" extra is
        // used, and the origin is null when neither is present.
        val origin = intent.getStringExtra(EXTRA_PW_DATA)
            ?.let { jsonMapper.parsePwNotification(it) }
            ?.label
            ?: intent.getStringExtra("notification")
        analyticsRepo.saveOrigin("notification", origin)
    }

    private fun onMainProcess(block: () -> Unit) {
        if (packageName == appProcessName) {
            block.invoke()
        }
    }

    /**
     * Yields the process importance and whether it counts as foreground, or null when no entry
     * matches this pid.
     */
    private fun getProcessImportance(): Pair<Int, Boolean>? =
        (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).let { activityManager ->

            val pid = android.os.Process.myPid()
            activityManager.runningAppProcesses?.firstOrNull { it.pid == pid }?.let { processInfo ->
                processInfo.importance.let { importance ->
                    importance to (importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                }
            }
        }.also {
            if (it == null) nativeTrace("Can't resolve process importance")
        }

    private fun scheduleEmergencyServiceStarter() {
        // At most one retry chain runs; further calls return while it is active.
        if (emergencyServiceStarter?.isActive == true) return
        // Delays in milliseconds, one start attempt after each, so five attempts spread over
        // 125+250+500+1000+2000 = 3875 ms.
        val delays = arrayOf<Long>(
            125, 250, 500, 1000, 2000
        )
        val emergencyServiceStarterFlow = delays.asFlow()
            .onEach { delay(it) }
            .buffer(0, BufferOverflow.SUSPEND)
            .flowOn(Dispatchers.Default)
        emergencyServiceStarter = launch(Dispatchers.Main) {
            emergencyServiceStarterFlow.collect(
                EmergencyStartCollector(this@TaongaApp)
            )
        }
    }

    private fun scheduleMemoryStatsPropagation() {
        // Launches a new collector when none exists or the previous one finished or was cancelled.
        if (memoryStatsPropagator == null || !memoryStatsPropagator!!.isActive) {
            memoryStatsPropagator = launch(Dispatchers.Main) {
                memoryInfoRepo.memoryStatsFlow.collect(MemoryStatsSender)
            }
        }
    }
}

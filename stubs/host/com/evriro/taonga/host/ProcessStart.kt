/*
 * Host side (not product code): what Android does when it starts the app's process, which
 * Robolectric leaves out. Each Robolectric application is a new process, but the JVM keeps the
 * app's process-wide singletons (Dependencies' lazy values, TaongaActivity.createdOnce, Timber's trees, the
 * Usercentrics setup in privacy/Usercentrics.kt, the Helpshift replacement's install and
 * conversation, the signed-in Google account), so they start over here. Android also creates the manifest's content providers (Firebase's and
 * androidx.startup's initializers) after attaching the Application and before its onCreate body;
 * this shadow of Application (robolectric.properties) does both when TaongaApp.onCreate calls
 * super.onCreate(). The device it plays reports OpenGL ES 3.2, as a real one lists its GL version
 * among its features, its memory (4 GB, 1.5 GB of it available, a low-memory threshold of 256 MB), and its battery state (31.2 °C) as the system's sticky broadcast; its user
 * has installed it with the permissions it asks for (and allowed its notifications) beside the Play Store app; binding the
 * measurement service of Firebase Analytics gets that service, as on Android. WorkManager is work-testing's, so that the host and tests can
 * let a work's delay pass with its TestDriver.
 */
package com.evriro.taonga.host

import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.FeatureInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.os.PatternMatcher
import androidx.work.testing.WorkManagerTestInitHelper
import com.evriro.taonga.Dependencies
import com.evriro.taonga.TaongaActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.play.core.common.PlayStore
import com.helpshift.Helpshift
import com.helpshift.core.HSContext
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowApplication
import sun.misc.Unsafe
import timber.log.Timber

@Implements(Application::class)
class ProcessStart : ShadowApplication() {
    @RealObject private lateinit var app: Application

    @Implementation
    protected fun onCreate() {
        resetSingletons()
        shadowOf(app.packageManager).addSystemAvailableFeature(FeatureInfo().apply { reqGlEsVersion = 0x30002 })
        installPlayStore()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply {
            totalMem = 4L shl 30
            advertisedMem = totalMem
            availMem = 1536L shl 20
            threshold = 256L shl 20
        })
        val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        shadowOf(app).grantPermissions(*requested.orEmpty())
        @Suppress("DEPRECATION")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312))
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val flags = PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA
        app.packageManager.getPackageInfo(app.packageName, flags).providers.orEmpty()
            .sortedByDescending { it.initOrder }
            .forEach { info ->
                @Suppress("UNCHECKED_CAST")
                val type = app.classLoader.loadClass(info.name) as Class<ContentProvider>
                Robolectric.buildContentProvider(type).create(info)
            }
        // Firebase Analytics binds its in-process measurement service, which Android creates for the binding.
        Host.createService(app, Intent(MEASUREMENT_START).setClassName(app, MEASUREMENT_SERVICE))
    }

    /** The Play Store app, whose store page opens the web links to play.google.com/store given to it. */
    private fun installPlayStore() {
        val packages = shadowOf(app.packageManager)
        packages.installPackage(PackageInfo().apply { packageName = PlayStore.PACKAGE })
        val page = ComponentName(PlayStore.PACKAGE, "${PlayStore.PACKAGE}.StorePageActivity")
        packages.addActivityIfNotPresent(page)
        packages.addIntentFilterForActivity(page, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
            addDataAuthority("play.google.com", null)
            addDataPath("/store", PatternMatcher.PATTERN_PREFIX)
        })
    }

    private fun resetSingletons() {
        TaongaActivity.createdOnce = false
        Timber.uprootAll()
        HSContext.installCallSuccessful.set(false)
        Helpshift.messages.clear()
        GoogleSignIn.last = null
        val usercentrics = Class.forName("com.evriro.taonga.privacy.UsercentricsKt")
        (usercentrics.getDeclaredField("isInitialized").apply { isAccessible = true }.get(null) as AtomicBoolean).set(false)
        val ready = usercentrics.getDeclaredField("usercentrics")
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        unsafe.putObject(unsafe.staticFieldBase(ready), unsafe.staticFieldOffset(ready), CompletableDeferred<Any>())
        val uninitialized = Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null)
        for (field in Dependencies::class.java.declaredFields.filter { it.name.endsWith("\$delegate") }) {
            field.isAccessible = true
            val lazy = field.get(Dependencies)
            val value = lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }
            val initializer = lazy.javaClass.getDeclaredField("initializer").apply { isAccessible = true }
            // The first process start sees every initializer; a value once built has dropped its own.
            val first = initializers.getOrPut(field.name) { initializer.get(lazy) }
            initializer.set(lazy, first)
            value.set(lazy, uninitialized)
        }
    }

    companion object {
        private const val MEASUREMENT_SERVICE = "com.google.android.gms.measurement.AppMeasurementService"
        private const val MEASUREMENT_START = "com.google.android.gms.measurement.START"
        private val initializers = mutableMapOf<String, Any?>()
    }
}

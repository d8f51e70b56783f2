package com.evriro.taonga

import android.content.Intent
import com.evriro.taonga.host.Engine
import com.evriro.taonga.host.GameServers
import com.evriro.taonga.jni.generated.JnioEntry
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/**
 * Launches the game as Android does (TaongaActivity from the launcher intent, in the TaongaApp
 * Robolectric made) and waits until the engine stand-in has initialized the bridge.
 */
class GameRule(private val launch: Intent.() -> Unit = {}) : ExternalResource() {
    lateinit var controller: ActivityController<TaongaActivity>
    val activity: TaongaActivity get() = controller.get()
    /** Where the engine calls of this launch begin. */
    var launchMark = 0

    override fun before() {
        GameServers.start()
        launchMark = Engine.mark()
        controller = Robolectric.buildActivity(
            TaongaActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).apply(launch),
        ).setup()
        Engine.until { JnioEntry.instance.isInitialized }
    }

    override fun after() {
        if (!activity.isDestroyed) controller.pause().stop().destroy()
    }
}

package com.evriro.taonga

import android.content.Intent
import com.evriro.taonga.emergency.EmergencyService
import com.evriro.taonga.host.Engine
import com.evriro.taonga.host.Host
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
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

    /** The next start of EmergencyService the game asked for; Firebase Analytics may have started its measurement service before. */
    fun nextEmergencyServiceStart(): Intent = generateSequence { shadowOf(activity.application).nextStartedService }
        .first { it.component!!.className == EmergencyService::class.java.name }

    override fun before() {
        launchMark = Engine.mark()
        controller = Host.launchGame(launch)
    }

    override fun after() {
        if (!activity.isDestroyed) controller.pause().stop().destroy()
    }
}

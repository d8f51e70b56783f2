/*
 * Writes each activity lifecycle event to the native trace. Each line carries the activity's class
 * name, hash code and process ID, so separate instances and processes can be told apart.
 * Subclasses override only the callbacks they need.
 */
package com.evriro.taonga.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Process
import com.evriro.taonga.jni.NativeTrace

/**
 * Abstract so that it must be subclassed, though every callback has a body. An override that skips
 * super drops that event's trace line.
 */
abstract class DefaultActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, state: Bundle?) {
        // Example line: "ui.GameActivity 1234 created, PID 5678", where localClassName is the
        // class name relative to the app package.
        NativeTrace.nativeTrace("${activity.localClassName} ${activity.hashCode()} created, PID ${Process.myPid()}")
    }

    override fun onActivityStarted(activity: Activity) {
        NativeTrace.nativeTrace("${activity.localClassName} ${activity.hashCode()} started, PID ${Process.myPid()}")
    }

    override fun onActivityResumed(activity: Activity) {
        NativeTrace.nativeTrace("${activity.localClassName} ${activity.hashCode()} resumed, PID ${Process.myPid()}")
    }

    override fun onActivityPaused(activity: Activity) {
        NativeTrace.nativeTrace("${activity.localClassName} ${activity.hashCode()} paused, PID ${Process.myPid()}")
    }

    override fun onActivityStopped(activity: Activity) {
        NativeTrace.nativeTrace("${activity.localClassName} ${activity.hashCode()} stopped, PID ${Process.myPid()}")
    }

    override fun onActivityPreDestroyed(activity: Activity) {
        NativeTrace.nativeTrace("${activity.localClassName} ${activity.hashCode()} preDestroyed, PID ${Process.myPid()}")
    }

    override fun onActivityDestroyed(activity: Activity) {
        NativeTrace.nativeTrace("${activity.localClassName} ${activity.hashCode()} destroyed, PID ${Process.myPid()}")
    }

    /**
     * The only callback that writes no trace.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
}

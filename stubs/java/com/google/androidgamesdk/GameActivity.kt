/*
 * Stand-in for com.google.androidgamesdk.GameActivity (games-activity cannot run on a JVM): a
 * plain AppCompatActivity whose content view is a FrameLayout, [contentViewId], holding the game's
 * SurfaceView.
 */
package com.google.androidgamesdk

import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

open class GameActivity : AppCompatActivity() {
    protected val contentViewId: Int = View.generateViewId()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val frame = FrameLayout(this).apply { id = contentViewId }
        frame.addView(SurfaceView(this))
        setContentView(frame)
    }
}

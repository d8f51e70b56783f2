/*
 * The maintenance screen: the maintenance texts over its background; its button closes the game,
 * as the texts ask the player to come back later.
 */
package com.evriro.taonga.maintenance

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.evriro.taonga.R
import com.evriro.taonga.utils.BaseActivity
import com.evriro.taonga.utils.quit

class MaintenanceActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maintenance)
        findViewById<Button>(R.id.ok).setOnClickListener { quit() }
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, MaintenanceActivity::class.java))
        }
    }
}

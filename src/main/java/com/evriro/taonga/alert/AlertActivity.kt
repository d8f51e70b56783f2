/*
 * Shows a full-screen error alert for the crash log id passed in the launch intent. start() opens
 * it as the only activity in a fresh task, and onCreate reads the id and wires the buttons.
 * displayWithCrashlog loads crash data in two coroutines that fill the title, description, support
 * metadata and crash message. A tap on the support button sends whatever of these has arrived by
 * then, and the OK button restarts the app.
 */
package com.evriro.taonga.alert

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.evriro.taonga.CrashInfoRepo
import com.evriro.taonga.Dependencies
import com.evriro.taonga.R
import com.evriro.taonga.emergency.getCrashlogLink
import com.evriro.taonga.jni.NativeTrace
import com.evriro.taonga.support.SupportType
import com.evriro.taonga.support.createHelpshiftCustomIssueFields
import com.evriro.taonga.support.openSupportActivity
import com.evriro.taonga.support.parseCrashSupportInfo
import com.evriro.taonga.utils.ImmersiveActivity
import com.evriro.taonga.utils.restart

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val CRASHLOG_ID = "CRASHLOG_ID"

internal class AlertActivity : ImmersiveActivity() {

    companion object {
        fun start(context: Context, crashId: String) {
            val intent = Intent(context, AlertActivity::class.java)
            intent.putExtra(CRASHLOG_ID, crashId)

            // CLEAR_TASK only takes effect together with NEW_TASK, so the alert replaces every
            // existing activity in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            context.startActivity(intent)
        }
    }

    private val crashInfoRepo: CrashInfoRepo = Dependencies.crashInfoRepo

    lateinit var titleView: TextView
    lateinit var descrView: TextView

    private lateinit var okBtn: Button
    private lateinit var supportBtn: Button

    /**
     * Set by the aux data coroutine and stays null until that finishes; getSupportInfo then falls
     * back to an empty map.
     */
    var hsMetadata: Map<String, String>? = null
    var crashMessage: String? = null

    private var crashlogLink: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alert)

        titleView = findViewById(R.id.title)
        descrView = findViewById(R.id.descr)

        okBtn = findViewById(R.id.ok)

        okBtn.setOnClickListener {
            restart(needStartScreen = true, isActivityRestartSameProcess = false)
        }

        supportBtn = findViewById(R.id.support)
        supportBtn.setOnClickListener { openSupportActivity(SupportType.Conversation, getSupportInfo()) }

        // A launch without the extra throws here, so the activity is meant to be opened through
        // start().
        val crashlogId = intent.getStringExtra(CRASHLOG_ID)!!

        displayWithCrashlog(crashlogId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the loading coroutines so they never write to views of a destroyed activity.
        cancel() // cancels the activity's coroutine scope
    }

    private fun displayWithCrashlog(id: String) {

        titleView.text = "Error"

        // The two loads run independently and may finish in either order; results are assigned on
        // the main thread.
        launch {
            val auxData = crashInfoRepo.getCrashAuxData(id).await()

            withContext(Dispatchers.Main) {
                titleView.text = parseStringExtra(auxData.title)
                descrView.text = parseStringExtra(auxData.descr)
                hsMetadata = parseCrashSupportInfo(auxData.supportInfo)
            }
        }

        launch {
            val crashInfo = crashInfoRepo.getCrashMeta(id).await()

            withContext(Dispatchers.Main) {
                crashMessage = crashInfo.message
            }
        }

        // Set synchronously, unlike hsMetadata and crashMessage, so the link is present for any
        // support tap.
        crashlogLink = getCrashlogLink(id)
    }

    private fun getSupportInfo() = Triple(
        hsMetadata ?: emptyMap(),
        createHelpshiftCustomIssueFields(crashlogLink, crashMessage),
        null
    )

    /**
     * A value starting with TEXT_ is looked up as a string resource by name, and any other value
     * is returned verbatim. If the name is missing, getIdentifier returns 0 and getString throws;
     * the error is traced and null is returned, so the view shows no text.
     */
    fun parseStringExtra(textOrId: String?) = textOrId?.let {
        if (it.startsWith("TEXT_")) {
            try { getString(resources.getIdentifier(it, "string", packageName)) }
            catch (ex: Throwable) {
                NativeTrace.nativeTrace(ex, "Text $it not found")
                null
            }
        }
        else it
    }
}

/*
 * Part of the Helpshift replacement (see com.helpshift.Helpshift): a plain screen showing the page
 * asked for, the user and the metadata, custom issue fields and tags it was given. Leaving it ends
 * the support session.
 */
package com.helpshift

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

class HelpshiftActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = "${intent.getStringExtra(PAGE)}\n${intent.getStringExtra(DETAILS)}"
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) Helpshift.sessionEnded()
    }

    companion object {
        const val PAGE = "page"
        const val DETAILS = "details"
        const val CONFIG = "config"
    }
}

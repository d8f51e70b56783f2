/*
 * Part of the Facebook login stand-in (see com.facebook.FacebookSdk): a plain login screen. The
 * user name typed in is the result's USER_ID; Cancel or Back cancels.
 */
package com.facebook

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

class FacebookActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val user = EditText(this).apply { hint = "Facebook user" }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(user)
            addView(Button(context).apply {
                text = "Log in"
                setOnClickListener { accept(user.text.toString()) }
            })
            addView(Button(context).apply {
                text = "Cancel"
                setOnClickListener { setResult(RESULT_CANCELED); finish() }
            })
        })
    }

    fun accept(userId: String) {
        setResult(RESULT_OK, Intent().putExtra(USER_ID, userId))
        finish()
    }

    companion object {
        const val USER_ID = "user_id"
        const val ERROR = "error"
    }
}

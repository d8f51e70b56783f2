/*
 * Plain stand-in for Google Sign-In (a sign-in service, not rebuilt). Nobody is signed in at
 * first, so a silent sign-in fails; the interactive sign-in opens [SignInActivity], a plain screen
 * where an account name is entered and accepted, or cancelled. The accepted account is kept as
 * the last signed-in one. Tasks are the real ones of play-services-tasks.
 */
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInOptions private constructor(val requestsId: Boolean, val serverClientId: String?) {
    val scopeArray: Array<Scope> = emptyArray()

    class Builder {
        private var id = false
        private var serverClientId: String? = null
        fun requestId() = apply { id = true }
        fun requestIdToken(serverClientId: String) = apply { this.serverClientId = serverClientId }
        fun build() = GoogleSignInOptions(id, serverClientId)
    }
}

class GoogleSignInAccount internal constructor(val id: String?, val idToken: String?, private val expiresAt: Long) {
    val isExpired: Boolean
        get() = System.currentTimeMillis() >= expiresAt
}

object GoogleSignInStatusCodes {
    const val SIGN_IN_FAILED = 12500
    const val SIGN_IN_CANCELLED = 12501
}

class GoogleSignInResult(val signInAccount: GoogleSignInAccount?, val status: Status) {
    val isSuccess: Boolean
        get() = status.isSuccess
}

class GoogleSignInClient internal constructor(private val context: Context, private val options: GoogleSignInOptions) {
    val signInIntent: Intent
        get() = Intent(context, SignInActivity::class.java).putExtra(SignInActivity.CLIENT_ID, options.serverClientId)

    /**
     * An expired account always fails with SIGN_IN_REQUIRED. The real client can refresh its
     * tokens silently.
     */
    fun silentSignIn(): Task<GoogleSignInAccount> = GoogleSignIn.last?.takeIf { !it.isExpired }?.let { Tasks.forResult(it) }
        ?: Tasks.forException(ApiException(Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Nobody is signed in")))

    fun signOut(): Task<Void?> {
        GoogleSignIn.last = null
        return Tasks.forResult(null)
    }

    /**
     * Only signs out. The real client also revokes the granted scopes on the server.
     */
    fun revokeAccess(): Task<Void?> = signOut()
}

object GoogleSignIn {
    internal var last: GoogleSignInAccount? = null

    @JvmStatic fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient(context, options)

    /**
     * The account lives only in memory and is lost when the process ends. The real library keeps
     * it in storage.
     */
    @JvmStatic fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = last

    /**
     * Gives true for any non-null account, whatever the scopes. The real check tests the account's
     * granted scopes.
     */
    @JvmStatic fun hasPermissions(account: GoogleSignInAccount?, vararg scopes: Scope): Boolean = account != null

    object Api {
        fun getSignInResultFromIntent(data: Intent): GoogleSignInResult? {
            val status = data.getIntExtra(SignInActivity.STATUS, CommonStatusCodes.ERROR)
            val account = data.getStringExtra(SignInActivity.ACCOUNT)?.let { name ->
                GoogleSignInAccount(name, "idtoken-$name-${System.currentTimeMillis()}", System.currentTimeMillis() + 3_600_000)
            }
            if (account != null) last = account
            return GoogleSignInResult(account, Status(status))
        }
    }
}

/** The stand-in's plain sign-in screen: the account name typed in is signed in (an empty one fails); Cancel cancels. */
class SignInActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val account = EditText(this).apply { hint = "Google account" }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(account)
            addView(Button(context).apply {
                text = "Sign in"
                setOnClickListener { accept(account.text.toString()) }
            })
            addView(Button(context).apply {
                text = "Cancel"
                setOnClickListener { cancel() }
            })
        })
    }

    fun accept(name: String) {
        // An empty account name signs nobody in.
        val result = if (name.isBlank()) Intent().putExtra(STATUS, GoogleSignInStatusCodes.SIGN_IN_FAILED)
        else Intent().putExtra(ACCOUNT, name).putExtra(STATUS, CommonStatusCodes.SUCCESS)
        setResult(RESULT_OK, result)
        finish()
    }

    fun cancel() {
        setResult(RESULT_CANCELED, Intent().putExtra(STATUS, GoogleSignInStatusCodes.SIGN_IN_CANCELLED))
        finish()
    }

    companion object {
        const val CLIENT_ID = "client_id"
        const val ACCOUNT = "account"
        const val STATUS = "status"
    }
}

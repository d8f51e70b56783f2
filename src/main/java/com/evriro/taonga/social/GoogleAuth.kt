/*
 * Signs a user into Google through the Play services sign-in client and turns the account into
 * SocialAuthData holding its id and id token. Both entry points build options asking only for the
 * id and an id token for the server client id. The silent path reuses a cached, unexpired account
 * with the requested scopes, or else asks the client for a silent sign-in. The interactive entry
 * signs out first, tries the silent path, and on failure starts the sign-in activity and waits on
 * a caller-supplied flow of activity results.
 */
package com.evriro.taonga.social

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.evriro.taonga.R
import com.evriro.taonga.jni.NativeTrace
import com.evriro.taonga.utils.await
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext

internal suspend fun getGoogleAuthSilently(context: Context): Result<SocialAuthData?> {
  val signInOptions = getSignInOptions(context)
  val signInClient = GoogleSignIn.getClient(context, signInOptions)
  // A success with a null account stays success(null), and a failure passes through unchanged.
  return loginWithGoogleSilently(context, signInOptions, signInClient).toSocialData()
}

internal suspend fun loginWithGoogle(
  activity: Activity,
  activityResultFlow: Flow<Triple<Int, Int, Intent?>>,
  showSignedInUi: Boolean
): Result<SocialAuthData?> {
  // Exactly one of onSuccess or onFailure below completes this, so the await at the end returns at
  // once.
  val result = CompletableDeferred<Result<SocialAuthData?>>()

  val signInOptions = getSignInOptions(activity)
  val signInClient = GoogleSignIn.getClient(activity, signInOptions)

  // A failed sign-out is only traced, and login carries on.
  val signOutResult = signInClient.signOut().await(defaultTimeout)
  signOutResult.exceptionOrNull()?.let { ex ->
    NativeTrace.nativeTrace("Google sign out failed: ${ex.message}")
  }

  var googleAuthResult = loginWithGoogleSilently(
    activity,
    signInOptions,
    signInClient
  )

  // Only a failed silent attempt falls back to the interactive flow; success(null) does not.
  googleAuthResult.exceptionOrNull()?.let { ex ->
    NativeTrace.nativeTrace(ex, "Unable to login silently, trying interactive login")
    googleAuthResult = loginWithGoogleInteractively(
      activity,
      activityResultFlow,
      signInClient
    )
  }

  // A null account means not signed in or cancelled, and it maps to success(null) rather than an
  // error.
  googleAuthResult.onSuccess { signInAccount ->
    if (signInAccount == null) {
      // not logged in
      result.complete(Result.success(null))
    } else {
      // Signed in successfully, get GoogleSignInAccount.
      result.complete(
        Result.success(
          
          SocialAuthData(signInAccount.id!!, signInAccount.idToken!!)
        )
      )
    }
  }

  googleAuthResult.onFailure { ex -> result.complete(Result.failure(ex)) }

  return result.await()
}

private suspend fun loginWithGoogleSilently(
  context: Context,
  signInOptions: GoogleSignInOptions,
  signInClient: GoogleSignInClient
): Result<GoogleSignInAccount?> {
  var signInAccount = GoogleSignIn.getLastSignedInAccount(context)
  // A cached account missing any requested scope is treated as if none were cached.
  if (signInAccount == null || !GoogleSignIn.hasPermissions(
      signInAccount,
      *signInOptions.scopeArray
    )
  ) {
    signInAccount = null
  }

  signInAccount?.let { account ->
    if (!account.isExpired) {
      return Result.success(account)
    } else {
      NativeTrace.nativeTrace("Google account expired")
    }
  }

  // Reached when there is no usable cached account or it has expired.
  return signInClient.silentSignIn().await(defaultTimeout)
}

private suspend fun loginWithGoogleInteractively(
  activity: Activity,
  activityResultFlow: Flow<Triple<Int, Int, Intent?>>,
  signInClient: GoogleSignInClient
): Result<GoogleSignInAccount?> {
  var logMsg = ""

  // Starting the activity is done on the main dispatcher, whatever context the caller suspends in.
  withContext(Dispatchers.Main) {
    activity.startActivityForResult(
      signInClient.signInIntent,
      RC_SIGN_IN
    )
  }
  // Triples are read until the first one with RC_SIGN_IN, and each one seen is logged into logMsg
  // for the error text. If the flow throws, catch traces the error and ends the flow, so
  // firstOrNull gives null and the "No Google activity result received" failure follows.
  val result = activityResultFlow
    .catch { t ->
      NativeTrace.nativeTrace(t, "Can't receive activity result")
    }
    .onEach { (requestCode, resultCode, data) ->
      logMsg += "(requestCode $requestCode, resultCode $resultCode, "
      logMsg += if (data == null) "data null" else "has data"
      logMsg += ")"
    }
    .firstOrNull { (requestCode, _, _) -> requestCode == RC_SIGN_IN }
    ?.let { (_, _, data) ->
      val signInResult: GoogleSignInResult? = data
        ?.let(Auth.GoogleSignInApi::getSignInResultFromIntent)

      // When the result is not a success, a cancelled status or the SIGN_IN_CANCELLED code both
      // give success(null).
      if (signInResult != null && signInResult.isSuccess) {
        Result.success(signInResult.signInAccount!!)
      } else if (signInResult != null && signInResult.status != null
        && signInResult.status.isCanceled
        || signInResult != null && signInResult.status != null
        && signInResult.status.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED
      ) {
        // User just cancelled the sign in, nothing else to do here.
        Result.success(null)
      } else {
        // With no intent data, signInResult is null and the message begins with "null".
        val text = signInResult?.status?.toString()
        Result.failure(GoogleAuthException("$text, log: $logMsg"))
      }
    }
    ?: Result.failure(GoogleAuthException("No Google activity result received: $logMsg"))

  return result
}

// -- helper

private fun getSignInOptions(context: Context): GoogleSignInOptions {
  // The id also goes into the trace below, together with the app id and package name.
  val serverClientId = context.getString(R.string.server_client_id)

  NativeTrace.nativeTrace(
    "PlayGamesAuth:\n" +
      "\tserver_client_id: $serverClientId\n" +
      "\tapp_id: ${context.getString(R.string.app_id)}\n" +
      "\tpackage_name: ${context.getString(R.string.package_name)}"
  )

  return GoogleSignInOptions.Builder()
    .requestId() // just id, no email or profile
    .requestIdToken(serverClientId)
    .build()
}

/**
 * Incoming results are matched against this request code.
 */
private const val RC_SIGN_IN = 600613

private suspend fun silentSignIn(
  signInClient: GoogleSignInClient,
  timeoutDelay: Long
): Result<GoogleSignInAccount?> {
  return signInClient.silentSignIn().await(timeoutDelay)
}

/**
 * A failed await is rewrapped so the result type becomes Unit while keeping the original
 * exception.
 */
private suspend fun signOutNow(
  signInClient: GoogleSignInClient,
  timeout: Long
): Result<Unit> {
  val task = signInClient.signOut()
  val result = task.await(timeout)
  return if (result.isSuccess) {
    Result.success(Unit)
  } else {
    Result.failure(result.exceptionOrNull()!!)
  }
}

private suspend fun revokeAccessNow(signInClient: GoogleSignInClient): Result<Unit> {
  val task = signInClient.revokeAccess()
  // Unlike the other calls, this await gets no timeout argument.
  val result = task.await()
  return if (result.isSuccess) {
    Result.success(Unit)
  } else {
    Result.failure(result.exceptionOrNull()!!)
  }

}

// -- helper

private fun Result<GoogleSignInAccount?>.toSocialData() =
  this.map { account -> account?.toSocialData() }

/**
 * Throws NullPointerException if the account has no id or id token.
 */
private fun GoogleSignInAccount.toSocialData() =
  SocialAuthData(this.id!!, this.idToken!!)

/**
 * Passed as the timeout to await for sign-out and silent sign-in.
 */
private const val defaultTimeout = 3000L

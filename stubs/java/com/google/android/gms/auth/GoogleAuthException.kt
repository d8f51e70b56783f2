/* Part of the Google Sign-In stand-in (see com.google.android.gms.auth.api.signin.GoogleSignIn). */
package com.google.android.gms.auth

open class GoogleAuthException(message: String?) : Exception(message)

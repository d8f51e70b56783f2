/* Part of the Google Sign-In stand-in (see com.google.android.gms.auth.api.signin.GoogleSignIn). */
package com.google.android.gms.auth.api

import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn

object Auth {
    @JvmField val GoogleSignInApi = GoogleSignIn.Api
}

/*
 * Part of the Facebook login stand-in (see com.facebook.FacebookSdk): started with the app's
 * process, as the SDK's own provider is, it hands the SDK the application context.
 */
package com.facebook.internal

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import com.facebook.FacebookSdk

class FacebookInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        FacebookSdk.context = context!!.applicationContext
        return false
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/*
 * Wraps the activity's base context with the game locale, so subclasses show text in that locale;
 * before Android O the locale is applied to the override configuration instead.
 */
package com.evriro.taonga.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase.updateWithGameLocale())
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        // Before Android O the game locale is applied to the override configuration directly
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            overrideConfiguration.updateWithGameLocale(this)
        }
        // The super call comes after the update so that the applied configuration already carries
        // the game locale.
        super.applyOverrideConfiguration(overrideConfiguration)
    }
}

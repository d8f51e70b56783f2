/*
 * Applies the language saved in Prefs to a Context or Configuration, and returns the receiver
 * unchanged when no language is stored. Above Android N a new configuration context is created. On
 * N and below the existing resources are updated in place and the same context is returned. The
 * Configuration variant always mutates and returns its own receiver.
 */
package com.evriro.taonga.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

fun Context.updateWithGameLocale(): Context {
    return Prefs.getGameLanguage(this)?.let { updateLocale(it) } ?: this
}

fun Configuration.updateWithGameLocale(context: Context): Configuration {
    return Prefs.getGameLanguage(context)?.let { updateLocale(it) } ?: this
}

fun Context.updateLocale(language: String): Context {
    val locale = Locale(language)
    // This also changes the JVM default locale, so locale-dependent formatting elsewhere follows
    // the game language.
    Locale.setDefault(locale)
    return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        createConfigurationContext(configuration)
    } else {
        @Suppress("DEPRECATION")
        resources.configuration.locale = locale
        @Suppress("DEPRECATION")
        resources.updateConfiguration(resources.configuration, resources.displayMetrics)
        this
    }
}

fun Configuration.updateLocale(language: String): Configuration {
    val locale = Locale(language)
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
        this.setLocale(locale)
    } else {
        @Suppress("DEPRECATION")
        this.locale = locale
    }
    return this
}

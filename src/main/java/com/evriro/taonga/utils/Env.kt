/*
 * Reads BuildConfig defines: a bare name yields "true"; otherwise the first entry starting with
 * the name yields its text after "=".
 */
package com.evriro.taonga.utils

import com.evriro.taonga.BuildConfig

fun getBuildDefine(name: String): String? {
  if (BuildConfig.defines.contains(name)) {
    return "true"
  }

  return BuildConfig.defines.find { it.startsWith(name) }?.split("=")?.getOrNull(1)
}

fun String.isTrue(): Boolean = this == "true"

fun String.isFalse(): Boolean = this == "false"

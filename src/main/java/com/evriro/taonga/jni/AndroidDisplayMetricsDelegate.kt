/*
 * Serializes the activity's display metrics to a JSON string with the injected Jackson mapper for
 * callers expecting text.
 */
package com.evriro.taonga.jni

import com.fasterxml.jackson.databind.ObjectMapper
import com.evriro.banan.device.displayMetrics
import com.evriro.taonga.TaongaActivity

class AndroidDisplayMetricsDelegate(
  private val activity: TaongaActivity,
  private val jsonMapper: ObjectMapper,
) : DelegateBase() {
  fun getDisplayMetrics(): String = jsonMapper.writeValueAsString(activity.displayMetrics)
}

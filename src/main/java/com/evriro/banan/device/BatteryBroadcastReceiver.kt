/*
 * Holds the latest battery temperature in degrees Celsius from ACTION_BATTERY_CHANGED broadcasts,
 * with the companion's filter for registering it.
 */
package com.evriro.banan.device

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

class BatteryBroadcastReceiver: BroadcastReceiver() {
    companion object {
	val intentFilter =
	    IntentFilter(Intent.ACTION_BATTERY_CHANGED)
    }
    var temperature = 0F
    override fun onReceive(context: Context?, intent: Intent?) {
	if (intent?.action != Intent.ACTION_BATTERY_CHANGED) {
	    return
	}
	val temperatureTenth = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
	// EXTRA_TEMPERATURE is in tenths of a degree, so 325 becomes 32.5; a missing extra gives 0.
	temperature = temperatureTenth * 0.1f
    }
}

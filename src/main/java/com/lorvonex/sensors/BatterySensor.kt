/*
 * Reports battery state by listening for the system ACTION_BATTERY_CHANGED broadcast.
 * internalStart registers the receiver as not exported and internalStop unregisters it. Both calls
 * go through the application context, so the receiver is added and removed on the same context.
 * Each broadcast is read into one GPBatteryData that is handed to notifyNewData.
 */
package com.lorvonex.sensors

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

import androidx.core.content.ContextCompat

import com.lorvonex.datatypes.GPBatteryData
import com.lorvonex.sensors.core.BasicSensor
import com.lorvonex.sensors.core.EErrorCode

class BatterySensor(mContext: Context) : BasicSensor(mContext.applicationContext) {


    override fun internalStart(preferences: Map<String, String>) = try {
        // ACTION_BATTERY_CHANGED is sticky, so the last battery broadcast reaches the receiver
        // right after registering, which gives an initial reading without waiting for a change.
        ContextCompat.registerReceiver(
            mContext.applicationContext,
            receiver,
            IntentFilter(Intent.ACTION_BATTERY_CHANGED),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        EErrorCode.OperationSucceeded
    } catch (e: Exception) {
        e.printStackTrace()
        EErrorCode.OperationFailed
    }

    override fun internalStop() = try {
        // Throws IllegalArgumentException when the receiver is not registered, for example on a
        // stop without a successful start; the catch only prints it.
        mContext.applicationContext.unregisterReceiver(receiver)
    } catch (e: Exception) {
        e.printStackTrace()
    }


    private var receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {

            val time = System.currentTimeMillis()
            // The level is passed on as read, without dividing by EXTRA_SCALE, so it is a
            // percentage only where the scale is 100; a missing level becomes 0.
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
            val health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)
            val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
            val isLow = intent.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false)
            val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
            val voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1)
            val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)

            val batData = GPBatteryData(
                time,
                level,
                status,
                health,
                isLow,
                plugged,
                voltage,
                temperature
            )

            notifyNewData(batData)
        }
    }
}

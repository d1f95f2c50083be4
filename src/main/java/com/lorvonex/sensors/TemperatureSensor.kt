/*
 * Reports temperature as GPTemperatureData. Start registers a receiver for the battery-changed
 * broadcast, which carries the battery temperature, and also emits an immediate reading found by
 * scanning kernel thermal zones for one typed "battery". Stop unregisters the receiver; if
 * registering or the first reading throws, start returns OperationFailed.
 */
package com.lorvonex.sensors

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.core.content.ContextCompat
import com.lorvonex.datatypes.GPTemperatureData
import com.lorvonex.sensors.core.BasicSensor
import com.lorvonex.sensors.core.EErrorCode
import java.io.BufferedReader
import java.io.InputStreamReader

class TemperatureSensor(mContext: Context): BasicSensor(mContext) {
    companion object {
        /**
         * Reads zone 0 through a shell cat and divides milli-degrees by 1000, e.g. 42500 becomes
         * 42.5; empty output or any error gives 0.0.
         */
        fun cpuTemperature(): Double {
            try {
                val p = Runtime.getRuntime().exec("cat sys/class/thermal/thermal_zone0/temp")
                p.waitFor()
                val reader = BufferedReader(InputStreamReader(p.inputStream))
                val line: String? = reader.use { it.readLine() }
                p.destroy()
                line?.also {
                    return it.toDouble() / 1000.0
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return 0.0
        }

        /**
         * First output line of the zone's type, or null when the read fails or prints nothing;
         * batteryTemperature treats null as the end of the zones.
         */
        private fun thermalType(zone: Int): String? {
            var operationResult: String? = null
            try {
                val proc1 = Runtime.getRuntime().exec("cat sys/class/thermal/thermal_zone${zone}/type")
                proc1.waitFor()
                val reader = BufferedReader(InputStreamReader(proc1.inputStream))
                val line = reader.readLine()
                if (line != null) operationResult = line
                reader.close()
                proc1.destroy()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return operationResult
        }

        /**
         * An exception returns whatever was parsed so far, 0.0 if nothing; otherwise the raw size
         * picks the divisor, e.g. 45000, 4500 and 450 all give 45.0, while 45 is returned
         * unchanged.
         */
        private fun thermalTemp(zone: Int): Double {
            var operationResult = 0.0
            try {
                val proc1 = Runtime.getRuntime().exec("cat sys/class/thermal/thermal_zone${zone}/temp")
                proc1.waitFor()
                val reader = BufferedReader(InputStreamReader(proc1.inputStream))
                val line = reader.readLine()
                if (line != null) operationResult = line.toDouble()
                reader.close()
                proc1.destroy()
            } catch (e: Exception) {
                e.printStackTrace()
                return operationResult
            }

            // scale raw readings reported in milli-, centi- or deci-degrees
            val rawValue = operationResult.toInt()
            when {
                rawValue > 10000 -> return operationResult / 1000.0
                rawValue > 1000 -> return operationResult / 100.0
                rawValue > 100 -> return operationResult / 10.0
            }
            return operationResult
        }

        /**
         * Walks zones 0, 1, 2 and onward, returning the temperature of the first zone typed
         * exactly "battery", and null as soon as a zone has no readable type.
         */
        fun batteryTemperature(): Double? {
            var i = 0
            do {
                thermalType(i)?.also {
                    if (it == "battery")
                        return thermalTemp(i)
                } ?: return null
                i++
            } while (i >= 0)
            return null
        }
    }

    private val receiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val timestamp = System.currentTimeMillis()
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 315 becomes 31.5; a missing
            // extra gives 0.0.
            val temp = (intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)) / 10F

            val data = GPTemperatureData(timestamp, temp.toDouble())
            notifyNewData(data)
        }
    }

    override fun internalStart(preferences: Map<String, String>): EErrorCode {
        try {
            val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            // RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver; the battery
            // broadcast is sticky, so the last one is delivered right after registering.
            ContextCompat.registerReceiver(mContext, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
            notifyCurrentTemp()
        } catch (e: Exception) {
            e.printStackTrace()
            return EErrorCode.OperationFailed
        }
        return EErrorCode.OperationSucceeded
    }

    override fun internalStop() {
        try {
            mContext.unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun notifyCurrentTemp() {
        val timestamp = System.currentTimeMillis()
        batteryTemperature()?.also {
            val data = GPTemperatureData(timestamp, it)
            notifyNewData(data)
        }
    }
}

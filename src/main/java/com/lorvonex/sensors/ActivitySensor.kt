/*
 * Turns activity broadcasts into GPActivityData records for BasicSensor subscribers. internalStart
 * only settles a rate in mConfig. internalStop stops the service held in serviceIntent, if there
 * is one, and then clears it. The receiver drops any broadcast whose action is not INTENT_ACTION
 * and reads an activity type and a confidence from the extras of the rest.
 */
package com.lorvonex.sensors

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.lorvonex.datatypes.GPActivityData
import com.lorvonex.sensors.core.BasicSensor
import com.lorvonex.sensors.core.EErrorCode

class ActivitySensor(mContext: Context) : BasicSensor(mContext) {

    companion object {
        const val KEY_CONFIDENCE = "confidence"
        const val KEY_ACTIVITY = "activity"
        const val INTENT_ACTION = "activity_intent"
    }

    private var serviceIntent: Intent? = null

    override fun internalStart(preferences: Map<String, String>): EErrorCode {

        // Falls back to 300 when the key is absent or maps to null, and the value is stored back
        // so later reads see it; a non-numeric string throws from toLong before the try below is
        // reached.
        val frequency = if (mConfig.containsKey("frequency"))
            mConfig["frequency"]?.toLong() ?: 300
        else 300.toLong()

        return try {

            mConfig["frequency"] = frequency.toString()

            EErrorCode.OperationSucceeded
        } catch (e: Exception) {
            e.printStackTrace()
            EErrorCode.OperationFailed
        }
    }

    override fun internalStop() = try {

        serviceIntent?.let {
            mContext.stopService(it)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }.let {
        serviceIntent = null
    }

    private var receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action != INTENT_ACTION) return

            val time = System.currentTimeMillis()
            // 4 is the "unknown" activity type
            val type = intent.getIntExtra(KEY_ACTIVITY, 4)
            // -1 marks a broadcast that carried no confidence extra.
            val confidence = intent.getIntExtra(KEY_CONFIDENCE, -1)

            val vehicleData = GPActivityData(time, type, confidence)

            notifyNewData(vehicleData)
        }
    }
}

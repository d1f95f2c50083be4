package com.lorvonex.androidsphere.phone

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.lorvonex.sound.SoundUtils

class PhoneCallStateReceiver : BroadcastReceiver() {

    /**
     * Holds the most recently registered CustomTelephonyCallback. Every received broadcast
     * replaces it.
     */
    var callback: Any? = null

    override fun onReceive(context: Context, intent: Intent) {
        // Check if the device's API level is Android 12 (API level 31) or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // TelephonyCallback exists only from API 31, so below that a broadcast registers
            // nothing.
            registerCustomTelephonyCallback(context)
        }
    }

    // Method to register phone state telephony callback in Android 12
    fun registerCustomTelephonyCallback(applicationContext: Context?) {
        // With a null context no callback is registered.
        if (applicationContext == null) return
        // Get telephony manager
        applicationContext.getSystemService(Context.TELEPHONY_SERVICE).let { telephonyService ->
            if (telephonyService is TelephonyManager) {
                // Create callback for receiver
                // Specify method called when phone state changes
                CustomTelephonyCallback { state ->
                    SoundUtils.onCallStateChanged(state)
                    // Unregister telephony callback
                    callback?.let { (it as CustomTelephonyCallback).let { telephonyService.unregisterTelephonyCallback(it) } }
                }.apply {
                    // Stored before registering, so a state change delivered right after
                    // registration already finds a callback to unregister.
                    this@PhoneCallStateReceiver.callback = this
                    // Set telephony callback to receive phone state updates
                    telephonyService.registerTelephonyCallback(ContextCompat.getMainExecutor(applicationContext), this)
                }
            }
        }
    }

    // Custom implementation of Android 12 telephony callback
    private class CustomTelephonyCallback constructor(private val func: (state: Int) -> Unit) : TelephonyCallback(), TelephonyCallback.CallStateListener {

        override fun onCallStateChanged(state: Int) {
            // Runs on the main executor given at registration.
            func.invoke(state)
        }
    }

}

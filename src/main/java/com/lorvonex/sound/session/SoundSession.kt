package com.lorvonex.sound.session

import android.Manifest
import android.telephony.TelephonyManager
import com.lorvonex.sound.SoundUtils

/**
 * Follows whether the phone is in a call, so the players route speech as voice communication
 * while the call's audio route is active. Call states (SoundUtils.onCallStateChanged) are heard
 * once the app holds READ_PHONE_STATE.
 */
object SoundSession : SoundUtils.ICallStateListener {
    @Volatile
    private var callState = TelephonyManager.CALL_STATE_IDLE

    /** True while a call is ringing or going on. */
    fun isCommunicationRouteActive(): Boolean = callState != TelephonyManager.CALL_STATE_IDLE

    /** Called when the user grants [permission]; READ_PHONE_STATE starts following call states. */
    fun onPermissionGranted(permission: String) {
        if (permission == Manifest.permission.READ_PHONE_STATE)
            SoundUtils.registerCallStateListener(this)
    }

    override fun onCallStateChanged(state: Int) {
        callState = state
    }
}

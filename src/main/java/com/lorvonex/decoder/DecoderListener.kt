package com.lorvonex.decoder

import android.util.Log
import com.lorvonex.internal.RunningObject.EState

open class DecoderListener : IDecoderListener() {

    /**
     * Callback method triggered by SDK to notify a change in the decoder status.
     * @param status The new status value of the decoder.
     */
    fun nOnDecoderStatusChanged(status: Int) {
        val state: EState? = try {
            // Each state's string form is read as an integer and compared. A status with no match
            // makes first throw, which is logged.
            EState.values().first { it.toString().toInt() == status }
        } catch (e: Exception) {
            Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EState::class}, value: $status  !!")
            null
        }
        onDecoderStatusChanged(state!!)
    }

    /**
     * Implemented in native code.
     */
    protected override external fun nativeAlloc(): Long

    override fun onDecoderStatusChanged(status: EState) {}

    override fun onOutputFormatChanged() { }

    override fun onProgressChanged(progress: Long) {
    }
}

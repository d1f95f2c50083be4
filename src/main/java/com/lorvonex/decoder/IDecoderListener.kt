package com.lorvonex.decoder

import com.lorvonex.internal.GpNativeObj
import com.lorvonex.internal.RunningObject.EState

/**
 * What a decoder reports while it runs: its state, a change of output format and the progress
 * (position in milliseconds). DecoderListener implements it.
 */
abstract class IDecoderListener : GpNativeObj() {
    abstract fun onDecoderStatusChanged(status: EState)
    abstract fun onOutputFormatChanged()
    abstract fun onProgressChanged(progress: Long)

    override external fun releaseNative(address: Long)
}

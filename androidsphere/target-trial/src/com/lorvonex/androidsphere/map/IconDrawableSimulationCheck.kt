package com.lorvonex.androidsphere.map

import com.lorvonex.androidsphere.native_.Native

internal object IconDrawableSimulationCheck : Function0<Boolean> {
    /**
     * Exposes Native.isInSimulationMode as a function value for callers that expect a Function0.
     */
    override fun invoke(): Boolean {
        return Native.isInSimulationMode()
    }
}

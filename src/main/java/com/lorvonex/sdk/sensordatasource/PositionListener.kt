package com.lorvonex.sdk.sensordatasource

/**
 * A position listener to subclass: the engine calls onNewPosition with each new position of the
 * type it was added for (PositionService.addListener). The default does nothing.
 */
open class PositionListener : IPositionListener() {
    override external fun nativeAlloc(): Long

    override fun onNewPosition(value: PositionData) {}
}

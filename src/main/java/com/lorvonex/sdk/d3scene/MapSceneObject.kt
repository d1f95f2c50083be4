/*
 * Wraps a natively held scene object. Companion factories build one from a list of
 * SceneObjectData, either placed at given coordinates or bound to a DataSource as a position
 * tracker, optionally inside a given MapScene. Each property reads from and writes to native code
 * on every access, with nothing cached in Kotlin. saveState and restoreState move the object's
 * state through a DataBuffer, together with an optional MapCamera.
 */
package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.core.DataBuffer
import com.lorvonex.sdk.core.Tuple4d
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.sensordatasource.DataSource
import com.lorvonex.sdk.util.GemNativeObj

import java.util.ArrayList

class MapSceneObject private constructor(address: Long) : GemNativeObj(address) {
    companion object {
        /**
         * Kept private: the public produce below forwards all three arguments unchanged and only
         * adds the null default for scene.
         */
        private external fun nProduce(
            data: ArrayList<SceneObjectData>,
            pos: Coordinates,
            scene: MapScene?
        ): MapSceneObject?

        private external fun nProducePositionTracker(
            dataSource: DataSource,
            data: ArrayList<SceneObjectData>,
            scene: MapScene?
        ): MapSceneObject?

        external fun customizeDefPositionTracker(data: ArrayList<SceneObjectData>): Int

        /**
        Returns the default PositionTracker MapSceneObject and the error code resulted from its creation operation.
          */
        external fun getDefPositionTracker(): Pair<MapSceneObject?, Int>

        /**
         * Unlike the overload below that also takes SceneObjectData, this one returns the creation
         * error code alongside the possibly null object.
         */
        external fun producePositionTracker(dataSource: DataSource, scene: MapScene? = null): Pair<MapSceneObject?, Int>

        fun produce (data: ArrayList<SceneObjectData>, pos: Coordinates, scene: MapScene? = null) = nProduce(data, pos, scene)

        fun producePositionTracker(dataSource: DataSource, data: ArrayList<SceneObjectData>, scene: MapScene? = null) = nProducePositionTracker(dataSource, data, scene)
    }


    external override fun releaseNative(address: Long)
    /**
     * Each read is a fresh native call, so a read right after a write returns whatever the native
     * side stored.
     */
    @get:JvmName("getCoordinates") @set:JvmName("setCoordinates")
    var coordinates: Coordinates
        get() = coordinates()
        set(value) {nSetCoordinates(value)}
    private external fun coordinates(): Coordinates
    private external fun nSetCoordinates(value: Coordinates)

    @get:JvmName("getOrientation") @set:JvmName("setOrientation")
    var orientation: Tuple4d
        get() = orientation()
        set(value) {nSetOrientation(value)}
    private external fun orientation(): Tuple4d
    private external fun nSetOrientation(value: Tuple4d)

    @get:JvmName("getVisibility") @set:JvmName("setVisibility")
    var visibility: Boolean
        get() = visibility()
        set(value) {nSetVisibility(value)}
    private external fun visibility(): Boolean
    private external fun nSetVisibility(value: Boolean)

    @get:JvmName("getScaleFactor") @set:JvmName("setScaleFactor")
    var scaleFactor: Double
        get() = scaleFactor()
        set(value) {nSetScaleFactor(value)}
    private external fun scaleFactor(): Double
    private external fun nSetScaleFactor(value: Double)

    /**
     * Read-only; the scaleFactor setter passes its value to native code without comparing it to
     * this.
     */
    @get:JvmName("getMaxScaleFactor") val maxScaleFactor: Double get() = maxScaleFactor()
    private external fun maxScaleFactor(): Double

    /**
     * saveState may return null, and restoreState accepts a nullable buffer.
     */
    external fun saveState(tracker: MapCamera?): DataBuffer?
    external fun restoreState(buffer: DataBuffer?, tracker: MapCamera?)
}

/*
 * Exposes a single process-wide position service backed by a native object. Listeners, the active
 * data source, playback and publishing preferences are all read or set through JNI calls. The
 * position getters ask the native side for either raw or improved position data and derive plain
 * coordinates from it. Listener registration turns the data type into its integer value before
 * crossing into native code.
 */
package com.lorvonex.sdk.sensordatasource

import android.util.Log
import com.lorvonex.sdk.core.Time
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.sensordatasource.enums.EDataType
import com.lorvonex.sdk.util.GemNativeObj

/**
 * PositionService interface, contains information about the current position.
 *
 */
object PositionService : GemNativeObj() {

    override external fun nativeAlloc(): Long

    override external fun releaseNative(address: Long)

    external fun getLastPublishedPosition(): Pair<PositionData, Time>?

    /**
     * Adds the specified listener to be notified of position updates.
     *
     * @param listener the listener to be added.
     * @param type the type of data to be sensed.
     */
    fun addListener(listener: PositionListener, type: EDataType = EDataType.ImprovedPosition) =
        nAddListener(listener, type.value)

    /**
     * Removes the specified listener from notifications.
     *
     * @param listener the listener to be removed.
     */
    external fun removeListener(listener: PositionListener)

    private external fun nAddListener(listener: PositionListener, type: Int)

    val sourceType: EDataSourceType
        get() {
            val value = nGetSourceType()
            return try {
                // Uses the same lookup as the other enum getters, so an unmatched native code is
                // logged and then surfaces as a NullPointerException rather than a null.
                EDataSourceType.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EDataSourceType::class}, value: $value  !!")
                null!!
            }
        }

    private external fun nGetSourceType(): Int

    val position: PositionData? get() = nGetPosition(EDataType.Position.value)

    val improvedPosition: PositionData? get() = nGetPosition(EDataType.ImprovedPosition.value)

    val playback: Playback? get() = playback()

    var dataSource: DataSource?
        get() = dataSource()
        set(dataSource) {
            // The setter drops the native result code; setDataSourceWithResult returns that code
            // instead.
            nSetDataSource(dataSource)
        }

    fun setDataSourceWithResult(dataSource: DataSource?): Int = nSetDataSource(dataSource)

    /**
     * Each access calls nGetPosition again and builds new Coordinates from its latitude and
     * longitude. The result is null whenever the native call returns null.
     */
    val currentPosition: Coordinates? get() = position?.let { Coordinates(it.latitude, it.longitude) }

    val currentImprovedPosition: Coordinates? get() = improvedPosition?.let { Coordinates(it.latitude, it.longitude) }

    /**
     * Both get and set go straight to native code each time, and nothing is cached here.
     */
    var positionPublishingPreferences: PositionPublishingPreferences
        get() = nGetPositionPublishingPreferences()
        set(value) = nSetPositionPublishingPreferences(value)

    private external fun nSetPositionPublishingPreferences(value: PositionPublishingPreferences)

    private external fun nGetPositionPublishingPreferences(): PositionPublishingPreferences

    private external fun playback(): Playback?
    private external fun nSetDataSource(dataSource: DataSource?): Int
    private external fun dataSource(): DataSource?
    private external fun nGetPosition(type: Int): PositionData?
}

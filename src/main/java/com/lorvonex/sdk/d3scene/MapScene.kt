package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.util.GemNativeObj

import java.util.ArrayList

/**
 * The constructor is private, so Kotlin code gets instances from getDefScene or produce.
 */
class MapScene private constructor(address: Long) : GemNativeObj(address) {
    companion object {
        /**
         * Returns the SDK default MapScene.
         *
         * Note that this is only a reference to the actual default MapScene,
         * which is used in the View.
         */
        external fun getDefScene(): MapScene?

        /**
         * Parameters:
         *
         * defaultScene: If true, the created MapScene has the same contents as the default scene,
         * but can be customized. If false, the created MapScene is empty.
         */
        external fun produce(defaultScene: Boolean = true): MapScene?
    }

    external override fun releaseNative(address: Long)
    /**
     * Each read of cameras or mapSceneObjects makes its own native call. Keep the list in a local
     * when using it more than once.
     */
    @get:JvmName("getCameras") val cameras: ArrayList<MapCamera> get() = cameras()
    private external fun cameras(): ArrayList<MapCamera>
    @get:JvmName("getMapSceneObjects") val mapSceneObjects: ArrayList<MapSceneObject> get() = mapSceneObjects()
    private external fun mapSceneObjects(): ArrayList<MapSceneObject>


}

/*
 * Exposes a traffic event on a route as Kotlin properties, each of which calls a private native
 * getter on every read, so values are never cached and reflect the native object at access time.
 * The from/to landmark data can be refreshed asynchronously through asyncUpdateToFromData with a
 * ProgressListener and stopped with cancelUpdate.
 */
package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark

/**
 * The items that define the traffic events along a route.
 */
class RouteTrafficEvent : TrafficEvent {

    constructor() : super()
    /**
     * Private, so Kotlin code outside this class cannot call it; it wraps an existing native
     * address instead of allocating a new object.
     */
    private constructor(address: Long) : super(address)

    val distanceToDestination get() = distanceToDestination()
    val from get() = from()
    val to get() = to()
    /**
     * Pairs a landmark with a flag, both returned unchanged from the native call.
     */
    val fromLandmark get() = fromLandmark()
    val toLandmark get() = toLandmark()

    external override fun nativeAlloc(): Long
    external override fun releaseNative(address: Long)

    /** 返回到目的地的距离 */
    private external fun distanceToDestination(): Int

    /** 返回开始坐标(定位坐标) */
    private external fun from(): Coordinates

    /** 返回到坐标(触发坐标) */
    private external fun to(): Coordinates

    /** 如果起点和终点中有地标，返回第一个起点的地标。如果有两个地标，返回第一个 */
    private external fun fromLandmark(): Pair<Landmark, Boolean>

    /**  如果起点和终点中有地标：如果有两个，则返回第二个 */
    private external fun toLandmark(): Pair<Landmark, Boolean>

    /** 将数据异步更新到结尾
     * @param progressListener 用于跟踪进度并取消操作
     */
    external fun asyncUpdateToFromData(progressListener: ProgressListener)

    /** 取消更新 */
    external fun cancelUpdate()

}

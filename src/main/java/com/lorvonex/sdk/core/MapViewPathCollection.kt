package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

/**
 * The only constructor is private and wraps an existing native address, so collections are
 * obtained from native code and not created in Kotlin.
 */
class MapViewPathCollection private constructor(
    address: Long,
    isRef: Boolean
) : GemNativeObj(
    address,
    isRef
) {
    /*
     * FUNCTIONS
     */

    /**
     * Gets the number of elements from MapViewPathCollection collection.
     *
     * @return Total number of elements in collection.
     */
    val size: Int
        get() = size()

    /**
     * Adds the specified pool enrouted path.
     *
     * @param path         The pool enrouted path.
     * @param colorBorder  The color border. If set to null, a default value is used.
     * @param colorInner   The color inner. If set to null, a default value is used.
     * @param szBorder     The width of border.
     * @param szInner      The width of interior line.
     */
    external fun add(
        path: Path?,
        colorBorder: Rgba? = null,
        colorInner: Rgba? = null,
        szBorder: Double = -1.0,
        szInner: Double = -1.0
    )

    /**
     * Removes all enroute paths from MapViewPathCollection collection.
     */
    external fun clear()

    /**
     * Returns border color of element at specified index.
     *
     * @param index Element index.
     * @return The border color of specified path.
     */
    external fun getBorderColorAt(index: Int): Rgba

    /**
     * Returns border size of element at specified index.
     *
     * @param index Element index.
     * @return The border size of specified path.
     */
    external fun getBorderSizeAt(index: Int): Double

    /**
     * Returns the fill color of element at specified index.
     *
     * @param index Element index.
     * @return The fill color of specified path.
     */
    external fun getFillColorAt(index: Int): Rgba

    /**
     * Returns the inner size of element at specified index.
     *
     * @param index Element index.
     * @return The inner size of specified path.
     */
    external fun getInnerSizeAt(index: Int): Double

    /**
     * Gets the Path by specifying the index in current collection.
     *
     * @param index The path index to get info for.
     */
    external fun getPathAt(index: Int): Path

    /**
     * Gets the Path from current collection with specified name.
     *
     * @param value The path name to get info for.
     */
    external fun getPathByName(value: String): Path

    /**
     * Removes specified pool enrouted path from the collection.
     *
     * @param path The pool enrouted path.
     */
    external fun remove(path: Path?)

    /**
     * Removes enrouted path from the collection at specified index.
     *
     * @param index The index of pool enrouted path from collection.
     */
    external fun removeAt(index: Int)

    external override fun releaseNative(address: Long)

    /**
     * Backs the size property. Each read queries native code, so it reflects add, remove, removeAt
     * and clear at once.
     */
    private external fun size(): Int
}

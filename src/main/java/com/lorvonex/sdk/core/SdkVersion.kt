/*
 * Wraps a version object that only the engine creates, since the constructor is private. Each
 * property reads its native value anew, and toString joins major, minor, year and week with dots
 * in that order.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

/**
 * The engine's version (GemSdk.sdkVersion); the engine makes it.
 */
class SdkVersion private constructor(address: Long) : GemNativeObj(address) {
    private external fun major(): Int
    private external fun minor(): Int
    private external fun year(): Int
    private external fun week(): Int

    val major: Int get() = major()
    val minor: Int get() = minor()
    val year: Int get() = year()
    val week: Int get() = week()

    override fun toString(): String = "$major.$minor.$year.$week"

    override external fun releaseNative(address: Long)
}

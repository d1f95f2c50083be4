/*
 * Holds major, minor and version numbers in a native object and compares two versions only through
 * the external isNotEqualTo and isSmallerThan. Each property reads and writes native state
 * directly.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

class Version : GemNativeObj {
    /**
     * Major version.
     */
    var major: Short
        get() = major()
        set(value) {
            nSetMajor(value)
        }

    private external fun major(): Short

    private external fun nSetMajor(value: Short)


    /**
     * Minor version.
     */
    var minor: Short
        get() = minor()
        set(value) {
            nSetMinor(value)
        }

    private external fun minor(): Short

    private external fun nSetMinor(value: Short)


    /**
     * Version.
     */
    var version: Int
        get() = version()
        set(value) {
            nSetVersion(value)
        }

    private external fun version(): Int

    private external fun nSetVersion(value: Int)


    constructor() : super()

    private constructor(refAddress: Long) : super(refAddress)

    /**
     * Each null argument skips its setter and leaves that component as the native object holds it,
     * so Version(minor = 2) writes only minor. With all three null it sets nothing. A bare
     * Version() call resolves to the parameterless constructor.
     */
    constructor(major: Short? = null, minor: Short? = null, version: Int? = null) {
        major?.let { this.major = major }
        minor?.let { this.minor = minor }
        version?.let { this.version = version }
    }

    /**
     * Equality and ordering are decided in native code; the Kotlin fields are not compared here.
     */
    external fun isNotEqualTo(value: Version): Boolean

    external fun isSmallerThan(value: Version): Boolean


    override external fun releaseNative(address: Long)

    override external fun nativeAlloc(): Long
}

package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

/**
 *  The class models a `dynamic vector` type for bytes.
 *
 */
class DataBuffer : GemNativeObj {
    constructor() : super()

    private constructor(address: Long) : super(address)

    /**
     * Copies the whole array. The size sent to native code is the array length, for example 16
     * bytes for a 16-element array.
     */
    constructor(byteArray: ByteArray) : super() {
        setBytes(byteArray)
    }

    /**
     * Pre-sizes the native vector to size bytes. The code returned by reserve is not passed on by
     * this constructor.
     */
    constructor(size: Int) : super() {
        reserve(size)
    }


    /**
     * Native method instantiation
     */
    external override fun nativeAlloc(): Long


    /**
     *  Returns the internal bytes
     */
    private external fun bytes(): ByteArray?


    /**
     *  Reserves the size passed as argument, in as many bytes
     *  Reallocates the internal vector.
     */
    external fun reserve(size: Int): Int


    /**
     *  Returns the size in used bytes on the DataBuffer.
     */
    private external fun size(): Int


    /**
     *  Checks if the data buffer is empty.
     */
    private external fun empty(): Boolean


    /**
     *  Native method to set the internal bytes
     */
    private external fun nSetBytes(byteArray: ByteArray?, size: Int)


    /**
     *  Native method to return copy of the internal dataBuffer in a compressed form.
     *  The data buffer is compressed with predefined level and method.
     *  The method is not refering to a specific compression method, but rather a compression algorithm (ex. delta compression)
     *  ,with explanation in elements that need to be compressed (data).
     *  *
     *  @param level The level defines at which degree the data is compressed.
     *  A lower level means less compression, but better performance for both compression and decompression.
     *  @param method The method used to compress the data. The method refers to the compression algorithm and not the compression type.
     *  The default method should be used for all normal data from the engine. The uncompressed method is used to store the data as is.
     */
    private external fun deflate(level: Int, method: Int): DataBuffer?


    /**
     *  Returns a copy of the DataBuffer with the internal data decompressed with
     *  the compression algorithm specified in method parameter.
     *  The data must be compressed with the same type.
     *
     */
    private external fun inflate(method: Int): DataBuffer?


    /**
     *  Gets the string representation of bytes.
     */
    external fun toStr(): GemString?


    /**
     *  Sets the string representation of bytes.
     */
    external fun fromStr(str: GemString?)


    /**
     *  The release method for native allocated objects
     */
    external override fun releaseNative(address: Long)

    /*------------------------PROXY INTERFACE--------------------------------*/

    /**
     * Returns the internal bytes
     */
    fun getBytes(): ByteArray? {
        // May return null, so callers must handle a missing byte array as well as an empty one.
        return bytes()
    }

    /**
     * Gets the size in used bytes on the DataBuffer.
     */
    fun getSize(): Int {
        return size()
    }

    /**
     * Checks if the object is empty.
     */
    fun isEmpty(): Boolean {
        return empty()
    }

    /**
     * Sets the internal bytes by copying the [byteArray] buffer
     */
    fun setBytes(byteArray: ByteArray?) {
        // A null array is sent as (null, 0), so native code never receives a length that disagrees
        // with the array.
        nSetBytes(byteArray, byteArray?.size ?: 0)
    }

    /**
     * Creates a compressed form of the internal data.
     *
     * @return DataBuffer object containing compressed data.
     * @param level The compression level.
     * @param method The compression type.
     */
    fun deflate(level: EArchiveLevel = EArchiveLevel.Balanced, method: EArchiveMethod = EArchiveMethod.Default): DataBuffer? {
        // Defaults are Balanced and Default. Both enums cross to native code as their integer
        // value, and the result can be null.
        return deflate(level.value, method.value)
    }

    /**
     * Retrieves the original data contained by the data buffer before.
     * The data buffer must be compressed using same method.
     *
     * @param method The compression type.
     */
    fun inflate(method: EArchiveMethod = EArchiveMethod.Default): DataBuffer? {
        // Inflate with the same EArchiveMethod used for deflate. Both default to
        // EArchiveMethod.Default, so two default calls pair up.
        return inflate(method.value)
    }
}

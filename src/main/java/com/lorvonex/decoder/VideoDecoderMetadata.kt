package com.lorvonex.decoder

/**
 * What a VideoDecoder found out about its video: frame size, rotation, bit rate and frame rate.
 */
class VideoDecoderMetadata {
    private var mWidth = 0
    private var mHeight = 0
    private var mRotation = 0
    private var mBitrate = 0
    private var mFps = 0.0

    fun width(): Int = mWidth
    fun height(): Int = mHeight
    fun rotation(): Int = mRotation
    fun bitrate(): Int = mBitrate
    fun fps(): Double = mFps

    fun setWidth(value: Int) { mWidth = value }
    fun setHeight(value: Int) { mHeight = value }
    fun setRotation(value: Int) { mRotation = value }
    fun setBitrate(value: Int) { mBitrate = value }
    fun setFps(value: Double) { mFps = value }
}

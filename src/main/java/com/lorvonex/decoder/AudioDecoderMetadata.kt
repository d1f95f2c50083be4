package com.lorvonex.decoder

/**
 * What an AudioDecoder found out about its track: the PCM encoding it outputs, channel count,
 * sample rate and the largest input buffer.
 */
class AudioDecoderMetadata {
    private var mEncoding = 0
    private var mChannelsCount = 0
    private var mSampleRate = 0
    private var mMaxBufferSize = 0

    fun encoding(): Int = mEncoding
    fun channelsCount(): Int = mChannelsCount
    fun sampleRate(): Int = mSampleRate
    fun maxBufferSize(): Int = mMaxBufferSize

    fun setEncoding(value: Int) { mEncoding = value }
    fun setChannelsCount(value: Int) { mChannelsCount = value }
    fun setSampleRate(value: Int) { mSampleRate = value }
    fun setMaxBufferSize(value: Int) { mMaxBufferSize = value }
}

/*
 * Runs one Android MediaCodec decoding session over a single track; subclasses choose the track
 * and build the codec. A caller sets the input with one of the initialize methods while stopped.
 * start then opens a MediaMetadataRetriever, asks createExtractor and createCodec for the
 * extractor and configured codec, and records the track duration. The caller pulls data through
 * the subclass's getNextBuffer, which drives processInput and processOutput; these share the
 * isInput and isOutputDone flags and offsetInMillis. State changes reported by the RunningObject
 * go to the listener, and stop or a failed start releases the codec, extractor and retriever.
 */
package com.lorvonex.decoder

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log
import androidx.annotation.Keep
import com.lorvonex.internal.RunningObject
import com.lorvonex.internal.RunningObject.EState
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer

@Keep
@Suppress("UNUSED")
open class DecoderBase {

    companion object {
        /**
         * Wait in microseconds passed to each dequeueInputBuffer and dequeueOutputBuffer call, so
         * each call blocks for at most 10 ms.
         */
        const val TIMEOUT_US = 10000L
    }

    protected var mUri: Uri? = null
    private var mListener: IDecoderListener? = null

    /**
     * True while the extractor still has samples to feed. processInput clears it after queueing
     * the end-of-stream buffer, and a successful internalStart sets it again.
     */
    protected var isInput: Boolean = false
    /**
     * Starts true, so a decoder that was never started reports end of source. A successful
     * internalStart clears it, and processOutput sets it again when it sees the end-of-stream
     * flag.
     */
    protected var isOutputDone: Boolean = true
    private var mDurationInMillis: Long = 0

    protected var mExtractor: MediaExtractor? = null
    protected var mCodec: MediaCodec? = null
    private val stateMachine = RunningObject(false)
    protected var mContext: Context? = null
    /**
     * Position in milliseconds, taken from each output buffer's presentation time and from the
     * extractor after a seek; notifyProgressChanged sends this value.
     */
    protected var offsetInMillis = 0L
    protected var mMetadataRetriever : MediaMetadataRetriever? = null
    protected var mTrackIndex: Int = -1
    /**
     * Empty means there is no file path input, and the URI branch is used instead.
     */
    protected var mFilePath = ""

    val isEndOfSource: Boolean
        get() = isOutputDone

    val state: EState
        get() = stateMachine.state

    fun getStatusAsInt(): Int = state.value

    fun setListener(listener: IDecoderListener?) {
        mListener = listener
    }

    /**
     * Get the duration of the decoded track.
     * @return The duration in milliseconds.
     */
    fun getDurationInMillis(): Long {
        return mDurationInMillis
    }

    constructor() {
        // Each state change reported by the state machine reaches whichever listener is set at
        // that moment, so setListener may be called before or after start.
        stateMachine.setOnStateChanged {
            newState -> run {
                mListener?.let { it.onDecoderStatusChanged(newState) }
            }
        }
    }

    fun initialize(filePath: String) : Boolean {
        // Input can only change while stopped; otherwise the call is refused and the current input
        // stays.
        if (!stateMachine.isStopped) {
            return false
        }
        // Clears the URI input so internalStart and createExtractor take the file path branch.
        mUri = null
        mContext = null
        mFilePath = filePath
        return true
    }

    fun initialize(context: Context?, uri: Uri?) : Boolean {
        if (!stateMachine.isStopped) {
            return false
        }
        // Empties the file path so the URI and context are used. If either is null, internalStart
        // finds no usable input and start fails.
        mFilePath = String()
        mUri = uri
        mContext = context
        return true
    }

    protected fun notifyProgressChanged() {
        mListener?.let { it.onProgressChanged(offsetInMillis) }
    }

    protected fun notifyOutputFormatChanged() {
        mListener?.let { it.onOutputFormatChanged() }
    }

    /**
     * Returns the index of the first track whose MIME type starts with subPrefix, e.g. "video/avc"
     * matches the prefix "video/". Returns -1 if no track matches or the extractor has no tracks.
     */
    protected fun selectTrack(extractor: MediaExtractor, subPrefix: String): Int {
        val tracks = extractor.trackCount
        for (index in 0 until tracks) {
            val format = extractor.getTrackFormat(index)
            val mime = format.getString(MediaFormat.KEY_MIME)
            if (mime != null && mime.startsWith(subPrefix)) {
                Log.d("GEMSDK", "Extractor selected track $index ($mime): $format")
                return index
            }
        }
        return -1
    }

    /**
     * Creates a MediaExtractor for the input and selects the track to decode.
     * @return Pair of the created MediaExtractor and the selected track index.
     */
    @Throws(IOException::class)
    open fun createExtractor() : Pair<MediaExtractor?,Int> {
        // The base returns no extractor, so start fails unless a subclass overrides this.
        return Pair(null, -1)
    }

    private fun internalStart(): Boolean {
        try {

            // The retriever is opened on the same input before the extractor. A failure here
            // throws, is caught below and makes start fail.
            mMetadataRetriever = MediaMetadataRetriever()
            if (mUri != null && mContext != null) {
                mMetadataRetriever?.setDataSource(mContext, mUri)
            } else if (mFilePath.isNotEmpty() && mFilePath.isNotEmpty()) {
                // Fails early if the file can't be opened
                FileInputStream(File(mFilePath)).close()
                mMetadataRetriever?.setDataSource(mFilePath)
            } else {
                // Reached when neither a URI with a context nor a file path was set.
                throw Exception("can't init extractor, bad input !!");
            }

            val result = createExtractor()
            var extractor : MediaExtractor? = result.first
            val trackIndex = result.second

            // A null extractor means the subclass found no usable track or input. The retriever
            // stays assigned until stop releases it.
            if (extractor == null) {
                return  false
            }
            // Stored before the track check, so a later failure still leaves it for internalStop
            // to release.
            mExtractor = extractor

            if (!isValidTrackIndex(trackIndex)) {
                throw RuntimeException("DECODER No track found in provided input!")
            }
            val codec = createCodec(extractor, trackIndex);
            if (codec != null) {
                mCodec = codec
                val format = extractor.getTrackFormat(trackIndex)
                // KEY_DURATION is in microseconds; e.g. 12_345_678 becomes 12345 ms.
                // seekToTimestamp later uses this as its upper bound.
                mDurationInMillis = format.getLong(MediaFormat.KEY_DURATION) / 1000
                // The input and output flags are set only after the codec exists, so they change
                // only on full success.
                isInput = true
                isOutputDone = false
                mTrackIndex = trackIndex
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached on any exception or when createCodec returns null. start then calls stop to
        // release whatever was created.
        return false;
    }

    /**
     * Releases the codec, extractor and retriever in that order, each in its own try so one
     * failure does not skip the others. Each field is nulled even if its release throws.
     */
    private fun internalStop() {
        mCodec?.let {
            try {
                it.stop();
                it.release();
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        mCodec = null;

        mExtractor?.let {
            try {
                it.release();
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        mExtractor = null;

        mMetadataRetriever?.let {
            try {
                it.release();
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        mMetadataRetriever = null;

    }

    /**
     * Rebuilds the codec and extractor from the same input, which resets isInput, isOutputDone and
     * the duration without changing the state machine.
     */
    private fun internalRestart(): Boolean {
        internalStop();
        return internalStart();
    }

    /**
     * Moves to Starting, builds the session, then moves to Running. If the Starting update is
     * refused, it returns false without touching resources. Any other failure runs stop, which
     * goes through Stopping to Stopped.
     */
    open fun start(): Boolean {
        try {
            if (!stateMachine.updateState(EState.Starting)) {
                return false
            }
            if (internalStart()) {
                stateMachine.updateState(EState.Running)
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        stop()
        return false
    }

    /**
     * Releases resources between the Stopping and Stopped updates, without checking the current
     * state first.
     */
    open fun stop() {
        stateMachine.updateState(EState.Stopping)
        internalStop()
        stateMachine.updateState(EState.Stopped)
    }

    /**
     * Called by processOutput when the codec reports a new output format; it notifies the listener
     * and logs the format.
     */
    protected open fun onOutputFormatChanged(format: MediaFormat) {
        notifyOutputFormatChanged()
        Log.d("GEMSDK", "DECODER INFO_OUTPUT_FORMAT_CHANGED format : $format")
    }

    /**
     * Works only while Running with both an extractor and a codec present. If input or output has
     * already reached end of stream, the session is restarted first so the codec can produce data
     * again.
     */
    open fun seekToTimestamp(timestamp: Long) : Boolean {
        try {
            if (state != EState.Running) {
                return false
            }
            mExtractor?.let { extractor ->
                mCodec?.let { codec ->
                    if (isInput && !isOutputDone) {
                        ;
                    } else if (!internalRestart()) {
                        return false;
                    }

                    // A restart replaces the extractor and the codec
                    val activeExtractor = mExtractor ?: return false
                    val activeCodec = mCodec ?: return false

                    // Timestamps outside 0..duration return false, even after a restart has
                    // already happened.
                    if (0 <= timestamp && timestamp <= mDurationInMillis) {
                        // Milliseconds are converted to microseconds. SEEK_TO_CLOSEST_SYNC lands
                        // on a sync sample, e.g. a request for 2500 ms may land on a key frame at
                        // 2000 ms.
                        activeExtractor.seekTo(timestamp * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
                        // The position comes from where the extractor actually landed, not from
                        // the requested timestamp.
                        offsetInMillis = activeExtractor.sampleTime / 1000
                        // Discards buffers queued before the seek, so output resumes at the new
                        // position.
                        activeCodec.flush()
                        return true;
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Feeds at most one sample per call. If no input buffer frees up within TIMEOUT_US, the call
     * does nothing.
     */
    protected fun processInput(extractor: MediaExtractor, codec: MediaCodec) {
        val inIndex = codec.dequeueInputBuffer(TIMEOUT_US)
        if (inIndex >= 0) {
            val buffer: ByteBuffer? = codec.getInputBuffer(inIndex)
            var sampleSize: Int = buffer?.let { extractor.readSampleData(it, 0) } ?: 0
            // Queues the sample with its presentation time, then moves the extractor to the next
            // sample.
            if (sampleSize > 0) {
                codec.queueInputBuffer(inIndex, 0, sampleSize, extractor.sampleTime, 0)
                extractor.advance()
            }
            else if (!extractor.advance()) {
                // When no sample is read and the extractor cannot advance, an empty buffer with
                // the end-of-stream flag is queued and input stops.
                Log.d("GEMSDK", "DECODER InputBuffer BUFFER_FLAG_END_OF_STREAM")
                codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                isInput = false;
            }
        }
    }

    /**
     * Takes at most one output event per call. It returns a buffer only when onBufferReady
     * produced one, and null for timeouts and format changes.
     */
    protected fun processOutput(codec: MediaCodec): ByteBuffer? {
        val info = MediaCodec.BufferInfo()
        var outBuffer: ByteBuffer? = null;
        when (val outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)) {
            MediaCodec.INFO_TRY_AGAIN_LATER -> {
                Log.d("GEMSDK", "DECODER INFO_TRY_AGAIN_LATER");
            }
            MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                val fmt = codec.getOutputFormat();
                onOutputFormatChanged(fmt)
            }
            else -> {
                // Any other index, including negative status codes not matched above, reaches
                // onBufferReady, so the override has to reject negative indices itself.
                // Presentation time is converted, e.g. 33_366 µs becomes 33 ms.
                offsetInMillis = info.presentationTimeUs / 1000;
                outBuffer = onBufferReady(codec, outIndex, info);
            }
        }
        // Checked after every dequeue. The end-of-stream flag ends output, which makes
        // getNextBuffer return null and isEndOfSource true.
        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
            isOutputDone = true;
        }
        return outBuffer;
    }

    /**
     * The base creates no codec, so internalStart returns false unless a subclass overrides this.
     */
    open fun createCodec(extractor: MediaExtractor, trackIndex: Int): MediaCodec? {
        return null
    }

    /**
     * Fetches the next decoded buffer.
     * @return Next decoded ByteBuffer, or null if none is available.
     */
    open fun getNextBuffer(): ByteBuffer? {
        return null
    }

    protected fun isValidTrackIndex(index: Int): Boolean {
        return index >= 0;
    }

    /**
     * Hook for a ready output buffer. The base returns null, so no data comes out unless a
     * subclass overrides it.
     */
    protected open fun onBufferReady(codec:MediaCodec, outIndex: Int, info: MediaCodec.BufferInfo) : ByteBuffer? {
        return null
    }
}

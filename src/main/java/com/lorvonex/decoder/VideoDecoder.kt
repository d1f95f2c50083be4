/*
 * Decodes the first video track of a file or content URI, either onto a given Surface or into
 * ByteBuffers that the caller pulls. It supplies the extractor, codec and output handling that
 * DecoderBase's start, seek, processInput and processOutput call into. After a successful start,
 * it reads width, height, rotation, bitrate and frame rate from the shared MediaMetadataRetriever.
 * The recorded rotation then chooses how each decoded image is converted in onBufferReady. The
 * caller initializes with a surface or null, starts, then calls getNextBuffer repeatedly until
 * isEndOfSource.
 */
package com.lorvonex.decoder

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log
import android.view.Surface
import androidx.annotation.Keep
import com.lorvonex.internal.RunningObject.EState
import com.lorvonex.sdk.util.ImageConverter
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer

@Keep
class VideoDecoder : DecoderBase() {

    companion object{
        private const val VIDEO_PREFIX = "video/";
    }
    private var mSurface: Surface? = null
    /**
     * Rotation in degrees read from the metadata. The values 90 and 180 select a rotating
     * conversion of output images.
     */
    private var recordedAngle : Int = 0;

    /**
     * Filled on each successful start, and returned by getMetadata only while running.
     */
    private val mVideoMetadata = VideoDecoderMetadata();

    override fun start(): Boolean {
        if (!super.start()) {
            return false
        }
        // The retriever was opened in internalStart, so metadata is read only once the session
        // exists.
        mMetadataRetriever?.let { retriever ->
            updateVideoMetadata(retriever)
        }
        return true
    }

    override fun stop() {
        super.stop()
    }

    @Throws(IOException::class)
    override fun createExtractor(): Pair<MediaExtractor?, Int> {
        // Created before the input is set so it can be released if setting the data source fails.
        // The exception is then rethrown to internalStart, which makes start fail.
        val extractor = MediaExtractor()
        try {
            if (mUri != null && mContext != null) {
                extractor.setDataSource(mContext!!, mUri!!, null)
            } else if (mFilePath.isNotEmpty() && mFilePath.isNotEmpty()) {
                // Fails early if the file can't be opened
                FileInputStream(File(mFilePath)).close()
                extractor.setDataSource(mFilePath)
            } else {
                throw Exception("can't init extractor, bad input !!");
            }
        } catch (e: Exception) {
            extractor.release()
            throw e
        }

        val idx = selectTrack(extractor, VIDEO_PREFIX)
        if (!isValidTrackIndex(idx)) {
            extractor.release()
            // No video track: the extractor is released here and the -1 index is passed on. The
            // null extractor makes start fail.
            return  Pair<MediaExtractor?,Int>(null, idx)
        }
        // Only the chosen track is selected, so readSampleData returns video samples only.
        extractor.selectTrack(idx);
        return  Pair(extractor, idx)
    }

    override fun createCodec(extractor:MediaExtractor, trackIndex: Int) : MediaCodec? {
        if (!isValidTrackIndex(trackIndex)) {
            return  null
        }
        // An invalid or missing surface counts as no surface, so the codec decodes to buffers
        // instead.
        val effectiveSurface = mSurface?.let { if (it.isValid) it else null }

        val format = extractor.getTrackFormat(trackIndex);
        var mime = format.getString(MediaFormat.KEY_MIME) ?: "";
        // Requests semi-planar YUV 420 output in the format passed to configure.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        Log.d("GEMSDK", "DECODER video format : $format")
        var codec: MediaCodec? = null
        try {
            codec = MediaCodec.createDecoderByType(mime);
            codec.configure(format, effectiveSurface, null, 0);
            codec.start();
            return  codec
        } catch (e: Exception) {
            // The codec may exist yet fail in configure or start. It is released, and returning
            // null makes start fail.
            codec?.release()
            Log.e("GEMSDK", "DECODER codec '$mime' failed configuration. $e");
            return null
        }
    }

    override fun seekToTimestamp(timestamp: Long) : Boolean {
        return super.seekToTimestamp(timestamp)
    }

    override fun getNextBuffer(): ByteBuffer? {
        // Each call performs at most one input step and one output step. A null result often just
        // means no frame was ready within the timeouts, so callers loop until isEndOfSource.
        var outBuffer: ByteBuffer? = null
        mExtractor?.let {  extractor ->
            mCodec?.let {  codec ->
                if (isOutputDone) {
                    return null;
                }

                if (state != EState.Running) {
                    return null;
                }

                try {
                    // Input is fed only until the end-of-stream buffer has been queued.
                    if (isInput) {
                        processInput(extractor,codec);
                    }

                    outBuffer = processOutput(codec);
                    // Progress is reported only when a frame was returned.
                    if (outBuffer != null) {
                        notifyProgressChanged();
                    }
                } catch (e: Exception) {
                    // Codec errors are logged and the call returns null, leaving the state
                    // unchanged.
                    e.printStackTrace();
                }
            }
        }
        return outBuffer
    }

    override fun onBufferReady(codec: MediaCodec, outIndex: Int, info: MediaCodec.BufferInfo): ByteBuffer? {
        // Negative status codes that reach here from processOutput carry no buffer to release.
        if (outIndex < 0) return null;

        var outBuffer: ByteBuffer? = null

        // The image is read before its buffer is released below.
        val image = codec.getOutputImage(outIndex)
        if (image != null) {
            // For 90 and 180 degrees, the image goes to the matching ImageConverter rotate call;
            // any other angle uses ImageConverter.toByteBuffer.
            outBuffer = when (recordedAngle) {
                90 -> ImageConverter.nativeRotateYUV420Degree90(image)
                180 -> ImageConverter.nativeRotateYUV420Degree180(image)
                else -> ImageConverter.toByteBuffer(image)
            }
        } else {
            // When a surface is set and no image is available, the frame goes only to the surface
            // and null is returned.
            if (mSurface == null) {
                outBuffer = codec.getOutputBuffer(outIndex);
                outBuffer?.let {
                    // Limits the view to the valid bytes, e.g. offset 0 and size 3110400 give a
                    // limit of 3110400.
                    it.position(info.offset);
                    it.limit(info.offset + info.size);
                }
                // The bytes are copied, as the image's are, since the codec buffer is released below.
                outBuffer = outBuffer?.let { ByteBuffer.allocateDirect(it.remaining()).put(it).also { copy -> copy.rewind() } }
            }
        }

        // render is true, so a configured surface shows the frame; in every case the index is
        // handed back to the codec.
        codec.releaseOutputBuffer(outIndex, true);
        return outBuffer;
    }

    /**
     * Sets the video input and the output surface.
     * @param filePath The complete path to video.
     * @return State of operation.
     */
    fun initialize(filePath: String, surface: Surface?): Boolean {
        // The surface is stored only if the base accepted the input, that is, only if the decoder
        // was stopped.
        if (!super.initialize(filePath)) {
            return false;
        }
        mSurface = surface;
        return true;
    }

    /**
     * Sets the video input and the output surface.
     * @param uri The complete URI to video.
     * @return State of operation.
     */
    fun initialize(context: Context?, uri: Uri?, surface: Surface?): Boolean {
        // As with the file path, the surface is kept only when the base accepted the URI while
        // stopped.
        if (!super.initialize(context, uri)) {
            return false;
        }
        mSurface = surface;
        return true
    }

    /**
     * Returns null outside Running, even though the values from the last start are still held.
     */
    fun getMetadata(): VideoDecoderMetadata? {
        if (state != EState.Running) {
            return  null;
        }
        return mVideoMetadata;
    }

    private fun updateVideoMetadata(metadata: MediaMetadataRetriever) {
        // Missing metadata keys default to 0.
        var width = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 0
        var height = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 0


        // A value longer than five characters is read as radians and converted, e.g. "1.5708"
        // gives 90. Shorter values are read as whole degrees, such as "90".
        val angle = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.let {
                    if (it.length > 5) {
                        Math.toDegrees(it.toDouble()).toInt()
                    } else {
                        it.toInt()
                    }
                } ?: 0;
        val bitrate =  metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toInt() ?: 0
        val duration =  metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0
        val fps = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE)?.toDouble() ?: 0.0;

        recordedAngle = angle;
        // For a 90 degree angle, width and height are swapped, e.g. 1920x1080 becomes 1080x1920.
        if (recordedAngle == 90) {
            val t : Int = width;
            width = height;
            height = t;
        }

        mVideoMetadata.setWidth(width);
        mVideoMetadata.setHeight(height);
        // Rotation is reported as 0, while recordedAngle keeps the angle read from the metadata.
        mVideoMetadata.setRotation(0);
        mVideoMetadata.setBitrate(bitrate);
        mVideoMetadata.setFps(fps);
    }
}

/*
 * Decodes the video track of a movie file with Android's MediaExtractor and MediaCodec, either
 * into a YUV byte array or onto a SurfaceTexture supplied by DAMNative, and reports its size,
 * duration and rotation. The file path is the given location with a trailing .kml suffix swapped
 * for .mov. When newAPI is set, Initialize and the getters hand off to a DAMMediaPlayer instead.
 * Initialize must run before the seek and decode methods, which check the initialized flag it
 * sets. Each decode call feeds at most one sample and takes at most one output buffer, and shares
 * lastFrame and seekTargetUs with the seek methods. onFrameAvailable raises a flag under a lock
 * that UpdateTexture clears by latching the new image into the texture.
 */
package com.cyvelio.dam;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;

/**
 * Registers itself as the SurfaceTexture's frame listener in Initialize, so frames rendered by the
 * decoder are reported back through onFrameAvailable.
 */
public class LoggedVideoAndroid implements SurfaceTexture.OnFrameAvailableListener
{
    private SurfaceTexture      m_surfaceTexture = null;
    /**
     * Texture id taken from DAMNative along with the SurfaceTexture; every GetTextureId path
     * returns it, and Release sets it to 0.
     */
    private int                 m_SurfaceId;
    private boolean             firstRun = false;
    private int                 orientationHint = 0;
    private MediaExtractor      extractor;
    private MediaCodec          decoder;
    private Surface             surface;
    /**
     * Set by onFrameAvailable and cleared by UpdateTexture after a successful updateTexImage; both
     * read and write it only while holding lock.
     */
    private boolean             updateSurface;
    /**
     * Guard against re-entering GetTextureIdonMainThread; each of its return paths sets it back to
     * false.
     */
    private boolean             decoding = false;
    private final Object        lock = new Object();
    private ByteBuffer[]        inputBuffers;
    private ByteBuffer[]        outputBuffers;
    private MediaCodec.BufferInfo info;
    private boolean             isEOS;
    /**
     * Becomes true once end of stream is seen on input or output; both decode methods then return
     * at once until a seek clears it.
     */
    private boolean             lastFrame;
    private int                 colorFormat;
    /**
     * Holds one YUV 4:2:0 frame of width*height*3/2 bytes, so 1280x720 gives 1,382,400 bytes;
     * GetNextFrameBuffer returns this same array on every call.
     */
    private byte[]              frameBuffer;
    private DAMMediaPlayer      damPlayer = null;
    private boolean             newAPI = false;
    private int                 frameWidth = 0;
    private int                 frameHeight = 0;
    private float               framerate = 0;
    private long                duration = 0;
    /**
     * Presentation time in microseconds below which decoded frames are dropped rather than
     * rendered; 0 means nothing is dropped.
     */
    private long                seekTargetUs = 0;
    private boolean             initialized = false;
    LoggedVideoAndroid(Surface surf) {
        this.surface = surf;
    }
    /**
     * Semi-planar wins as soon as either semi-planar constant appears, ending the scan. Planar is
     * chosen only when a planar constant is seen and no semi-planar one is. An empty array also
     * yields semi-planar, so {Planar, SemiPlanar} gives semi-planar and {Planar} gives planar.
     */
    int FindColorFormat(int[] colors) {
        boolean semiplanar = false;
        boolean planar = false;
        for (int i = 0; i < Array.getLength(colors); ++i) {
            if (colors[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar || colors[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar) {
                semiplanar = true;
                break;
            } else if (colors[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar || colors[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar)
                planar = true;
        }

        if (semiplanar)
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        else if (planar)
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        else
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    }
    /**
     * Returns -1 only when the file has no video track; otherwise it returns 0, even when an
     * exception was caught partway through setup.
     */
    int Initialize(String location) {
        // replaceAll takes a regular expression; the escaped dot and end anchor limit the match to
        // a trailing .kml suffix.
        String movname = location.replaceAll("\\.kml$", ".mov");
        System.out.println("=============================================");
        System.out.println("=============================================");
        System.out.println("=============================================");
        System.out.println(movname);
        System.out.println("=============================================");
        System.out.println("=============================================");
        System.out.println("=============================================");
        if (newAPI) {
            if (damPlayer == null)
                damPlayer = new DAMMediaPlayer();
            return damPlayer.Initialize(movname);
        }
        // Release nulls m_surfaceTexture, so a second Initialize fetches a fresh texture from
        // DAMNative in the block below.
        if (initialized)
            Release();
        // The Surface built here wraps the decoder texture and becomes the decoder's output target
        // in configure.
        if (m_surfaceTexture == null) {
            m_SurfaceId = DAMNative.getDecoderTextureId();
            m_surfaceTexture = DAMNative.getDecoderSurfaceTexture();
            m_surfaceTexture.setOnFrameAvailableListener(this);
            surface = new Surface(m_surfaceTexture);
            System.out.println("Surface created");
        }
        // Get the rotation information from video:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(movname);
                String theMovieRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                System.out.println("Movie rotation is " + theMovieRotation);
                orientationHint = Integer.parseInt(theMovieRotation);
            } catch (Exception e)  {
                System.out.println("LoggedVideo rotation error " + e.toString());
            } finally {
                // Runs in finally so the retriever is freed whether or not reading the metadata
                // succeeded; errors while releasing are ignored.
                try { retriever.release(); } catch (Exception e) { }
            }

        }
        // Set the extractor to extract from the file:
        MediaFormat format = null;
        String mime = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(movname);
            // Only the first track whose MIME type starts with "video/" is selected and decoded;
            // the break below stops the search there.
            for (int i = 0; i < extractor.getTrackCount(); ++i) {
                format = extractor.getTrackFormat(i);
                MediaCodecList.getCodecInfoAt(i);
                mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    frameWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                    frameHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                    extractor.selectTrack(i);
                    decoder = MediaCodec.createDecoderByType(mime);
                    try {
                        // This specifies the color format to be YUV420 semi-planar:
                        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, 21);
                        // Recorded so isSemiPlanar reports 1 for decoders set up here.
                        colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                        // Configure the decoder:
                        decoder.configure(format, surface, null, 0);
                    } catch (IllegalStateException e) {
                        System.out.println("LoggedVideo error " + e.toString());
                        e.printStackTrace();
                    }
                    // KEY_DURATION is in microseconds, kept as a long: an int would wrap above
                    // about 35.8 minutes.
                    duration = format.getLong(MediaFormat.KEY_DURATION);
                    break;
                }
            }

            // Reached when no video track was found; the extractor is freed and the caller gets
            // -1.
            if (decoder == null) {
                Log.e("DecodeActivity", "Can't find video info!");
                extractor.release();
                return -1;
            }
            // The codec must be started before its legacy input and output buffer arrays can be
            // fetched.
            decoder.start();
            firstRun = true;
            inputBuffers = decoder.getInputBuffers();
            outputBuffers = decoder.getOutputBuffers();
            info = new MediaCodec.BufferInfo();
            isEOS = false;
            lastFrame = false;
            // Starts with no frames dropped, so playback renders from the first decoded frame.
            seekTargetUs = 0;
            initialized = true;
        }
        catch (Exception e)
        {
            // The catch falls through, so the frame buffer is still sized and 0 returned; with
            // zero width or height the buffer is empty.
            System.out.println("LoggedVideo error " + e.toString());
        }
        // For 1920x1080 this is 2,073,600 luma bytes plus 1,036,800 chroma bytes, 3,110,400 in
        // total.
        frameBuffer = new byte[GetFrameHeight()*GetFrameWidth()*3/2];
        decoding = false;
        return 0;
    }

    /**
     * Hands off whenever a DAMMediaPlayer exists, whatever newAPI says.
     */
    int GetFrameWidth() {
        if (damPlayer != null)
            return damPlayer.GetFrameWidth();
        return frameWidth;
    };

    int GetFrameHeight() {
        if (damPlayer != null)
            return damPlayer.GetFrameHeight();
        return frameHeight;
    };
    float GetFramerate() {
        if (damPlayer != null)
            return damPlayer.GetFramerate();
        return framerate;
    }
    /**
     * Unlike the other getters, this hands off only when newAPI is also set; the value is in
     * microseconds, as read from KEY_DURATION.
     */
    long GetDuration() {
        if (newAPI && damPlayer != null)
            return damPlayer.GetDuration();
        System.out.println("the duration is:" + duration);
        return duration;
    };
    /**
     * tstamp is in microseconds. The extractor moves to the key frame at or before tstamp and the
     * decoder is flushed; GetTextureIdonMainThread drops decoded frames before tstamp.
     */
    int SeekTimePrecise(long tstamp)
    {
        // lastFrame is cleared before the initialized check, so even a call that returns -1 lets
        // decoding resume.
        if (lastFrame) {
            lastFrame = false;
        }
        if (!initialized) {
            return -1;
        }
        System.out.println("the timestamp is:" + tstamp);


        // flush drops every queued input and pending output, so no frame from before the seek
        // reaches the surface; a failure here is only logged and 0 is still returned.
        try {
            extractor.seekTo(tstamp, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            seekTargetUs = tstamp;
            decoder.flush();
        } catch (Exception e) {
            System.out.println("Problem seeking");
        }
        return 0;
    };

    /**
     * Jumps to the nearest key frame without flushing or touching seekTargetUs. Frames already
     * inside the decoder still come out, and a target left by an earlier precise seek still drops
     * frames before it.
     */
    int SeekTimeFast(long tstamp)
    {
        if (lastFrame) {
            lastFrame = false;
        }
        if (!initialized) {
            return -1;
        }
        System.out.println("the timestamp is:" + tstamp);


        try {
            extractor.seekTo(tstamp, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        } catch (Exception e) {
            System.out.println("Problem seeking");
        }
        return 0;
    };
    /**
     * Synchronous decode step that copies the next output frame into frameBuffer. When no output
     * is ready, the array comes back unchanged. Both dequeue calls wait up to 10,000 microseconds.
     */
    byte[] GetNextFrameBuffer()
    {
        int bufferIndex;
            try {
                if (!initialized)
                    return frameBuffer;
                if(lastFrame)
                    return frameBuffer;
                if(!isEOS)
                {
                    int inIndex = decoder.dequeueInputBuffer(10000);
                    if (inIndex >= 0)
                    {
                        ByteBuffer buffer = inputBuffers[inIndex];
                        // Read the sample data into the current input buffer:
                        int sampleSize = extractor.readSampleData(buffer, 0);
                        // Running out of samples rewinds through SeekTimePrecise(0), which also
                        // sets seekTargetUs to 0.
                        if (sampleSize < 0)
                        {
                            // There is no valid data, set the buffer flag to BUFFER_FLAG_END_OF_STREAM:
                            Log.d("DecodeActivity", "InputBuffer BUFFER_FLAG_END_OF_STREAM");
                            // After queuing end of stream, the extractor is rewound to 0 and the
                            // decoder flushed. lastFrame then makes later calls return at once until
                            // a seek clears it.
                            decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            // Flush the decoder to send rendered frames again
                            try{
                                SeekTimePrecise(0);
                            }
                            catch (Exception e) {
                                System.out.println("Unable to flush decoder");
                            }
                            lastFrame = true;
                            return frameBuffer;
                        }
                        else
                        {
                            // Queue input data with a valid timestamp:
                            decoder.queueInputBuffer(inIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                            // After finishing with the buffer, move on to the next sample:
                            extractor.advance();
                        }
                    }
                }
                // At most one output buffer is taken per call, so the output can trail the input
                // by several calls.
                bufferIndex = decoder.dequeueOutputBuffer(info, 10000);
                switch (bufferIndex) {
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        Log.d("DecodeActivity", "New format " + decoder.getOutputFormat());
                        MediaFormat newFormat = decoder.getOutputFormat();
                        frameWidth = newFormat.getInteger(MediaFormat.KEY_WIDTH);
                        frameHeight = newFormat.getInteger(MediaFormat.KEY_HEIGHT);
                        return frameBuffer;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        Log.d("DecodeActivity", "dequeueOutputBuffer timed out!");
                        return frameBuffer;
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        Log.d("DecodeActivity", "INFO_OUTPUT_BUFFERS_CHANGED");
                        outputBuffers = decoder.getOutputBuffers();
                        // Falls through to the end-of-stream check; no frame is copied on this
                        // call.
                        break;
                    default:
                        ByteBuffer outputBuffer = outputBuffers[bufferIndex];
                        // Number of luma bytes; the chroma plane is half of that.
                        int frameSize = frameWidth*frameHeight;
                        try {
                            outputBuffer.rewind();
                            outputBuffer.position(info.offset);
                            // When the buffer is not the tight 3/2 size, luma is copied from the
                            // offset and chroma from a position counted back from info.size. For
                            // 640x480, 307,200 luma bytes are copied, then reading moves to
                            // info.size − 153,600 − 5,120 and takes 153,600 chroma bytes.
                            if(info.size != frameSize*3/2) {
                                outputBuffer.get(frameBuffer, 0, frameSize);
                                outputBuffer.position(info.size - frameSize/2 - frameWidth*8);
                                outputBuffer.get(frameBuffer, frameSize, frameSize/2);
                            } else
                                outputBuffer.get(frameBuffer);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Released without rendering, so this path never draws to the surface
                        // texture.
                        decoder.releaseOutputBuffer(bufferIndex, false);
                        break;
                }
                // info keeps the flags of the last dequeued buffer, so the end-of-stream output
                // buffer marks the stream as finished.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                {
                    Log.d("DecodeActivity", "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                    lastFrame = true;
                    return frameBuffer;
                }
            }
            catch (Exception e)
            {
                System.out.println("Error when decoding");
            }
            return frameBuffer;
    }
    /**
     * A request more than 5 microseconds before the extractor's next sample seeks back precisely.
     * With the next sample at 2,000,000 and tStamp 1,000,000, it seeks to 1,000,000. Later
     * requests just advance one decode step.
     */
    int GetTextureId(final long tStamp, boolean update)
    {
        if (damPlayer != null)
            return damPlayer.GetTextureIdonMainThread(tStamp, update);
        if (tStamp < (extractor.getSampleTime() - 5))
            SeekTimePrecise(tStamp);
        System.out.println("CurrentTimeStamp " + tStamp + " Frame timestamp: " +  extractor.getSampleTime());
        Handler threadHandler = new Handler(DAMNative.getAppContext().getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                GetTextureIdonMainThread(tStamp,true);
            }
        };
        // The runnable runs at once on the calling thread with update true; the handler is not
        // used to post it.
        runnable.run();
        return m_SurfaceId;
    }
    /**
     * Non-blocking step that latches the frame rendered by an earlier call into the texture, then
     * feeds one sample and dequeues one output. A frame rendered now shows up in the texture only
     * on a later call, after onFrameAvailable.
     */
    int GetTextureIdonMainThread(long tStamp, boolean update)
    {
        if (newAPI && damPlayer != null)
            return damPlayer.GetTextureIdonMainThread(tStamp, update);
        // A nested call returns the texture id at once instead of touching the codec again.
        if(decoding)
            return m_SurfaceId;
        decoding = true;
        int bufferIndex;
        // Runs before the initialized and lastFrame checks, so a pending frame is still latched
        // after the stream has ended.
        UpdateTexture();
        try {
            if (!initialized) {
                decoding = false;
                return m_SurfaceId;
            }
            if(lastFrame) {
                decoding = false;
                return m_SurfaceId;
            }
            if(!isEOS)
            {
                // A timeout of 0 returns -1 at once when no input buffer is free, and feeding is
                // skipped for this call.
                int index = decoder.dequeueInputBuffer(0);
                if (index >= 0)
                {
                    System.out.println("Input buffer index is " + index);
                    ByteBuffer buffer = inputBuffers[index];
                    // Read the sample data into the current input buffer:
                    int sampleSize = -1;
                    // A read that throws leaves sampleSize at -1 and is treated as end of stream.
                    try {
                         sampleSize = extractor.readSampleData(buffer, 0);
                    }
                    catch(Exception e) {
                    }
                    if (sampleSize < 0)
                    {
                        // There is no valid data, set the buffer flag to BUFFER_FLAG_END_OF_STREAM:
                        Log.d("DecodeActivity", "InputBuffer BUFFER_FLAG_END_OF_STREAM");
                        decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        // Flush the decoder to send rendered frames again
                        try{
                            // Rewinds to the start with seekTargetUs 0; lastFrame, set just after,
                            // stops decoding until the next seek.
                            SeekTimePrecise(0);
                        }
                        catch (Exception e) {
                            System.out.println("Unable to flush decoder");
                        }
                        lastFrame = true;
                        decoding = false;
                        return m_SurfaceId;
                    }
                    else
                    {
                        // Queue input data with a valid timestamp:
                        decoder.queueInputBuffer(index, 0, sampleSize, extractor.getSampleTime(), 0);
                        // After finishing with the buffer, move on to the next sample:
                        extractor.advance();
                    }
                }

            }
            // Also polled with no wait; INFO_TRY_AGAIN_LATER is the usual answer while the decoder
            // is still filling.
            bufferIndex = decoder.dequeueOutputBuffer(info, 0);
            switch (bufferIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    Log.d("DecodeActivity", "New format " + decoder.getOutputFormat());
                    MediaFormat newFormat = decoder.getOutputFormat();
                    frameWidth = newFormat.getInteger(MediaFormat.KEY_WIDTH);
                    frameHeight = newFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    decoding = false;
                    return m_SurfaceId;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    Log.d("DecodeActivity", "dequeueOutputBuffer timed out!");
                    decoding = false;
                    return m_SurfaceId;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    Log.d("DecodeActivity", "INFO_OUTPUT_BUFFERS_CHANGED");
                    outputBuffers = decoder.getOutputBuffers();
                    break;
                default:
                    // With update true the buffer is rendered to the output surface; with false, or
                    // before the last precise seek target, it is dropped.
                    decoder.releaseOutputBuffer(bufferIndex, update && info.presentationTimeUs >= seekTargetUs);
                    break;
            }
            // All decoded frames have been rendered, we can stop playing now
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
            {
                Log.d("DecodeActivity", "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                // Decoding stops here without the rewind done on input end of stream; only a seek
                // clears the flag.
                lastFrame = true;
            }
        }
        catch (Exception e)
        {
            System.out.println("Error when decoding");
        }
        System.out.println("Dansk: Succesfully returned");
        decoding = false;
        return m_SurfaceId;
    }
    /**
     * Called by Initialize only when initialized is true, since it stops and frees the decoder and
     * extractor directly. The SurfaceTexture is dropped, not released, so the next Initialize
     * fetches it again from DAMNative.
     */
    int Release()
    {
        if (newAPI && damPlayer != null)
            return damPlayer.Release();
        System.out.println("LoggeVideoAndroid: Release Video");
        decoder.stop();
        decoder.release();
        extractor.release();
        m_surfaceTexture = null;
        m_SurfaceId = 0;
        surface.release();
        surface = null;
        initialized = false;
        isEOS = false;
        lastFrame = false;
        frameWidth = 0;
        frameHeight = 0;
        framerate = 0;
        duration = 0;
        return 0;
    }
    /**
     * Returns 1 or 0 rather than a boolean; colorFormat is set only when Initialize finds a video
     * track.
     */
    public int isSemiPlanar() {
        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            return 1;
        } else {
            return 0;
        }
    }
    /**
     * SurfaceTexture may call this on a thread other than the decoder's, so the flag is only set
     * here, under lock, and the texture is updated later in UpdateTexture.
     */
    public void onFrameAvailable(final SurfaceTexture surfaceTexture) {
        synchronized (lock) {
            updateSurface = true;
            System.out.println("Dansk: Frame is available");
        }
    }
    /**
     * updateTexImage needs the GL context that owns the texture, so this is called from the decode
     * path. If it throws, updateSurface stays true and the update is retried on the next call.
     */
    public void UpdateTexture()
    {
        synchronized (lock) {
            if(updateSurface && m_surfaceTexture != null)
            {
                try {
                    m_surfaceTexture.updateTexImage();
                    updateSurface = false;
                }
                catch (Exception e) {
                    System.out.println("Invalid state for Texture ");
                }
            }
        }
    }
    /**
     * Rotation in degrees read from the movie's metadata in Initialize; it stays 0 if none could
     * be read.
     */
    public int getVideoOrientationHint() {
        if(damPlayer != null) {
            return damPlayer.getVideoOrientationHint();
        } else {
             return orientationHint;
        }
    }

}

/*
 * Plays a video file or URL with MediaPlayer into the SurfaceTexture that DAMNative shares, so
 * that its frames land in a GL texture. Initialize prepares the player and records the size,
 * duration and rotation. The first GetTextureIdonMainThread call starts playback, and each call
 * latches the newest frame if onFrameAvailable has flagged one. A flag guarded by lock carries
 * that signal from the SurfaceTexture callback to the latching code. Release frees the player but
 * keeps the surface for reuse.
 */
package com.cyvelio.dam;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;

import java.io.IOException;

public class DAMMediaPlayer implements SurfaceTexture.OnFrameAvailableListener{
    /**
     * This SurfaceTexture is shared with every other user of DAMNative's decoder texture, and
     * m_SurfaceId is the GL texture name handed back to callers.
     */
    private SurfaceTexture m_surfaceTexture=null;
    private int m_SurfaceId = 0;
    private Surface surface=null;
    private MediaPlayer mPlayer=null;


    private boolean initialized;
    private int frameWidth;
    private int frameHeight;
    private float framerate;
    private long duration;
    /**
     * Set by onFrameAvailable and cleared only after a successful updateTexImage, both under lock.
     */
    private boolean updateSurface;
    private SurfaceView surfaceView;
    private final Object lock = new Object();
    private boolean decoding = false;
    private boolean firstStart = false;
    private int orientationHint;




    int Initialize(String url)
    {
        // Only the first call wires up the surface and listener; later calls, including calls
        // after Release, reuse the same Surface.
        if(m_surfaceTexture == null)
        {
            m_SurfaceId = DAMNative.getDecoderTextureId();
            m_surfaceTexture = DAMNative.getDecoderSurfaceTexture();
            m_surfaceTexture.setOnFrameAvailableListener(this);
            surface = new Surface(m_surfaceTexture);
            System.out.println("Surface created");
        }

        // Rotation metadata is read only on API 17 and later; otherwise orientationHint keeps its
        // previous value, which is 0 on a new instance. A missing or non-numeric rotation throws
        // inside the try and is ignored in the same way.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try{
                retriever.setDataSource(url);
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                System.out.println("Movie rotation is " + rotation);
                orientationHint = Integer.parseInt(rotation);
            }
            catch(Exception ex)
            {
            }
            finally
            {
                try { retriever.release(); } catch(Exception ex) { }
            }
        }
        // initialized is set to true first and cleared by any of the caught failures, so the
        // method returns 1 only after prepare has succeeded.
        initialized = true;
        mPlayer = new MediaPlayer();
        mPlayer.setSurface(surface);
        try {
            mPlayer.setDataSource(url);
            try {
                // prepare blocks until the source is ready, so a slow network URL stalls the
                // caller here.
                mPlayer.prepare();
                frameWidth = mPlayer.getVideoWidth();
                frameHeight = mPlayer.getVideoHeight();
                duration = (long)(mPlayer.getDuration());
                // The frame rate is a fixed 30 and is not read from the stream.
                framerate =30.0f;
                // Playback is deferred until the first GetTextureIdonMainThread call.
                firstStart =true;
            } catch (IOException ex) {
                Log.e("VideoPlayerErr", "media player prepare failed");
                initialized = false;
            }
        } catch (IllegalArgumentException ie) {
            initialized = false;
            ie.printStackTrace();
        } catch (SecurityException se) {
            initialized = false;
            se.printStackTrace();
        } catch (IllegalStateException ise) {
            initialized = false;
            ise.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            initialized = false;
        }
        return initialized ? 1 : 0;

    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (lock) {
            updateSurface = true;
        }
    }
    public int getVideoOrientationHint()
    {
        return orientationHint;
    }

    public void UpdateTexture()
    {
        synchronized(lock)
        {
            if(updateSurface)
            {
                if(m_surfaceTexture!=null){
                    try {
                        // updateTexImage needs the GL context that owns the texture to be current
                        // on this thread. On failure the flag stays set, so the next call retries.
                        m_surfaceTexture.updateTexImage();
                        updateSurface=false;
                    }
                    catch(Exception ex)
                    {
                        System.out.println("Invalid state for Texture ");
                    }
                }
            }
        }
    }
    int GetTextureIdonMainThread(long iTimeStep, boolean bVideoOn)
    {
        // iTimeStep is divided by 1000 for seekTo, which takes milliseconds: 2,500,000 becomes
        // 2500, a seek to 2.5 s.
        int timeInMilliseconds = (int)(iTimeStep/1000);
        if(firstStart) {
            mPlayer.start();
            mPlayer.seekTo(timeInMilliseconds);
            firstStart=false;
        }
        mPlayer.getCurrentPosition();
        // If this method is re-entered while a latch is in progress, it skips the latch; the same
        // texture id is returned either way.
        if(decoding)
            return m_SurfaceId;

        decoding =true;
        UpdateTexture();
        decoding = false;

        return m_SurfaceId;
    }
    int Release() {

        if(mPlayer != null)
        {

            // The Surface and SurfaceTexture stay set, so a later Initialize builds a new player
            // on the same texture.
            mPlayer.stop();
            mPlayer.setSurface(null);
            mPlayer.release();
            mPlayer = null;
            decoding=false;
            initialized=false;
        }
        // Returns 0 whether or not a player existed.
        return 0;
    }
    int GetFrameWidth()
    {
        return frameWidth;
    }
    int GetFrameHeight()
    {
        return frameHeight;
    }
    float GetFramerate()
    {
        return framerate;
    }
    long GetDuration()
    {
        System.out.println("the duration is:"+duration);
        return duration;
    }

}

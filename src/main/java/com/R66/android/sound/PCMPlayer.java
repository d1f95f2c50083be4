/*
 * Plays one buffer of 16-bit PCM through an Android AudioTrack in streaming mode and reports the
 * outcome to the native engine through the inner event handler. play builds or reuses the track
 * via checkInit, sets the volume, starts the track and hands the bytes to a background thread that
 * writes them. The end of playback is detected two ways: a notification marker at the last frame,
 * and a fallback timer posted on the UI thread for twice the given duration, with bSignalStop
 * telling the timer whether a stop is still pending. stop, cancel and release tear this down in
 * layers, and release resets every field so the next play rebuilds the track.
 */
package com.R66.android.sound;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Process;

import com.R66.android.engine.Native;
import com.R66.android.logging.R66Log;
import com.R66.android.util.AppUtils;

public class PCMPlayer
{
  /**
   * Forwards playback lifecycle events to the native engine; a normal stop and an error both
   * report as finished, while cancel has its own notification.
   */
  private class PlayerEvents
  {
    public void onPlayUpdate(int audioTrackPeriod, long positionInFrames, long samplePlayed)
    {
    }


    public void onStop()
    {
      R66Log.info(this, "[PlayerEvents][onStop]: Notify finished.");
      Native.pcmPlayerNotifyFinished();
    }


    public void onCancel()
    {
      R66Log.info(this, "[PlayerEvents][onCancel]: Notify canceled.");
      Native.pcmPlayerNotifyCancel();
    }


    public void onStart(int sr, int nChannels, long durationMs)
    {
      long durationMsec = Long.MAX_VALUE;
      try
      {
        durationMsec = durationMs / 1000;
        R66Log.info(this, "[PlayerEvents][onStart]: Playing content: " + durationMsec + " sec");
      }
      catch (Exception e)
      {
      }
    }


    public void onError()
    {
      R66Log.info(this, "[PlayerEvents][onError]: An error has been encountered !");
      Native.pcmPlayerNotifyFinished();
    }
  }


  private PlayerEvents m_Events = new PlayerEvents();
  private AudioTrack m_AudioTrack = null;
  private Thread m_PlayThread = null;
  private int m_nStreamType = -1;
  private int m_nSampleRate = 0;
  private int m_nChannels = 0;
  private int m_nDurationMs = 0;
  private float m_Volume = 0.0f;
  private boolean bSignalStop = false;
  /**
   * Fallback end-of-playback check run on the UI thread; it stops only if neither the marker nor
   * an explicit stop has cleared bSignalStop first.
   */
  private Runnable m_PlaybackFinishedChecker = new Runnable() {
        @Override
        public void run() {
        if (bSignalStop) {
              R66Log.error(this, "[play] Timer expired, notify finished");
              bSignalStop = false;
              stop();
        }
        }
  };

  private AudioTrack.OnPlaybackPositionUpdateListener m_PlaybackPositionUpdateListener = new AudioTrack.OnPlaybackPositionUpdateListener()
  {
    @Override
    public void onPeriodicNotification(final AudioTrack track)
    {
    }


    @Override
    public void onMarkerReached(AudioTrack track)
    {
        // Fires once the head passes the marker set in play, which is the frame count of the whole
        // buffer; clearing the flag first keeps the fallback timer from stopping a second time.
        R66Log.debug(this, "[onMarkerReached]: Audio track end reached. Stopping...");
        bSignalStop = false;
        stop();
    }
  };


  public PCMPlayer()
  {
  }


  public boolean isInitialized()
  {
    return m_AudioTrack == null ? false : true;
  }


  public boolean isPlaying()
  {
    if (m_AudioTrack == null)
    {
      return false;
    }
    else
    {
      return (m_AudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
    }
  }


  public boolean isPaused()
  {
    if (m_AudioTrack == null)
    {
      // no audio track so consider it not paused
      return false;
    }
    else
    {
      return (m_AudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED);
    }
  }


  /**
   * Reuses the existing track only when the stream type and channel count match; otherwise it
   * releases it and builds a new one. The sample rate is not part of this test, because play
   * adjusts it on a reused track. If construction throws, it returns false and leaves the player
   * released.
   */
  private boolean checkInit(final int streamType, final int nChannels, final int nSampleRate)
  {
    if (isInitialized() && (m_nStreamType == streamType) && (m_nChannels == nChannels))
    {
      return true;
    }
    else
    {
      if (m_nStreamType != streamType)
      {
        R66Log.info(this, "[initialize]: Stream type changed from " + m_nStreamType + " to " + streamType);
      }

      if (m_nChannels != nChannels)
      {
        R66Log.info(this, "[initialize]: Channels changed from " + m_nChannels + " to " + nChannels);
      }

      release();
      m_nStreamType = streamType;
      m_nChannels = nChannels;
      m_nSampleRate = nSampleRate;

      try
      {
        // Any channel count other than 1 is treated as stereo.
        int channelConfig = (m_nChannels == 1) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int minBufferSize = AudioTrack.getMinBufferSize(m_nSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // The buffer is the platform minimum for this format; larger sources are streamed by the
        // blocking write in the play thread.
        m_AudioTrack = new AudioTrack(m_nStreamType, m_nSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);

        m_AudioTrack.setPlaybackPositionUpdateListener(m_PlaybackPositionUpdateListener);
        m_PlayThread = null;
      }
      catch (Exception e)
      {
        R66Log.error(this, "[initialize]: Cannot configure/play AudioTrack, exception: " + ((e != null) ? e.getMessage() : ""));
        release();
        return false;
      }
      return true;
    }
  }


  public void play(final int streamType, final byte[] source, final int nChannels, final int nSampleRate, final int nDurationMs, final float volume)
  {
    // A second play while the first is running is ignored and sends no event.
    if (isPlaying())
    {
      R66Log.error(this, "[play]: Player already in playing state");
      return;
    }

    if (!checkInit(streamType, nChannels, nSampleRate))
    {
      R66Log.error(this, "[play]: Init failed !");
      m_Events.onError();
      return;
    }

    // Only reached on a reused track, since a freshly built track already has this rate.
    if (nSampleRate != m_nSampleRate)
    {
      R66Log.info(this, "[play]: Sample rate changed from " + nSampleRate + " to " + m_nSampleRate);
      m_nSampleRate = nSampleRate;
      m_AudioTrack.setPlaybackRate(m_nSampleRate);
    }

    if (source == null)
    {
      R66Log.error(this, "[play]: Invalid source !");
      m_Events.onError();
      return;
    }

    m_nDurationMs = nDurationMs;
    // For example, a volume of 5 gives 50, then 50 * getMaxVolume() / 100, which is half the
    // maximum gain; the same value feeds both the newer setter and the older stereo setter.
    float linearVolume = 10.0f * volume;

    m_Volume = (linearVolume * AudioTrack.getMaxVolume()) / 100;

    R66Log.info(this, "[play]: Source length: " + source.length + " ; streamType: " + m_nStreamType + " ; Volume: " + m_Volume
        + " ; channels: " + m_nChannels + " ; sample rate: " + m_nSampleRate + " ; duration: " + m_nDurationMs);

    // An empty source ends here without starting the track, posting the timer or sending any
    // event.
    if ((m_AudioTrack != null) && (source.length > 0))
    {
      if (Build.VERSION.SDK_INT >= 21)
      {
        m_AudioTrack.setVolume((float)m_Volume);
      }
      else
      {
        m_AudioTrack.setStereoVolume(m_Volume, m_Volume);
      }
      // Drops anything still queued from a previous clip before playing.
      m_AudioTrack.flush();

      try
      {
        m_AudioTrack.play();

        R66Log.info(this, "[play]: Set play state.");

        // The marker is in frames: bytes divided by 2 bytes per sample times the channel count, so
        // 4000 bytes of stereo gives 4000 / 4 = 1000 frames.
        m_AudioTrack.setNotificationMarkerPosition(source.length / (2 * ((m_nChannels == 1) ? 1 : 2))); // Nb. frames (=> 16 bit PCM, mono or stereo)

        // In streaming mode the write blocks until all bytes are queued or the track is stopped,
        // so it runs off the caller's thread, and stop joins this thread.
        m_PlayThread = new Thread() {
          @Override
          public void run()
          {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            m_Events.onStart(m_nSampleRate, m_nChannels, m_nDurationMs);
            m_AudioTrack.write(source, 0, source.length);
          }
        };
        m_PlayThread.start();

        // set the polling flag (stop manually)
        bSignalStop = true;
        // The timer fires at twice the expected duration, so 3000 ms of audio is checked after
        // 6000 ms.
        AppUtils.runDelayedOnUIThread(m_PlaybackFinishedChecker, nDurationMs*2);

      }
      catch (IllegalStateException e)
      {
        // The track refused to play; onError reports this to native as finished.
        bSignalStop = false;
        m_Events.onError();
      }
    }
  }


  /**
   * Acts only on a playing or paused track; on an idle player it just removes the pending timer
   * and sends no event. The timer is removed first so it cannot fire during teardown.
   */
  public void stop()
  {
    AppUtils.removeTaskFromUIThread(m_PlaybackFinishedChecker);
    if (isPlaying() || isPaused())
    {
      try
      {
        m_AudioTrack.pause();

        m_AudioTrack.stop();
      }
      catch (IllegalStateException e)
      {
      }
      finally
      {
        // no need to set marker or period notifications since stopped !
        bSignalStop = false;

        R66Log.info(this, "[stop]: Set stop state."); //TODO: print the ID

        if (m_PlayThread != null)
        {
          try
          {
            // Waits for the writer thread, which returns once the stopped track stops taking data,
            // before flushing the track it writes to.
            m_PlayThread.join();
          }
          catch (InterruptedException e)
          {
            R66Log.error(this, "[stop] e = " + ((e != null) ? e.getMessage() : ""));
            Thread.currentThread().interrupt();
          }
          finally
          {
            m_PlayThread = null;
          }
        }

        m_AudioTrack.flush();
        m_nDurationMs = 0;
        // Reports finished to native; stop is reached from the marker, the timer, cancel and
        // release.
        m_Events.onStop();
      }
    }
  }


  /**
   * If something was playing, native receives a finished notification first and then the cancel
   * notification; otherwise it receives only the cancel.
   */
  public void cancel()
  {
    R66Log.error(this, "[PCMPlayer][cancel]: Stopping.");
    bSignalStop = false;
    stop();
    m_Events.onCancel();
  }


  /**
   * Stops first so the writer thread is joined before the track is freed. The finally block resets
   * every field even if releasing throws, so isInitialized turns false and the next play builds a
   * new track.
   */
  public void release()
  {
    try
    {
      stop();
      if (m_AudioTrack != null)
      {
        m_AudioTrack.flush();
        m_AudioTrack.release();
        m_AudioTrack = null;
      }
      R66Log.info(this, "[release] Release PCM player");
    }
    catch (Exception e)
    {
      R66Log.error(this, "[release]: Cannot release PCM player, exception: " + e.getMessage());
    }
    finally
    {
      m_AudioTrack = null;
      m_PlayThread = null;
      m_nStreamType = -1;
      m_nSampleRate = 0;
      m_nChannels = 0;
      m_nDurationMs = 0;
      m_Volume = 0.0f;
      bSignalStop = false;
    }
  }

}

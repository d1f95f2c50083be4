/*
 * Plays one buffer of 16-bit PCM audio at a time through a streaming AudioTrack and reports the
 * outcome to the native engine. play reuses or rebuilds the track through checkInit, sets the
 * volume, starts the track, writes the whole buffer on a worker thread and arms two end detectors:
 * a marker at the buffer's last frame and a UI-thread timer at twice the given duration. Whichever
 * detector fires first calls stop, which halts the track, waits for the writer thread, flushes and
 * notifies completion. bSignalStop and the timer removal in stop keep the second detector from
 * stopping again. cancel and release both go through stop.
 */
package com.cyvelio.android.sound;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;

import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.util.AppUtils;

public class PCMPlayer
{
	/**
	 * Forwards lifecycle events to the native engine; release sets it to null.
	 */
	private PlayerEvents       m_Events         = new PlayerEvents();
	private AudioTrack         m_AudioTrack     = null;
	private Thread             m_PlayThread     = null;
	/**
	 * -1 until a track has been configured; release restores it.
	 */
	private int                m_nStreamType    = -1;
	private int                m_nSampleRate    = 0;
	private int                m_nChannels      = 0;
	/**
	 * Expected playback length in milliseconds; the fallback timer waits twice this value.
	 */
	private int                m_nDurationMs    = 0;
	/**
	 * Volume actually applied to the track, derived from the caller's player volume in play.
	 */
	private float              m_Volume         = 0.0f;
	/**
	 * True while a playback started by play still awaits its end; the marker listener, the
	 * fallback timer, a failed play, cancel, stop and release clear it.
	 */
	private boolean            bSignalStop      = false;

	//-------------------------------------------------------------------------

	private class PlayerEvents
	{
		/**
		 * Called by stop only after the track has been halted and flushed.
		 */
		public void onStop()
		{
			GEMLog.info(this, "[PlayerEvents][onStop]: Notify finished.");
			Native.pcmPlayerNotifyFinished();
		}

		//-------------------------------------------------------------------------

		public void onCancel()
		{
			GEMLog.info(this, "[PlayerEvents][onCancel]: Notify canceled.");
			Native.pcmPlayerNotifyCancel();
		}

		//-------------------------------------------------------------------------

		public void onStart(int nSampleRate, int nChannels, long lDuration)
		{
			try
			{
				// The duration arrives in milliseconds and is divided with integer arithmetic, so
				// 7500 is logged as 7 sec.
				GEMLog.info(this, "[PlayerEvents][onStart]: Playing content: " + lDuration / 1000 + " sec");
			}
			catch(Exception e)
			{
			}
		}

		//-------------------------------------------------------------------------

		public void onError()
		{
			GEMLog.info(this, "[PlayerEvents][onError]: An error has been encountered !");
			// Uses the same native call as onStop, so the engine sees a failed play as a finished
			// one.
			Native.pcmPlayerNotifyFinished();
		}

		//-------------------------------------------------------------------------

		public void onPlayUpdate(int what, long msec, long lDuration)
			{ // do nothing
			}
	}

	//-------------------------------------------------------------------------

	private Runnable m_PlaybackFinishedChecker = new Runnable()
	{
		@Override
		public void run()
		{
			// Fallback for when the marker never fires; it acts only if no other path has already
			// cleared the flag.
			if(bSignalStop)
			{
				GEMLog.error(this, "[play] Timer expired, notify finished");

				bSignalStop = false;
				stop();
			}
		}
	};

	//-------------------------------------------------------------------------

    private AudioTrack.OnPlaybackPositionUpdateListener m_PlaybackPositionUpdateListener =
		new AudioTrack.OnPlaybackPositionUpdateListener()
	{
		public void onPeriodicNotification(AudioTrack track)
		{
		}

		// Fires when the playback head reaches the marker set in play, that is after the last
		// frame of the buffer; the flag is cleared before stop so a pending timer check does
		// nothing.
		public void onMarkerReached(AudioTrack track)
		{
			GEMLog.debug(this, "[onMarkerReached]: Audio track end reached. Stopping...");

			bSignalStop = false;
			stop();
		}
	};

	//-------------------------------------------------------------------------

	public boolean isInitialized()
	{
		return (m_AudioTrack != null);
	}

	//-------------------------------------------------------------------------

	public boolean isPlaying()
	{
		if (m_AudioTrack == null)
			return false;

		return (m_AudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
	}

	//-------------------------------------------------------------------------

	public boolean isPaused()
	{
		if (m_AudioTrack == null)
			return false;

		return (m_AudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED);
	}

	//-------------------------------------------------------------------------

	private boolean checkInit(int nStreamType, int nChannels, int nSampleRate)
	{
		// The track is rebuilt only when none exists or the stream type or channel count changed;
		// a sample-rate change alone keeps the track and play applies it through setPlaybackRate.
		if (!isInitialized() ||
			m_nStreamType != nStreamType ||
			m_nChannels != nChannels)
		{
			if (m_nStreamType != nStreamType)
				GEMLog.info(this, "[initialize]: Stream type changed from " + m_nStreamType + " to " +
					nStreamType);
			if (m_nChannels != nChannels)
				GEMLog.info(this, "[initialize]: Channels changed from " + m_nChannels + " to " +
					nChannels);

			m_nStreamType = nStreamType;
			m_nChannels = nChannels;
			m_nSampleRate = nSampleRate;

			// Get the required buffer size for the given configuration
			int nChannelConfiguration = AudioFormat.CHANNEL_OUT_MONO;
			// Any count other than 1 is treated as stereo, so 6 channels still yields a stereo
			// track.
			if(nChannels == 1)
				nChannelConfiguration = AudioFormat.CHANNEL_OUT_MONO;
			else
				nChannelConfiguration = AudioFormat.CHANNEL_OUT_STEREO;

			try
			{
				// The minimum size becomes the stream buffer, so the writer thread's single write
				// call is fed into the track piece by piece as playback drains it.
				int nMinBufferSize = AudioTrack.getMinBufferSize(
					m_nSampleRate, nChannelConfiguration, AudioFormat.ENCODING_PCM_16BIT);

				// The old track is released before its replacement is created so its native
				// resources are freed.
				if (m_AudioTrack != null)
					m_AudioTrack.release();

				// Init the player with the desired values
				m_AudioTrack = new AudioTrack(
					m_nStreamType, m_nSampleRate, nChannelConfiguration,
					AudioFormat.ENCODING_PCM_16BIT, nMinBufferSize, AudioTrack.MODE_STREAM);

				m_AudioTrack.setPlaybackPositionUpdateListener(m_PlaybackPositionUpdateListener);

				// A freshly built track has no writer thread yet.
				m_PlayThread = null;
			}
			catch(Exception e)
			{
				GEMLog.error(this, "[initialize]: Cannot configure/play AudioTrack, exception: " +
					e.getMessage());
				// play turns this false into onError.
				return false;
			}
		}

		// OK
		return true;
	}

	//-------------------------------------------------------------------------

	public void play(final int nStreamType, final byte[] source,
		int nChannels, int nSampleRate, int nDuration, float nPlayerVolume)
	{
		// A second play while playing is ignored and sends no event.
		if(isPlaying())
		{
			GEMLog.error(this, "[play]: Player already in playing state");
			return;
		}

		if(!checkInit(nStreamType, nChannels, nSampleRate))
		{
			GEMLog.error(this, "[play]: Init failed !");
			m_Events.onError();
			return;
		}

		// Check sample rate change
		if (nSampleRate != m_nSampleRate)
		{
			// Reached only when the track was kept, because checkInit stores the rate only when it
			// rebuilds; for example a change from 22050 to 44100 Hz with the same channel count
			// lands here.
			GEMLog.info(this, "[play]: Sample rate changed from " + nSampleRate +
				" to " + m_nSampleRate);
			m_nSampleRate = nSampleRate;
			m_AudioTrack.setPlaybackRate(m_nSampleRate);
		}

		// A null buffer reports an error; an empty buffer passes this check, but the block below
		// skips it and no event is sent.
		if (source == null)
		{
			GEMLog.error(this, "[play]: Invalid source !");
			m_Events.onError();
			return;
		}

		m_nDurationMs = nDuration;
		// A player volume of 5 gives max * 50 / 100, half the maximum; 10 gives the maximum.
		m_Volume = AudioTrack.getMaxVolume() * (10 * nPlayerVolume)/100;

		GEMLog.info(this, "[play]: Source length: " + source.length + " ; streamType: " +
			nStreamType + " ; Volume: " + m_Volume + " ; channels: " + nChannels +
			" ; sample rate: " + m_nSampleRate + " ; duration: " + m_nDurationMs);

		if(m_AudioTrack != null && source.length > 0)
		{
			// setStereoVolume is deprecated in L
			if(Build.VERSION.SDK_INT >= 21)
				m_AudioTrack.setVolume(m_Volume);
			else
				m_AudioTrack.setStereoVolume(m_Volume, m_Volume);

			// Flush any old data
			m_AudioTrack.flush();

			try
			{
				m_AudioTrack.play();
				GEMLog.info(this, "[play]: Set play state.");

				// The marker is counted in frames, bytes divided by 2 bytes per sample times
				// channels: 88200 bytes of stereo give 22050 frames, half a second at 44100 Hz.
				m_AudioTrack.setNotificationMarkerPosition(source.length/(2 * (m_nChannels == 1 ? 1 : 2))); // #bytes per sample

				// Spawn a non-UI thread to start playing PCM data
				m_PlayThread = new Thread()
				{
					@Override
					public void run()
					{
						// Audio priority keeps the writer from being starved while it feeds the
						// track.
						android.os.Process.setThreadPriority(
							android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

						// Notify start
						m_Events.onStart(m_nSampleRate, m_nChannels, m_nDurationMs);

						// The whole buffer is written in one call on this thread, so play returns
						// without waiting for the data to be queued.
						m_AudioTrack.write(source, 0, source.length);
					}
				};
				m_PlayThread.start();

				// The flag is set before the timer is posted; a 3000 ms duration posts the
				// fallback check at 6000 ms.
				bSignalStop = true;
				AppUtils.runDelayedOnUIThread(m_PlaybackFinishedChecker, m_nDurationMs * 2);
			}
			catch(IllegalStateException ex)
			{
				// Clearing the flag makes the fallback check do nothing if it was already posted.
				bSignalStop = false;
				m_Events.onError();
			}
		}
	}

	//-------------------------------------------------------------------------

	public void stop()
	{
		// Removing the pending check first means it cannot fire after this stop.
		AppUtils.removeTaskFromUIThread(m_PlaybackFinishedChecker);

		// Only a playing or paused track is stopped and reported, so stop on an idle player sends
		// no onStop.
		if(isPlaying() || isPaused())
		{
			try
			{
				// Pausing first halts output at once, instead of letting stop play out the data
				// already queued in stream mode.
				m_AudioTrack.pause();
				m_AudioTrack.stop();
			}
			catch(IllegalStateException ex)
			{
			}
			finally
			{
				bSignalStop = false;
				GEMLog.info(this, "[stop]: Set stop state.");

				if(m_PlayThread != null)
				{
					try
					{
						// Waits for the writer thread to leave its write call before the buffer is
						// flushed and the thread reference dropped.
						m_PlayThread.join();
					}
					catch(InterruptedException e)
					{
						GEMLog.error(this, "[stop] e = " + e.getMessage());
					}
					finally
					{
						m_PlayThread = null;
					}
				}

				// Discards frames not yet played so the next play starts from an empty buffer.
				m_AudioTrack.flush();

				m_nDurationMs = 0;

				m_Events.onStop();
			}
		}
	}

	//-------------------------------------------------------------------------

	public void cancel()
	{
		GEMLog.error(this, "[PCMPlayer][cancel]: Stopping.");
		bSignalStop = false;
		// stop reports onStop first if the track was active; onCancel then follows in every case,
		// even on an idle player.
		stop();

		m_Events.onCancel();
	}

	//-------------------------------------------------------------------------

	public void release()
	{
		try
		{
			// stop sends onStop if the track is active before the track is freed.
			stop();

			if (m_AudioTrack != null)
			{
				m_AudioTrack.flush();
				m_AudioTrack.release();
				m_AudioTrack = null;
			}
			GEMLog.info(this, "[release] Release PCM player");
		}
		catch(Exception e)
		{
			GEMLog.error(this, "[release]: Cannot release PCM player, exception: " + e.getMessage());
		}
		finally
		{
			// Runs even when stopping or releasing threw, so the player ends with no track, no
			// thread and no events object.
			m_AudioTrack     = null;
			m_PlayThread     = null;
			m_Events         = null;
			m_nStreamType    = -1;
			m_nSampleRate    = 0;
			m_nChannels      = 0;
			m_nDurationMs    = 0;
			m_Volume         = 0.0f;
			bSignalStop      = false;
		}
	}

	//-------------------------------------------------------------------------

}

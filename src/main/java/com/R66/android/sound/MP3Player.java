/*
 * Decodes an audio file on its own worker thread and streams the 16-bit PCM output into an
 * AudioTrack, using MediaExtractor and MediaCodec. It reports finish, cancel or error to the
 * native engine. play() stores the source, stream type and volume, and starts the thread only when
 * the state is STOPPED. run() builds the extractor, codec and track, then feeds samples in and
 * drains output until end of stream, a stop request, or too many iterations without data.
 * Afterwards it releases everything and posts a final event through the Handler. stop() and
 * cancel() set volatile flags that both the loop and a delayed UI check read.
 */
package com.R66.android.sound;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;

import com.R66.android.engine.Native;
import com.R66.android.logging.R66Log;
import com.R66.android.util.AppUtils;

import java.nio.ByteBuffer;

public class MP3Player implements Runnable
{

	private PlayerEvents m_Events					= new PlayerEvents();
	private PlayerStates m_State					= new PlayerStates();

	/**
	 * Bound to the Looper of the thread that constructs the player. Every PlayerEvents callback
	 * posted from the worker runs there.
	 */
	Handler m_MessageHandler						= new Handler();

	// Source path
	private String m_SourcePath						= null;

	// Player objects

	private static final long DEQUEUE_BUFFER_TIMEOUT= 1000;		// us
	/**
	 * The timeout is in microseconds. Each loop iteration can wait up to that long for an input
	 * buffer and again for an output buffer. The retry limit therefore allows roughly 100
	 * iterations without decoded data before giving up.
	 */
	private static final int DECODER_RETRY_LIMIT	= 100;		// iter

	/**
	 * Delay before stop()'s fallback check notifies the engine.
	 */
	private static final int CANCEL_STOP_STATUS_CHECK_TIME = 1500;	// msec

	private AudioTrack m_AudioTrack;
	private MediaCodec m_Codec;
	private MediaExtractor m_Extractor;

	// Signal used to get out of loop when stop() request has been received
	private volatile boolean m_bStop				= false;
	/**
	 * cancel() sets this flag and then calls stop(), so both flags are true. Every final event
	 * checks cancel first.
	 */
	private volatile boolean m_bCancel				= false;

	private String m_StrMime						= null;
	private int m_nStreamType						= -1;
	private int m_nSampleRate						= 0;
	private int m_nChannels							= 0;
	private int m_nBitrate							= 0;
	private long m_nPresentationTimeUs				= 0;
	private long m_nDuration						= 0;

	private float m_Volume							= 0;

	public void play(int nStreamType, String strSource, float volume)
	{
		m_SourcePath = strSource;
		if(volume > 0)
			m_Volume = volume / 10;
		else
			m_Volume = 0;

		// This is the gain actually used: volume*10 percent of AudioTrack.getMaxVolume(). For
		// example, volume 5 with a maximum of 1.0 gives 5*10*1.0/100 = 0.5.
		m_Volume = ((volume * 10) * AudioTrack.getMaxVolume()) / 100;
		m_nStreamType = nStreamType;
		R66Log.info(this, "[play]: Source: " + m_SourcePath + " ; streamType: " + m_nStreamType + " ; volume: " + m_Volume);

		// if the player is stopped, run the main thread
		if (m_State.get() == PlayerStates.STOPPED)
		{
			// Flags are cleared and PLAYING is set before the thread starts. This stops a leftover
			// stop request from ending the new loop at once, and stops a second play() call from
			// starting another thread. If the state is already PLAYING, play() only stores its
			// arguments.
			m_bStop = false;
			m_bCancel = false;
			m_State.set(PlayerStates.PLAYING);
			(new Thread(this)).start();
		}

		// if the player is ready, continue play
		if (m_State.get() == PlayerStates.READY_TO_PLAY)
		{
			// syncNotify wakes a worker blocked in waitPlay() now that the state is no longer
			// READY_TO_PLAY.
			m_State.set(PlayerStates.PLAYING);
			// if the player is reading, continue play
			syncNotify();
		}
	}

	public void stop()
	{
		m_bStop = true;
		// Copied into a local because the worker thread may set m_AudioTrack to null at any
		// moment. Stopping the track halts output right away, while the loop exits on its next
		// check of m_bStop.
		AudioTrack track = m_AudioTrack;
		if (track != null)
		{
			try {
				track.stop();
			} catch (IllegalStateException e) {
				R66Log.error(this, "[stop]: Cannot stop AudioTrack, exception: " + e.getMessage());
			}
		}
		// Post a delayed task to check current status
		if(m_State.isPlaying()) {
			// Fallback check: the worker's final posted event clears these flags, so this check
			// notifies the engine only if that event has not yet run. Cancel wins over a plain
			// stop.
			AppUtils.runDelayedOnUIThread(new Runnable() {

				@Override
				public void run() {

					if(m_bCancel) {
						R66Log.error(this, "[stop]: Timer expired, notify cancel.");
						m_bCancel = false;
						Native.mp3PlayerNotifyCancel();
					} else if(m_bStop) {
						R66Log.error(this, "[stop]: Timer expired, notify finished.");
						m_bStop = false;
						Native.mp3PlayerNotifyFinished();
					}
				}
			}, CANCEL_STOP_STATUS_CHECK_TIME);
		}
	}

	public void cancel() {
		// Set before stop() so that both the fallback and the worker's final event report a cancel
		// rather than a finish.
		m_bCancel = true;
		stop();
	}

	public void release () {
		// While decoding, the thread releases its own objects when it leaves the loop.
		if(m_State.isPlaying()) {
			stop();
			return;
		}
		try {
			// Reached only when the player is not playing, so stop() posts no fallback check.
			// m_bStop is left true until the next play() resets it.
			stop();

			if(m_Codec != null) {
				m_Codec.stop();
				m_Codec.release();
				m_Codec = null;
			}
			if(m_AudioTrack != null) {
				m_AudioTrack.flush();
				m_AudioTrack.release();
				m_AudioTrack = null;
			}
			if(m_Extractor != null) {
				m_Extractor.release();
			}
			m_Extractor = null;
			R66Log.error(this, "[close] Media closed !");
		} catch (Exception e) {
			R66Log.error(this, "[close]: Cannot close, exception: " + (e != null ? e.getMessage() : ""));
			m_Codec = null;
			m_AudioTrack = null;
			m_Extractor = null;
		}  finally {
			// Runs on success and on failure, so every field ends up null either way.
			m_Codec = null;
			m_AudioTrack = null;
			m_Extractor = null;
		}
	}

	public synchronized boolean isPlaying()
	{
		return m_State.isPlaying();
	}

	public synchronized void syncNotify()
	{
		notify();
	}

	/**
	 * Blocks on this object's monitor while the state is READY_TO_PLAY. play() calls syncNotify
	 * after switching to PLAYING. An interrupt is logged and the state is checked again.
	 */
	public synchronized void waitPlay()
	{
	    while (m_State.get() == PlayerStates.READY_TO_PLAY)
	    {
	      try
	      {
	    	  wait();
	      } catch (InterruptedException e)
	      {
	    	  R66Log.error(this, "[waitPlay]: Cannot wait, exception: " + (e != null ? e.getMessage() : ""));
	      }
	    }
	}

	/**
	 * Cleanup for error paths. A codec failure is caught on its own so that the track and
	 * extractor are still released. All three fields are nulled afterwards.
	 */
	private void releaseCodecAndExtractor()
	{
		try
		{
			if(m_Codec != null) {
				m_Codec.stop();
				m_Codec.release();
			}
		}
		catch (Exception e)
		{
			R66Log.error(this, "[run]: Cannot release codec, exception: " + (e != null ? e.getMessage() : ""));
		}
		if(m_AudioTrack != null)
			m_AudioTrack.release();
		if(m_Extractor != null)
			m_Extractor.release();
		m_Codec = null;
		m_AudioTrack = null;
		m_Extractor = null;
	}

	@Override
	public void run()
	{
		R66Log.error(this, "[run]: START");
		// Set process priority to maximum
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		m_Extractor = new MediaExtractor();
		try
		{
			// With no source, getTrackFormat below throws, so format stays null and the else
			// branch at the end reports an error.
			if(m_SourcePath != null)
				m_Extractor.setDataSource(m_SourcePath);
		}
		catch (Exception e)
		{
			R66Log.error(this, "[run]: Cannot set data source, exception: " + (e != null ? e.getMessage() : ""));
			m_State.set(PlayerStates.STOPPED);
			if(m_Events != null) {
				m_MessageHandler.post(new Runnable() {

					@Override
					public void run() {
						m_Events.onError();
					}
				});
			}
			return;
		}

		MediaFormat format = null;
		try
		{
			// Only track 0 is used. A missing key stops reading at that key and leaves the later
			// fields untouched. For example, a file without KEY_BIT_RATE still plays with a
			// bitrate of 0.
			format = m_Extractor.getTrackFormat(0);
			m_StrMime = format.getString(MediaFormat.KEY_MIME);
			m_nSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			m_nChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
			m_nDuration = format.getLong(MediaFormat.KEY_DURATION);
			m_nBitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
		}
		catch (Exception e)
		{
			R66Log.error(this, "[run]: Reading format parameters, exception: " + (e != null ? e.getMessage() : ""));
		}

		R66Log.debug(this, "[run]: " + "Track info: mime:" + m_StrMime + " sampleRate:" + m_nSampleRate + " channels:"
				+ m_nChannels + " bitrate:" + m_nBitrate + " duration:" + m_nDuration);

		// Playback goes ahead only when the first track's MIME type is audio. Otherwise the state
		// becomes STOPPED and onError is posted.
		if (format != null && m_StrMime.startsWith("audio/"))
		{
			try
			{
				m_Codec = MediaCodec.createDecoderByType(m_StrMime);
			}
			catch (Exception e)
			{
				R66Log.error(this, "[run]: Cannot create decoder, execption: " + (e != null ? e.getMessage() : ""));
				m_State.set(PlayerStates.STOPPED);
				if(m_Events != null) {
					m_MessageHandler.post(new Runnable() {

						@Override
						public void run() {
							m_Events.onError();
						}
					});
				}
				return;
			}

			if (m_Codec == null)
			{
				m_State.set(PlayerStates.STOPPED);
				if(m_Events != null) {
					m_MessageHandler.post(new Runnable() {

						@Override
						public void run() {
							m_Events.onError();
						}
					});
				}
				return;
			}

			// Call onStart
			if(m_Events != null) {
				// Posted before the codec is configured, so onStart can be reported even when
				// configuration then fails.
				m_MessageHandler.post(new Runnable() {

					@Override
					public void run() {
						m_Events.onStart(m_StrMime, m_nSampleRate, m_nChannels, m_nDuration);
					}
				});
			}

			try {

				// If configuration fails, it is retried once with KEY_MAX_INPUT_SIZE set to 0. A
				// second failure releases everything and reports an error.
				m_Codec.configure(format, null, null, 0);
				m_Codec.start();

			} catch(Exception e) {

				R66Log.error(this, "[run]: Configure failed. Retry with setting maximum size of a buffer of input data to 0");

				// Retry
				try {
					// Set
					format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);

					// Retry
					m_Codec.configure(format, null, null, 0);
					m_Codec.start();

				} catch (Exception e1) {
					R66Log.error(this, "[run]: Cannot configure decoder, exception: " + (e1 != null ? e1.getMessage() : ""));
					releaseCodecAndExtractor();
					m_State.set(PlayerStates.STOPPED);
					if(m_Events != null) {
						m_MessageHandler.post(new Runnable() {

							@Override
							public void run() {
								m_Events.onError();
							}
						});
					}
					return;
				}
			}

			R66Log.info(this, "[run]: Configured & started codec with mime: " + m_StrMime);

			// These are the codec's buffer arrays, indexed by the values that dequeueInputBuffer
			// and dequeueOutputBuffer return. The output array has to be fetched again after
			// INFO_OUTPUT_BUFFERS_CHANGED.
			ByteBuffer[] codecInputBuffers = null;
			ByteBuffer[] codecOutputBuffers = null;

			try
			{
				codecInputBuffers = m_Codec.getInputBuffers();
				codecOutputBuffers = m_Codec.getOutputBuffers();
			}
			catch (Exception e)
			{
				R66Log.error(this, "[run]: Cannot get ByteBuffers from codec, exception: " + (e != null ? e.getMessage() : ""));
				releaseCodecAndExtractor();
				m_State.set(PlayerStates.STOPPED);
				if(m_Events != null) {
					m_MessageHandler.post(new Runnable() {

						@Override
						public void run() {
							m_Events.onError();
						}
					});
				}
				return;
			}

			// Configure AudioTrack
			try {

				// One channel maps to mono and any other count maps to stereo. The track uses the
				// smallest buffer AudioTrack accepts for that rate and layout. For example, 44100
				// Hz with 2 channels gives stereo 16-bit PCM at 44100 Hz.
				int nStereoSetting = m_nChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
				int minBufferSize = AudioTrack.getMinBufferSize(m_nSampleRate, nStereoSetting, AudioFormat.ENCODING_PCM_16BIT);

				m_AudioTrack = new AudioTrack(m_nStreamType, m_nSampleRate,
						nStereoSetting, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
				// API 21 and later set one gain. Older versions apply the same gain to the left
				// and right channels.
				if(Build.VERSION.SDK_INT >= 21)
					m_AudioTrack.setVolume(m_Volume);
				else
					//Note: Due to deprecation. this should no longer be used.
					m_AudioTrack.setStereoVolume(m_Volume, m_Volume);
				R66Log.debug(this, "[run]: Volume set to: " + m_Volume);
				m_AudioTrack.play();
				// readSampleData reads only from a selected track, so track 0 must be selected
				// before the loop starts.
				m_Extractor.selectTrack(0);

			} catch (Exception e) {
				R66Log.error(this, "[run]: Cannot configure/play AudioTrack, exception: " + (e != null ? e.getMessage() : ""));
				releaseCodecAndExtractor();
				m_State.set(PlayerStates.STOPPED);
				if(m_Events != null) {
					m_MessageHandler.post(new Runnable() {

						@Override
						public void run() {
							m_Events.onError();
						}
					});
				}
				return;
			}

			boolean sawInputEOS = false;
			boolean sawOutputEOS = false;

			// Incremented on every iteration and reset only when an output buffer carries data.
			// This means 100 iterations in a row without decoded bytes end playback with an error.
			int nDecoderRetries = 0;

			BufferInfo info = new BufferInfo();

			// Run loop
			m_State.set(PlayerStates.PLAYING);
			R66Log.info(this, "[run]: Start playing...");

			while (!sawOutputEOS && nDecoderRetries < DECODER_RETRY_LIMIT && !m_bStop)
			{
				try
				{
					// Returns immediately unless the state is READY_TO_PLAY.
					waitPlay();

					nDecoderRetries++;

					if (!sawInputEOS)
					{
						int inputBufIndex = m_Codec.dequeueInputBuffer(DEQUEUE_BUFFER_TIMEOUT);
						if (inputBufIndex >= 0)
						{
							ByteBuffer dstBuf = codecInputBuffers[inputBufIndex];
							int sampleSize = m_Extractor.readSampleData(dstBuf, 0);
							// A negative size means the extractor has no more samples. An empty
							// buffer flagged END_OF_STREAM is queued so the codec drains and later
							// signals output EOS.
							if (sampleSize < 0)
							{
								R66Log.debug(this, "[MP3Player][run]: " + "Saw input EOS. Stopping playback");
								sawInputEOS = true;
								sampleSize = 0;
							}
							else
							{
								m_nPresentationTimeUs = m_Extractor.getSampleTime();
								// Progress as a percentage using long arithmetic. For example, a
								// sample time of 30000000 us with a duration of 120000000 us gives
								// 25. A duration of 0 gives 0.
								int nProgress = m_nDuration == 0? 0: (int) (m_nPresentationTimeUs * 100 / m_nDuration);

								if (m_Events != null)
								{
									final int percent = nProgress;

									m_MessageHandler.post(new Runnable()
									{

										@Override
										public void run()
										{
											// Only percent is captured. The position and duration
											// fields are read when the posted task runs, so they
											// may hold newer values or already be reset to 0.
											m_Events.onPlayUpdate(percent, m_nPresentationTimeUs / 1000, m_nDuration / 1000);
										}
									});
								}
							}

							m_Codec.queueInputBuffer(inputBufIndex, 0, sampleSize, m_nPresentationTimeUs,
									sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);

							// The extractor moves on only after a real sample has been queued.
							if (!sawInputEOS)
								m_Extractor.advance();
						}
						else
						{
							// A negative index means no input buffer freed up within the timeout.
							// Reading the sample is simply retried on the next iteration.
							R66Log.debug(this, "[run]: InputBufIndex " + inputBufIndex);
						}
					}

					int res = m_Codec.dequeueOutputBuffer(info, DEQUEUE_BUFFER_TIMEOUT);
					if (res >= 0)
					{
						// Keep retries count if data available
						if (info.size > 0)
							nDecoderRetries = 0;

						int outputBufIndex = res;
						ByteBuffer buf = codecOutputBuffers[outputBufIndex];

						// Copies info.size decoded bytes into an array for AudioTrack.write. Data
						// is dropped once a stop is requested.
						final byte[] chunk = new byte[info.size];
						buf.get(chunk);
						buf.clear();

						if (chunk.length > 0 && !m_bStop)
							m_AudioTrack.write(chunk, 0, chunk.length);

						// Hands the buffer back to the codec without rendering, since no output
						// surface was configured.
						m_Codec.releaseOutputBuffer(outputBufIndex, false);
						if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
						{
							R66Log.debug(this, "[run]: Saw output EOS.");
							sawOutputEOS = true;
						}
					}
					else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
					{
						R66Log.debug(this, "[run]: Output buffers have changed.");
						codecOutputBuffers = m_Codec.getOutputBuffers();
					}
					else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
					{
						R66Log.debug(this, "[run]: Output format has changed.");
					}

				} catch(Exception e) {
					// Any failure in the loop releases everything and clears both flags, so
					// neither the stop fallback nor a stop or cancel event fires. Only onError is
					// reported.
					R66Log.error(this, "[run]: Exception in audio processing: " + (e != null ? e.getMessage() : ""));
					releaseCodecAndExtractor();
					m_State.set(PlayerStates.STOPPED);
					m_bStop = false;
					m_bCancel = false;
					if(m_Events != null) {
						m_MessageHandler.post(new Runnable() {

							@Override
							public void run() {
								m_Events.onError();
							}
						});
					}
					return;
				}
			}

			// After the loop ends, reaching input or output EOS sets m_bStop so the final event
			// reports a normal finish.
			R66Log.debug(this, "[run]: Stopping...");

			// Reaching the end of the stream counts as a stop
			if(sawInputEOS || sawOutputEOS)
				m_bStop = true;

			try
			{
				// Releases the codec, then the track, then the extractor. flush() discards any PCM
				// written but not yet played.
				if(m_Codec != null) {
					m_Codec.stop();
					m_Codec.release();
					m_Codec = null;
				}
				if(m_AudioTrack != null) {
					m_AudioTrack.flush();
					m_AudioTrack.release();
					m_AudioTrack = null;
				}
				if(m_Extractor != null) {
					m_Extractor.release();
					m_Extractor = null;
				}
			}
			catch (Exception e)
			{
				R66Log.error(this, "[run]: Cannot stop/release resources, exception: " + (e != null ? e.getMessage() : ""));
				m_Codec = null;
				m_AudioTrack = null;
				m_Extractor = null;
			}

			// Reset member data
			m_SourcePath = null;
			// Clears the per-track data so the next run() starts from nothing.
			m_nDuration = 0;
			m_StrMime = null;
			m_nSampleRate = 0;
			m_nChannels = 0;
			m_nBitrate = 0;
			m_nPresentationTimeUs = 0;
			m_nDuration = 0;

			// STOPPED is set before the final event is posted, so calling play() from that
			// callback starts a new thread.
			m_State.set(PlayerStates.STOPPED);

			// Trigger event for stop/finish
			if (nDecoderRetries >= DECODER_RETRY_LIMIT)
			{
				// Stopped because of decoder limit
				if(m_Events != null) {
					// Ended by the retry limit: the flags are cleared inside the posted task and
					// the outcome is reported as an error.
					m_MessageHandler.post(new Runnable() {

						@Override
						public void run() {
							m_bStop = false;
							m_bCancel = false;
							m_Events.onError();
						}
					});
				}
			}
			else
			{
				if(m_Events != null) {
					// Cancel takes precedence over stop. If the stop fallback has already cleared
					// both flags, no event is sent from here.
					m_MessageHandler.post(new Runnable() {

						@Override
						public void run() {
							if(m_bCancel) {
								m_bStop = false;
								m_bCancel = false;
								m_Events.onCancel();
							} else if(m_bStop) {
								m_bStop = false;
								m_bCancel = false;
								m_Events.onStop();
							}
						}
					});
				}
			}
		}
		else
		{
			// The first track is not audio or its format could not be read.
			m_State.set(PlayerStates.STOPPED);
			if(m_Events != null) {
				m_MessageHandler.post(new Runnable() {

					@Override
					public void run()
					{
						m_Events.onError();
					}
				});
			}
		}
	}

	/**
	 * Relays player outcomes to the native engine. onStop and onError both report finished,
	 * onCancel reports a cancel, and onPlayUpdate does nothing.
	 */
	private class PlayerEvents
	{
		public PlayerEvents()
		{

		}

		public void onStart(String strMime, int nSampleRate, int nChannels, long nDuration)
		{
			try
			{
				R66Log.info(this, "[PlayerEvents][onStart]: Playing content:" + strMime + " " + nSampleRate + "Hz " + (nDuration / 1000)
						+ "sec");
			}
			catch (Exception e)
			{
			}
		}

		public void onPlay()
		{
			R66Log.info(this, "[PlayerEvents][onPlay]: Start playing.");
		}

		public void onPlayUpdate(int nPercent, long nPositionMs, long nLengthMs)
		{
		}

		public void onStop()
		{
			R66Log.info(this, "[PlayerEvents][onStop]: Notify finished.");
			Native.mp3PlayerNotifyFinished();
		}

		public void onCancel() {
			R66Log.info(this, "[PlayerEvents][onStop]: Notify canceled.");
			Native.mp3PlayerNotifyCancel();
		}

		public void onError()
		{
			R66Log.info(this, "[PlayerEvents][onError]: An error has been encountered !");
			Native.mp3PlayerNotifyFinished();
		}
	}

	/**
	 * Holds the player state as one of three int codes, starting at STOPPED. Both the caller's
	 * thread and the worker thread read and write it.
	 */
	private class PlayerStates
	{
		public static final int READY_TO_PLAY		= 2;
		public static final int PLAYING				= 3;
		public static final int STOPPED				= 4;

		public int m_PlayerState					= PlayerStates.STOPPED;

		public PlayerStates()
		{
		}

		public int get()
		{
			return m_PlayerState;
		}

		public void set(int nState)
		{
			m_PlayerState = nState;
		}

		public synchronized boolean isReadyToPlay()
		{
			return m_PlayerState == PlayerStates.READY_TO_PLAY;
		}

		public synchronized boolean isPlaying()
		{
			return m_PlayerState == PlayerStates.PLAYING;
		}

		public synchronized boolean isStopped()
		{
			return m_PlayerState == PlayerStates.STOPPED;
		}
	}

	// Lists the available codecs with their supported types
	public static String listCodecs()
	{
		// Builds one entry per codec in the form "N. name types ", with entries separated by blank
		// lines. If no codecs are listed, the result is an empty string.
		int nCodecs = MediaCodecList.getCodecCount();
		String strCodecsList = "";

		for (int i = 0; i < nCodecs; i++)
		{
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
			String strName = codecInfo.getName();
			codecInfo.isEncoder();

			String strDescription = "";
			for (String s : codecInfo.getSupportedTypes())
				strDescription += s + " ";

			strCodecsList += ((i + 1) + ". " + strName + " " + strDescription + "\n\n");
		}

		return (strCodecsList);
	}
}

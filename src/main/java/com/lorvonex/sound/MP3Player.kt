/*
 * Decodes an audio file from a path and plays the decoded PCM through an AudioTrack on a
 * background thread, then reports the outcome to native code through the external notify
 * functions. play() stores the source, stream type and volume, and starts a thread running run()
 * when the state is STOPPED. run() sets up a MediaExtractor, a MediaCodec decoder and an
 * AudioTrack. It then loops, feeding extractor samples into the codec and writing the decoded
 * output to the track. stop() and cancel() only raise volatile flags that the loop checks on each
 * pass. When the loop ends, run() releases everything and sets STOPPED, so the next play() can
 * start a new thread.
 */
package com.lorvonex.sound

import android.media.AudioFormat
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Process
import android.util.Log
import java.nio.ByteBuffer
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Mp3 decoder and player utility class used for playing TTS content sent by SDK.
 */
internal object MP3Player : Runnable
{
	// Passes outcomes to native code: onStop and onError call notifyFinished, and onCancel calls
	// notifyCancel.
	private val m_events = PlayerEvents()
	// Shared by the caller's thread and the playback thread; run moves it to PLAYING and STOPPED,
	// and play reads it to decide whether to start a thread.
	private val m_state = PlayerStates()
	private var m_nStreamType = -1
	// Read by the loop on each pass; run also sets it after an end of stream, so the final
	// callback is onStop.
	@Volatile internal var m_bStop = false
	// Checked before m_bStop both in onStopTimer and in the final callbacks, so a cancel reports
	// notifyCancel rather than notifyFinished.
	@Volatile internal var m_bCancel = false
	// Playback thread started by the last play().
	@Volatile private var m_thread: Thread? = null
	private var m_audioTrack: AudioTrack? = null
	private var m_extractor: MediaExtractor? = null
	private var m_volume = 0.0f
	private var m_codec: MediaCodec? = null
	private var m_sourcePath: String? = null
	private var m_strMime: String? = null
	private var m_nSampleRate = 0
	private var m_nChannels = 0
	private var m_nDuration = 0L
	private var m_nBitrate = 0
	// Timestamp of the last sample read; it is reused for the end-of-stream input buffer, which
	// carries no sample.
	private var m_nPresentationTimeUs = 0L
	// In microseconds, as MediaCodec dequeue calls take, so each pass waits at most about 1 ms for
	// input and 1 ms for output.
	private const val DEQUEUE_BUFFER_TIMEOUT = 1000L
	// Number of loop passes allowed without nonempty decoded output; reaching it ends playback
	// with onError.
	private const val DECODER_RETRY_LIMIT = 100
	private const val m_tag = "[GEMSDK][TTSPlayer]"
	private const val CANCEL_STOP_STATUS_CHECK_TIME = 1500

	// waitPlay parks the playback thread on this condition while the state is READY_TO_PLAY, and
	// syncNotify signals it.
	private val m_lock = ReentrantLock()
	private val m_condition: Condition = m_lock.newCondition()

	@Synchronized fun isPlaying(): Boolean
	{
		return m_state.isPlaying()
	}

	/// Initiates the playback process for a given audio source.
	fun play(streamType: Int, src: String, volume: Float)
	{
		m_sourcePath = src
		// the volume is specified in the range [0, 10]
		m_volume = if (volume > 0) (volume / 10.0f) else 0.0f
		m_volume = (volume * 10) * AudioTrack.getMaxVolume() / 100
		m_nStreamType = streamType

		Log.d(m_tag, "[play]: Source: $m_sourcePath ; streamType: $streamType ; volume: $m_volume")

		// A thread starts only from STOPPED; calling play while a thread runs updates the stored
		// fields but starts no second thread.
		if (m_state.get() == PlayerStates.STOPPED)
		{
			// start player thread
			m_bCancel = false
			m_bStop = false
			m_thread = Thread(this).also { it.start() }
		}
		// Wakes a playback thread parked in waitPlay.
		if (m_state.get() == PlayerStates.READY_TO_PLAY)
		{
			m_state.set(PlayerStates.PLAYING)
			syncNotify()
		}
	}

	fun stop()
	{
		m_bStop = true
		// Stopping the track silences output at once, without waiting for the loop to see the flag
		// on its next pass.
		m_audioTrack?.stop()
		if (m_state.isPlaying())
		{
			// After the delay, onStopTimer sends a notification only if a flag is still set; run
			// clears both flags before its own final callback.
			SoundUtils.postDelayed({onStopTimer()}, CANCEL_STOP_STATUS_CHECK_TIME)
		}
	}

	private fun onStopTimer()
	{
		SoundUtils.runSynced {
			if (m_bCancel)
			{
				Log.d(m_tag, "[stop]: Timer expired, notify cancel.")
				m_bCancel = false
				notifyCancel()
			}
			else if (m_bStop)
			{
				Log.d(m_tag, "[stop]: Timer expired, notify finished.")
				m_bStop = false
				notifyFinished()
			}
		}
	}

	fun cancel()
	{
		// Set before stop() so that both the loop's final callback and the timer report a cancel.
		m_bCancel = true
		stop()
	}

	fun release()
	{
		// While the playback thread runs, it releases its own objects when it leaves the loop.
		if (m_thread?.isAlive == true)
		{
			stop()
			return
		}
		try
		{
			stop()

			m_codec?.apply {
				stop()
				release()
				m_codec = null
			}

			m_audioTrack?.apply {
				flush()
				release()
				m_audioTrack = null
			}

			m_extractor?.apply {
				release()
				m_extractor = null
			}

			Log.d(m_tag, "[close] Media closed !")
		}
		catch (e: Exception)
		{
			Log.d(m_tag, "[close]: Cannot close, exception: ${e.message}")
		}
		finally
		{
			// Clears the fields even when a release above threw.
			m_codec = null
			m_audioTrack = null
			m_extractor = null
		}
	}

	@Synchronized fun syncNotify()
	{
		m_lock.withLock {
			m_condition.signal()
		}
	}

	@Synchronized fun waitPlay()
	{
		// The state is re-checked after each wakeup, so an interrupted or spurious wakeup goes
		// back to waiting.
		while (m_state.get() == PlayerStates.READY_TO_PLAY)
		{
			try
			{
				m_lock.withLock {
					m_condition.await()
				}
			}
			catch (e: InterruptedException)
			{
				Log.d(m_tag, "[waitPlay]: Cannot wait, exception: ${e.message}")
			}
		}
	}

	// Releases the codec, audio track and extractor still held by the playback thread.
	private fun releaseResources()
	{
		// Each release has its own try, so a failure in one still lets the others run.
		try { m_codec?.release() } catch (e: Exception) { Log.d(m_tag, "[run]: Cannot release codec, exception: ${e.message}") }
		try { m_audioTrack?.release() } catch (e: Exception) { Log.d(m_tag, "[run]: Cannot release AudioTrack, exception: ${e.message}") }
		try { m_extractor?.release() } catch (e: Exception) { Log.d(m_tag, "[run]: Cannot release extractor, exception: ${e.message}") }
		m_codec = null
		m_audioTrack = null
		m_extractor = null
	}

	// Thread playback loop
	override fun run()
	{
		Log.d(m_tag, "[run]: START")

		// set process priority to audio
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)
		// create media extractor
		val extractor = MediaExtractor()
		m_extractor = extractor
		try
		{
			m_sourcePath?.also {
				extractor.setDataSource(it)
			}

		}
		catch (e: Exception)
		{
			Log.d(m_tag, "[run]: Cannot set data source, exception: ${e.message}")
			m_events.onError()
			return
		}

		var outputBuffers: Array<ByteBuffer>? = null
		var inputBuffers: Array<ByteBuffer>? = null

		// read track info
		var mediaFormat: MediaFormat? = null
		try
		{
			// Only track 0 is examined; a file whose first track is not audio fails the mime check
			// below.
			mediaFormat = m_extractor?.getTrackFormat(0)
			mediaFormat?.apply {
				m_strMime = getString(MediaFormat.KEY_MIME)
				m_nSampleRate = getInteger(MediaFormat.KEY_SAMPLE_RATE)
				m_nChannels = getInteger(MediaFormat.KEY_CHANNEL_COUNT)
				m_nDuration = getLong(MediaFormat.KEY_DURATION)
				// getInteger throws when a key is missing, which skips the remaining reads; the
				// fields that were already read keep their values, so a missing bit rate only
				// leaves m_nBitrate at 0.
				m_nBitrate = getInteger(MediaFormat.KEY_BIT_RATE)
			}
		}
		catch (e: Exception)
		{
			Log.d(m_tag, "[run]: Reading format parameters, exception: ${e.message}")
		}

		Log.d(m_tag, "[run]: Track info: mime:$m_strMime sampleRate:$m_nSampleRate channels:$m_nChannels bitrate:$m_nBitrate duration:$m_nDuration")

		// The mime must start with "audio/", as "audio/mpeg" does.
		if (mediaFormat == null || m_strMime == null || !m_strMime!!.startsWith("audio/"))
		{
			// the format is not for audio
			m_events.onError()
			return
		}

		try
		{
			// create the actual decoder, using the mime to select
			m_codec = m_strMime?.let { MediaCodec.createDecoderByType(it) }
		}
		catch (e: Exception)
		{
			Log.d(m_tag, "[run]: Cannot create decoder, exception: ${e.message}")
			m_events.onError()
			return
		}
		// check we have a valid codec instance
		if (m_codec == null)
		{
			m_events.onError()
			return
		}
		m_events.onStart(m_strMime, m_nSampleRate, m_nChannels, m_nDuration)

		// Configuring the codec with null mediaCrypto
		try
		{
			m_codec?.apply {
				configure(mediaFormat, null, null, 0)
				start()
			}
		}
		catch (e: Exception)
		{
			// The second attempt configures the same codec after setting KEY_MAX_INPUT_SIZE to 0
			// on the format.
			Log.d(m_tag, "[run]: Configure failed. Retry with setting maximum size of a buffer of input data to 0")
			try
			{
				mediaFormat?.apply {
					setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0)
				}
				m_codec!!.configure(mediaFormat, null, null, 0);
				m_codec!!.start();
			}
			catch (e: Exception)
			{
				Log.d(m_tag, "[run]: Cannot configure decoder, exception: ${e.message}")
				releaseResources()
				m_events.onError()
				return
			}
		}
		Log.d(m_tag, "[run]: Configured & started codec with mime: $m_strMime")

		// get the codec's input and output buffers
		try
		{
			m_codec?.apply {
				// The indices returned by dequeueInputBuffer and dequeueOutputBuffer select
				// entries from these arrays.
				inputBuffers = this.inputBuffers
				outputBuffers = this.outputBuffers
			}
		}
		catch (e: Exception)
		{
			Log.d(m_tag, "[run]: Cannot get ByteBuffers from codec, exception: ${e.message}")
			releaseResources()
			m_events.onError()
			return
		}

		// create audio track
		try
		{
			// Any channel count other than 1, including 0 from a failed read, gets stereo.
			val channelConfig = if (m_nChannels == 1) AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO
			val minBufferSize = AudioTrack.getMinBufferSize(m_nSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT)

			// The track buffer is exactly the minimum size for 16-bit PCM at the track's rate and
			// channel layout.
			m_audioTrack = AudioTrack(m_nStreamType, m_nSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM)
			// set volume
			m_audioTrack?.setVolume(m_volume)
			Log.d(m_tag, "[run]: Volume set to: $m_volume")
			// start playing
			m_audioTrack?.play()
			// select the audio stream to play
			m_extractor?.selectTrack(0)
		}
		catch (e: Exception)
		{
			Log.d(m_tag, "[run]: Cannot configure/play AudioTrack, exception: ${e.message}")
			releaseResources()
			m_events.onError()
			return
		}

		// audio playback loop
		val info = MediaCodec.BufferInfo()
		var buffer: ByteBuffer? = null
		var buf: ByteArray
		var inputBufIndex: Int
		var outputBufIndex: Int
		var size: Int
		var sampleTime: Long
		var sendEos = 0
		var noOutput = 0
		var nIdle = 0

		m_state.set(PlayerStates.PLAYING)
		Log.d(m_tag, "[run]: Start playing...")
		// The loop ends on an output end of stream, after DECODER_RETRY_LIMIT idle passes, or once
		// m_bStop is set.
		while (noOutput == 0 && nIdle < DECODER_RETRY_LIMIT && !m_bStop)
		{
			try
			{
				waitPlay()
				// Counts passes since the last nonempty output; at the limit of 100, with up to 2
				// ms of waiting per pass, about 0.2 s of silence from the decoder ends playback.
				nIdle++
				if (sendEos == 0)
				{
					inputBufIndex = m_codec?.dequeueInputBuffer(DEQUEUE_BUFFER_TIMEOUT) ?: 0
					if (inputBufIndex >= 0)
					{
						buffer = if (inputBuffers != null && inputBufIndex < inputBuffers!!.size)
							inputBuffers!![inputBufIndex]
						else
							null
						// readSampleData returns a negative size at the end of the data; a missing
						// buffer is treated the same way.
						size = if (buffer != null) m_extractor?.readSampleData(buffer, 0) ?: -1 else -1 // returns the sample size
						if (size < 0)
						{
							Log.d(m_tag, "[MP3Player][run]: Saw input EOS. Stopping playback")
							// The end of stream is queued as an empty buffer with the flag set,
							// and sendEos stops any further input.
							sendEos = 1
							size = 0
						}
						else
						{
							sampleTime = m_extractor?.sampleTime ?: 0
							m_nPresentationTimeUs = sampleTime
							var nPercent = 0
							if (m_nDuration != 0L)
								// For example, a sampleTime of 1,500,000 µs with a duration of
								// 3,000,000 gives 50 percent; dividing by 1000 passes 1500 and
								// 3000 in milliseconds.
								nPercent = (100 * sampleTime / m_nDuration).toInt()
							m_events.onPlayUpdate(nPercent, sampleTime / 1000, m_nDuration / 1000)
						}
						// Register the filled data buffer for decoding
						m_codec?.queueInputBuffer(inputBufIndex, 0, size, m_nPresentationTimeUs, if (sendEos != 0) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0)
						if (sendEos == 0)
							// The extractor moves on only after a real sample has been queued.
							m_extractor?.advance()
					}
					else
					{
						Log.d(m_tag, "[run]: InputBufIndex $inputBufIndex")
					}
				}
				// Check for playback complete or error
				outputBufIndex = m_codec?.dequeueOutputBuffer(info, DEQUEUE_BUFFER_TIMEOUT) ?: 0
				if (outputBufIndex >= 0)
				{
					if (info.size > 0)
						// Only output with data counts as progress, so empty buffers still use up
						// retries.
						nIdle = 0

					buffer = if (outputBuffers != null) outputBuffers!![outputBufIndex] else null
					if (buffer != null)
					{
						buf = ByteArray(info.size)
						// Copies info.size bytes from the buffer's current position; clear()
						// resets the buffer before the codec reuses it.
						buffer.get(buf)
						buffer.clear()
						// Output that arrives after stop is dropped rather than written to the
						// track.
						if (buf.isNotEmpty() && !m_bStop)
							m_audioTrack?.write(buf, 0, buf.size)
					}

					m_codec?.releaseOutputBuffer(outputBufIndex, false)

					if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
					{
						Log.d(m_tag, "[run]: Saw output EOS.")
						noOutput = 1
					}
				}
				else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
				{
					Log.d(m_tag, "[run]: Output buffers have changed.")
					// After this signal, indices refer to the new array, so the stale one must be
					// replaced.
					outputBuffers = m_codec?.outputBuffers
				}
				else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
				{
					// The track keeps the rate and channel layout read from the extractor's
					// format.
					Log.d(m_tag, "[run]: Output format has changed.")
				}
			}
			catch (e: Exception)
			{
				Log.d(m_tag, "[run]: Exception in audio processing: ${e.message}")
				releaseResources()
				// Resetting the state and flags here lets a later play() start a fresh thread.
				m_state.set(PlayerStates.STOPPED)
				m_bStop = false
				m_bCancel = false
				m_events.onError()
				return
			}
		}
		Log.d(m_tag, "[run]: Stopping...")
		// A natural end counts as a stop, so the callbacks below report onStop.
		if (sendEos != 0 || noOutput != 0)
		{
			m_bStop = true
		}

		// close everything properly
		try
		{
			m_codec?.apply {
				stop()
				release()
				m_codec = null
			}
			m_audioTrack?.apply {
				flush()
				release()
				m_audioTrack = null
			}
		}
		catch (e: Exception)
		{
			Log.d(m_tag, "[run]: Cannot stop/release resources, exception: ${e.message}")
			m_codec = null
			m_audioTrack = null
		}
		// The extractor is released outside the try, so it is released even if releasing the codec
		// or track threw.
		m_extractor?.release()
		m_extractor = null

		m_sourcePath = null
		m_strMime = null
		m_nChannels = 0
		m_nSampleRate = 0
		m_nBitrate = 0
		m_nPresentationTimeUs = 0
		m_nDuration = 0
		// STOPPED is set after every field is cleared, so a play() that sees it starts from a
		// clean state.
		m_state.set(PlayerStates.STOPPED)

		// invoke proper callback
		if (nIdle >= DECODER_RETRY_LIMIT)
		{
			m_bStop = false
			m_bCancel = false
			m_events.onError()
		}
		else if (m_bCancel)
		{
			m_bStop = false
			m_bCancel = false
			m_events.onCancel()
		}
		else if (m_bStop)
		{
			m_bStop = false
			m_bCancel = false
			m_events.onStop()
		}
	}

	private class PlayerStates
	{
		companion object
		{
			const val READY_TO_PLAY = 2
			const val PLAYING = 3
			const val STOPPED = 4
		}

		var mPlayerState = STOPPED

		fun get(): Int
		{
			return mPlayerState
		}

		fun set(state: Int)
		{
			mPlayerState = state
		}

		// Only these check methods are synchronized; get and set are not.
		@Synchronized
		fun isReadyToPlay(): Boolean
		{
			return mPlayerState == READY_TO_PLAY
		}

		@Synchronized
		fun isPlaying(): Boolean
		{
			return mPlayerState == PLAYING
		}

		@Synchronized
		fun isStopped(): Boolean
		{
			return mPlayerState == STOPPED
		}
	}

	/// \private
	/// JNI wrappers
	private fun jniCallbackOnPlayerPlay(str_source: String, int_streamType: Int, int_volume: Int)
	{
		// The integer volume from native code is passed to play as a float.
		play(int_streamType, str_source, int_volume.toFloat())
	}

	private fun jniCallbackOnPlayerCancel()
	{
		cancel()
	}

	// Implemented in native code; PlayerEvents and onStopTimer call it to report that playback
	// ended.
	external fun notifyFinished()

	external fun notifyCancel()

	private class PlayerEvents
	{
		fun onStop()
		{
			Log.d(m_tag, "[PlayerEvents][onStop]: Notify finished.")
			notifyFinished()
		}

		fun onCancel()
		{
			Log.d(m_tag, "[PlayerEvents][onStop]: Notify canceled.")
			notifyCancel()
		}

		fun onStart(strMime: String?, nSampleRate: Int, nChannels: Int, nDuration: Long)
		{
			try
			{
				Log.d(m_tag, "[PlayerEvents][onStart]: Playing content:$strMime ${nSampleRate}Hz ${nDuration / 1000}sec")
			}
			catch (ignored: Exception)
			{
			}
		}

		fun onPlay()
		{
			Log.d(m_tag, "[PlayerEvents][onPlay]: Start playing.")
		}

		fun onError()
		{
			Log.d(m_tag, "[PlayerEvents][onError]: An error has been encountered !")
			notifyFinished()
		}

		// Empty, so progress values computed in run are discarded.
		fun onPlayUpdate(nPercent: Int, nCurrentSec: Long, nDuration: Long)
		{
		}
	}

}

/*
 * Plays decoded PCM buffers through an AudioTrack built from an AudioDecoderMetadata. render
 * queues each write on a single-thread executor so the caller returns at once, and clearBuffers
 * cancels pending writes, flushes the track and installs a fresh executor. start rebuilds the
 * track and stop clears and releases it.
 */
package com.lorvonex.decoder

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.util.Log
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class AudioDecoderPlayer(val audioMetadata: AudioDecoderMetadata) {
	var mAudioTrack : AudioTrack? = null
	private var executor : ExecutorService = Executors.newSingleThreadExecutor()

	private val mRelativePlaybackSpeed = 1f

	fun start() {
		try {
			// Any earlier track is released so repeated start calls do not keep two tracks.
			this.mAudioTrack?.release()
			this.mAudioTrack = createAudioTrack()
			this.mAudioTrack?.let {
				it.play()
			}
		}catch (e : Exception){
			Log.e("GEMSDK" , "failed to start audio track playing", e )
			mAudioTrack?.release()
			mAudioTrack = null
		}
	}

	fun stop() {
		clearBuffers()
		mAudioTrack?.release()
		mAudioTrack = null
	}

	fun onAudioInfoChanged(value: AudioDecoderMetadata) {
		this.mAudioTrack?.let{
			// The rate in Hz is the sample rate times the relative speed, e.g. 44100 × 1 = 44100.
			it.setPlaybackRate((value.sampleRate() * mRelativePlaybackSpeed).toInt())
		}
	}

	fun clearBuffers() {
		try {
			// shutdownNow interrupts the running write and drops queued ones; the executor is
			// replaced afterwards so later render calls still run.
			executor.shutdownNow()
			mAudioTrack?.let {
				it.flush()
			}
		}catch (e : Exception) {
			// Ignored
		}
		executor = Executors.newSingleThreadExecutor()
	}

	fun render(buffer: ByteBuffer) {
		//  Submit current frame to execution and return
		executor.submit {
			mAudioTrack?.let {
				// The whole backing array is written, which matches buffers produced by
				// ByteBuffer.wrap over a full array.
				val data = buffer.array()
				it.write(data, 0, data.size)
			}
		}
	}

	private fun createAudioTrack(): AudioTrack {
		val channelMask : Int =
			if (audioMetadata.channelsCount() == 1) {
				AudioFormat.CHANNEL_OUT_MONO
			} else {
				AudioFormat.CHANNEL_OUT_STEREO
			}

		val mAudioAttributes = AudioAttributes.Builder()
			.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
			.build()
		val mFormat = AudioFormat.Builder()
			.setEncoding(audioMetadata.encoding())
			.setSampleRate(audioMetadata.sampleRate())
			.setChannelMask(channelMask)
			.build()

		return AudioTrack.Builder()
			.setAudioAttributes(mAudioAttributes)
			.setAudioFormat(mFormat)
			.build()
	}
}

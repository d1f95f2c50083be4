/*
 * Decodes the audio track of a file or content URI into PCM buffers by supplying the extractor and
 * codec hooks of DecoderBase, and records the track's format in an AudioDecoderMetadata. After the
 * base start succeeds, the selected track's channel count, sample rate and maximum input size are
 * copied into that metadata, with the encoding always set to 16-bit PCM. Callers poll
 * getNextBuffer: while the decoder is running and output is not done, it feeds input when isInput
 * is set and returns the next output copied into a new heap array.
 */
package com.lorvonex.decoder

import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.util.Log
import com.lorvonex.internal.RunningObject
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer

class AudioDecoder: DecoderBase() {
	private val mAudioMetadata = AudioDecoderMetadata()

	companion object{
		const val AUDIO_PREFIX = "audio/"
	}

	override fun start(): Boolean {
		if(!super.start()){
			return false
		}

		// Metadata is filled only if the base start left an extractor, using the track index it
		// selected.
		mExtractor?.let { updateAudioMetadata(it, mTrackIndex) }

		return true
	}

	override fun createExtractor(): Pair<MediaExtractor?,Int> {
		val extractor = MediaExtractor()
		val uri = this.mUri
		val ctx = this.mContext

		try {
			if( uri != null && ctx != null) {
				extractor.setDataSource(ctx, uri, null)
			} else {
				// A URI is used only when a context is also present; otherwise the file path is
				// required, and an empty path throws.
				if(this.mFilePath.isEmpty()) {
					throw Exception("can't init extractor, bad input !!")
				} else{
					// Fails early if the file can't be opened
					FileInputStream(File(this.mFilePath)).close()
					extractor.setDataSource(this.mFilePath)
				}
			}
		} catch (e: Exception) {
			// The extractor is released on any setup failure before the original exception is
			// rethrown.
			extractor.release()
			throw e
		}

		val trackIndex = selectTrack(extractor, AUDIO_PREFIX)
		// With no audio track, the extractor is released and a null extractor is returned together
		// with the index.
		if(!isValidTrackIndex(trackIndex)) {
			extractor.release()
			return Pair(null, trackIndex)
		}

		extractor.selectTrack(trackIndex)

		return Pair(extractor, trackIndex)
	}

	override fun createCodec(extractor: MediaExtractor, trackIndex: Int): MediaCodec? {
		if(!isValidTrackIndex(trackIndex)) {
			return null
		}

		val format = extractor.getTrackFormat(trackIndex)
		// A missing MIME type becomes an empty string, so createDecoderByType fails and the catch
		// below returns null.
		val mime = format.getString(MediaFormat.KEY_MIME) ?: ""

		Log.d("GEMSDK" , "DECODER audio format : $format")

		var codec: MediaCodec? = null
		try {
			codec = MediaCodec.createDecoderByType(mime)
			return codec.apply {
				configure(format, null, null, 0)
				start()
			}
		} catch (e : Exception){
			// The codec may already exist when configure or start fails, so it is released here.
			codec?.release()
			Log.e("GEMSDK" , "DECODER codec '$mime' failed configuration. $e")
		}

		return null
	}

	override fun onOutputFormatChanged(format: MediaFormat) {
		// The sample rate reported by the decoder's output format replaces the value read from the
		// track.
		mAudioMetadata.setSampleRate(format.getInteger(MediaFormat.KEY_SAMPLE_RATE))
		super.onOutputFormatChanged(format)
	}

	override fun getNextBuffer(): ByteBuffer? {
		val extractor = mExtractor ?: return null
		val codec = mCodec ?: return null

		if( isOutputDone ){
			return null
		}

		if(state != RunningObject.EState.Running) {
			return null
		}

		try {
			if(isInput) {
				processInput(extractor , codec)
			}

			// Progress is reported only when an output buffer was actually produced.
			return processOutput(codec)?.also {
				notifyProgressChanged()
			}
		}catch (e: Exception){
			e.printStackTrace()
		}

		return null
	}

	override fun onBufferReady(
		codec: MediaCodec,
		index: Int,
		info: MediaCodec.BufferInfo
	): ByteBuffer? {

		if(index < 0){
			return null
		}

		val outputBuffer = codec.getOutputBuffer(index)

		// Copying info.size bytes lets the codec buffer be released at once while the returned
		// buffer stays valid.
		val reorderedBuffer = ByteArray(info.size)

		outputBuffer?.get(reorderedBuffer)
		outputBuffer?.clear()

		codec.releaseOutputBuffer(index, false)

		return ByteBuffer.wrap(reorderedBuffer, 0, reorderedBuffer.size)
	}

	fun getMetadata(): AudioDecoderMetadata {
		return mAudioMetadata
	}

	private fun updateAudioMetadata(extractor: MediaExtractor, trackId: Int) {
		val format = extractor.getTrackFormat(trackId)

		mAudioMetadata.setEncoding(AudioFormat.ENCODING_PCM_16BIT)
		mAudioMetadata.setChannelsCount(format.getInteger(MediaFormat.KEY_CHANNEL_COUNT))
		mAudioMetadata.setSampleRate(format.getInteger(MediaFormat.KEY_SAMPLE_RATE))
		mAudioMetadata.setMaxBufferSize(format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
	}
}

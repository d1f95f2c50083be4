/*
 * Encodes frames drawn onto an input Surface as H.264, or as MPEG-4 when no H.264 encoder is
 * found, and optionally mono AAC audio, and writes them into an MPEG-4 file through MediaMuxer. A
 * constructor configures the codecs and the muxer, StartRecording() starts the encoders,
 * drainAllEncoders() is then called repeatedly to move encoded output into the muxer, and
 * release() tears everything down. The muxer starts only once every expected track has reported
 * its output format, and mMuxerHasBeenStarted gates both sample writes and audio input. An
 * optional AudioThread, started by prepareAudio(), reads the AudioRecord from getAudioRecord() and
 * feeds the audio encoder, stamping frames with the newest video timestamp that drainEncoder()
 * hands it.
 */
package com.cyvelio.dam;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoEncoderCore {
  private static final String TAG = "VideoEncoderCore";
  private static final boolean VERBOSE = false;

  // parameters for the video encoder
  private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;    // H.264 Advanced Video
  /**
   * Used only when no regular encoder accepts the AVC format; that fallback search also covers
   * ALL_CODECS.
   */
  private static final String MIME_TYPE_BACKUP = MediaFormat.MIMETYPE_VIDEO_MPEG4;
  private static final int FRAME_RATE = 30;               // 30fps
  private static final int IFRAME_INTERVAL = 2;           // 2 seconds between I-frames
  /**
   * Bits per pixel per frame; calcBitRate multiplies it by FRAME_RATE and the frame area.
   */
  private static final float BPP = 0.25f;

  private int mWidth;
  private int mHeight;
  /**
   * Passed to MediaMuxer.setOrientationHint, which accepts only 0, 90, 180 or 270 degrees.
   */
  private int mRotation = 0;
  private float mLatitude;
  private float mLongitude;

  private String mOutputFile;

  private Surface mInputSurface;

  // encoder / muxer state
  private MediaMuxer mMuxer;
  private MediaCodec mVideoEncoder;

  /**
   * Zero makes every dequeueInputBuffer and dequeueOutputBuffer call non-blocking, so a drain pass
   * ends as soon as the codec has nothing ready.
   */
  protected static final int TIMEOUT_USEC = 0;
  private MediaCodec.BufferInfo mVideoBufferInfo;
  /**
   * -1 means no track added yet; drainEncoder adds a track on the first output format change for
   * its type, and encodeAudioBuffer refuses input while the audio index is still -1.
   */
  private int mVideoTrackIndex = -1;

  /**
   * Set only after a video sample was actually written; release() and drainAllEncoders() use it to
   * decide whether the muxer may be stopped and the video encoder drained to end of stream.
   */
  private boolean mHasData = false;				// 映像が書き込まれたかどうか

  public VideoEncoderCore(final int width, final int height,
						  final boolean audio, final int rotation, final float latitude, final float longitude, File outputFile) throws IOException {
	// outputFile must have a parent path, because getParentFile() is dereferenced; an existing
	// file is deleted so the muxer writes a fresh one.
	File parent = outputFile.getParentFile();
	parent.mkdirs();
	if (outputFile.exists()) outputFile.delete();
	mRotation = rotation;
	mWidth = width;
	mHeight = height;
	mLatitude = latitude;
	mLongitude = longitude;

	mOutputFile = outputFile.toString();
	// Only a request; configure() clears it when getAudioRecord() returns null, which the
	// implementation in this class always does.
	mAudioAvailable = audio;
	configure();
  }

  private int calcBitRate(int width, int height) {
	// Example: 1280x720 gives 0.25 * 30 * 921600 = 6,912,000 bps, logged as about 6.59 because the
	// log divides by 1024 twice.
	final int bitrate = (int)(BPP * FRAME_RATE * width * height);
	Log.i(TAG, String.format("bitrate=%5.2f[Mbps]", bitrate / 1024f / 1024f));
	return bitrate;
  }

  private static final int[] AUDIO_SOURCES = new int[] {
	  MediaRecorder.AudioSource.MIC,
	  MediaRecorder.AudioSource.DEFAULT,
	  MediaRecorder.AudioSource.CAMCORDER,
	  MediaRecorder.AudioSource.VOICE_COMMUNICATION,
	  MediaRecorder.AudioSource.VOICE_RECOGNITION,
  };

  /**
   * Starts true, so the audio thread sends zero-filled frames until unmuteAudio() is called.
   */
  private boolean mSilence = true;

  private static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";
  private static int SAMPLE_RATE = 44100;	// 44.1[KHz]
  private static final int AUDIO_BIT_RATE = 64000;
  public static final int SAMPLES_PER_FRAME = 1024;	// AAC, bytes/frame/channel
  public static final int FRAMES_PER_BUFFER = 25; 	// AAC, frame/buffer/sec

  private MediaCodec mAudioEncoder;
  private MediaCodec.BufferInfo mAudioBufferInfo;
  private AudioThread mAudioThread = null;
  private int mAudioTrackIndex = -1;

  private boolean mAudioAvailable = false;

  /**
   * Walks the regular codec list and returns the first encoder whose supported types match the
   * MIME type case-insensitively, or null when none does.
   */
  private static MediaCodecInfo selectAudioCodec(final String mimeType) {
	// returns the first encoder that supports the given mime type
    for (final MediaCodecInfo codecInfo : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
      if (!codecInfo.isEncoder()) {    // skip decoder
		continue;
	  }
      final String[] types = codecInfo.getSupportedTypes();
      for (int j = 0; j < types.length; j++) {
		if (types[j].equalsIgnoreCase(mimeType)) {
		  return codecInfo;
		}
      }
    }
	return null;
  }

  public Surface getInputSurface() {
    return mInputSurface;
  }

  public void unmuteAudio() {
    mSilence = false;
  }

  public void muteAudio() {
    mSilence = true;
 }

  /**
   * Reports muted whenever audio is unavailable, regardless of mSilence.
   */
  public boolean isAudioRecordingMuted() {
    if (!mAudioAvailable)
		return true;
    return mSilence;
  }

  private void configure() throws IOException {
	// Here the result only decides whether audio stays on; a null result turns audio off before
	// any audio codec is set up.
	if (getAudioRecord() == null) {
	  mAudioAvailable = false;
	}

	mVideoBufferInfo = new MediaCodec.BufferInfo();

	// Set some properties.  Failing to specify some of these can cause the MediaCodec
	// configure() call to throw an unhelpful exception.
	MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
	format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
	format.setInteger(MediaFormat.KEY_BIT_RATE, calcBitRate(mWidth, mHeight));
	format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
	format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

	MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
	// If no regular codec can encode AVC at this size, the same settings are retried with MPEG-4
	// against the full codec list, and only then does construction fail.
	if (codecList.findEncoderForFormat(format) == null) {
	  format = MediaFormat.createVideoFormat(MIME_TYPE_BACKUP, mWidth, mHeight);
	  format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
	  format.setInteger(MediaFormat.KEY_BIT_RATE, calcBitRate(mWidth, mHeight));
	  format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
	  format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
	  codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
	  if (codecList.findEncoderForFormat(format) == null) {
	  	throw new IOException("Unable to find an appropriate codec");
	  }
	}
	// The codec is created from the MIME type of whichever format survived the search above.
	mVideoEncoder = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
	mVideoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
	// A surface given to the second constructor is reused; setInputSurface only accepts surfaces
	// made by createPersistentInputSurface, so such a surface must come from that call.
	if (mInputSurface == null) {
	  mInputSurface = MediaCodec.createPersistentInputSurface();
	  mVideoEncoder.setInputSurface(mInputSurface);
	} else {
	  mVideoEncoder.setInputSurface(mInputSurface);
	}

	if (mAudioAvailable) {
	  mAudioBufferInfo = new MediaCodec.BufferInfo();
	  final MediaCodecInfo audioCodecInfo = selectAudioCodec(AUDIO_MIME_TYPE);
	  if (audioCodecInfo == null) {
		Log.e(TAG, "Unable to find an appropriate codec for " + AUDIO_MIME_TYPE);
		return;
	  }

	  // Mono AAC-LC at SAMPLE_RATE and AUDIO_BIT_RATE, matching the single-channel data the
	  // AudioThread feeds.
	  final MediaFormat audioFormat = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, SAMPLE_RATE, 1);
	  audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
	  audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
	  audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE);
	  audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
	  mAudioEncoder = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
	  mAudioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
	}

	// The muxer is created but not started; drainEncoder starts it once every expected track has
	// been added.
	mMuxer = new MediaMuxer(mOutputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
	mMuxer.setOrientationHint(mRotation);
	mMuxer.setLocation(mLatitude, mLongitude);
	mVideoTrackIndex = -1;
	mAudioTrackIndex = -1;
  }

	/**
	 * Same as the first constructor but hands configure() an existing surface instead of letting
	 * it create a persistent one.
	 */
	public VideoEncoderCore(final int width, final int height,
							final boolean audio, final int rotation, final float latitude, final float longitude,
							File outputFile, Surface surface) throws IOException {
	  File parent = outputFile.getParentFile();
	  parent.mkdirs();
	  if (outputFile.exists()) outputFile.delete();
	  mRotation = rotation;
	  mWidth = width;
	  mHeight = height;
	  mLatitude = latitude;
	  mLongitude = longitude;

	  mOutputFile = outputFile.toString();
	  mInputSurface = surface;
	  mAudioAvailable = audio;
	  configure();
	}

	/**
	 * Must follow construction and precede drainAllEncoders(); the audio encoder starts only when
	 * audio stayed available after configure().
	 */
	public void StartRecording()
	{
      if ( mVideoEncoder != null) mVideoEncoder.start();
      if (mAudioAvailable && mAudioEncoder != null) mAudioEncoder.start();
	}

  public boolean isAudioAvailable() {
    return mAudioAvailable;
  }

  /**
   * Captures mHasData before clearing it so the muxer stop decision still sees whether video was
   * written; a stop failure of either encoder is logged and that encoder is still released.
   */
  public void release() {
	try {
	  boolean hasData = mHasData;
	  mHasData = false;
	  mMuxerHasBeenStarted = false;
	  if (mVideoEncoder != null) {
	    try {
	      mVideoEncoder.stop();
	    } catch (Exception e) {
	      Log.w(TAG, "Failed to stop video encoder", e);
	    }
	    mVideoEncoder.release();
	    mVideoEncoder = null;
	    mVideoTrackIndex = -1;
	  }
	  // Signals the audio thread to stop before the audio encoder it feeds is stopped and
	  // released.
	  if (mAudioThread != null) {
		releaseAudio();
	  }
	  mAudioThread = null;
	  if (mAudioEncoder != null) {
	    try {
	      mAudioEncoder.stop();
	    } catch (Exception e) {
	      Log.w(TAG, "Failed to stop audio encoder", e);
	    }
	    mAudioEncoder.release();
	    mAudioEncoder = null;
	    mAudioTrackIndex = -1;
	  }
	  if (mMuxer != null) {
		// the muxer can only be stopped once video data has been written
		if (hasData) {
		  mMuxer.stop();
		}
	    mMuxer.release();
  		mMuxer = null;
	  }
	} catch (Exception e) {
	  // Any exception from any teardown step ends the teardown here and is only logged.
	  Log.w(TAG, "Failed to stop muxer: ");
	  e.printStackTrace();
	}
  }

  private long lastEncodedVideoPTS = 0;
  private long lastEncodedAudioPTS = 0;
  private boolean mMuxerHasBeenStarted = false;

  /**
   * extract encoded data and write them to muxer
   */
  public void drainAllEncoders(final boolean endOfStream) {
	// Once video was written, the video encoder's remaining output is drained up to end of stream
	// before it is stopped; mHasData stays set so release() still stops the muxer.
	if (endOfStream && mHasData) {
	  // With surface input, signalEndOfInputStream ends the video stream; the loop repeats
	  // non-blocking drain passes until the last dequeued buffer carries the end-of-stream flag.
	  if (mVideoEncoder != null) {
	    mVideoEncoder.signalEndOfInputStream();
	    do {
	      drainEncoder(mVideoEncoder, mVideoBufferInfo, false, true);
	    } while ((mVideoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0);
	    if (mVideoEncoder != null) {
	      mVideoEncoder.stop();
	      mVideoEncoder.release();
  		  mVideoEncoder = null;
	      mVideoTrackIndex = -1;
	    }
	  }
	  // Clearing this stops further sample writes and makes encodeAudioBuffer refuse input; audio
	  // is not drained on this path.
	  mMuxerHasBeenStarted = false;
      return;
	}
	// Ordinary pass, audio first and then video, each until its encoder has no output ready; with
	// endOfStream set but no video yet written, this path runs as well.
	if(mAudioAvailable) {
	  drainEncoder(mAudioEncoder, mAudioBufferInfo, true, endOfStream);
	}
	drainEncoder(mVideoEncoder, mVideoBufferInfo, false, endOfStream);
  }

  /**
   * Pulls every ready output buffer from one encoder without blocking and writes it to the muxer
   * track for its type. Format changes register tracks and may start the muxer; sample buffers are
   * written only after the muxer has started.
   */
  public void drainEncoder(MediaCodec encoder, MediaCodec.BufferInfo bufferInfo, final boolean isAudio, final boolean endOfStream) {
	if (encoder == null) return;
    if (isAudio && !mAudioAvailable) return;

	while (true) {
      int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
      if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
        // no output available yet
        break;
      } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
        Log.w(TAG,  "not expected for an encoder: " + encoderStatus);
      } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        // should happen before receiving buffers, and should only happen once
        final MediaFormat newFormat = encoder.getOutputFormat();
        Log.d(TAG, "encoder output format changed: " + newFormat);
		if (isAudio) {
		  // Each track is added once; a repeated format change for the same type is ignored.
		  if (mAudioTrackIndex == -1) {
            mAudioTrackIndex = mMuxer.addTrack(newFormat);
		  }
		} else {
		  if (mVideoTrackIndex == -1) {
            mVideoTrackIndex = mMuxer.addTrack(newFormat);
		  }
        }
		// With audio, both tracks must exist; without audio, the video track alone suffices.
		// Example: if the audio format arrives first, the muxer waits until the video format adds
		// the second track.
		boolean bStartRequired = false;
		if (!mMuxerHasBeenStarted) {
		  bStartRequired = ((mAudioAvailable && mAudioTrackIndex != -1 && mVideoTrackIndex != -1)
			  || (!mAudioAvailable && mVideoTrackIndex != -1));
		}
        // now that we have the Magic Goodies, start the muxer
		if (bStartRequired) {
		  mMuxer.start();
		  mMuxerHasBeenStarted = true;
		}
      } else if (encoderStatus < 0) {
        // unexpected result from encoder.dequeueOutputBuffer: shouldn't happen.
        Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
      } else { // encoderStatus >= 0
		if (!mMuxerHasBeenStarted) continue;	// muxerがスタートするまでは書き込まない
        final ByteBuffer encodedData = encoder.getOutputBuffer(encoderStatus);
        if (encodedData == null) {
          throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
        }
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
          // codec config data is not written as a sample
		  bufferInfo.size = 0;
        }

		// Samples earlier than the last one written for the same type are dropped, while equal
		// timestamps pass. Example: after video at 66666 us, a video buffer at 66000 us is skipped
		// but still released.
		boolean ptsIsCorrect = true;
		if (isAudio && (bufferInfo.presentationTimeUs < lastEncodedAudioPTS)) {
 		  ptsIsCorrect = false;
		}
		if (!isAudio && (bufferInfo.presentationTimeUs < lastEncodedVideoPTS)) {
 		  ptsIsCorrect = false;
		}

        // Config buffers, whose size was forced to 0, and out-of-order samples are not written but
        // are still released below.
        if (bufferInfo.size != 0 && ptsIsCorrect) {
          // adjust the ByteBuffer values to match BufferInfo
          encodedData.position(bufferInfo.offset);
          encodedData.limit(bufferInfo.offset + bufferInfo.size);

		  // Each video timestamp is passed to the audio thread before the write, so audio frames
		  // are stamped from the video timeline.
		  int trackIdx = mVideoTrackIndex;
		  final long PTS = bufferInfo.presentationTimeUs;
          if (isAudio) {
            trackIdx = mAudioTrackIndex;
		  } else {
		  	// ビデオのptsでオーディオのptsを補正するためにオーディオスレッドを補正するためのデータをセットする
		    if (mAudioThread != null) {
			  mAudioThread.setPTSU(PTS);
	        }
		  }

		if (isAudio && !mAudioAvailable) return;
		  try
		  {
            // A failed write is swallowed; the last timestamp and mHasData are updated only when
            // the write returns normally.
            mMuxer.writeSampleData(trackIdx, encodedData, bufferInfo);
		    if (isAudio) {
			  lastEncodedAudioPTS = bufferInfo.presentationTimeUs;
			} else {
			  lastEncodedVideoPTS = bufferInfo.presentationTimeUs;
			  mHasData = true;
			}
          } catch (Exception e) {
		  }
		}

        // The buffer goes back to the codec whether or not it was written; end of stream ends the
        // loop, with a warning when the caller did not ask for it.
        encoder.releaseOutputBuffer(encoderStatus, false);
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
          if (!endOfStream) {
            Log.w(TAG, "reached end of stream unexpectedly");
          }
          break;      // out of while
        }
      }
    }
  }

  /**
   * Starts at most one audio thread, and only when audio survived configure().
   */
  public void prepareAudio()
  {
    if (mAudioAvailable && mAudioThread == null)
      {
        mAudioThread = new AudioThread();
        mAudioThread.start();
      }    
  }
  
  /**
   * Sets the stop flag and drops the reference; the thread leaves its loop after the current
   * iteration and stops its AudioRecord itself.
   */
  public void releaseAudio() {
	if (mAudioThread != null) {
	  mAudioThread.stopAudio();
	  mAudioThread = null;
	}
  }

  /**
   * Feeds one buffer of PCM into the audio encoder without blocking, only while the encoder
   * exists, audio is on, the audio track was added and the muxer has started; otherwise, or when
   * no input buffer is free, the data is dropped. Every path returns false, so the AudioThread
   * loop ends only through stopAudio().
   */
  protected boolean encodeAudioBuffer(final ByteBuffer buf, final int size, final long presentationTimeUs) {
	if (mAudioEncoder == null) return false;
	if (!mAudioAvailable) return false;
	if (mAudioTrackIndex == -1) {
	  return false;
	}

	if (!mMuxerHasBeenStarted) return false;

	final int inputBufIndex = mAudioEncoder.dequeueInputBuffer(TIMEOUT_USEC);
	// muxerが開始してない時は書き込まない
	boolean isRunning = true;
	if (!mMuxerHasBeenStarted) {
  	  isRunning = false;
	}

	if (isRunning && inputBufIndex >= 0) {
	  try {
		final ByteBuffer inputBuffer = mAudioEncoder.getInputBuffer(inputBufIndex);
  	    // put copies buf from its position to its limit, so callers must position or flip buf
  	    // before passing it.
  	    inputBuffer.clear();
	    if (buf != null) {
          inputBuffer.put(buf);
		}
	    if (size <= 0) {
	      // send EOS
		  mAudioEncoder.queueInputBuffer(inputBufIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
		} else {
		  mAudioEncoder.queueInputBuffer(inputBufIndex, 0, size, presentationTimeUs, 0);
		}
	  } catch (final Throwable t) {
      }
	}
    return false;
  }

  /**
   * Supplies no recorder here, which disables audio in configure(); AudioThread calls it again for
   * the recorder it actually reads.
   */
  protected AudioRecord getAudioRecord()
  {
    return null;
  }

  private class AudioThread extends Thread {
    /**
     * volatile because stopAudio() runs on a different thread than run().
     */
    private volatile boolean m_bForceStop = false;

	public void stopAudio() {
	  m_bForceStop = true;
    }

	@Override
	public void run() {
	  android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
	  try {
		final AudioRecord audioRecord = getAudioRecord();
		// Direct buffer of SAMPLES_PER_FRAME bytes; each read asks for at most that many bytes.
		final ByteBuffer buf = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME);
 		if (audioRecord != null) {
 		  audioRecord.startRecording();
 		  try {
 		  int readBytes = 0;
		  boolean finished = false;
		  long lastEncodedPTSU = 0;
		  while (!m_bForceStop && !finished) {
            buf.clear();
            readBytes = audioRecord.read(buf, SAMPLES_PER_FRAME);
			long PTSU = getPTSUs();
			// Discards the read when the clock has not moved since the last sent frame, so at most
			// one frame goes out per new video timestamp; before any video sample the clock stays
			// 0 and every read is discarded.
			if (PTSU == lastEncodedPTSU) continue;

			if (mSilence || readBytes == 0) {
			  // muted or nothing read: send a full frame of silence
			  for(int i=0; i<SAMPLES_PER_FRAME; i++) buf.put(i,(byte)0);
			  // A silent frame always reports the full buffer length as its size.
			  readBytes = SAMPLES_PER_FRAME;
			  finished = encodeAudioBuffer(buf, readBytes, PTSU);
			  lastEncodedPTSU = PTSU;
			} else {
			  // Setting the position and then flipping makes the buffer span bytes 0 to readBytes,
			  // which is what encodeAudioBuffer copies.
			  buf.position(readBytes);
			  buf.flip();
			  finished = encodeAudioBuffer(buf, readBytes, PTSU);
			  lastEncodedPTSU = PTSU;
			}
		  }
 		  } finally {
 		  // The recorder is stopped and released whether the loop ended through stopAudio() or an
 		  // exception.
 		  audioRecord.stop();
 		  audioRecord.release();
 		  }
		} else {
		  Log.e(TAG, "failed to initialize AudioRecord");
 		}
	  } catch (final Exception e) {
 		Log.e(TAG, "AudioThread#run", e);
	  }
	}

	private long prevOutputPTSUs = 0;
	protected long getPTSUs() {
      // (prev - now) + now cancels in long arithmetic even when it wraps, so the result is exactly
      // prevOutputPTSUs and the clock reading has no effect. Example: with prev 100000 and now
      // 5000000, the result is 100000.
      long result = System.nanoTime() / 1000L;
      // audio timestamps follow the latest video timestamp set through setPTSU()
      result = (prevOutputPTSUs - result) + result;
	  prevOutputPTSUs = result;
      return result;
    }

	public void setPTSU(final long PTS) {
	  // Only moves forward, so a late or repeated video timestamp never rewinds the audio clock.
	  if (PTS > prevOutputPTSUs) {
	    prevOutputPTSUs = PTS;
	  }
	}

  	public void signalEndOfInputStream() {
	  // Queues an empty buffer flagged end of stream, under the same conditions as any other
	  // encodeAudioBuffer call.
	  encodeAudioBuffer(null, 0, getPTSUs());
    }
  }
}

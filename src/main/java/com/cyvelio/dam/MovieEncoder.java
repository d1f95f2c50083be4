/*
 * Records video from an input surface through either MediaRecorder or VideoEncoderCore, chosen by
 * useMediaRecorder, on a dedicated looper thread, and appends buffered sensor records to the
 * finished video file. Public methods check readiness under mReadyFence and post messages that
 * EncoderHandler dispatches to the handle* methods on that thread; run() creates the handler and
 * wakes the caller blocked in startRecording(config). The expected order is startRecording(config)
 * to configure, startRecording() to start, then stopRecording(), which releases the recorder and
 * writes the footer before the looper quits. Sensor records build up in memory under mSyncFlush
 * and spill to a temporary file beside the video.
 */
package com.cyvelio.dam;

import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;

public class MovieEncoder implements Runnable {
	private static final String TAG = "TextureMovieEncoder";
	private static final boolean VERBOSE = false;

	/**
	 * Message codes dispatched by EncoderHandler; any other code throws, and the handler catches
	 * and prints it.
	 */
	private static final int MSG_START_RECORDING = 0;
	private static final int MSG_STOP_RECORDING = 1;
	private static final int MSG_FRAME_AVAILABLE = 2;
	private static final int MSG_SET_TEXTURE_ID = 3;
	private static final int MSG_UPDATE_SHARED_CONTEXT = 4;
	private static final int MSG_QUIT = 5;
	private static final int MSG_START_AUDIO = 6;
	private static final int MSG_STOP_AUDIO = 7;
	private static final int MSG_CONFIGURE_RECORDING = 8;

	private VideoEncoderCore mVideoEncoder = null;
	
	private MediaRecorder mMediaRecorder = null;
	/**
	 * Static, so on API 26 and later one persistent input surface is shared across instances; each
	 * setup releases the previous one before making a new one.
	 */
	private static Surface mGlobalSurface;

	private int mTextureId;
	private int mFrameNum;
	private boolean mReady;
	private boolean mRunning;
    /**
     * Picks the backend: when true, frames are not drained and the audio queries report muted and
     * unavailable.
     */
    boolean useMediaRecorder = true;
	/**
	 * Holds at most one permit in normal use: canHandleFrame reports false while none is free, and
	 * handleFrame releases one after each frame message.
	 */
	private Semaphore mFrameRenderingSemaphore;

	/**
	 * Written on the encoder thread in run() and read from caller threads, hence volatile.
	 */
	private volatile EncoderHandler mHandler;

	/**
	 * Guards the handoff of mReady, mRunning and mHandler between the caller and the encoder
	 * thread; prepareEncoder also holds it while building the backend.
	 */
	private final Object mReadyFence = new Object();

	/**
	 * In-memory sensor record buffer, shared with FlushToDisk and guarded by mSyncFlush.
	 */
	private ByteArrayOutputStream mOutputStream;
	private String mDataFilePath;
	private String mVideoFilePath;
	private boolean shouldSendFrame = false;
	private boolean mCanHandleFrame = false;
	/**
	 * Records added since the last flush; FlushToDisk resets it to zero.
	 */
	private int mDataCounter;
	/**
	 * Zero means no base yet; the first positive sensor timestamp becomes the base.
	 */
	private double mFirstSensorTimestamp;
	private static final int MAX_DATA = 1000;
	/**
	 * Static, so the debug prints run only for the first record written in the whole process, not
	 * once per recording.
	 */
	static boolean first = true;
	private IEncoderStatusListener mListener = null;
	private final Object mSyncFlush = new Object();

	/**
	 * Strips the text after the last dot, so "/sd/clip.mp4" gives "/sd/clip"; a name with no dot
	 * comes back unchanged.
	 */
	public String getBaseName(String fileName) {
		final int index = fileName.lastIndexOf('.');
		if (index == -1) {
			return fileName;
		} else {
			return fileName.substring(0, index);
		}
	}

	public MovieEncoder() {
		mFrameRenderingSemaphore = new Semaphore(1);
	}

	/**
	 * Starts the encoder thread and blocks until its handler exists, then resets the sensor buffer
	 * and posts the configure message; if the thread is already running it returns before touching
	 * any state.
	 */
	public void startRecording(EncoderConfig config) {
		Log.d(TAG, "Encoder: startRecording()");
		synchronized (mReadyFence) {
			if (mRunning) {
				Log.w(TAG, "Encoder thread already running");
				return;
			}
			mRunning = true;
			new Thread(this, "TextureMovieEncoder").start();
			// Loops so that a spurious wakeup cannot let the caller use a null mHandler;
			// interrupts are swallowed and the wait goes on.
			while (!mReady) {
				try {
					mReadyFence.wait();
				} catch (InterruptedException ie) {
					// ignore
				}
			}
		}

		mOutputStream = new ByteArrayOutputStream();
		mDataCounter = 0;
		mFirstSensorTimestamp = 0;
		// The temp file sits beside the video, so "/sd/clip.mp4" buffers its sensor data in
		// "/sd/clip.tmp".
		mDataFilePath = getBaseName(config.mOutputFile.getPath()) + ".tmp";
		mVideoFilePath = config.mOutputFile.getPath();

		// Configuring only prepares the backend; capture begins when startRecording() posts
		// MSG_START_RECORDING.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_CONFIGURE_RECORDING, config));
	}

	public void unmuteAudio() {
		synchronized (mReadyFence) {
			if (mHandler == null) {
				return;
			}
			if (!mReady)
				return;
			if (!mRunning)
				return;
		}

		// Calls handleMessage directly rather than posting, so the unmute runs on the caller's
		// thread.
		mHandler.handleMessage(mHandler.obtainMessage(MSG_START_AUDIO));
	}

	public boolean stopRecording() {
		synchronized (mReadyFence) {
			if (mHandler == null) {
				return false;
			}
			if (!mReady)
				return false;
			if (!mRunning)
				return false;
		}

		// Stop is queued ahead of quit, so release and footer writing finish before the looper
		// ends; returns false when no thread is running.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_RECORDING));
		mHandler.sendMessage(mHandler.obtainMessage(MSG_QUIT));

		return true;
	}

	public void muteAudio() {
		synchronized (mReadyFence) {
			if (mHandler == null) {
				return;
			}
			if (!mReady)
				return;
			if (!mRunning)
				return;
		}

		mHandler.handleMessage(mHandler.obtainMessage(MSG_STOP_AUDIO));
	}

	public boolean isRecording() {
		synchronized (mReadyFence) {
			if (mHandler == null)
				return false;
			if (!mReady)
				return false;
			if (!mRunning)
				return false;
		}
		return true;
	}

	public boolean isAudioRecordingMuted() {
		synchronized (mReadyFence) {
			if (mHandler == null)
				return true;
			if (!mReady)
				return true;
			if (!mRunning)
				return true;
		}

		// setUpMediaRecorder sets only a video source, so this backend is always reported as
		// muted.
		if (useMediaRecorder == true) {
			return true;
		} else {
			if (mVideoEncoder != null)
				return mVideoEncoder.isAudioRecordingMuted();
			else return true;
		}
	}

	public boolean isAudioRecordingAvailable() {
        if (useMediaRecorder == true) {
            return false;
        } else {
			if (mVideoEncoder != null)
				return mVideoEncoder.isAudioAvailable();
            else return false;
        }
	}

	public void updateSharedContext(EGLContext sharedContext) {
		// Requires a running thread, since mHandler is null otherwise; the handler only logs the
		// context.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_SHARED_CONTEXT, sharedContext));
	}

	/**
	 * True only when the thread is up, a backend is prepared, recording has not been stopped, and
	 * a frame permit is free.
	 */
	public boolean canHandleFrame() {
		synchronized (mReadyFence) {
			if (mHandler == null)
				return false;
			if (!mReady)
				return false;
			if (!mRunning)
				return false;

			if (!mCanHandleFrame)
				return false;

			if (!shouldSendFrame)
				return false;

			if (mFrameRenderingSemaphore.availablePermits() == 0)
				return false;
		}
		return true;
	}

	public void handleFrameNew() {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_FRAME_AVAILABLE));

	}

	/**
	 * Uses a strict comparison, so the flush comes on the 1001st record after the last reset.
	 */
	private boolean FlushToDiskNeeded() {
		if (mDataCounter > MAX_DATA) {
			return true;
		}

		return false;
	}

	/**
	 * Appends the buffered bytes to the temp file, creating its directories first, then empties
	 * the buffer; returns false only before any path is set.
	 */
	private boolean FlushToDisk() {
		synchronized (mSyncFlush) {
			if (mDataFilePath == null)
				return false;
			try {
				File dataFile = new File(mDataFilePath);
				dataFile.getParentFile().mkdirs();
				// Opened in append mode so that every flush adds to what earlier flushes wrote.
				FileOutputStream out = new FileOutputStream(dataFile, true);
				try {
					out.write(mOutputStream.toByteArray());
					out.flush();
				} finally {
					out.close();
				}
				// Skipped when the write throws, so those bytes stay buffered and go out with the
				// next flush, while the counter is still reset.
				mOutputStream.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
            mDataCounter = 0;
        }

		return true;
	}

	/**
	 * Record layout, with ints in native byte order: timestamp*1000, (sensor timestamp - first)*1000, type
	 * length, type bytes, values length, value bytes. Doubles are truncated, so 1.2345 becomes
	 * 1234. Strings use the platform default charset.
	 */
	public void sensorDataAvailable(SensorValues curValues) {
		// Holding mSyncFlush stops a flush from resetting the buffer halfway through a record.
		synchronized (mSyncFlush) {
			try {
				// Wraps the shared buffer; the close below has no effect on a
				// ByteArrayOutputStream, so the buffer stays usable.
				MovieEncoderNativeDataOutputStream tmpOut = new MovieEncoderNativeDataOutputStream(mOutputStream);
				// A double cast to int clamps at Integer.MAX_VALUE, so seconds above about
				// 2147483.647 all write 2147483647.
				int field = (int) (curValues.getTimestamp() * 1000.0);
				tmpOut.writeInt(field);

				if (first) {
					System.out.println("#@# timestamp: " + field);
				}

				// ms since the recording's first timed sample: wall-clock ms do not fit in an int
				if (mFirstSensorTimestamp <= 0)
					mFirstSensorTimestamp = curValues.getSensorTimestamp();
				// With base 100.5, a reading of 100.75 writes 250, and the first record always
				// writes 0.
				field = (int) ((curValues.getSensorTimestamp() - mFirstSensorTimestamp) * 1000.0);
				tmpOut.writeInt(field);

				if (first) {
					System.out.println("#@# sensortimestamp: " + field);
				}

				// Counts encoded bytes, not characters, so non-ASCII text gives a larger length
				// than its string length.
				field = curValues.getSensorType().getBytes().length;
				tmpOut.writeInt(field);

				if (first) {
					System.out.println("#@# sensorTypeLength: " + field);
				}

				tmpOut.writeBytes(curValues.getSensorType().getBytes());

				field = curValues.getValues().getBytes().length;
				tmpOut.writeInt(field);

				if (first) {
					System.out.println("#@# sensorValuesLength: " + field);
				}

				tmpOut.writeBytes(curValues.getValues().getBytes());

				first = false;

				tmpOut.flush();
				tmpOut.close();

			} catch (Exception e) {

			}

		}

		// Counted outside the lock and even when the write above failed silently.
		mDataCounter++;

		if (FlushToDiskNeeded())
			FlushToDisk();
	}

	/**
	 * Flushes what remains, appends the whole temp file to the video, then writes the video's
	 * earlier length and a marker, and deletes the temp file.
	 */
	private void writeFooter() {
		FlushToDisk();
		synchronized (mSyncFlush) {
			System.out.println("PASUL writeFooter");
			File tmp = new File(mDataFilePath);
			if (tmp.exists() == false)
				return;

			try {
				File videoFile = new File(mVideoFilePath);

				if (videoFile.exists() == false)
					System.out.println("[DASHCAM] [ERROR] Video file not found!!!");

				MovieEncoderNativeDataOutputStream out = new MovieEncoderNativeDataOutputStream(
						new FileOutputStream(videoFile, true));
				try {
				// Read before anything is appended, so it is the offset where the sensor block
				// starts; a 5000000-byte video gets 5000000, found in the second-to-last int of
				// the file.
				int DataSize = (int) videoFile.length();
				RandomAccessFile raf = new RandomAccessFile(mDataFilePath, "r");
				byte[] bytes;
				try {
					// init array with file length
					bytes = new byte[(int) raf.length()];
					raf.readFully(bytes);
				} finally {
					raf.close();
				}
				out.writeBytes(bytes);

				System.out.println("#@# Size-ul curent: " + DataSize);

				// sensor track: offset of the appended data, then a marker
				out.writeInt(DataSize);
				out.writeInt(66);

				out.flush();
				} finally {
					out.close();
				}

			} catch (Exception e) {
				System.out.println("[DASHCAM] [ERROR] Exception writing data to video: " + e.getMessage());
				e.printStackTrace();
			}
			// Runs whether or not the append succeeded.
			tmp.delete();
		}
	}

	/**
	 * Ignored until the encoder thread is ready.
	 */
	public void setTextureId(int id) {
		synchronized (mReadyFence) {
			if (!mReady) {
				return;
			}
		}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TEXTURE_ID, id, 0, null));
	}

	@Override
	public void run() {

		// The looper must exist before the Handler is built, because the Handler binds to the
		// current thread's looper.
		Looper.prepare();
		synchronized (mReadyFence) {
			mHandler = new EncoderHandler(this);
			mReady = true;
			mReadyFence.notify();
		}
		// Blocks here, handling messages, until MSG_QUIT quits the looper.
		Looper.loop();

		// On the MSG_QUIT path the listener was already notified and cleared, so this second call
		// reports nothing twice.
		notifyQuit();

		Log.d(TAG, "Encoder thread exiting");
		synchronized (mReadyFence) {
			// Reset so that a later startRecording(config) can launch a new thread.
			mReady = mRunning = false;
			mHandler = null;
		}
	}

	/**
	 * Runs on the encoder thread and holds the encoder weakly, so queued messages do not keep it
	 * alive; each exception is caught so the looper keeps running.
	 */
	private static class EncoderHandler extends Handler {
		private WeakReference<MovieEncoder> mWeakEncoder;

		public EncoderHandler(MovieEncoder encoder) {
			mWeakEncoder = new WeakReference<MovieEncoder>(encoder);
		}

		@Override
		public void handleMessage(Message inputMessage) {
			try {
				int what = inputMessage.what;
				Object obj = inputMessage.obj;
				Thread.currentThread();

				MovieEncoder encoder = mWeakEncoder.get();
				if (encoder == null) {
					Log.w(TAG, "EncoderHandler.handleMessage: encoder is null");
					return;
				}

				switch (what) {
				case MSG_START_RECORDING:
					encoder.handleStartRecording();
					break;
				case MSG_CONFIGURE_RECORDING: {
					System.out.println("TEXTURE MOVIE ENCODER: START REC");
					encoder.handleStartRecording((EncoderConfig) obj);
					break;
				}
				case MSG_FRAME_AVAILABLE:
					encoder.handleFrame();
					break;
				case MSG_SET_TEXTURE_ID:
					encoder.handleSetTexture(inputMessage.arg1);
					break;
				case MSG_UPDATE_SHARED_CONTEXT:
					encoder.handleUpdateSharedContext((EGLContext) obj);
					break;
				case MSG_START_AUDIO:
					encoder.handleStartAudioRecording();
					break;
				case MSG_STOP_AUDIO:
					encoder.handleStopAudioRecording();
					break;
				case MSG_STOP_RECORDING:
					System.out.println("TEXTURE MOVIE ENCODER: STOP REC");
					encoder.handleStopRecording();
					break;
				case MSG_QUIT:
					// quit() takes effect once this message returns, so notifyQuit still runs
					// first.
					Looper.myLooper().quit();
					encoder.notifyQuit();
					break;
				default:
					throw new RuntimeException("Unhandled msg what=" + what);
				}
			} catch (Exception e) {
				System.out.println("[DASHCAM] ENCODER EXCEPTION:");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns frame acceptance on, builds the backend and keeps the listener for the stop and exit
	 * callbacks.
	 */
	private void handleStartRecording(EncoderConfig config) {
		Log.d(TAG, "handleStartRecording " + config);

		shouldSendFrame = true;

		prepareEncoder(config.mWidth, config.mHeight, config.mRotation, config.mRecordCompleteAudio, config.mLatitude,
				config.mLongitude, config.mOutputFile);
		mListener = config.mListener;
	}

	private void handleStartAudioRecording() {
		if (mVideoEncoder != null)
			mVideoEncoder.unmuteAudio();
	}

	/**
	 * In VideoEncoderCore mode it drains pending output without ending the stream; in both modes
	 * it frees a frame permit.
	 */
	private void handleFrame() {

		if (useMediaRecorder == false) {
			if (mVideoEncoder != null)
				mVideoEncoder.drainAllEncoders(false);
		}

		mFrameRenderingSemaphore.release();
	}

	/**
	 * Falls back to MediaRecorder when no VideoEncoderCore exists; a missing recorder throws, and
	 * the handler catches it.
	 */
	private void handleStartRecording() {
		if (useMediaRecorder == false) {
			if (mVideoEncoder != null) {
				mVideoEncoder.StartRecording();
				return;
			}
		}

		mMediaRecorder.start();
	}

	/**
	 * Turns frames off first, then releases the backend before writing the footer, so the recorder
	 * has finished the video file before data is appended to it.
	 */
	private void handleStopRecording() {
		Log.d(TAG, "handleStopRecording");

		shouldSendFrame = false;

		if (mVideoEncoder != null) {
			// true asks the encoders to signal end of stream and drain fully.
			mVideoEncoder.drainAllEncoders(true);
			Log.d(TAG, "handleReleaseEncoder");
			releaseEncoder();
			writeFooter();
		}

		if (mMediaRecorder != null) {
			releaseEncoder();
			writeFooter();
		}

		if (mListener != null) {
			mListener.onRecordingStopped();
		}

	}

	/**
	 * Clears the listener afterwards, so each listener gets onEncoderExit at most once.
	 */
	private void notifyQuit() {
		System.out.println("CAMSENSOR NOTIFQUIT");
		if (mListener != null) {
			mListener.onEncoderExit();
		}
		mListener = null;
	}

	private void handleStopAudioRecording() {

        if (useMediaRecorder == false) {
			if (mVideoEncoder != null)
				mVideoEncoder.muteAudio();
        }
	}

	private void handleSetTexture(int id) {
		mTextureId = id;
	}

	/**
	 * MediaRecorder needs this order: source, then output format, then file, rate, size and
	 * encoder settings, and prepare() last.
	 */
	private void setUpMediaRecorder(int width, int height, int rotation, File file, float latitude, float longitude)
			throws IOException {

		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			if (mGlobalSurface != null)
				mGlobalSurface.release();
			// A persistent surface outlives the recorder it is handed to, which is why
			// GetEncoderSurface can return it on these versions.
			mGlobalSurface = MediaCodec.createPersistentInputSurface();
			mMediaRecorder.setInputSurface(mGlobalSurface);
		}

		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

		// The File overload of setOutputFile exists from API 26; older versions take a path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mMediaRecorder.setOutputFile(file);
		} else {
			mMediaRecorder.setOutputFile(file.getAbsolutePath());
		}

		// Fixed at 30 frames per second, 4000000 bits per second and H.264.
		mMediaRecorder.setVideoFrameRate(30);
		mMediaRecorder.setCaptureRate(30.0);
		mMediaRecorder.setVideoSize(width, height);
		mMediaRecorder.setVideoEncodingBitRate(4000000);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

		mMediaRecorder.setOrientationHint(rotation);
		mMediaRecorder.setLocation(latitude, longitude);

		// A failed prepare is only printed, so the later start() throws IllegalStateException
		// instead.
		try {
			mMediaRecorder.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleUpdateSharedContext(EGLContext sharedContext) {
		Log.d(TAG, "handleUpdatedSharedContext " + sharedContext);
	}

	/**
	 * Runs under mReadyFence so canHandleFrame never sees mCanHandleFrame set before the backend
	 * exists; an IOException becomes a RuntimeException and leaves mCanHandleFrame false.
	 */
	private void prepareEncoder(int width, int height, int rotation, boolean recordCompleteAudio, float latitude,
			float longitude, File outputFile) {
		synchronized (mReadyFence) {
			try {
				if (useMediaRecorder == false) {
					mVideoEncoder = new VideoEncoderCore(width, height, recordCompleteAudio, rotation, latitude,
							longitude, outputFile);
				} else {
					mMediaRecorder = new MediaRecorder();
					setUpMediaRecorder(width, height, rotation, outputFile, latitude, longitude);
				}
			} catch (IOException ioe) {
				throw new RuntimeException(ioe);
			}
			mCanHandleFrame = true;

			if (useMediaRecorder == false)
				mVideoEncoder.prepareAudio();
		}

	}

	/**
	 * Clears mCanHandleFrame first so canHandleFrame reports false before teardown begins.
	 */
	private void releaseEncoder() {
		mCanHandleFrame = false;

		if (mVideoEncoder != null) {
			mVideoEncoder.releaseAudio();
			mVideoEncoder.release();
		}

		if (mMediaRecorder != null) {
			try {
				// stop() throws when nothing was recorded, so the failure is swallowed and release
				// still runs.
				mMediaRecorder.stop();
			} catch (Exception e) {
			}

			mMediaRecorder.release();
			mMediaRecorder = null;
		}

		System.out.println("[DASHCAM] Encoder released");
	}

	/**
	 * Returns null before prepareEncoder; on API 26 and later the persistent surface, otherwise
	 * the recorder's own surface, or null if getSurface throws.
	 */
	public Surface GetEncoderSurface() {
		if (mMediaRecorder == null && mVideoEncoder == null) {
			return null;
		}

        if (useMediaRecorder == false) {
            return mVideoEncoder.getInputSurface();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                return mGlobalSurface;

			Surface surf = null;

			try {
				surf = mMediaRecorder.getSurface();
			} catch (Exception e) {
			}

            return surf;
		}
	}

	/**
	 * Immutable settings carried to the encoder thread by the configure message.
	 */
	public static class EncoderConfig {
		final File mOutputFile;
		final int mWidth;
		final int mHeight;
		final int mRotation;
		final boolean mRecordCompleteAudio;
		final float mLatitude;
		final float mLongitude;
		final IEncoderStatusListener mListener;

		public EncoderConfig(File outputFile, int width, int height, int rotation, boolean recordCompleteAudio, float latitude,
				float longitude, IEncoderStatusListener listener) {
			mOutputFile = outputFile;
			mWidth = width;
			mHeight = height;
			mRecordCompleteAudio = recordCompleteAudio;
			mRotation = rotation;
			mLatitude = latitude;
			mLongitude = longitude;
			mListener = listener;
		}

		@Override
		public String toString() {
			return "EncoderConfig: " + mWidth + "x" + mHeight + " @ to '" + mOutputFile.toString();
		}
	}

	/**
	 * Needs a running thread; messages are handled in order, so one sent after
	 * startRecording(config) runs after the configuration.
	 */
	public void startRecording() {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_START_RECORDING));
	}

	/**
	 * onRecordingStopped fires at the end of stop handling; onEncoderExit fires when the encoder
	 * thread quits.
	 */
	public interface IEncoderStatusListener {
		public void onRecordingStopped();

		public void onEncoderExit();
	}
}

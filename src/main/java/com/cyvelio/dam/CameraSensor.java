/*
 * Wraps the legacy Android camera as a process-wide singleton that passes preview frames to
 * CameraHandler and, while recording, sends sensor readings to a MovieEncoder as timed metadata.
 * Initialize opens the front or back camera and attaches a 1x1 GLSurfaceView whose renderer
 * creates the SurfaceTexture the preview targets. It also sizes three rotating callback buffers,
 * and Start and Stop then gate frame delivery under a shared lock. onPreviewFrame debounces
 * display rotation, forwards frames and, when recording, logs a frame-sync record.
 * initializeRecording starts the encoder only after startRecording has set mRecordingEnabled, and
 * waitToFinish blocks until onEncoderExit clears mStopping.
 */
package com.cyvelio.dam;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cyvelio.dam.gles.FullFrameRect;
import com.cyvelio.dam.gles.Texture2dProgram;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * One object is the camera callback, the GL renderer and the encoder listener, so its plain fields
 * are touched from the camera, GL and encoder threads. Only the buffer queue, mCameraSync and
 * mStoppingSync are used as locks.
 */
public class CameraSensor implements ICameraSensor, IVideoEncoder,
    Camera.PreviewCallback, SurfaceTexture.OnFrameAvailableListener,
    Camera.AutoFocusCallback, GLSurfaceView.Renderer,
    MovieEncoder.IEncoderStatusListener, Camera.ErrorCallback {
  /**
   * Post-incremented once for each frame-sync record written during recording; this class does not
   * reset it, so numbering continues across recordings.
   */
  static int framenumber;
  /**
   * Target size given to CameraHelper.getOptimalVideoSize; the size actually chosen may differ and
   * is kept in mFrameWidth and mFrameHeight.
   */
  private static int OPTIMAL_FRAME_WIDTH = 1280;
  private static int OPTIMAL_FRAME_HEIGHT = 720;
  /**
   * OFF means no encoder run, ON means the encoder accepts sensor data, and RESUMED marks a
   * recording still running after the GL surface was recreated, whose shared EGL context must be
   * updated.
   */
  private static final int RECORDING_OFF = 0;
  private static final int RECORDING_ON = 1;
  private static final int RECORDING_RESUMED = 2;
  /**
   * Track keys passed with each SensorValues so the encoder can route a reading to its own timed
   * track; each capture method uses exactly one key.
   */
  private static final String TimedMetadataTrackAccelerationIdentifier = "mdta/com.cyvelio.acceleration";
  private static final String TimedMetadataTrackMagneticFieldIdentifier = "mdta/com.cyvelio.magneticfield";
  private static final String TimedMetadataTrackRotationRateIdentifier = "mdta/com.cyvelio.rotationrate";
  private static final String TimedMetadataTrackGravityIdentifier = "mdta/com.cyvelio.gravity";
  private static final String TimedMetadataTrackAttitudeIdentifier = "mdta/com.cyvelio.attitude";
  private static final String TimedMetadataTrackPressureIdentifier = "mdta/com.cyvelio.pressure";
  private static final String TimedMetadataTrackPositionIdentifier = "mdta/com.cyvelio.position";
  private static final String TimedMetadataTrackActivityTrackerIdentifier = "mdta/com.cyvelio.activitytracker";
  private static final String TimedMetadataTrackWifiInformationIdentifier = "mdta/com.cyvelio.wifiinformation";
  private static final String TimedMetadataTrackUserAccelerationIdentifier = "mdta/com.cyvelio.useracceleration";
  private static final String TimedMetadataTrackHeadingIdentifier = "mdta/com.cyvelio.heading";
  private static final String TimedMetadataTrackSunPositionIdentifier = "mdta/com.cyvelio.sunposition";
  private static final String TimedMetadataTrackProximityIdentifier = "mdta/com.cyvelio.proximity";
  private static final String TimedMetadataTrackConfigurationIdentifier = "mdta/com.cyvelio.config";
  private static final String TimedMetadataTrackOBDIdentifier = "mdta/com.cyvelio.obd";
  private static final String TimedMetadataTrackSoundMarksIdentifier = "mdta/com.cyvelio.sound";
  private static final String TimedMetadataTrackVideoLogIdentifier = "mdta/com.cyvelio.videolog";

  /**
   * Rotation in degrees (0, 90, 180 or 270) last applied with setDisplayOrientation and reported
   * with every forwarded frame.
   */
  private int mDisplayOrientation = 0;

  private boolean mIsInitialized = false;
  private int mFrameHeight;
  private int mFrameWidth;
  private Context mActivityContext = null;
  private Activity mActivity = null;
  private int mMaxExposure = 0;
  private int mMinExposure = 0;
  /**
   * True between a successful Start and the next Stop; initializeRecording calls Start when this
   * is false.
   */
  private boolean m_bStarted = false;
  /**
   * mRecordingAvailable gates startRecording and every capture method; mRecordingEnabled is set by
   * startRecording and read by initializeRecording to choose between starting and stopping the
   * encoder.
   */
  private boolean mRecordingAvailable;
  private boolean mRecordingEnabled;
  private boolean mRecordCompleteAudioTrack = false;
  private boolean mIncomingSizeUpdated;
  private int mRecordingStatus;
  private int mFrameCount;
  private File mTemporaryOutputFile;
  /**
   * True from stopRecording until onEncoderExit; read and written under mStoppingSync, the monitor
   * waitToFinish waits on.
   */
  private boolean mStopping;
  private Object mStoppingSync = new Object();
  /**
   * Static lock that serializes Start and Stop, so buffer setup and preview start never interleave
   * with preview stop.
   */
  private static Object mCameraSync = new Object();
  ArrayList<SensorValues> sensorValues = new ArrayList<>();
  /**
   * Holds the three buffers whose arrays are registered with the camera. onPreviewFrame handles a
   * frame only while all three are queued, so clearing it in Stop makes late callbacks return
   * early.
   */
  private Queue<ByteBuffer> mCameraBufferQueue;

  private TLogConfigurationData currentLogConfigurationData = null;

  /**
   * Set by captureVideoFrame; resetTimestamps puts it back to -1.0.
   */
  private double latestTimestamp = -1.0;
  /**
   * Appended to each formatted position record; changed only through updateCountryCode.
   */
  private String countryCode = "";

  /**
   * -1.0 means no sample yet in this recording. The first sample of each track stores its own
   * timestamp here, and later samples are sent relative to it; resetTimestamps restores the
   * sentinel.
   */
  private double firstAccelerationTimestamp = -1.0;
  private double firstMagneticFieldTimestamp = -1.0;
  private double firstRotationRateTimestamp = -1.0;
  private double firstGravityTimestamp = -1.0;
  private double firstAttitudeTimestamp = -1.0;
  private double firstPressureTimestamp = -1.0;
  private double firstPositionTimestamp = -1.0;
  /**
   * Latest heading and accuracy stored by captureHeading and copied into each position by
   * capturePosition.
   */
  private double heading = 0.0;
  private double headingAccuracy = 0.0;
  private double firstUserAccelerationTimestamp = -1.0;
  private double firstHeadingTimestamp = -1.0;
  private double firstSunPositionTimestamp = -1.0;
  private double firstProximityTimestamp = -1.0;
  private double firstActivityTrackerTimestamp = -1.0;
  private double firstWifiTimestamp = -1.0;
  private double firstVideoSyncTimestamp = -1.0;
  private double firstOBDTimestamp = -1.0;
  private double firstSoundTimestamp = -1.0;
  /**
   * Called from onPreviewFrame once a rotation change has been confirmed and applied.
   */
  public static native void OnResolutionChange();
  public static native void SaveFinished(String temp);
  /**
   * Width and height of -1 mean no preview size has been chosen yet; initializeRecording skips its
   * last step while either is zero or less. The constructor is protected so callers go through
   * getInstance.
   */
  protected CameraSensor() {
    System.out.println("########################################");
    System.out.println("######### NEW CAMERA SENSOR ############");
    System.out.println("########################################");
    mFrameHeight = -1;
    mFrameWidth = -1;
    mActivityContext = null;
    mActivity = null;
    m_bStarted = false;
    mCameraBufferQueue = new ArrayDeque<ByteBuffer>();
  }

  /**
   * Wall-clock milliseconds of the first and latest preview frame; 0 means none seen yet.
   */
  private long mPreviousTimestamp = 0;
  private long mFirstTimestamp = 0;
  /**
   * The camera and GL objects are static. releaseCamera and releaseSurfaceTexture set them back to
   * null, which lets Initialize open the camera again.
   */
  private static Camera mCamera;
  private static SurfaceTexture mSurfaceTexture;
  private static FullFrameRect mFullScreen;
  private static int mTextureId;
  private int cameraId;
  private static boolean mSurfaceTextureSet = false;
  /**
   * Counts preview frames whose display rotation differs from mDisplayOrientation; when it reaches
   * 30 the new rotation is applied and the count restarts.
   */
  private int mDisplayOrientationChangedConfirmation = 0;
  /**
   * View whose GL thread runs this renderer and owns the context the SurfaceTexture lives in.
   */
  private static GLSurfaceView mEncodingSurfaceView;
  private static boolean mFirstInit = true;
  private static CameraSensor instance;
  private static MovieEncoder mVideoEncoder;

  /**
   * Creates the singleton and a fresh MovieEncoder on the first call only. It takes no lock, so
   * the first call decides which thread builds the instance.
   */
  public static CameraSensor getInstance() {
    if (instance == null) {
      instance = new CameraSensor();
      mVideoEncoder = new MovieEncoder();
    }
    return instance;
  }
  public boolean IsInitialized() { return mIsInitialized; }

  /**
   * Converts the display rotation to degrees and combines it with the sensor mounting angle for
   * setDisplayOrientation. Back camera mounted at 90 on a display at ROTATION_90: (90-90+360)%360
   * = 0. Front camera mounted at 270 at ROTATION_0: (270+0)%360 = 270, then the mirror step gives
   * (360-270)%360 = 90. It reads mActivityContext, so it needs Initialize to have run.
   */
  private int getOrientation() {
    int angle = 0;
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, info);

    WindowManager windowManager = (WindowManager)mActivityContext.getSystemService(Context.WINDOW_SERVICE);
    int rotation = windowManager.getDefaultDisplay().getRotation();
    switch (rotation) {
      case Surface.ROTATION_0:
        angle = 0;
        break;
      case Surface.ROTATION_90:
        angle = 90;
        break;
      case Surface.ROTATION_180:
        angle = 180;
        break;
      case Surface.ROTATION_270:
        angle = 270;
        break;
    }

    int result;
    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      result = (info.orientation + angle) % 360;
      result = (360 - result) % 360;
    } else {
      result = (info.orientation - angle + 360) % 360;
    }
    return result;
  }

  /**
   * Requires an open camera. It chooses the preview size, applies the parameters, then re-reads
   * them so the exposure range and FPS values reflect what the camera accepted. It also sets up
   * the callback buffers and marks the sensor initialized.
   */
  private ECameraSensorResponse
  InitializeCameraParameters() {
    if (mCamera == null) {
      return ECameraSensorResponse.eCameraNotAvailable;
    }
    Camera.Parameters p = mCamera.getParameters();
    List<Camera.Size> previewSupported = p.getSupportedPreviewSizes();
    List<Camera.Size> videoSupported = p.getSupportedVideoSizes();
    Camera.Size optimalSize =
        CameraHelper.getOptimalVideoSize(videoSupported, previewSupported,
            OPTIMAL_FRAME_WIDTH, OPTIMAL_FRAME_HEIGHT);
    mFrameWidth = optimalSize.width;
    mFrameHeight = optimalSize.height;
    p.setPreviewSize(mFrameWidth, mFrameHeight);
    p.setRecordingHint(true);
    mIncomingSizeUpdated = true;
    p.set("cam_mode", 1);
    // Focus distances and supported FPS ranges are only logged here; nothing below depends on
    // them.
    float[] distance = new float[3];
    p.getFocusDistances(distance);
    System.out.println("Max number of focus areas " +
        p.getMaxNumFocusAreas() + "distance " + distance[0]);

    int fpsRange[] = {0, 0};
    p.getPreviewFpsRange(fpsRange);
    List<int[]> supportedFpsRanges = p.getSupportedPreviewFpsRange();
    for (int i = 0; i < supportedFpsRanges.size(); i++) {
      int rate[] = supportedFpsRanges.get(i);
      System.out.println("Supported range id = " + i + " min: " + rate[0] +
          rate[1]);
    }
    // After setParameters, p is fetched again, so the values read next come from the camera's
    // accepted state rather than the requested one.
    mCamera.setParameters(p);
    p = mCamera.getParameters();
    mMaxExposure = p.getMaxExposureCompensation();
    mMinExposure = p.getMinExposureCompensation();
    p.getPreviewFpsRange(fpsRange);
    System.out.println("min value" + fpsRange[0] + "max value" + fpsRange[1]);

    // Sets the starting rotation and clears the debounce counter, so a new camera does not inherit
    // a half-counted rotation change.
    mDisplayOrientation = getOrientation();
    mCamera.setDisplayOrientation(mDisplayOrientation);
    mDisplayOrientationChangedConfirmation = 0;
    boolean bIsFrontCamera = CameraHandler.IsFrontCamera();
    // The frame rate is reported as a fixed 30 rather than taken from the range read above.
    CameraHandler.SetResolution(mFrameWidth, mFrameHeight,
        p.getHorizontalViewAngle(), p.getVerticalViewAngle(),
        30, bIsFrontCamera, mDisplayOrientation);
    // Each buffer holds width*height*3/2 bytes, the size of a 12-bit-per-pixel YUV 4:2:0 frame; at
    // 1280x720 that is 1,382,400 bytes. The native buffer pointer is cleared first. Any exception
    // while allocating or registering returns eCameraCouldNotAllocateBuffer before mIsInitialized
    // is set.
    try {
      DAMNative.SetCameraBuffer(null);
      ByteBuffer buffer1 = ByteBuffer.allocateDirect(mFrameWidth * 3 *
          mFrameHeight / 2).order(ByteOrder.nativeOrder());
      ByteBuffer buffer2 =
          ByteBuffer.allocateDirect(mFrameWidth * 3 * mFrameHeight / 2).order(
              ByteOrder.nativeOrder());
      ByteBuffer buffer3 =
          ByteBuffer.allocateDirect(mFrameWidth * 3 * mFrameHeight / 2).order(
              ByteOrder.nativeOrder());
      synchronized (mCameraBufferQueue) {
        mCameraBufferQueue.add(buffer1);
        mCameraBufferQueue.add(buffer2);
        mCameraBufferQueue.add(buffer3);
      }
      mCamera.addCallbackBuffer(buffer1.array());
      mCamera.addCallbackBuffer(buffer2.array());
      mCamera.addCallbackBuffer(buffer3.array());
    } catch (Exception e) {
      return ECameraSensorResponse.eCameraCouldNotAllocateBuffer;
    }

    // CreateRecorder always returns true, so recording is available once initialization succeeds.
    mRecordingAvailable = CreateRecorder();
    mIsInitialized = true;
    return ECameraSensorResponse.eCameraSuccess;
  }

  /**
   * Opens a camera only when none is held; otherwise it returns eCameraAlreadyStarted but still
   * replaces the stored activity, context and view. The camera permission must already be granted,
   * because this method only checks it. A failure to open maps to eCameraOpenFailed.
   */
  @Override
  public ECameraSensorResponse Initialize(
      Activity activity, Context context, GLSurfaceView surfaceView) {
    System.out.println("Create camera sensor internal");
    mActivityContext = context;
    mActivity = activity;
    mEncodingSurfaceView = surfaceView;
    if (mCamera == null) {
      ESensorPermission ePermission = GetSensorPermission();
      if (ePermission != ESensorPermission.eSensorPermissionGranted) {
        return ECameraSensorResponse.eCameraPermissionDenied;
      }
      boolean bIsFrontCamera = CameraHandler.IsFrontCamera();
      try {
        if (bIsFrontCamera == false) {
          mCamera = CameraHelper.getDefaultBackFacingCameraInstance();
          cameraId = CameraHelper.getDefaultBackFacingCameraID();
        } else {
          mCamera = CameraHelper.getDefaultFrontFacingCameraInstance();
          cameraId = CameraHelper.getDefaultFrontFacingCameraID();
        }
      } catch (Exception e) {
        e.printStackTrace();
        return ECameraSensorResponse.eCameraOpenFailed;
      }
      // GLES 2 context with this object as renderer, kept across pause so the texture survives.
      // The view stays VISIBLE so its surface and onSurfaceCreated come up, and shrinking it to
      // 1x1 keeps it out of sight.
      mEncodingSurfaceView.setEGLContextClientVersion(2);
      mEncodingSurfaceView.setRenderer(this);
      mEncodingSurfaceView.setPreserveEGLContextOnPause(true);
      ViewGroup.LayoutParams lp = mEncodingSurfaceView.getLayoutParams();
      lp.width = 1;
      lp.height = 1;
      mEncodingSurfaceView.setLayoutParams(lp);
      mEncodingSurfaceView.setVisibility(View.VISIBLE);
      return InitializeCameraParameters();
    } else {
      return ECameraSensorResponse.eCameraAlreadyStarted;
    }
  }

  /**
   * Stops the recorder first, which can block until the encoder exits, and only then releases the
   * camera and the GL texture.
   */
  @Override
  public void Release() {
    releaseMediaRecorder();
    releaseCamera();
  }

  /**
   * Creates the SurfaceTexture and attaches it to the camera preview.
   */

  private static void prepareSurfaceTexture() {
    // Runs from onSurfaceCreated on the GL thread, where the renderer's EGL context is current,
    // which creating the texture object requires. If a texture already exists, nothing happens.
    // With no open camera the texture is still made but not attached, leaving mSurfaceTextureSet
    // false. A failing setPreviewTexture is rethrown as a RuntimeException on the GL thread.
    if (mSurfaceTexture == null) {
      Texture2dProgram program =
          new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT);
      mFullScreen = new FullFrameRect(program);
      mTextureId = mFullScreen.createTextureObject();
      mSurfaceTexture = new SurfaceTexture(mTextureId);
      // Because the method is static, the listener is the singleton from getInstance.
      mSurfaceTexture.setOnFrameAvailableListener(getInstance());
      if (mCamera != null) {
        try {
          mCamera.setPreviewTexture(mSurfaceTexture);
          mSurfaceTextureSet = true;
        } catch (IOException ioe) {
          throw new RuntimeException("setPreviewTexture failed", ioe);
        }
      }
    }
  }

  /**
   * Releases the SurfaceTexture.
   */
  private void releaseSurfaceTexture() {
    if (mSurfaceTexture != null) {
      // The listener is detached before release so no further frame callbacks reach a released
      // texture.
      mSurfaceTexture.setOnFrameAvailableListener(null);
      mSurfaceTexture.release();
      mSurfaceTexture = null;
      mSurfaceTextureSet = false;
    }
    if (mFullScreen != null) {
      mFullScreen.release(false);
      mFullScreen = null;
    }
  }

  /**
   * Releases the camera to the system.
   */
  private void releaseCamera() {
    // The camera is released before the texture it previews into.
    if (mCamera != null) {
      mCamera.release();
      mCamera = null;
    }
    releaseSurfaceTexture();
  }

  /**
   * Called for every forwarded preview frame; it re-reads the parameters and re-sends the
   * resolution and view angles. Any exception is swallowed so frame delivery goes on.
   */
  private void NotifyCameraParameters() {
    if (mCamera != null) {
      try {
        Camera.Parameters p = mCamera.getParameters();
        boolean bIsFrontCamera = CameraHandler.IsFrontCamera();
        CameraHandler.SetResolution(mFrameWidth, mFrameHeight,
            p.getHorizontalViewAngle(), p.getVerticalViewAngle(),
            30, bIsFrontCamera, mDisplayOrientation);
      } catch (Exception e) {
      }
    }
  }

  /**
   * Requires Initialize. Buffers are reallocated only when the queue is empty, as it is after
   * Stop, using the current frame size. Any exception while starting clears m_bStarted and returns
   * eCameraStartPreviewFailed.
   */
  @Override
  public ECameraSensorResponse
  Start() {
    if (mCamera == null) {
      return ECameraSensorResponse.eCameraNotInitialized;
    }

    synchronized (mCameraSync) {
      try {
        synchronized (mCameraBufferQueue) {
          if (mCameraBufferQueue.isEmpty()) {
            ByteBuffer buffer1 =
                ByteBuffer.allocateDirect(mFrameWidth * 3 * mFrameHeight / 2)
                    .order(ByteOrder.nativeOrder());
            ByteBuffer buffer2 =
                ByteBuffer.allocateDirect(mFrameWidth * 3 * mFrameHeight / 2)
                    .order(ByteOrder.nativeOrder());
            ByteBuffer buffer3 =
                ByteBuffer.allocateDirect(mFrameWidth * 3 * mFrameHeight / 2)
                    .order(ByteOrder.nativeOrder());
            mCameraBufferQueue.add(buffer1);
            mCameraBufferQueue.add(buffer2);
            mCameraBufferQueue.add(buffer3);
            mCamera.addCallbackBuffer(buffer1.array());
            mCamera.addCallbackBuffer(buffer2.array());
            mCamera.addCallbackBuffer(buffer3.array());
          }
        }

        // Stop sets the view to GONE, so it is made visible again before the preview restarts.
        mEncodingSurfaceView.setVisibility(View.VISIBLE);
        mCamera.setPreviewCallback(this);
        mCamera.setErrorCallback(this);
        mCamera.startPreview();
        m_bStarted = true;
      } catch (Exception e) {
        e.printStackTrace();
        m_bStarted = false;
        return ECameraSensorResponse.eCameraStartPreviewFailed;
      }
    }
    return ECameraSensorResponse.eCameraSuccess;
  }

  @Override
  public ECameraSensorResponse
  Stop() {
    // The preview callback stays registered; emptying the buffer queue is what makes later
    // onPreviewFrame calls return early. The native buffer is cleared and the GL view is hidden.
    synchronized (mCameraSync) {
      if (mCamera == null) {
        return ECameraSensorResponse.eCameraNotInitialized;
      }
      mCamera.stopPreview();
      m_bStarted = false;
      DAMNative.SetCameraBuffer(null);
      synchronized (mCameraBufferQueue) {
        mCameraBufferQueue.clear();
      }
      mEncodingSurfaceView.setVisibility(View.GONE);
      return ECameraSensorResponse.eCameraSuccess;
    }
  }

  /**
   * Maps the focus result to a 0..1 value for CameraHandler. An infinite optimal distance always
   * gives 1. On success with a finite distance the value is (optimal-near)/(far-near); for example
   * near 0.1, far 1.1 and optimal 0.6 give 0.5. A failed focus with a finite distance gives 0.
   */
  @Override
  public void
  onAutoFocus(boolean success, Camera camera) {
    Camera.Parameters p = camera.getParameters();

    float[] distance = new float[3];
    p.getFocusDistances(distance);
    float optimal = distance[Camera.Parameters.FOCUS_DISTANCE_OPTIMAL_INDEX];
    float far = distance[Camera.Parameters.FOCUS_DISTANCE_FAR_INDEX];
    float near = distance[Camera.Parameters.FOCUS_DISTANCE_NEAR_INDEX];

    if (success == true) {
      if (Float.isInfinite(optimal)) {
        CameraHandler.OnAutofocusFinnished(1);
      } else {
        CameraHandler.OnAutofocusFinnished((optimal - near) / (far - near));
      }
    } else {
      if (Float.isInfinite(optimal)) {
        CameraHandler.OnAutofocusFinnished(1);
      } else {
        CameraHandler.OnAutofocusFinnished(0);
      }
    }
  }

  /**
   * Only logs; the camera is neither released nor restarted here.
   */
  @Override
  public void
  onError(int error, Camera camera) {
    Log.d("CameraSensor", "We have an error");
  }

  /**
   * Runs on the GL thread each time the surface is created or recreated. If the encoder is still
   * recording, the status becomes RESUMED, so the next initializeRecording rebinds the encoder to
   * the new EGL context instead of starting a new file.
   */
  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    prepareSurfaceTexture();
    // The assignment inside the condition also overwrites mRecordingEnabled with the encoder's
    // current recording state.
    if ((mRecordingEnabled = mVideoEncoder != null && mVideoEncoder.isRecording())) {
      mRecordingStatus = RECORDING_RESUMED;
    } else {
      mRecordingStatus = RECORDING_OFF;
    }
  }

  @Override
  public void
  onSurfaceChanged(GL10 unused, int width, int height) {}

  /**
   * Only latches the newest camera image into the external texture; nothing is drawn.
   * onFrameAvailable requests no render, so this runs only when the view renders by itself.
   */
  @Override
  public void
  onDrawFrame(GL10 unused) {
    if (mSurfaceTexture != null) {
      mSurfaceTexture.updateTexImage();
    }
  }

  @Override
  public void
  onFrameAvailable(SurfaceTexture st) {}

  /**
   * Runs on the camera callback thread. Frames are dropped unless all three buffers are queued,
   * which holds only between Start and Stop.
   */
  @Override
  public void
  onPreviewFrame(byte[] data, Camera camera) {
    if (mCamera == null) {
      return;
    }

    synchronized (mCameraBufferQueue) {
      if (mCameraBufferQueue.size() < 3) {
        return;
      }
    }
    // Both branches store the current time, so mPreviousTimestamp always ends up equal to this
    // frame's time.
    long timestampPTS = System.currentTimeMillis();

    if (mFirstTimestamp == 0) {
      mFirstTimestamp = timestampPTS;
    }
    if (mPreviousTimestamp == 0) {
      mPreviousTimestamp = timestampPTS;
    } else {
      mPreviousTimestamp = timestampPTS;
    }

    // Debounces rotation. The first differing frame stops an active recording, which was
    // configured with the old orientation. After 30 differing frames, about one second at 30
    // frames per second, the new rotation is applied and native code is told. Frames are not
    // forwarded while the rotation differs.
    int newDisplayOrientation = getOrientation();
    boolean bOrientationChanged = (newDisplayOrientation != mDisplayOrientation);
    if ((bOrientationChanged) != false) {
      mDisplayOrientationChangedConfirmation++;
      if (mDisplayOrientationChangedConfirmation == 1) {
        if (isRecording() == true) {
          stopRecording();
        }
      }
      if (mDisplayOrientationChangedConfirmation >= 30) {
        mDisplayOrientation = newDisplayOrientation;
        mCamera.setDisplayOrientation(mDisplayOrientation);
        OnResolutionChange();
        mDisplayOrientationChangedConfirmation = 0;
      }
    } else {
      // Hand the frame to the camera handler.
      CameraHandler.PutCameraData(data, mFrameWidth, mFrameHeight,
          System.currentTimeMillis(), timestampPTS, 0, mDisplayOrientation);
      NotifyCameraParameters();
      // One sync record per forwarded frame while recording. The time is in seconds, for example
      // 1500 ms becomes 1.5, and fills three of the constructor's time arguments, with framenumber
      // post-incremented.
      if (isRecording() == true) {
        long videoTimestamp = System.currentTimeMillis();
        double doublevideoTimestamp = (double)videoTimestamp;
        doublevideoTimestamp /= 1000.0;
        TVideoSyncData videoSyncData = new TVideoSyncData(
            true, doublevideoTimestamp, doublevideoTimestamp, framenumber++,
            doublevideoTimestamp, 1, 0, 0, 0, 0, 0, 0, 0);
        captureVideoLogInfo(videoSyncData);
      }
    }

    // Rotates the buffers: the head is re-registered with the camera and moved to the tail,
    // keeping three in the queue so the size check above keeps passing.
    if (mCamera != null && mCameraBufferQueue.isEmpty() != true) {
      ByteBuffer buffer = mCameraBufferQueue.poll();
      mCamera.addCallbackBuffer(buffer.array());
      mCameraBufferQueue.add(buffer);
    }
  }

  /**
   * Returns a one-element list holding only the size chosen at initialization.
   */
  @Override
  public List<Size>
  GetAllResolutions() {
    List<Size> returnValue = new ArrayList<Size>();
    Size temp = new Size(mFrameWidth, mFrameHeight);
    returnValue.add(temp);
    return returnValue;
  }

  @Override
  public Size
  GetCurrentResolution() {
    return new Size(mFrameWidth, mFrameHeight);
  }

  @Override
  public int
  getMaximumExposureValue() {
    return mMaxExposure;
  }

  @Override
  public int
  getMinimumExposureValue() {
    return mMinExposure;
  }

  /**
   * The u and v coordinates are only logged; the autofocus result arrives later through
   * onAutoFocus, and this method always returns false.
   */
  @Override
  public boolean
  focusOnPoint(float u, float v) {
    System.out.println("#@# Focusing on point (" + u + ", " + v + ")");
    if (mCamera != null) {
      mCamera.autoFocus(this);
    }
    return false;
  }

  /**
   * Returns 0 below API 23, where permissions are granted at install time, 2 when the camera
   * permission is denied, and 1 for any other state, including not yet requested.
   */
  @Override
  public int GetAvailability() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return 0; // Not needed. Permissions are granted during application
                // installation.
    } else {
      ESensorPermission eStatus = GetSensorPermission();
      if (eStatus == ESensorPermission.eSensorPermissionDenied)
        return 2;
      else
        return 1;
    }
  }
  /**
   * Returns NotRequested until Initialize has stored an activity.
   */
  public ESensorPermission GetSensorPermission() {
    if (mActivity == null)
      return ESensorPermission.eSensorPermissionNotRequested;
    return PermissionsHelper.getPermissionStatus(
        mActivity, Manifest.permission.CAMERA);
  }
  /**
   * Maps the helper's boolean result to Granted or Denied; returns NotRequested when there is no
   * activity.
   */
  public ESensorPermission RequestSensorPermission() {
    if (mActivity == null)
      return ESensorPermission.eSensorPermissionNotRequested;
    boolean bSuccess = PermissionsHelper.requestPermissions(
        mActivity, Manifest.permission.CAMERA);
    if (bSuccess == true)
      return ESensorPermission.eSensorPermissionGranted;
    else
      return ESensorPermission.eSensorPermissionDenied;
  }
  /**
   * Returns 0 with no activity, 1 if write-external-storage is held and 2 if it is not.
   */
  public int
  GetGalleryPermission() {
    if (mActivity == null)
      return 0;
    boolean bSuccess = PermissionsHelper.hasPermissions(
        mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (bSuccess == true)
      return 1;
    else
      return 2;
  }
  /**
   * Same codes as GetGalleryPermission, with 1 meaning the helper reported the request as
   * successful.
   */
  public int
  RequestGalleryPermission() {
    if (mActivity == null)
      return 0;
    boolean bSuccess = PermissionsHelper.requestPermissions(
        mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (bSuccess == true)
      return 1;
    else
      return 2;
  }
  /**
   * Same 0/1/2 codes for the record-audio permission.
   */
  public int
  GetMicrophonePermission() {
    if (mActivity == null)
      return 0;
    boolean bSuccess = PermissionsHelper.hasPermissions(
        mActivity, Manifest.permission.RECORD_AUDIO);
    if (bSuccess == true)
      return 1;
    else
      return 2;
  }
  /**
   * Requests record-audio and returns 0 with no activity, 1 if the helper reports success and 2 if
   * it does not.
   */
  public int
  RequestMicrophonePermission() {
    if (mActivity == null)
      return 0;
    boolean bSuccess = PermissionsHelper.requestPermissions(
        mActivity, Manifest.permission.RECORD_AUDIO);
    if (bSuccess == true)
      return 1;
    else
      return 2;
  }

  /**
   * Resets the capture timestamps before a new recording.
   */
  private boolean PrepareRecorder() {
    // Fails without resetting when recording is unavailable. Availability is cleared while the
    // timestamps reset, so capture methods called meanwhile return false, and restored afterwards.
    if (mRecordingAvailable == false)
      return false;
    mRecordingAvailable = false;
    resetTimestamps();
    mRecordingAvailable = true;
    return true;
  }

  public void initializeRecording(
      TLogConfigurationData data, String filename) {
    // Blocks while a previous stop is still finishing, so the new run does not overlap the old
    // encoder.
    waitToFinish();

    mTemporaryOutputFile = new File(filename);
    currentLogConfigurationData = data;
    // A new encoder is made when none is running; onEncoderExit sets mVideoEncoder to null, so
    // this also covers the case after a finished recording.
    if (mRecordingStatus == RECORDING_OFF || mVideoEncoder == null) {
      mVideoEncoder = new MovieEncoder();
    }
    mRecordingAvailable = true;
    if (!m_bStarted) {
      Start();
    }
    if (mRecordingEnabled) {
      switch (mRecordingStatus) {
      case RECORDING_OFF:
        System.out.println("START recording");
        // Without configuration data, a 0,0 start location and a false complete-audio flag are
        // passed.
        float fLon = 0, fLat = 0;
        boolean bRecordComplete = false;
        if (currentLogConfigurationData != null) {
          bRecordComplete = currentLogConfigurationData.recordCompleteAudioTrack;
          fLat = (float)currentLogConfigurationData.startLocation.lat;
          fLon = (float)currentLogConfigurationData.startLocation.lon;
        }
        mVideoEncoder.startRecording(new MovieEncoder.EncoderConfig(mTemporaryOutputFile, mFrameWidth, mFrameHeight, mDisplayOrientation,
            bRecordComplete, fLat, fLon, this));
        // The status must be ON before setConfigurationData, which drops data otherwise; the
        // configuration thus becomes the first record of its track.
        mRecordingStatus = RECORDING_ON;
        if (currentLogConfigurationData != null)
          setConfigurationData(currentLogConfigurationData);
        break;
      case RECORDING_RESUMED:
        // eglGetCurrentContext returns the calling thread's context, so this branch only hands the
        // encoder the renderer's context when called on the GL thread.
        mVideoEncoder.updateSharedContext(EGL14.eglGetCurrentContext());
        mRecordingStatus = RECORDING_ON;
        break;
      case RECORDING_ON:
        break;
      default:
        throw new RuntimeException("unknown status " + mRecordingStatus);
      }
    } else {
      // Recording is not enabled: an encoder that is running is stopped, and the call blocks until
      // it has exited.
      switch (mRecordingStatus) {
      case RECORDING_ON:
      case RECORDING_RESUMED:
        mVideoEncoder.stopRecording();
        mRecordingStatus = RECORDING_OFF;
        waitToFinish();
        break;
      case RECORDING_OFF:
        break;
      default:
        throw new RuntimeException("unknown status " + mRecordingStatus);
      }
    }
    // The last step runs only once a frame has been latched, treating a zero timestamp as none
    // yet, and once a frame size is known.
    if (mSurfaceTexture == null || mSurfaceTexture.getTimestamp() == 0) {
      return;
    }

    if (mFrameWidth <= 0 || mFrameHeight <= 0) {
      System.out.println(
          "Drawing before incoming texture size set; skipping");
      return;
    }
    if (mVideoEncoder != null) {
      mVideoEncoder.canHandleFrame();
    }
  }

  @Override
  public void
  releaseRecording(boolean blocking) {
    // Requires an open camera. After stopping the recording, the preview is stopped, reconnected
    // (any failure ignored) and started again; with blocking set, the call also waits for the
    // encoder to exit.
    stopRecording();
    mCamera.stopPreview();
    try {
      mCamera.reconnect();
    } catch (Exception e) {
    }
    mCamera.startPreview();
    if (blocking)
      waitToFinish();
  }

  public void
  startRecording() {
    // Acts only when recording is available and not yet enabled. It waits for any pending stop,
    // resets the per-track timestamps and sets mRecordingEnabled, but does not start the encoder
    // itself; initializeRecording does that.
    if (mRecordingAvailable == true && mRecordingEnabled == false) {
      waitToFinish();
      if (PrepareRecorder() == true) {
        mRecordingEnabled = true;
        if (currentLogConfigurationData != null)
          setConfigurationData(currentLogConfigurationData);
      }
    }
  }
  public boolean
  isRecording() {
    return mRecordingEnabled;
  }

  public void
  stopRecording() {
    // mStopping is claimed under the lock, so a second concurrent call returns at once. It stays
    // true until onEncoderExit clears it.
    if (mRecordingEnabled) {
      synchronized (mStoppingSync) {
        if (mStopping) {
          return;
        }
        mStopping = true;
      }
      releaseMediaRecorder();
      mRecordingEnabled = false;
    }
  }

  public void
  saveRecording(String finalOutputFile) {
    if (mRecordingEnabled) {
      stopRecording();
    }
    waitToFinish();
    CameraHelper.moveRecordingToGallery(finalOutputFile);
  }

  public void
  waitToFinish() {
    // Waits only while mStopping is true and returns after a single wakeup; an interrupt ends the
    // wait silently.
    synchronized (mStoppingSync) {
      try {
        if (mStopping)
          mStoppingSync.wait();
      } catch (InterruptedException e) {
      }
    }
  }

  @Override
  public boolean
  captureVideoFrame(long timestamp, byte[] videoFrame) {
    // Returns false while recording is enabled; otherwise it stores the timestamp as a double and
    // returns true.
    if (mRecordingEnabled) {
      return false;
    }
    latestTimestamp = (double)timestamp;
    return true;
  }

  private String
  getFormattedData(TLogConfigurationData configurationData) {
    // Builds 28 pipe-separated fields in the default locale, with booleans as 1 or 0; the last
    // field is the number of planned route points. Each point then appends "|lat|lon", so two
    // points give 32 fields.
    StringBuilder result = new StringBuilder(String.format(
        "%d|%d|%f|%f|%f|%f|%d|%d|%f|%f|%f|%f|%f|%f|%f|%f|%f|%f|%f|%f|%f|%d|%d|%d|%d|%d|%d|%d",
        (configurationData.videoWithEIS) ? 1 : 0,
        (configurationData.videoFrontCamera) ? 1 : 0,
        configurationData.videoVerticalFOV,
        configurationData.videoHorizontalFOV, configurationData.videoAperture,
        configurationData.videoFramerate, configurationData.videoPixelFormat,
        configurationData.videoPlatform,
        configurationData.accelerationFrequency,
        configurationData.rotationRateFrequency,
        configurationData.magneticfieldFrequency,
        configurationData.gravityFrequency, configurationData.attitudeFrequency,
        configurationData.pressureFrequency, configurationData.positionFrequency,
        configurationData.useraccelerationFrequency,
        configurationData.headingFrequency,
        configurationData.sunpositionFrequency,
        configurationData.proximityFrequency,
        configurationData.activitytrackerFrequency,
        configurationData.wifiinformationFrequency, configurationData.mapRevision,
        configurationData.appVersion, configurationData.appSubVersion,
        configurationData.sdkYear, configurationData.sdkWeek,
        configurationData.appRevision, configurationData.planedRoute.size()));
    if (configurationData.planedRoute.size() > 0) {
      for (TLatLon point : configurationData.planedRoute) {
        result.append(String.format("|%f|%f", point.lat, point.lon));
      }
    }
    return result.toString();
  }

  private String
  getFormattedData(TAccelerationData acceleration) {
    // Each %f prints six decimals using the device locale, so the decimal separator follows that
    // locale. For example, 12.5 prints as "12.500000" in a dot locale.
    return String.format(Locale.getDefault(), "%f|%f|%f|%f|%f",
        acceleration.timestamp, acceleration.x, acceleration.y, acceleration.z,
        acceleration.sensorProvidedTimestamp);
  }

  private String
  getFormattedData(TMagneticFieldData magneticfield) {
    return String.format(Locale.getDefault(), "%f|%f|%f|%f|%f",
        magneticfield.timestamp, magneticfield.x, magneticfield.y,
        magneticfield.z, magneticfield.sensorProvidedTimestamp);
  }

  private String
  getFormattedData(TRotationRateData rotationrate) {
    return String.format(Locale.getDefault(), "%f|%f|%f|%f|%f",
        rotationrate.timestamp, rotationrate.x, rotationrate.y, rotationrate.z,
        rotationrate.sensorProvidedTimestamp);
  }

  private String
  getFormattedData(TGravityData gravity) {
    return String.format(Locale.getDefault(), "%f|%f|%f|%f|%f", gravity.timestamp,
        gravity.x, gravity.y, gravity.z, gravity.sensorProvidedTimestamp);
  }

  private String
  getFormattedData(TAttitudeData attitude) {
    return String.format(Locale.getDefault(), "%f|%f|%f|%f|%f", attitude.timestamp,
        attitude.yaw, attitude.pitch, attitude.roll,
        attitude.sensorProvidedTimestamp);
  }

  private String
  getFormattedData(TPressureData pressure) {
    return String.format(Locale.getDefault(), "%f|%f|%f", pressure.timestamp,
        pressure.pressure, pressure.sensorProvidedTimestamp);
  }

  private String
  getFormattedData(TPositionData position) {
    // Eight numbers, then a pipe and the current country code. The heading fields that
    // capturePosition sets on the object are not among them.
    return String.format(Locale.getDefault(),
        "%f|%f|%f|%f|%f|%f|%f|%f|", position.timestamp,
        position.satelliteTimestamp, position.latitude, position.longitude,
        position.altitude, position.speed, position.azimuth,
        position.horizontalAccuracy) +
        countryCode;
  }

  private String
  getFormattedData(TUserAccelerationData userAcceleration) {
    return String.format(Locale.getDefault(), "%f|%f|%f|%f|%f",
        userAcceleration.timestamp, userAcceleration.x, userAcceleration.y,
        userAcceleration.z, userAcceleration.sensorProvidedTimestamp);
  }

  private String
  getFormattedData(THeadingData heading) {
    return String.format(Locale.getDefault(), "%f|%f|%f|%f", heading.timestamp,
        heading.heading, heading.headingAccuracy, heading.sensorProvidedTimestamp);
  }

  private String
  getFormattedData(TSunPositionData sunPosition) {
    return String.format(Locale.getDefault(), "%f|%f|%f|%f",
        sunPosition.timestamp, sunPosition.azimuth, sunPosition.zenith,
        sunPosition.sensorProvidedTimestamp);
  }

  private String
  getFormattedData(TProximityData proximity) {
    // The proximity state is written as 1 or 0.
    return String.format(Locale.getDefault(), "%f|%d|%f", proximity.timestamp,
        (proximity.proximityState) ? 1 : 0, proximity.sensorProvidedTimestamp);
  }

  private String
  getFormattedData(TActivityTrackerData activityTracker) {
    return String.format(Locale.getDefault(), "%f|%d|%d|%f|%f",
        activityTracker.timestamp, activityTracker.status,
        activityTracker.confidence, activityTracker.startDate,
        activityTracker.sensorProvidedTimestamp);
  }

  private String
  getFormattedData(TWifiInformationData wifiInfo) {
    // SSID and BSSID go in as text, followed by the position fields and the country.
    return String.format(Locale.getDefault(),
        "%f|%s|%s|%f|%f|%f|%f|%f|%f|%s", wifiInfo.timestamp, wifiInfo.SSID,
        wifiInfo.BSSID, wifiInfo.positionData.latitude,
        wifiInfo.positionData.longitude, wifiInfo.positionData.altitude,
        wifiInfo.positionData.horizontalAccuracy, wifiInfo.positionData.speed,
        wifiInfo.positionData.azimuth, wifiInfo.positionData.country);
  }

  private String
  getFormattedData(TVideoSyncData videoSyncData) {
    // The frame number comes first and autoMode last, both as integers; the timestamps and the
    // exposure and ISO values are printed as decimals.
    return String.format(Locale.getDefault(), "%d|%f|%f|%f|%f|%f|%f|%f|%f|%f|%d",
        videoSyncData.frameNumber, videoSyncData.timestamp,
        videoSyncData.presentationTimestamp, videoSyncData.exposure,
        videoSyncData.minExposure, videoSyncData.maxExposure,
        videoSyncData.exposureTargetOffset, videoSyncData.iso,
        videoSyncData.minISO, videoSyncData.maxISO, videoSyncData.autoMode);
  }

  private String
  getFormattedData(TSoundMark nSoundMark) {
    // The mark's extended data is the final, free-text field.
    return String.format(Locale.getDefault(), "%f|%f|%f|%s", nSoundMark.timestamp,
        nSoundMark.latitude, nSoundMark.longitude, nSoundMark.extendedData);
  }

  private String
  getFormattedData(TOBDData obdData) {
    // Order is timestamp, sensor-provided timestamp, then speed.
    return String.format(Locale.getDefault(), "%f|%f|%f", obdData.timestamp,
        obdData.sensorProvidedTimestamp, obdData.speed);
  }

  public boolean
  setConfigurationData(TLogConfigurationData data) {
    // The data is stored whenever recording is available, even if it is not sent, so the next
    // start or startRecording can send it. It goes out with both timestamps set to 0.0 and only
    // while the status is ON.
    if (mRecordingAvailable == false)
      return false;
    currentLogConfigurationData = data;
    if (mRecordingStatus != RECORDING_ON)
      return false;
    String
        result = getFormattedData(data);
    SensorValues configurationData =
        new SensorValues(result, 0.0, 0.0,
                         TimedMetadataTrackConfigurationIdentifier);
    mVideoEncoder.sensorDataAvailable(configurationData);
    return true;
  }

  public boolean
  captureAcceleration(TAccelerationData acceleration) {
    // Pattern shared by every capture method: drop data unless recording is available and the
    // status is ON. The first sample fixes the track's base time, and each sample is sent with its
    // absolute and relative time; for example, a first sample at 100.0 and a later one at 100.25
    // give a relative time of 0.25.
    if (mRecordingAvailable == false)
      return false;
    if (mRecordingStatus != RECORDING_ON)
      return false;
    if (firstAccelerationTimestamp == -1.0) {
      firstAccelerationTimestamp = acceleration.timestamp;
    }
    double relativeTimestamp = acceleration.timestamp-firstAccelerationTimestamp;
    String
        result = getFormattedData(acceleration);
    SensorValues accelerationValues =
        new SensorValues
            (result, acceleration.timestamp, relativeTimestamp,
             TimedMetadataTrackAccelerationIdentifier);
    mVideoEncoder.sensorDataAvailable(accelerationValues);
    return true;
  }

  public boolean
  captureMagneticField(TMagneticFieldData magneticField) {
    // Same gating and relative timing as captureAcceleration, using the magnetic field's own base
    // time.
    if (mRecordingAvailable == false)
      return false;
    if (mRecordingStatus != RECORDING_ON)
      return false;
    if (firstMagneticFieldTimestamp == -1.0) {
      firstMagneticFieldTimestamp = magneticField.timestamp;
    }
    double relativeTimestamp = magneticField.timestamp-firstMagneticFieldTimestamp;
    String
        result = getFormattedData(magneticField);
    SensorValues magneticValues =
        new SensorValues(result, magneticField.timestamp,relativeTimestamp,
                         TimedMetadataTrackMagneticFieldIdentifier);
    mVideoEncoder.sensorDataAvailable(magneticValues);
    return true;
  }

  public boolean
  captureRotationRate(TRotationRateData rotationRate) {
    // Same scheme, with its own base time for rotation rate.
    if (mRecordingAvailable == false)
      return false;
    if (mRecordingStatus != RECORDING_ON)
      return false;
    if (firstRotationRateTimestamp == -1.0) {
      firstRotationRateTimestamp = rotationRate.timestamp;
    }
    double relativeTimestamp = rotationRate.timestamp-firstRotationRateTimestamp;
    String
        result = getFormattedData(rotationRate);
    SensorValues rotationRateValues =
        new SensorValues(result, rotationRate.timestamp,relativeTimestamp,
                         TimedMetadataTrackRotationRateIdentifier);
    mVideoEncoder.sensorDataAvailable(rotationRateValues);
    return true;
  }

  public boolean
  captureGravity(TGravityData gravity) {
    // Same scheme, with its own base time for gravity.
    if (mRecordingAvailable == false)
      return false;
    if (mRecordingStatus != RECORDING_ON)
      return false;
    if (firstGravityTimestamp == -1.0) {
      firstGravityTimestamp = gravity.timestamp;
    }
    double relativeTimestamp = gravity.timestamp-firstGravityTimestamp;
    String
        result = getFormattedData(gravity);
    SensorValues gravityValues =
        new SensorValues(result, gravity.timestamp,relativeTimestamp,
                         TimedMetadataTrackGravityIdentifier);
    mVideoEncoder.sensorDataAvailable(gravityValues);
    return true;
  }

  public boolean
  captureAttitude(TAttitudeData attitude) {
    // Same scheme; yaw, pitch and roll are written in that order.
    if (mRecordingAvailable == false)
      return false;
    if (mRecordingStatus != RECORDING_ON)
      return false;
    if (firstAttitudeTimestamp == -1.0) {
      firstAttitudeTimestamp = attitude.timestamp;
    }
    double relativeTimestamp = attitude.timestamp-firstAttitudeTimestamp;
    String result = getFormattedData(attitude);
    SensorValues attitudeValues =
        new SensorValues(result, attitude.timestamp,relativeTimestamp,
                         TimedMetadataTrackAttitudeIdentifier);
    mVideoEncoder.sensorDataAvailable(attitudeValues);
    return true;
  }

  public boolean
  capturePressure(TPressureData pressure) {
    // Same scheme, with a three-field record.
    if (mRecordingAvailable == false)
      return false;
    if (mRecordingStatus != RECORDING_ON)
      return false;
    if (firstPressureTimestamp == -1.0) {
      firstPressureTimestamp = pressure.timestamp;
    }
    double relativeTimestamp = pressure.timestamp-firstPressureTimestamp;
    String
        result = getFormattedData(pressure);
    SensorValues pressureValues =
        new SensorValues(result, pressure.timestamp,relativeTimestamp,
                         TimedMetadataTrackPressureIdentifier);
    mVideoEncoder.sensorDataAvailable(pressureValues);
    return true;
  }

  /**
   * Updates the country code to be used with positioning data
   * before updating position data.
   * @param countryCode the country code to be used
   */
  public void updateCountryCode(String countryCode) {
    // Affects only positions formatted after this call.
    this.countryCode = countryCode;
  }

  public boolean
  capturePosition(TPositionData position) {
    // Same scheme. The argument is modified: its heading fields are overwritten with the values
    // last stored by captureHeading, or 0.0 if none has been captured.
    if (mRecordingAvailable == false)
      return false;
    if (mRecordingStatus != RECORDING_ON)
      return false;
    if (firstPositionTimestamp == -1.0) {
      firstPositionTimestamp = position.timestamp;
    }
    double relativeTimestamp = position.timestamp-firstPositionTimestamp;
    position.heading = heading;
    position.headingAccuracy = headingAccuracy;
    String result = getFormattedData(position);
    SensorValues positionValues =
        new SensorValues(result, position.timestamp,relativeTimestamp,
                         TimedMetadataTrackPositionIdentifier);
    mVideoEncoder.sensorDataAvailable(positionValues);
    return true;
  }

  public boolean
  captureUserAcceleration(TUserAccelerationData userAcceleration) {
    if (mRecordingAvailable == false)
      return false;
    if (mRecordingStatus != RECORDING_ON)
      return false;
    if (firstUserAccelerationTimestamp == -1.0) {
      firstUserAccelerationTimestamp = userAcceleration.timestamp;
    }
    double relativeTimestamp = userAcceleration.timestamp-firstUserAccelerationTimestamp;
    String
        result = getFormattedData(userAcceleration);
    SensorValues userAccelerationValues =
        new SensorValues(result, userAcceleration.timestamp,relativeTimestamp,
                         TimedMetadataTrackUserAccelerationIdentifier);
    mVideoEncoder.sensorDataAvailable(userAccelerationValues);
    return true;
  }

  public boolean
  captureHeading(THeadingData headingData) {
    // Same scheme. The heading is stored before formatting, so later positions carry it.
    if (mRecordingAvailable == false)
      return false;
    if (mRecordingStatus != RECORDING_ON)
      return false;
    if (firstHeadingTimestamp == -1.0) {
      firstHeadingTimestamp = headingData.timestamp;
    }
    double relativeTimestamp = headingData.timestamp-firstHeadingTimestamp;
    heading = headingData.heading;
    headingAccuracy = headingData.headingAccuracy;
    String
        result = getFormattedData(headingData);
    SensorValues headingValues =
        new SensorValues(
            result, headingData.timestamp,relativeTimestamp, TimedMetadataTrackHeadingIdentifier);
    mVideoEncoder.sensorDataAvailable(headingValues);
    return true;
  }

  public boolean
  captureSunPosition(TSunPositionData sunPosition) {
    // Same scheme, with its own base time for sun position.
    if (mRecordingAvailable == false)
      return false;
    if (mRecordingStatus != RECORDING_ON)
      return false;
    if (firstSunPositionTimestamp == -1.0) {
      firstSunPositionTimestamp = sunPosition.timestamp;
    }
    double relativeTimestamp = sunPosition.timestamp-firstSunPositionTimestamp;
    String
        result = getFormattedData(sunPosition);
    SensorValues sunPositionValues =
        new SensorValues(result, sunPosition.timestamp,relativeTimestamp,
                         TimedMetadataTrackSunPositionIdentifier);
    mVideoEncoder.sensorDataAvailable(sunPositionValues);
    return true;
  }

  public boolean
  captureProximity(TProximityData proximityData) {
    // Same scheme, with its own base time for proximity.
    if (mRecordingAvailable == false)
      return false;
    if (mRecordingStatus != RECORDING_ON)
      return false;
    if (firstProximityTimestamp == -1.0) {
      firstProximityTimestamp = proximityData.timestamp;
    }
    double relativeTimestamp = proximityData.timestamp-firstProximityTimestamp;
    String
        result = getFormattedData(proximityData);
    SensorValues proximityValues =
        new SensorValues(result, proximityData.timestamp,relativeTimestamp,
                         TimedMetadataTrackProximityIdentifier);
    mVideoEncoder.sensorDataAvailable(proximityValues);
    return true;
  }

  public boolean
  captureActivityTracker(TActivityTrackerData activityTracker) {
    // Same scheme, with its own base time for the activity tracker.
    if (mRecordingAvailable == false)
      return false;
    if (mRecordingStatus != RECORDING_ON)
      return false;
    if (firstActivityTrackerTimestamp == -1.0) {
      firstActivityTrackerTimestamp = activityTracker.timestamp;
    }
    double relativeTimestamp = activityTracker.timestamp-firstActivityTrackerTimestamp;
    String
        result = getFormattedData(activityTracker);
    SensorValues activityTrackerValues =
        new SensorValues(result, activityTracker.timestamp,relativeTimestamp,
                         TimedMetadataTrackActivityTrackerIdentifier);
    mVideoEncoder.sensorDataAvailable(activityTrackerValues);
    return true;
  }

  public boolean
  captureWifi(TWifiInformationData wifiInfo) {
    // Same scheme, with its own base time for Wi-Fi records.
    if (mRecordingAvailable == false)
      return false;
    if (mRecordingStatus != RECORDING_ON)
      return false;
    if (firstWifiTimestamp == -1.0) {
      firstWifiTimestamp = wifiInfo.timestamp;
    }
    double relativeTimestamp = wifiInfo.timestamp-firstWifiTimestamp;
    String
        result = getFormattedData(wifiInfo);
    SensorValues wifiInformationValues =
        new SensorValues(result, wifiInfo.timestamp,relativeTimestamp,
                         TimedMetadataTrackWifiInformationIdentifier);
    mVideoEncoder.sensorDataAvailable(wifiInformationValues);
    return true;
  }

  public boolean
  captureVideoLogInfo(TVideoSyncData videoSyncData) {
    // Called by onPreviewFrame for each forwarded frame while recording; same gating and base-time
    // scheme.
    if (mRecordingAvailable == false)
      return false;
    if (mRecordingStatus != RECORDING_ON)
      return false;
    if (firstVideoSyncTimestamp == -1.0) {
      firstVideoSyncTimestamp = videoSyncData.timestamp;
    }
    double relativeTimestamp = videoSyncData.timestamp-firstVideoSyncTimestamp;
    String result = getFormattedData(videoSyncData);
    SensorValues videoSyncDataValues =
        new SensorValues(result, videoSyncData.timestamp,relativeTimestamp,
                         TimedMetadataTrackVideoLogIdentifier);
    mVideoEncoder.sensorDataAvailable(videoSyncDataValues);
    return true;
  }

  @Override
  public boolean
  captureOBD(TOBDData obdData) {
    // Same scheme, with its own base time for OBD records.
    if (mRecordingAvailable == false)
      return false;
    if (mRecordingStatus != RECORDING_ON)
      return false;
    if (firstOBDTimestamp == -1.0) {
      firstOBDTimestamp = obdData.timestamp;
    }
    double relativeTimestamp = obdData.timestamp-firstOBDTimestamp;
    String
        result = getFormattedData(obdData);
    SensorValues OBDDataValues =
        new SensorValues(result, obdData.timestamp,relativeTimestamp,
                         TimedMetadataTrackOBDIdentifier);
    mVideoEncoder.sensorDataAvailable(OBDDataValues);
    return true;
  }

  public boolean
  captureSoundMark(TSoundMark soundMark) {
    // Same scheme, with its own base time for sound marks.
    if (mRecordingAvailable == false)
      return false;
    if (mRecordingStatus != RECORDING_ON)
      return false;
    if (firstSoundTimestamp == -1.0) {
      firstSoundTimestamp = soundMark.timestamp;
    }
    double relativeTimestamp = soundMark.timestamp-firstSoundTimestamp;
    String
        result = getFormattedData(soundMark);
    SensorValues soundMarkValues =
        new SensorValues(result, soundMark.timestamp,relativeTimestamp,
                         TimedMetadataTrackSoundMarksIdentifier);
    mVideoEncoder.sensorDataAvailable(soundMarkValues);
    return true;
  }

  /**
   * Mutes audio recording, until after the next unmute call.
   */
  public void muteAudioRecording() {
    // A silent no-op unless the encoder is recording with status ON.
    if (mRecordingAvailable == false)
      return;
    if (mRecordingStatus != RECORDING_ON)
      return;
    if (mVideoEncoder == null)
      return;
    mVideoEncoder.muteAudio();
  }
  /**
   * Unmutes audio recording
   */
  public void unmuteAudioRecording() {
    if (mRecordingAvailable == false)
      return;
    if (mRecordingStatus != RECORDING_ON)
      return;
    if (mVideoEncoder == null)
      return;
    mVideoEncoder.unmuteAudio();
  }
  /**
   * Checks if audio recording is muted
   * @return true if audio is muted, otherwise false
   */
  public boolean isAudioRecordingMuted() {
    // Reports muted (true) whenever no encoder is actively recording.
    if (mRecordingAvailable == false)
      return true;
    if (mRecordingStatus != RECORDING_ON)
      return true;
    if (mVideoEncoder == null)
      return true;
    return mVideoEncoder.isAudioRecordingMuted();
  }
  /**
   * Checks if audio recording is available
   * @return true if audio recording is available, otherwise false
   */
  public boolean isAudioRecordingAvailable() {
    // Reports false unless an encoder is recording with status ON, then defers to the encoder.
    if (mRecordingAvailable == false)
      return false;
    if (mRecordingStatus != RECORDING_ON)
      return false;
    if (mVideoEncoder == null)
      return false;
    return mVideoEncoder.isAudioRecordingAvailable();
  }

  public boolean isRecordingAvailable() { return mRecordingAvailable; }

  /**
   * The arguments are ignored; the size comes only from InitializeCameraParameters.
   */
  @Override
  public void SetVideoResolution(int width, int height) { }

  /**
   * Stop recording and release video and audio resources from
   * the media recorder
   */
  private void
  releaseMediaRecorder() {
    // Availability is cleared first so capture methods stop feeding the encoder. If the encoder
    // accepts the stop, this blocks in waitToFinish until onEncoderExit; that wait happens only if
    // mStopping was set by stopRecording. Otherwise, with no encoder or a refused stop, the exit
    // callbacks are run here so waiters are released and state is cleared.
    mRecordingAvailable = false;
    if (mRecordingEnabled)
      mRecordingEnabled = false;
    boolean bWaitForStoped = false;

    if (mVideoEncoder != null) {
      if (mVideoEncoder.stopRecording() == true) {
        mRecordingStatus = RECORDING_OFF;
        waitToFinish();
        bWaitForStoped = true;
      }
    }

    if (bWaitForStoped == false) {
      onRecordingStopped();
      onEncoderExit();
    }
  }

  private boolean
  CreateRecorder() {
    // Always returns true.
    return true;
  }

  /**
   * Resets the first-sample timestamps of all sensor tracks to -1.0
   */
  private void
  resetTimestamps() {
    firstAccelerationTimestamp = -1.0;
    firstMagneticFieldTimestamp = -1.0;
    firstRotationRateTimestamp = -1.0;
    firstGravityTimestamp = -1.0;
    firstAttitudeTimestamp = -1.0;
    firstPressureTimestamp = -1.0;
    firstPositionTimestamp = -1.0;
    firstUserAccelerationTimestamp = -1.0;
    firstHeadingTimestamp = -1.0;
    firstSunPositionTimestamp = -1.0;
    firstProximityTimestamp = -1.0;
    firstActivityTrackerTimestamp = -1.0;
    firstWifiTimestamp = -1.0;
    firstVideoSyncTimestamp = -1.0;
    firstOBDTimestamp = -1.0;
    firstSoundTimestamp = -1.0;
    // The frame timestamp is cleared along with the per-track base times.
    latestTimestamp = -1.0;
  }

  @Override
  public void onRecordingStopped() {

    // Called by the encoder; setting OFF makes every capture method drop data from here on.
    mRecordingStatus = RECORDING_OFF;
  }

  @Override
  public void onEncoderExit() {
    // Waiters cannot resume until this block exits, so they see all fields already updated. The
    // encoder and configuration are dropped, so the next initializeRecording creates a new encoder
    // and the configuration must be supplied again.
    synchronized (mStoppingSync) {
      mStoppingSync.notifyAll();
      mStopping = false;
      currentLogConfigurationData = null;
      mVideoEncoder = null;
      mRecordingAvailable = false;
      mRecordingEnabled = false;
    }
  }

  /**
   * No thread of its own to stop; does nothing.
   */
  @Override
  public void destroyThread() { }

  /**
   * No background handler exists, so callers receive null.
   */
  @Override
  public Handler getBackgroundHandler() { return null; }

}

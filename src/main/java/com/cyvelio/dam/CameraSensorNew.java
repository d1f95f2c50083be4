/*
 * Drives one camera through the Camera2 API: it opens the first listed camera, copies 1280x720 YUV
 * images from an ImageReader into one shared buffer and hands them to CameraHandler from a frame
 * thread, and during a recording adds a MovieEncoder input surface to the capture session while
 * turning sensor samples into pipe-separated text records for timed metadata tracks. Start() opens
 * the camera asynchronously, and onOpened builds a preview session. initializeRecording and then
 * startRecording rebuild that session with the encoder surface. stopRecording, waitToFinish and
 * onEncoderExit pass a stop between threads through the mStoppingSync monitor, while mCameraSync
 * guards the capture session and the shared frame buffer.
 */
package com.cyvelio.dam;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * One shared instance, obtained from getInstance(), serves as the camera sensor, as the recorder
 * that receives sensor samples, and as the status listener handed to MovieEncoder in
 * initializeRecording.
 */
public class CameraSensorNew implements ICameraSensor, IVideoEncoder, MovieEncoder.IEncoderStatusListener {

    /**
     * Video-sync frame counter; it is static and is not reset anywhere in this class, so numbering
     * runs on across recordings.
     */
    private static int framenumber;

    /**
     * Fixed capture size, used for the ImageReader, for every frame passed to CameraHandler and as
     * the starting value of mFrameWidth and mFrameHeight.
     */
    private static int OPTIMAL_FRAME_HEIGHT = 720;
    private static int OPTIMAL_FRAME_WIDTH = 1280;

    /**
     * Each capture method below tags its SensorValues with one of these track identifiers; the
     * configuration identifier is used only by setConfigurationData.
     */
    private static final String TimedMetadataTrackAccelerationIdentifier = "mdta/com.cyvelio.acceleration";
    private static final String TimedMetadataTrackActivityTrackerIdentifier = "mdta/com.cyvelio.activitytracker";
    private static final String TimedMetadataTrackAttitudeIdentifier = "mdta/com.cyvelio.attitude";
    private static final String TimedMetadataTrackConfigurationIdentifier = "mdta/com.cyvelio.config";
    private static final String TimedMetadataTrackGravityIdentifier = "mdta/com.cyvelio.gravity";
    private static final String TimedMetadataTrackHeadingIdentifier = "mdta/com.cyvelio.heading";
    private static final String TimedMetadataTrackMagneticFieldIdentifier = "mdta/com.cyvelio.magneticfield";
    private static final String TimedMetadataTrackOBDIdentifier = "mdta/com.cyvelio.obd";
    private static final String TimedMetadataTrackPositionIdentifier = "mdta/com.cyvelio.position";
    private static final String TimedMetadataTrackPressureIdentifier = "mdta/com.cyvelio.pressure";
    private static final String TimedMetadataTrackProximityIdentifier = "mdta/com.cyvelio.proximity";
    private static final String TimedMetadataTrackRotationRateIdentifier = "mdta/com.cyvelio.rotationrate";
    private static final String TimedMetadataTrackSoundMarksIdentifier = "mdta/com.cyvelio.sound";
    private static final String TimedMetadataTrackSunPositionIdentifier = "mdta/com.cyvelio.sunposition";
    private static final String TimedMetadataTrackUserAccelerationIdentifier = "mdta/com.cyvelio.useracceleration";
    private static final String TimedMetadataTrackVideoLogIdentifier = "mdta/com.cyvelio.videolog";
    private static final String TimedMetadataTrackWifiInformationIdentifier = "mdta/com.cyvelio.wifiinformation";

    /**
     * mCameraSync guards the capture session, camera start and stop, and m_FrameInProcess;
     * mStoppingSync guards mStopping and is the monitor that waitToFinish waits on and
     * onEncoderExit notifies. Both are static, so every instance shares them.
     */
    private static final Object mCameraSync = new Object();
    private static final Object mStoppingSync = new Object();

    /**
     * Holds the last nRotDegrees computed by the image listener (0, 90, 180 or 270); a different
     * value on the next image makes the listener drop that image and resend the resolution.
     */
    private int mDisplayOrientation = 0;                //holds the display rotation as Portrait 0 or Landscape 90 or 270 (degrees)

    /**
     * Reported by GetCurrentResolution and used by initializeRecording and ComputeViewAngles;
     * nothing in this class changes them after the constructor.
     */
    private int mFrameHeight;
    private int mFrameWidth;

    private Activity mActivity = null;                  //holds the main activity
    private Context mActivityContext = null;            //holds the main activity context

    /**
     * Set only once Initialize finds camera permission granted; a refused call leaves it false, so
     * Initialize can run again after permission is given.
     */
    private boolean mIsInitialized = false;

    private int mMaxExposure = 0;
    private int mMinExposure = 0;

    /**
     * Horizontal and vertical view angles in whole degrees, passed with every SetResolution call;
     * ComputeViewAngles replaces these starting values when the camera reports focal lengths.
     */
    private int mHOF = 58;
    private int mVOF = 34;

    /**
     * True from initializeRecording until releaseMediaRecorder or onEncoderExit;
     * startRecordingInternal and every capture method require it.
     */
    private boolean mRecordingAvailable = false;

    /**
     * Configuration of the pending recording; startRecordingInternal writes it as the first
     * metadata record, and onEncoderExit clears it.
     */
    private TLogConfigurationData currentLogConfigurationData = null;
    /**
     * mRecordingEnabled is set as soon as startRecordingInternal commits, before the recording
     * session is configured; m_bStarted marks that Start() has taken its first-call path and no
     * Stop() has followed.
     */
    private boolean mRecordingEnabled = false;
    private boolean m_bStarted = false;

    /**
     * mStopping is true from stopRecording until onEncoderExit; while it is set, waitToFinish
     * blocks, capturePosition refuses samples, SendFrameBuffer drops frames and a newly configured
     * session is not kept.
     */
    private boolean mStopping = false;
    /**
     * mRecordingStatus equals mRecordingOn only while a recording session is being set up or
     * running; every capture method checks it, and startPreview refuses to replace a recording
     * session.
     */
    private int mRecordingOff = 0;
    private int mRecordingOn = 1;
    private int mRecordingStatus = mRecordingOff;

    /**
     * Counts images since the last session was configured; onConfigured resets it to 0, and
     * SendFrameBuffer sends nothing until it reaches 20.
     */
    private int mFrameCount = 0;

    private CameraDevice mCameraDevice = null;
    private CameraCaptureSession mCaptureSession = null;

    private HandlerThread backgroundThread = null;
    private Handler backgroundHandler = null;

    /**
     * Session state: START_CAMERA while a preview session is requested, START_RECORDING while a
     * recording session is requested, STARTED once onConfigured keeps a session, and IDLE after a
     * close, failure or disconnect. startRecordingInternal proceeds only from STARTED or IDLE.
     */
    private static final int PREVIEW_IDLE = 0;
    private static final int PREVIEW_START_CAMERA = 1;
    private static final int PREVIEW_STARTED = 2;
    private static final int PREVIEW_START_RECORDING = 3;
    private int mPreviewState = PREVIEW_IDLE;

    // Received frames are here...
    private ImageReader mImageReader = null;

    // Thread that is processing frames from the camera ...
    private HandlerThread mFrameThread = null;
    /**
     * Created by startBackgroundThread and quit by stopBackgroundThread; SendFrameBuffer runs
     * here, off the thread that receives images.
     */
    private Handler mFrameHandler = null;

    // To control camera start/stop sync ...
    private boolean m_bStartInProgress = false;
    /**
     * m_bStartInProgress is true from Start() until onOpened, onDisconnected or onError.
     * m_FrameInProcess is true while SendFrameBuffer reads the shared buffer, and the image
     * listener drops images while it is set so the buffer is not overwritten in the middle of a
     * send.
     */
    private boolean m_FrameInProcess = false;

    /**
     * Singleton created lazily by getInstance; the encoder is static, replaced by each
     * initializeRecording and cleared by onEncoderExit.
     */
    private static CameraSensorNew instance = null;
    private static MovieEncoder mVideoEncoder = null;

    // Class to optimize buffer usage ...
    private class BufferContainer {
        /**
         * The arrays are sized from the first image and reused for every later one, so each frame
         * is copied without a new allocation; each Set call reads exactly the stored size from the
         * source buffer's current position.
         */
        private byte[] bufferY;
        private int mSizeY;
        private byte[] bufferU;
        private int mSizeU;
        private byte[] bufferV;
        private int mSizeV;

        /**
         * Sizes are the remaining bytes of each plane at first use; a later plane with fewer
         * remaining bytes makes ByteBuffer.get throw BufferUnderflowException, which the image
         * listener catches.
         */
        BufferContainer(int SizeY, int SizeU, int SizeV) {
            bufferY = new byte[SizeY];
            bufferU = new byte[SizeU];
            bufferV = new byte[SizeV];
            mSizeU = SizeU;
            mSizeY = SizeY;
            mSizeV = SizeV;
            System.out.println("The buffer size is Y" + SizeY + "  U " + SizeU + " V " + SizeV);

        }

        void SetBufferY(ByteBuffer buff) {
            buff.get(bufferY, 0, mSizeY);
        }

        void SetBufferU(ByteBuffer buff) {
            buff.get(bufferU, 0, mSizeU);
        }

        void SetBufferV(ByteBuffer buff) {
            buff.get(bufferV, 0, mSizeV);
        }

        /**
         * Returns the internal array itself, so its contents change with the next copy;
         * m_FrameInProcess keeps copies out while SendFrameBuffer reads it.
         */
        byte[] GetBufferY() {
            return bufferY;
        }

        byte[] GetBufferU() {
            return bufferU;
        }

        byte[] GetBufferV() {
            return bufferV;
        }
    }

    /**
     * Single frame buffer shared by the image listener and the frame thread, created when the
     * first image is copied.
     */
    private BufferContainer m_BufferContainer = null;

    // Converting to nv21 format for internal processing...
    private void convertYUV420ToNV21inBufferContainer(Image imgYUV420) {


        // In YUV_420_888, plane 0 is luma and planes 1 and 2 are the two chroma planes; plane 2's
        // size is passed as the second constructor argument because plane 2 is what SetBufferU
        // copies below.
        ByteBuffer yBuffer = imgYUV420.getPlanes()[0].getBuffer();
        ByteBuffer vBuffer = imgYUV420.getPlanes()[2].getBuffer();
        ByteBuffer uBuffer = imgYUV420.getPlanes()[1].getBuffer();

        // Allocated once; later frames at the same fixed 1280x720 size reuse it.
        if (m_BufferContainer == null)
            m_BufferContainer = new BufferContainer(yBuffer.remaining(), vBuffer.remaining(), uBuffer.remaining());

        m_BufferContainer.SetBufferY(yBuffer);
        m_BufferContainer.SetBufferU(vBuffer);

    }

    /**
     * Runs on the frame thread. The count check skips the first images of each session: after
     * onConfigured sets the count to 0, the listener raises it to 1 on the first image and drops
     * that image, images 2 to 19 reach here and return, and the 20th is the first one sent. The
     * flag is set under mCameraSync so the listener will not refill the buffer while it is being
     * read.
     */
    private void SendFrameBuffer(long nTime, int nRotDegrees) {
        synchronized (mCameraSync) {
            ++mFrameCount;
            if (m_FrameInProcess || mStopping || mFrameCount < 20) {
                return;
            }
            m_FrameInProcess = true;
        }
        // Both time arguments get the same wall-clock milliseconds taken when the image arrived,
        // and the size is always the fixed 1280x720.
        CameraHandler.PutCameraDataYUV(m_BufferContainer.GetBufferY(), m_BufferContainer.GetBufferU(), m_BufferContainer.GetBufferV(),
                OPTIMAL_FRAME_WIDTH, OPTIMAL_FRAME_HEIGHT, nTime, nTime, 0, nRotDegrees, mRecordingEnabled);
        // The resolution, view angles, 30 fps and rotation are sent again after every frame, so a
        // new rotation reaches CameraHandler with the next frame.
        CameraHandler.SetResolution(OPTIMAL_FRAME_WIDTH, OPTIMAL_FRAME_HEIGHT, mHOF, mVOF, 30, false, nRotDegrees);

        synchronized (mCameraSync) {
            m_FrameInProcess = false;
        }
    }

    /**
     * Lazily creates the single instance on the first call; every later call returns that same
     * object.
     */
    public static CameraSensorNew getInstance() {
        if (instance == null)
            instance = new CameraSensorNew();
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the object; the frame size starts at
     * 1280x720.
     */
    private CameraSensorNew() {
        System.out.println("########################################");
        System.out.println("######### NEW CAMERA SENSOR ############");
        System.out.println("########################################");
        mFrameHeight = OPTIMAL_FRAME_HEIGHT;
        mFrameWidth = OPTIMAL_FRAME_WIDTH;
    }

    public boolean IsInitialized() {
        return mIsInitialized;
    }

    /**
     * Stores the activity and context before the permission check because GetSensorPermission
     * reads mActivity. When camera permission is not granted it returns eCameraNotInitialized
     * without setting mIsInitialized, so a later call can succeed after RequestSensorPermission.
     */
    @SuppressWarnings("deprecation")
    @Override
    public ECameraSensorResponse Initialize(Activity activity, Context context, GLSurfaceView glSurfaceView) {
        System.out.println("Create camera sensor internal");
        if (mIsInitialized) {
            return ECameraSensorResponse.eCameraAlreadyStarted;
        }
        mPreviewState = PREVIEW_IDLE;
        mActivity = activity;
        mActivityContext = context;
        // First check for permissions...
        if (GetSensorPermission() != ESensorPermission.eSensorPermissionGranted)
            return ECameraSensorResponse.eCameraNotInitialized;

        mIsInitialized = true;
        return ECameraSensorResponse.eCameraSuccess;
    }

    /**
     * Releases only the recording through releaseMediaRecorder; the camera device, capture session
     * and threads stay as they are and need Stop() and destroyThread().
     */
    @Override
    public void Release() {
        releaseMediaRecorder();
    }

    @Override
    public ECameraSensorResponse Start() {
        // Already started: the preview is rebuilt only when no session exists and the state is
        // idle, as after a recording closed its session. Either way the caller gets
        // eCameraAlreadyStarted.
        // A pending stop is waited out before mCameraSync is taken, as in Stop().
        waitToFinish();
        if (m_bStarted) {
            synchronized (mCameraSync) {
                if (mCaptureSession == null && mPreviewState == PREVIEW_IDLE) {
                    System.out.println("CAMSENSOR Received Start PREVIEW camera");
                    startBackgroundThread();
                    startPreview();
                }
                return ECameraSensorResponse.eCameraAlreadyStarted;
            }

        } else {
            // First start: the ImageReader keeps up to 7 images. m_bStarted is set before the
            // camera is opened so a second Start() takes the already-started path, and the catch
            // clears it again so a failed open can be retried.
            synchronized (mCameraSync) {
                try {
                    if (mImageReader == null) {
                        mImageReader = ImageReader.newInstance(OPTIMAL_FRAME_WIDTH, OPTIMAL_FRAME_HEIGHT, ImageFormat.YUV_420_888, 7);
                    }
                    System.out.println("CAMSENSOR Received Start camera");
                    m_bStartInProgress = true;
                    m_bStarted = true;
                    startBackgroundThread();

                    // A null handler makes the listener run on the looper of the thread calling
                    // Start().
                    mImageReader.setOnImageAvailableListener(mImageAvailListener, null);

                    mPreviewState = PREVIEW_START_CAMERA;

                    // Get the camera manager and use the first listed camera...
                    CameraManager cameraManager;
                    String backCameraId;


                    cameraManager = (CameraManager) mActivityContext.getSystemService(Context.CAMERA_SERVICE);
                    String[] camlist = cameraManager.getCameraIdList();

                    // Takes the first ID in the list regardless of which way the camera faces; an
                    // empty list throws ArrayIndexOutOfBoundsException, which the catch below
                    // turns into eCameraStartPreviewFailed.
                    backCameraId = camlist[0];

                    // Compute view angles
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(backCameraId);
                    // Updates mHOF and mVOF from this camera's lens and sensor before any frame is
                    // sent.
                    ComputeViewAngles(characteristics);
                    // Opening is asynchronous: mStateCallback.onOpened later stores the device and
                    // starts the preview, on the calling thread's looper because the handler is
                    // null.
                    if (GetSensorPermission() == ESensorPermission.eSensorPermissionGranted)
                        cameraManager.openCamera(backCameraId, mStateCallback, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    m_bStarted = false;
                    return ECameraSensorResponse.eCameraStartPreviewFailed;
                }
            }
            return ECameraSensorResponse.eCameraSuccess;
        }
    }

    /**
     * Waits for a pending recording stop first, outside mCameraSync, then under the lock closes
     * the session, the device and the reader in that order. The frame and background threads keep
     * running, and a later Start() takes its first-call path and builds a new ImageReader.
     */
    @Override
    public ECameraSensorResponse Stop() {
        System.out.println("CAMSENSOR Stopping camera");
        waitToFinish();
        synchronized (mCameraSync) {

            System.out.println("CAMSENSOR Received Stopping camera");


            closePreviewSession();

            System.out.println("CAMSENSOR Received Stopping closePreviewSession() camera");

            // The device is closed after its session; setting it to null makes startPreview,
            // startRecordingInternal and createCaptureRequest return early.
            if (null != mCameraDevice) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            if (null != mImageReader) {
                mImageReader.close();
                mImageReader = null;
            }
            m_bStarted = false;
            System.out.println("CAMSENSOR Received Stopping camera 2");

            return ECameraSensorResponse.eCameraSuccess;
        }

    }

    @Override
    public Size GetCurrentResolution() {
        return new Size(mFrameWidth, mFrameHeight);
    }

    /**
     * Offers only the one fixed frame size.
     */
    @Override
    public List<Size> GetAllResolutions() {
        List<Size> list = new ArrayList<>();
        list.add(new Size(mFrameWidth, mFrameHeight));
        return list;
    }

    @Override
    public void SetVideoResolution(int width, int height) {
    }

    @Override
    public int getMinimumExposureValue() {
        return mMinExposure;
    }

    @Override
    public int getMaximumExposureValue() {
        return mMaxExposure;
    }

    @Override
    public boolean focusOnPoint(float x, float y) {
        boolean result = false;
        System.out.println("#@# Focusing on point (" + x + ", " + y + ")");
        return result;
    }

    /**
     * Returns 0 below Android 6.0 (API 23), 2 when camera permission is denied, and 1 otherwise,
     * which includes permission not yet requested and no activity set.
     */
    @Override
    public int GetAvailability() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return 0;

        // Check permission for camera ...
        ESensorPermission sensPerm = GetSensorPermission();
        if (sensPerm == ESensorPermission.eSensorPermissionDenied)
            return 2;

        return 1;
    }

    /**
     * Reports NotRequested until Initialize has stored an activity.
     */
    private ESensorPermission GetSensorPermission() {
        if (mActivity == null)
            return ESensorPermission.eSensorPermissionNotRequested;
        return PermissionsHelper.getPermissionStatus(mActivity, Manifest.permission.CAMERA);
    }

    /**
     * Returns Granted only when PermissionsHelper.requestPermissions reports true; every other
     * outcome is reported as Denied.
     */
    public ESensorPermission RequestSensorPermission() {
        if (mActivity == null)
            return ESensorPermission.eSensorPermissionNotRequested;

        // Request permission for camera ...
        if (PermissionsHelper.requestPermissions(mActivity, Manifest.permission.CAMERA)) {
            return ESensorPermission.eSensorPermissionGranted;
        }
        return ESensorPermission.eSensorPermissionDenied;
    }

    /**
     * 0 without an activity, 1 when storage write permission is held and 2 otherwise; the
     * microphone methods below use the same coding.
     */
    @Override
    public int GetGalleryPermission() {
        if (mActivity == null)
            return 0;

        // Check permission for gallery ...
        boolean bRes = PermissionsHelper.hasPermissions(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return bRes ? 1 : 2;
    }

    @Override
    public int RequestGalleryPermission() {
        if (mActivity == null)
            return 0;

        // Request permission for gallery ...
        boolean bRes = PermissionsHelper.requestPermissions(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return bRes ? 1 : 2;
    }

    @Override
    public int GetMicrophonePermission() {
        if (mActivity == null)
            return 0;

        // Check permission for microphone ...
        boolean bRes = PermissionsHelper.hasPermissions(mActivity, Manifest.permission.RECORD_AUDIO);
        return bRes ? 1 : 2;
    }

    @Override
    public int RequestMicrophonePermission() {
        if (mActivity == null)
            return 0;

        // Request permission for microphone
        boolean bGranted = PermissionsHelper.requestPermissions(mActivity, Manifest.permission.RECORD_AUDIO);
        return bGranted ? 1 : 2;
    }

    /**
     * Gate for startRecordingInternal: it fails unless initializeRecording has made a recording
     * available, and otherwise resets every track's first timestamp so the new recording's
     * relative times start at zero.
     */
    private boolean PrepareRecorder() {
        if (!mRecordingAvailable) {
            return false;
        }
        resetTimestamps();
        return true;
    }

    /**
     * Waits for any pending stop, then creates a fresh MovieEncoder configured with the output
     * file, the frame size, the rotation, the audio flag and the start location, passing this
     * object as its status listener. Frames reach the encoder only once startRecording builds a
     * session with its surface. A null configuration means no full audio track and a 0,0 location.
     */
    @Override
    public void initializeRecording(TLogConfigurationData logConfigurationData, String recorderOutputFilePath) {
        waitToFinish();
        currentLogConfigurationData = logConfigurationData;

        mVideoEncoder = new MovieEncoder();

        boolean recordAudio = false;
        float latitude = 0;
        float longitude = 0;

        if (currentLogConfigurationData != null) {
            recordAudio = currentLogConfigurationData.recordCompleteAudioTrack;
            latitude = (float) currentLogConfigurationData.startLocation.lat;
            longitude = (float) currentLogConfigurationData.startLocation.lon;
        }

        int degrees = 0;
        // Determine display orientation
        int rotation = ((WindowManager) mActivityContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // Get the current rotation from the display
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Maps display rotation to an encoder rotation: ROTATION_0 gives (0+90+360)%360 = 90,
        // ROTATION_90 gives 0, ROTATION_180 gives (-180+450)%360 = 270, and ROTATION_270 gives
        // 180. Adding 360 keeps the value non-negative before the remainder.
        degrees = (-degrees + 90 + 360) % 360;

        mVideoEncoder.startRecording(new MovieEncoder.EncoderConfig(new File(recorderOutputFilePath), mFrameWidth, mFrameHeight, degrees, recordAudio, latitude, longitude, this));
        // Set only after the encoder has been handed its configuration; startRecordingInternal and
        // every capture method require it.
        mRecordingAvailable = true;
        // Opens the camera if needed, so a recording session can later be built on the device.
        if (!m_bStarted) {
            Start();
        }
    }

    /**
     * With fullStop the caller blocks in waitToFinish until onEncoderExit ends the stop; otherwise
     * it returns while the encoder may still be finishing.
     */
    @Override
    public void releaseRecording(boolean fullStop) {
        stopRecording();
        if (fullStop)
            waitToFinish();
    }

    /**
     * Runs asynchronously on the background thread; if getBackgroundHandler has never created that
     * thread, the call does nothing.
     */
    @Override
    public void startRecording() {
        if (backgroundHandler != null)
            backgroundHandler.post(this::startRecordingInternal);
    }

    private void startRecordingInternal() {
        // Refuses when there is no reader or no prepared recording, when already recording, when
        // the encoder has no input surface, or while a session is being requested (START_CAMERA or
        // START_RECORDING).
        if (mImageReader == null || !mRecordingAvailable || mRecordingEnabled || mVideoEncoder.GetEncoderSurface() == null || !(mPreviewState == PREVIEW_STARTED || mPreviewState == PREVIEW_IDLE)) {
            System.out.println("[DASHCAM] ### Start recording failed.");
            return;
        }

        if (!PrepareRecorder()) {
            System.out.println("[DASHCAM] ### Start recording not possible now. Please try again.");
            return;
        }
        // Checked after PrepareRecorder, so the track timestamps are already reset even when no
        // device is open.
        if (mCameraDevice == null)
            return;
        // Set before the session exists so isRecording and the listener's video-sync records see
        // it at once; the catch below rolls it back.
        mRecordingEnabled = true;

        try {
            // The preview session is closed before the session with two outputs is requested on
            // the same device.
            closePreviewSession();
            // Makes sure the frame thread exists, for example after destroyThread.
            startBackgroundThread();
            System.out.println("START recording");

            mPreviewState = PREVIEW_START_RECORDING;
            mRecordingStatus = mRecordingOn;
            if (currentLogConfigurationData != null) {
                // the configuration record goes first, now that the status is on
                setConfigurationData(currentLogConfigurationData);
            }
            // The recording session outputs to both the encoder's input surface and the
            // ImageReader, so frames keep flowing to SendFrameBuffer while recording; onConfigured
            // then issues the repeating request and starts the encoder.
            List<Surface> surfaces = new ArrayList<Surface>() {{
                add(mVideoEncoder.GetEncoderSurface());
                add(mImageReader.getSurface());
            }};
            // Session callbacks run on backgroundHandler, the thread this method is posted to.
            mCameraDevice.createCaptureSession(surfaces, mCaptureSessionStateCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            System.out.println("[DASHCAM] ### Start recording camera access exception.");
            e.printStackTrace();
            mRecordingEnabled = false;
            mRecordingStatus = mRecordingOff;
            mPreviewState = PREVIEW_IDLE;
        }
    }

    @Override
    public boolean isRecording() {
        return mRecordingEnabled;
    }

    /**
     * Returns at once when nothing is recording or prepared. Under mStoppingSync, a set mStopping
     * makes any second call return without doing anything; the first call closes the camera
     * session if recording, before the encoder is told to stop, and leaves mStopping set for
     * onEncoderExit to clear.
     */
    @Override
    public void stopRecording() {
        System.out.println("CAMSENSOR STOP RECORDING");
        if (!mRecordingEnabled && !mRecordingAvailable) {
            return;
        }

        synchronized (mStoppingSync) {
            if (mStopping) {
                return;
            }
            System.out.println("CAMSENSOR stopping = true");
            mStopping = true;
            if (mRecordingEnabled)
                closePreviewSession();

            releaseMediaRecorder();
        }
    }

    /**
     * Stops and waits for the encoder before touching the file. A path containing "_fragment"
     * after its first character, whose file exists and has a fragment.txt marker beside it, is
     * renamed: the marker is deleted and the duration in seconds is inserted, so trip_fragment.MOV
     * lasting 125 s becomes trip_fragment_125.mp4 and is passed to SaveFinished. Other paths go to
     * CameraHelper.moveRecordingToGallery.
     */
    @Override
    public void saveRecording(String filePath) {
        System.out.println("CAMSENSOR Save Recording");
        if (mRecordingEnabled) {
            stopRecording();
        }

        waitToFinish();
        // Fix video file:
        boolean bFixFailed = true;
        if (filePath.indexOf("_fragment") > 0) {
            // do/while(false) lets each failed check break out to the gallery branch below.
            do {
                try {
                    File vidFile = new File(filePath);
                    if (!vidFile.exists())
                        break;

                    File fragmentMarker = new File(vidFile.getParent(), "fragment.txt");
                    if (!fragmentMarker.exists())
                        break;

                    // Once the marker is found the gallery branch is no longer taken: if the
                    // rename returns false or throws, SaveFinished receives an empty string.
                    bFixFailed = false;
                    fragmentMarker.delete();

                    long len = getVideoLogLengthInSeconds(filePath);
                    // String.replace rewrites every occurrence of each substring anywhere in the
                    // path, directory names included.
                    String sNewPath = filePath.replace("_fragment", "_fragment_" + len).replace(".MOV", ".mp4");
                    if (vidFile.renameTo(new File(sNewPath))) {
                        System.out.println("CAMSENSOR Saving the Recording EnD");
                        SaveFinished(sNewPath);
                        return;
                    }
                } catch (Exception ex) {
                }
            } while (false);
        }

        if (bFixFailed) {
            System.out.println("CAMSENSOR Saving the Recording EnD");
            CameraHelper.moveRecordingToGallery(filePath);
        } else {
            System.out.println("CAMSENSOR Saving the Recording EnD");
            SaveFinished("");
        }
        System.out.println("CAMSENSOR Saving the Recording");
    }

    /**
     * Waits at most once while mStopping is set, until onEncoderExit calls notifyAll; an interrupt
     * ends the wait without any report.
     */
    @Override
    public void waitToFinish() {
        synchronized (mStoppingSync) {
            try {
                if (mStopping) {
                    mStoppingSync.wait();
                }
            } catch (InterruptedException ex) {
            }
        }
    }

    private void waitForCameraInit() {
        synchronized (mCameraSync) {
            try {
                if (m_bStartInProgress) {
                    mStoppingSync.wait();
                }
            } catch (InterruptedException ex) {
            }
        }
    }


    /**
     * Forwards to the encoder only while a recording is prepared and its status is on; otherwise
     * the call is ignored. The unmute and query methods below apply the same three checks,
     * reporting muted and unavailable when any check fails.
     */
    @Override
    public void muteAudioRecording() {
        if (!mRecordingAvailable) {
            return;
        }
        if (mRecordingStatus != mRecordingOn) {
            return;
        }
        if (mVideoEncoder == null) {
            return;
        }
        mVideoEncoder.muteAudio();
    }

    @Override
    public void unmuteAudioRecording() {
        if (!mRecordingAvailable) {
            return;
        }
        if (mRecordingStatus != mRecordingOn || mVideoEncoder == null) {
            return;
        }
        mVideoEncoder.unmuteAudio();
    }

    @Override
    public boolean isAudioRecordingMuted() {
        if (!mRecordingAvailable) {
            return true;
        }
        if (mRecordingStatus != mRecordingOn) {
            return true;
        }
        if (mVideoEncoder == null) {
            return true;
        }
        return mVideoEncoder.isAudioRecordingMuted();
    }

    @Override
    public boolean isAudioRecordingAvailable() {
        if (!mRecordingAvailable) {
            return false;
        }
        if (mRecordingStatus != mRecordingOn) {
            return false;
        }
        if (mVideoEncoder == null) {
            return false;
        }
        return mVideoEncoder.isAudioRecordingAvailable();
    }

    /**
     * Clears the recording flags and asks the encoder to stop. When MovieEncoder.stopRecording
     * returns true this method turns the status off and does not run the status callbacks itself;
     * when it returns false it runs onRecordingStopped and onEncoderExit directly, which clears
     * mStopping and wakes waitToFinish. With no encoder neither callback runs here.
     */
    private void releaseMediaRecorder() {

        mRecordingAvailable = false;
        boolean bWaitToStop = false;

        if (mRecordingEnabled) {
            mRecordingEnabled = false;
        }
        if (mVideoEncoder != null) {
            bWaitToStop = mVideoEncoder.stopRecording();
            if (bWaitToStop) {
                mRecordingStatus = mRecordingOff;
            }
        } else {
            bWaitToStop = true;
        }

        if (!bWaitToStop) {
            onRecordingStopped();
            onEncoderExit();
        }
    }

    /**
     * Turning the status off makes every capture method return false.
     */
    @Override
    public void onRecordingStopped() {
        mRecordingStatus = mRecordingOff;
    }

    /**
     * Ends a stop: wakes threads in waitToFinish, clears mStopping, and drops the configuration
     * and the encoder so the next initializeRecording starts fresh. Calling notifyAll before
     * clearing mStopping is sound because waiters resume only after this block releases the lock.
     */
    @Override
    public void onEncoderExit() {
        System.out.println("CAMSENSOR on EncoderEXIT");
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
     * Runs for each image the ImageReader delivers. It computes the rotation as
     * initializeRecording does, logs a video-sync record while recording, then takes only the
     * latest image, which closes older queued ones. Images are dropped while the frame thread is
     * busy, and on the first image or a rotation change only SetResolution is sent; otherwise the
     * planes are copied into the shared buffer and SendFrameBuffer is posted to the frame thread.
     */
    private ImageReader.OnImageAvailableListener mImageAvailListener = reader -> {

        long nTime = System.currentTimeMillis();

        //1. get the orientation screen
        int deviceRotation = ((WindowManager) mActivityContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (deviceRotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int nRotDegrees = (-degrees + 90 + 360) % 360;

        // The sync record is written before the image is acquired, so it is logged even when no
        // image is obtained; time is wall-clock seconds, for example 12345 ms gives 12.345.
        if (isRecording()) {
            double millis = System.currentTimeMillis();
            double sec = millis / 1000.0;
            int frameNumber = framenumber++;

            TVideoSyncData data = new TVideoSyncData(true, sec, sec, frameNumber, sec, 1, 0f, 0f, 0f, 0f, 0f, 0f, 0f);
            captureVideoLogInfo(data);
        }
        Image img = null;
        try {
            img = reader.acquireLatestImage();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (img == null) {
            return;
        }

        if (img.getPlanes().length == 0) {

            return;
        }
        // Checked before any copying so an image is closed quickly while the previous frame is
        // still being sent.
        synchronized (mCameraSync) {
            if (m_FrameInProcess) {

                img.close();
                return;
            }
        }

        // On the first image of a session or after the display turns, the new geometry is sent and
        // this image is dropped; raising mFrameCount from 0 keeps the next image from being
        // treated as first again.
        if (mDisplayOrientation != nRotDegrees || mFrameCount == 0) {
            ++mFrameCount;
            CameraHandler.SetResolution(OPTIMAL_FRAME_WIDTH, OPTIMAL_FRAME_HEIGHT, mHOF, mVOF, 30, false, nRotDegrees);
            img.close();
            mDisplayOrientation = nRotDegrees;
            return;
        }
        mDisplayOrientation = nRotDegrees;

        try {

            // Checked again under the lock right before copying, since a previously posted send
            // may have started after the first check.
            synchronized (mCameraSync) {
                if (m_FrameInProcess) {
                    img.close();
                    return;
                }
                convertYUV420ToNV21inBufferContainer(img);
            }

        } catch (Exception e) {
            // A copy failure is only logged; the close and the post below still run.
            e.printStackTrace();
        }
        img.close();
        img = null;
        // nTime and nRotDegrees are captured by value for the frame thread.
        mFrameHandler.post(() -> {
            try {
                SendFrameBuffer(nTime, nRotDegrees);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    };

    // Camera device state callback...
    private CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        // Releases threads waiting on mCameraSync for the camera start, stores the opened device
        // and builds the preview session at once; the device is assigned outside mCameraSync.
        @Override
        public void onOpened(CameraDevice camera) {
            synchronized (mCameraSync) {
                mCameraSync.notifyAll();
                m_bStartInProgress = false;
            }

            mCameraDevice = camera;
            startPreview();
        }

        // Sets the state to idle and releases start waiters before closing the device; m_bStarted,
        // the capture session field and the ImageReader are not changed here.
        @Override
        public void onDisconnected(CameraDevice camera) {
            synchronized (mCameraSync) {
                mPreviewState = PREVIEW_IDLE;
                try {
                    mCameraSync.notifyAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                m_bStartInProgress = false;
            }
            camera.close();
            mCameraDevice = null;
            System.out.println(" onDisconnected(@NonNull CameraDevice cameraDevice)");
        }

        // Handled like a disconnect, followed by a full Stop() that also closes the session and
        // the ImageReader and clears m_bStarted, so the next Start() opens the camera again.
        @Override
        public void onError(CameraDevice camera, int error) {
            synchronized (mCameraSync) {
                mPreviewState = PREVIEW_IDLE;
                try {
                    mCameraSync.notifyAll();
                } catch (Exception e) {
                }
                m_bStartInProgress = false;
            }
            camera.close();
            mCameraDevice = null;
            System.out.println("ERROR on camera !" + error);
            Stop();
        }
    };

    private CameraCaptureSession.StateCallback mCaptureSessionStateCallback = new CameraCaptureSession.StateCallback() {
        // Keeps the session unless a recording stop is under way, in which case the state goes
        // idle and the session is not stored. Otherwise it resets the frame count and issues a
        // repeating request chosen by mRecordingStatus. When no request can be built or the camera
        // throws, the session is closed and the state returns to idle.
        @Override
        public void onConfigured(CameraCaptureSession session) {
            synchronized (mStoppingSync) {
                if (mStopping) {
                    //We dont want to start the session if we are stopping !
                    mPreviewState = PREVIEW_IDLE;
                    mCaptureSession = null;
                    return;
                }
            }
            mFrameCount = 0;
            mPreviewState = PREVIEW_STARTED;
            mCaptureSession = session;
            boolean InvalidSession = true;
            try {
                boolean bRecord = false;
                if (mRecordingStatus == mRecordingOn) {
                    //We are recording !!!!!
                    bRecord = true;
                }

                CaptureRequest captureRequest = createCaptureRequest(bRecord);
                if (captureRequest != null) {
                    session.setRepeatingRequest(captureRequest, null, backgroundHandler);
                    if (bRecord) {

                        // Started only after the repeating request succeeded; a failed request
                        // leaves the encoder unstarted.
                        mVideoEncoder.startRecording();
                    }
                    InvalidSession = false;
                } else {
                    session.close();
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }


            if (InvalidSession) {
                session.close();
                mCaptureSession = null;
                mPreviewState = PREVIEW_IDLE;
            }
        }

        // Leaves the state idle with no session and shows a short toast; no retry is made here.
        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            final Activity activity = mActivity;
            mPreviewState = PREVIEW_IDLE;
            mCaptureSession = null;
            System.out.println("CameraCaptureSession On ConfigurationFailed RECORDING !");
            if (null != activity) {
                Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Builds a session whose only output is the ImageReader. It is refused without a device or
     * reader and while the recording status is on, so it never replaces a recording session; setup
     * continues in onConfigured.
     */
    private void startPreview() {
        if (mCameraDevice == null || mRecordingStatus == mRecordingOn || mImageReader == null) {
            System.out.println("[DASHCAM] ### Cannoot start preview camera. Invalid state");
            return;
        }
        try {

            mPreviewState = PREVIEW_START_CAMERA;
            mRecordingStatus = mRecordingOff;
            mCameraDevice.createCaptureSession(Collections.singletonList(mImageReader.getSurface()), mCaptureSessionStateCallback, backgroundHandler);

        } catch (CameraAccessException e) {
            System.out.println("[DASHCAM] ### Start preview camera access exception.");
            e.printStackTrace();
        }

    }

    /**
     * Closes whichever session is current, preview or recording. Repeating requests are stopped
     * and in-flight captures aborted before close; an access error is logged and the session is
     * still closed. With no session the call does nothing, so repeated calls are harmless.
     */
    private void closePreviewSession() {
        synchronized (mCameraSync) {
            if (mCaptureSession != null) {
                try {
                    mCaptureSession.stopRepeating();
                    mCaptureSession.abortCaptures();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
                mCaptureSession.close();
                mCaptureSession = null;
                mPreviewState = PREVIEW_IDLE;
            }
        }
    }

    /**
     * Builds a request with auto control mode and auto-exposure held at exactly 30 fps. The
     * ImageReader is always a target; the encoder surface is added only for a recording request
     * with an encoder present. Returns null without a device or reader, or when the camera throws.
     */
    private CaptureRequest createCaptureRequest(boolean isRecording) {

        if (mCameraDevice == null || mImageReader == null) {
            return null;
        }

        try {
            Range<Integer> fpsRange = new Range<>(30, 30);
            CaptureRequest.Builder builder;
            if (isRecording) {
                //video recording request
                builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            } else {
                builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            }
            builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);

            builder.addTarget(mImageReader.getSurface());

            if (isRecording && mVideoEncoder != null) {
                builder.addTarget(mVideoEncoder.GetEncoderSurface());
            }
            return builder.build();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Reads the container duration in milliseconds and truncates it to whole seconds, for example
     * 125400 ms gives 125; any failure, including an absent duration that makes parseLong throw,
     * gives 0. The retriever is released in every case once created.
     */
    private long getVideoLogLengthInSeconds(String filePath) {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            //Use Media Meta Data
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(mActivity, Uri.parse(filePath));
            String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Long.parseLong(durationStr) / 1000;    // Return value in seconds.
        } catch (Exception ex) {
            return 0;
        } finally {
            if (mediaMetadataRetriever != null) {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception ex) {
                }
            }
        }
    }


    /**
     * Creates and starts only the frame thread, once; later calls keep the existing one.
     * backgroundThread comes from getBackgroundHandler instead.
     */
    private void startBackgroundThread() {
        if (mFrameThread == null) {
            mFrameThread = new HandlerThread("CameraFrameBackground");
            mFrameThread.start();
            mFrameHandler = new Handler(mFrameThread.getLooper());
        }
    }

    /**
     * Quitting the frame thread's looper discards posted frames not yet run; the thread and
     * handler are forgotten even if quitting throws.
     */
    private void stopBackgroundThread() {
        try {
            if (mFrameHandler != null)
                mFrameThread.getLooper().quit();
            System.out.println("CAMSENSOR if (mFrameThread != null) mFrameThread.quit();");
            if (mFrameThread != null)
                mFrameThread.quit();
            System.out.println("CAMSENSOR if (mFrameThread != null) mFrameThread.join();");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            mFrameThread = null;
            mFrameHandler = null;
        }
    }

    /**
     * Creates the background thread once; getBackgroundHandler calls it lazily.
     */
    private void createThread() {
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("CameraBackground");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
            System.out.println("CAMSENSOR created Thread for camera");
        }
    }

    /**
     * Quits the background thread and then the frame thread, discarding work still queued on them;
     * afterwards startRecording does nothing until getBackgroundHandler creates a new background
     * thread.
     */
    @Override
    public void destroyThread() {

        try {
            System.out.println("CAMSENSOR if (backgroundThread != null) backgroundThread.quit();");


            if (backgroundHandler != null)
                backgroundHandler.getLooper().quit();

            if (backgroundThread != null)
                backgroundThread.quit();

            System.out.println("CAMSENSOR if (backgroundThread != null) backgroundThread.join();");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            backgroundThread = null;
            backgroundHandler = null;
        }
        stopBackgroundThread();
    }

    /**
     * Creates the background thread on first request; startRecording posts its work only once a
     * caller has done this.
     */
    @Override
    public Handler getBackgroundHandler() {
        if (backgroundHandler == null)
            createThread();
        return backgroundHandler;
    }


    /**
     * Computes view angles in degrees from the first listed focal length f and the sensor's
     * physical width w and height h: horizontal = 2·atan(w/2f). When the sensor's aspect ratio
     * exactly equals the frame's, vertical uses h; otherwise it uses the height of a frame-shaped
     * crop of the full width. Example: w 6.4 mm, h 4.8 mm, f 4.0 mm and a 1280x720 frame give
     * 2·atan(0.8) ≈ 77.3 and 2·atan(3.6/8) ≈ 48.5. Without focal lengths the stored angles stay
     * unchanged.
     */
    private void ComputeViewAngles(CameraCharacteristics cameraCharacteristics) {

        float[] focalLengths = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        if (focalLengths != null && focalLengths.length != 0) {
            SizeF size = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
            float w = size.getWidth();
            float h = size.getHeight();
            float x = (float) (Math.atan(w / (focalLengths[0] * 2)) * 2. * 180. / Math.PI);
            float y = 0;
            int f_w = mFrameWidth;
            int f_h = mFrameHeight;
            if (w / h == ((float) f_w) / f_h)
                y = (float) (Math.atan(h / (focalLengths[0] * 2)) * 2. * 180. / Math.PI);
            else
                y = (float) (Math.atan(w / (((float) f_w) / f_h) / (focalLengths[0] * 2)) * 2. * 180. / Math.PI);
            // Casting truncates toward zero, so 77.3 becomes 77 and 48.5 becomes 48.
            mHOF = (int) x;
            mVOF = (int) y;
        }
    }

    /**
     * Per-track start times; -1 means no sample since the last resetTimestamps, so a real
     * timestamp of exactly -1 would also be treated as unset.
     */
    private double firstAccelerationTimestamp = -1;
    private double firstMagneticFieldTimestamp = -1;
    private double firstRotationRateTimestamp = -1;
    private double firstGravityTimestamp = -1;
    private double firstAttitudeTimestamp = -1;
    private double firstPressureTimestamp = -1;
    private double firstPositionTimestamp = -1;
    /**
     * Last heading and its accuracy from captureHeading, copied into each later position sample.
     */
    private double heading = 0;
    private double headingAccuracy = 0;
    private double firstUserAccelerationTimestamp = -1;
    private double firstHeadingTimestamp = -1;
    private double firstSunPositionTimestamp = -1;
    private double firstProximityTimestamp = -1;
    private double firstActivityTrackerTimestamp = -1;
    private double firstWifiTimestamp = -1;
    private double firstVideoSyncTimestamp = -1;
    private double firstOBDTimestamp = -1;
    private double firstSoundTimestamp = -1;

    /**
     * Appended after the final separator of every position record; an empty code leaves the record
     * ending in a separator.
     */
    private String countryCode = "";

    /**
     * Called from PrepareRecorder at each recording start; the heading values and country code are
     * kept across recordings.
     */
    private void resetTimestamps() {
        firstAccelerationTimestamp = -1;
        firstMagneticFieldTimestamp = -1;
        firstRotationRateTimestamp = -1;
        firstGravityTimestamp = -1;
        firstAttitudeTimestamp = -1;
        firstPressureTimestamp = -1;
        firstPositionTimestamp = -1;
        firstUserAccelerationTimestamp = -1;
        firstHeadingTimestamp = -1;
        firstSunPositionTimestamp = -1;
        firstProximityTimestamp = -1;
        firstActivityTrackerTimestamp = -1;
        firstWifiTimestamp = -1;
        firstVideoSyncTimestamp = -1;
        firstOBDTimestamp = -1;
        firstSoundTimestamp = -1;
    }

    /**
     * @return <code>true</code> if no recording is in progress
     */
    @Override
    public boolean captureVideoFrame(long timestamp, byte[] frameAsPixelArray) {
        if (mRecordingEnabled) {
            return false;
        }
        return true;
    }

    /**
     * Serialises the configuration as 28 pipe-separated fields, booleans as 1 or 0, followed by
     * one lat|lon pair per planned route point, so a route of 2 points yields 32 fields.
     * Formatting uses the default locale, so each %f prints six decimals with the device's decimal
     * separator, a comma under a German locale for example.
     */
    private String getFormattedData(TLogConfigurationData logConfigurationData) {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format(Locale.getDefault(),
                "%d|%d|%f|%f|%f|%f|%d|%d|%f|%f|%f|%f|%f|%f|%f|%f|%f|%f|%f|%f|%f|%d|%d|%d|%d|%d|%d|%d"
                , logConfigurationData.videoWithEIS ? 1 : 0                                                    //0 %d
                , logConfigurationData.videoFrontCamera ? 1 : 0                                                 //1 %d
                , logConfigurationData.videoVerticalFOV                                                         //2 %f
                , logConfigurationData.videoHorizontalFOV                                                       //3 %f
                , logConfigurationData.videoAperture                                                            //4 %f
                , logConfigurationData.videoFramerate                                                           //5 %f
                , logConfigurationData.videoPixelFormat                                                         //6 %d
                , logConfigurationData.videoPlatform                                                            //7 %d
                , logConfigurationData.accelerationFrequency                                                    //8 %f
                , logConfigurationData.rotationRateFrequency                                                    //9 %f
                , logConfigurationData.magneticfieldFrequency                                                   //10 %f
                , logConfigurationData.gravityFrequency                                                         //11 %f
                , logConfigurationData.attitudeFrequency                                                        //12 %f
                , logConfigurationData.pressureFrequency                                                        //13 %f
                , logConfigurationData.positionFrequency                                                        //14 %f
                , logConfigurationData.useraccelerationFrequency                                                //15 %f
                , logConfigurationData.headingFrequency                                                         //16 %f
                , logConfigurationData.sunpositionFrequency                                                     //17 %f
                , logConfigurationData.proximityFrequency                                                       //18 %f
                , logConfigurationData.activitytrackerFrequency                                                 //19 %f
                , logConfigurationData.wifiinformationFrequency                                                 //20 %f
                , logConfigurationData.mapRevision                                                              //21 %d
                , logConfigurationData.appVersion                                                               //22 %d
                , logConfigurationData.appSubVersion                                                            //23 %d
                , logConfigurationData.sdkYear                                                                  //24 %d
                , logConfigurationData.sdkWeek                                                                  //25 %d
                , logConfigurationData.appRevision                                                              //26 %d
                , logConfigurationData.planedRoute.size()                                                       //27 %d
        ));
        // With an empty route nothing follows field 27, which then reads 0.
        if (logConfigurationData.planedRoute.size() > 0) {
            for (TLatLon item : logConfigurationData.planedRoute) {
                builder.append(String.format(Locale.getDefault(), "|%f|%f", item.lat, item.lon));  //28 %f %f
            }
        }
        return builder.toString();
    }

    /**
     * The sensor formatters share one layout: the record's timestamp first, then the values, each
     * %f with six decimals, so 9.81 prints as 9.810000 under an English locale.
     */
    private String getFormattedData(TAccelerationData data) {
        return String.format(Locale.getDefault(), "%f|%f|%f|%f|%f",
                /* 0 */data.timestamp,
                /* 1 */data.x,
                /* 2 */data.y,
                /* 3 */data.z,
                /* 4 */data.sensorProvidedTimestamp);
    }

    private String getFormattedData(TMagneticFieldData data) {
        return String.format(Locale.getDefault(), "%f|%f|%f|%f|%f",
                /* 0 */data.timestamp,
                /* 1 */data.x,
                /* 2 */data.y,
                /* 3 */data.z,
                /* 4 */data.sensorProvidedTimestamp);
    }

    private String getFormattedData(TRotationRateData data) {
        return String.format(Locale.getDefault(), "%f|%f|%f|%f|%f",
                /* 0 */data.timestamp,
                /* 1 */data.x,
                /* 2 */data.y,
                /* 3 */data.z,
                /* 4 */data.sensorProvidedTimestamp);
    }

    private String getFormattedData(TGravityData data) {
        return String.format(Locale.getDefault(), "%f|%f|%f|%f|%f",
                /* 0 */data.timestamp,
                /* 1 */data.x,
                /* 2 */data.y,
                /* 3 */data.z,
                /* 4 */data.sensorProvidedTimestamp);
    }

    private String getFormattedData(TAttitudeData data) {
        return String.format(Locale.getDefault(), "%f|%f|%f|%f|%f",
                /* 0 */data.timestamp,
                /* 1 */data.yaw,
                /* 2 */data.pitch,
                /* 3 */data.roll,
                /* 4 */data.sensorProvidedTimestamp);
    }

    private String getFormattedData(TPressureData data) {
        return String.format(Locale.getDefault(), "%f|%f|%f",
                /* 0 */data.timestamp,
                /* 1 */data.pressure,
                /* 2 */data.sensorProvidedTimestamp);
    }

    /**
     * The pattern ends with a separator and the country code follows it; the heading values that
     * capturePosition sets on the record are not part of this text.
     */
    private String getFormattedData(TPositionData data) {
        return String.format(Locale.getDefault(), "%f|%f|%f|%f|%f|%f|%f|%f|",
                /* 0 */data.timestamp,
                /* 1 */data.satelliteTimestamp,
                /* 2 */data.latitude,
                /* 3 */data.longitude,
                /* 4 */data.altitude,
                /* 5 */data.speed,
                /* 6 */data.azimuth,
                /* 7 */data.horizontalAccuracy
        ) + countryCode;
    }

    private String getFormattedData(TUserAccelerationData data) {
        return String.format(Locale.getDefault(), "%f|%f|%f|%f|%f",
                /* 0 */data.timestamp,
                /* 1 */data.x,
                /* 2 */data.y,
                /* 3 */data.z,
                /* 4 */data.sensorProvidedTimestamp);
    }

    private String getFormattedData(THeadingData data) {
        return String.format(Locale.getDefault(), "%f|%f|%f|%f",
                /* 0 */data.timestamp,
                /* 1 */data.heading,
                /* 2 */data.headingAccuracy,
                /* 3 */data.sensorProvidedTimestamp);
    }

    private String getFormattedData(TSunPositionData data) {
        return String.format(Locale.getDefault(), "%f|%f|%f|%f",
                /* 0 */data.timestamp,
                /* 1 */data.azimuth,
                /* 2 */data.zenith,
                /* 3 */data.sensorProvidedTimestamp);
    }

    /**
     * The boolean state is written as 1 or 0 through %d.
     */
    private String getFormattedData(TProximityData data) {
        return String.format(Locale.getDefault(), "%f|%d|%f",
                /* 0 */data.timestamp,
                /* 1 */data.proximityState ? 1 : 0,
                /* 2 */data.sensorProvidedTimestamp);
    }

    private String getFormattedData(TActivityTrackerData data) {
        return String.format(Locale.getDefault(), "%f|%d|%d|%f|%f",
                /* 0 */data.timestamp,
                /* 1 */data.status,
                /* 2 */data.confidence,
                /* 3 */data.startDate,
                /* 4 */data.sensorProvidedTimestamp);
    }

    /**
     * Position fields are read from the sample's nested positionData, so every Wi-Fi sample needs
     * one.
     */
    private String getFormattedData(TWifiInformationData data) {
        return String.format(Locale.getDefault(), "%f|%s|%s|%f|%f|%f|%f|%f|%f|%s",
                /* 0 */data.timestamp,
                /* 1 */data.SSID,
                /* 2 */data.BSSID,
                /* 3 */data.positionData.latitude,
                /* 4 */data.positionData.longitude,
                /* 5 */data.positionData.altitude,
                /* 6 */data.positionData.horizontalAccuracy,
                /* 7 */data.positionData.speed,
                /* 8 */data.positionData.azimuth,
                /* 9 */new String(data.positionData.country)
        );
    }

    /**
     * The frame number comes first here, ahead of the timestamp, unlike the other sensor records.
     */
    private String getFormattedData(TVideoSyncData data) {
        return String.format(Locale.getDefault(), "%d|%f|%f|%f|%f|%f|%f|%f|%f|%f|%d",
                /* 0 */data.frameNumber,
                /* 1 */data.timestamp,
                /* 2 */data.presentationTimestamp,
                /* 3 */data.exposure,
                /* 4 */data.minExposure,
                /* 5 */data.maxExposure,
                /* 6 */data.exposureTargetOffset,
                /* 7 */data.iso,
                /* 8 */data.minISO,
                /* 9 */data.maxISO,
                /* 10 */data.autoMode
        );
    }

    private String getFormattedData(TSoundMark data) {
        return String.format(Locale.getDefault(), "%f|%f|%f|%s",
                /* 0 */data.timestamp,
                /* 1 */data.latitude,
                /* 2 */data.longitude,
                /* 3 */data.extendedData
        );
    }

    /**
     * The sensor time precedes the speed in this record.
     */
    private String getFormattedData(TOBDData data) {
        return String.format(Locale.getDefault(), "%f|%f|%f",
                /* 0 */data.timestamp,
                /* 1 */data.sensorProvidedTimestamp,
                /* 2 */data.speed
        );
    }

    /**
     * Stores the configuration whenever a recording is prepared but sends it only while the status
     * is on; it goes out with time 0 and relative time 0 rather than a sample time.
     */
    private boolean setConfigurationData(TLogConfigurationData logConfigurationData) {
        if (!mRecordingAvailable) {
            return false;
        }
        currentLogConfigurationData = logConfigurationData;
        if (mRecordingStatus != mRecordingOn) {
            return false;
        }
        String formattedData = getFormattedData(logConfigurationData);
        SensorValues sensorData = new SensorValues(formattedData, 0, 0, TimedMetadataTrackConfigurationIdentifier);
        mVideoEncoder.sensorDataAvailable(sensorData);
        return true;
    }

    /**
     * Ignored unless a recording is prepared and its status is on. The first sample fixes the
     * track's zero and later ones carry their offset from it, so samples at 100.00 and 100.25 get
     * 0 and 0.25. The formatted text, absolute time, relative time and track identifier go to the
     * encoder; the other capture methods follow this pattern with their own start time and
     * identifier.
     */
    @Override
    public boolean captureAcceleration(TAccelerationData data) {
        if (!mRecordingAvailable) {
            return false;
        }
        if (mRecordingStatus != mRecordingOn) {
            return false;
        }
        if (firstAccelerationTimestamp == -1)
            firstAccelerationTimestamp = data.timestamp;
        double relativeTime = data.timestamp - firstAccelerationTimestamp;
        String formattedData = getFormattedData(data);
        SensorValues sensorData = new SensorValues(formattedData, data.timestamp, relativeTime, TimedMetadataTrackAccelerationIdentifier);
        mVideoEncoder.sensorDataAvailable(sensorData);
        return true;
    }

    @Override
    public boolean captureMagneticField(TMagneticFieldData data) {
        if (!mRecordingAvailable) {
            return false;
        }
        if (mRecordingStatus != mRecordingOn) {
            return false;
        }
        if (firstMagneticFieldTimestamp == -1)
            firstMagneticFieldTimestamp = data.timestamp;
        double relativeTime = data.timestamp - firstMagneticFieldTimestamp;
        String formattedData = getFormattedData(data);
        SensorValues sensorData = new SensorValues(formattedData, data.timestamp, relativeTime, TimedMetadataTrackMagneticFieldIdentifier);
        mVideoEncoder.sensorDataAvailable(sensorData);
        return true;
    }

    @Override
    public boolean captureRotationRate(TRotationRateData data) {
        if (!mRecordingAvailable) {
            return false;
        }
        if (mRecordingStatus != mRecordingOn) {
            return false;
        }
        if (firstRotationRateTimestamp == -1)
            firstRotationRateTimestamp = data.timestamp;
        double relativeTime = data.timestamp - firstRotationRateTimestamp;
        String formattedData = getFormattedData(data);
        SensorValues sensorData = new SensorValues(formattedData, data.timestamp, relativeTime, TimedMetadataTrackRotationRateIdentifier);
        mVideoEncoder.sensorDataAvailable(sensorData);
        return true;
    }

    @Override
    public boolean captureGravity(TGravityData data) {
        if (!mRecordingAvailable) {
            return false;
        }
        if (mRecordingStatus != mRecordingOn) {
            return false;
        }
        if (firstGravityTimestamp == -1)
            firstGravityTimestamp = data.timestamp;
        double relativeTime = data.timestamp - firstGravityTimestamp;
        String formattedData = getFormattedData(data);
        SensorValues sensorData = new SensorValues(formattedData, data.timestamp, relativeTime, TimedMetadataTrackGravityIdentifier);
        mVideoEncoder.sensorDataAvailable(sensorData);
        return true;
    }

    @Override
    public boolean captureAttitude(TAttitudeData data) {
        if (!mRecordingAvailable) {
            return false;
        }
        if (mRecordingStatus != mRecordingOn) {
            return false;
        }
        if (firstAttitudeTimestamp == -1)
            firstAttitudeTimestamp = data.timestamp;
        double relativeTime = data.timestamp - firstAttitudeTimestamp;
        String formattedData = getFormattedData(data);
        SensorValues sensorData = new SensorValues(formattedData, data.timestamp, relativeTime, TimedMetadataTrackAttitudeIdentifier);
        mVideoEncoder.sensorDataAvailable(sensorData);
        return true;
    }

    @Override
    public boolean capturePressure(TPressureData data) {
        if (!mRecordingAvailable) {
            return false;
        }
        if (mRecordingStatus != mRecordingOn) {
            return false;
        }
        if (firstPressureTimestamp == -1)
            firstPressureTimestamp = data.timestamp;
        double relativeTime = data.timestamp - firstPressureTimestamp;
        String formattedData = getFormattedData(data);
        SensorValues sensorData = new SensorValues(formattedData, data.timestamp, relativeTime, TimedMetadataTrackPressureIdentifier);
        mVideoEncoder.sensorDataAvailable(sensorData);
        return true;
    }

    /**
     * Takes effect for position records formatted after the call; records already sent keep the
     * old code.
     */
    @Override
    public void updateCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Also refused while a stop is in progress. The latest heading from captureHeading is written
     * into the caller's record before formatting, so the caller's object is changed.
     */
    @Override
    public boolean capturePosition(TPositionData data) {
        if (!mRecordingAvailable || mStopping) {
            return false;
        }
        if (mRecordingStatus != mRecordingOn) {
            return false;
        }
        if (firstPositionTimestamp == -1)
            firstPositionTimestamp = data.timestamp;
        double relativeTime = data.timestamp - firstPositionTimestamp;
        data.heading = heading;
        data.headingAccuracy = headingAccuracy;
        String formattedData = getFormattedData(data);
        SensorValues sensorData = new SensorValues(formattedData, data.timestamp, relativeTime, TimedMetadataTrackPositionIdentifier);
        mVideoEncoder.sensorDataAvailable(sensorData);
        return true;
    }

    @Override
    public boolean captureUserAcceleration(TUserAccelerationData data) {
        if (!mRecordingAvailable) {
            return false;
        }
        if (mRecordingStatus != mRecordingOn) {
            return false;
        }
        if (firstUserAccelerationTimestamp == -1)
            firstUserAccelerationTimestamp = data.timestamp;
        double relativeTime = data.timestamp - firstUserAccelerationTimestamp;
        String formattedData = getFormattedData(data);
        SensorValues sensorData = new SensorValues(formattedData, data.timestamp, relativeTime, TimedMetadataTrackUserAccelerationIdentifier);
        mVideoEncoder.sensorDataAvailable(sensorData);
        return true;
    }

    /**
     * Stores the heading and its accuracy for later position samples before writing its own
     * record.
     */
    @Override
    public boolean captureHeading(THeadingData data) {
        if (!mRecordingAvailable) {
            return false;
        }
        if (mRecordingStatus != mRecordingOn) {
            return false;
        }
        if (firstHeadingTimestamp == -1)
            firstHeadingTimestamp = data.timestamp;
        double relativeTime = data.timestamp - firstHeadingTimestamp;
        heading = data.heading;
        headingAccuracy = data.headingAccuracy;
        String formattedData = getFormattedData(data);
        SensorValues sensorData = new SensorValues(formattedData, data.timestamp, relativeTime, TimedMetadataTrackHeadingIdentifier);
        mVideoEncoder.sensorDataAvailable(sensorData);
        return true;
    }

    @Override
    public boolean captureSunPosition(TSunPositionData data) {
        if (!mRecordingAvailable) {
            return false;
        }
        if (mRecordingStatus != mRecordingOn) {
            return false;
        }
        if (firstSunPositionTimestamp == -1)
            firstSunPositionTimestamp = data.timestamp;
        double relativeTime = data.timestamp - firstSunPositionTimestamp;
        String formattedData = getFormattedData(data);
        SensorValues sensorData = new SensorValues(formattedData, data.timestamp, relativeTime, TimedMetadataTrackSunPositionIdentifier);
        mVideoEncoder.sensorDataAvailable(sensorData);
        return true;
    }

    @Override
    public boolean captureProximity(TProximityData data) {
        if (!mRecordingAvailable) {
            return false;
        }
        if (mRecordingStatus != mRecordingOn) {
            return false;
        }
        if (firstProximityTimestamp == -1)
            firstProximityTimestamp = data.timestamp;
        double relativeTime = data.timestamp - firstProximityTimestamp;
        String formattedData = getFormattedData(data);
        SensorValues sensorData = new SensorValues(formattedData, data.timestamp, relativeTime, TimedMetadataTrackProximityIdentifier);
        mVideoEncoder.sensorDataAvailable(sensorData);
        return true;
    }

    @Override
    public boolean captureActivityTracker(TActivityTrackerData data) {
        if (!mRecordingAvailable) {
            return false;
        }
        if (mRecordingStatus != mRecordingOn) {
            return false;
        }
        if (firstActivityTrackerTimestamp == -1)
            firstActivityTrackerTimestamp = data.timestamp;
        double relativeTime = data.timestamp - firstActivityTrackerTimestamp;
        String formattedData = getFormattedData(data);
        SensorValues sensorData = new SensorValues(formattedData, data.timestamp, relativeTime, TimedMetadataTrackActivityTrackerIdentifier);
        mVideoEncoder.sensorDataAvailable(sensorData);
        return true;
    }

    @Override
    public boolean captureWifi(TWifiInformationData data) {
        if (!mRecordingAvailable) {
            return false;
        }
        if (mRecordingStatus != mRecordingOn) {
            return false;
        }
        if (firstWifiTimestamp == -1)
            firstWifiTimestamp = data.timestamp;
        double relativeTime = data.timestamp - firstWifiTimestamp;
        String formattedData = getFormattedData(data);
        SensorValues sensorData = new SensorValues(formattedData, data.timestamp, relativeTime, TimedMetadataTrackWifiInformationIdentifier);
        mVideoEncoder.sensorDataAvailable(sensorData);
        return true;
    }

    /**
     * The image listener calls this with one record per delivered image while recording.
     */
    @Override
    public boolean captureVideoLogInfo(TVideoSyncData data) {
        if (!mRecordingAvailable) {
            return false;
        }
        if (mRecordingStatus != mRecordingOn) {
            return false;
        }
        if (firstVideoSyncTimestamp == -1)
            firstVideoSyncTimestamp = data.timestamp;
        double relativeTime = data.timestamp - firstVideoSyncTimestamp;
        String formattedData = getFormattedData(data);
        SensorValues sensorData = new SensorValues(formattedData, data.timestamp, relativeTime, TimedMetadataTrackVideoLogIdentifier);
        mVideoEncoder.sensorDataAvailable(sensorData);
        return true;
    }

    @Override
    public boolean captureOBD(TOBDData data) {
        if (!mRecordingAvailable) {
            return false;
        }
        if (mRecordingStatus != mRecordingOn) {
            return false;
        }
        if (firstOBDTimestamp == -1)
            firstOBDTimestamp = data.timestamp;
        double relativeTime = data.timestamp - firstOBDTimestamp;
        String formattedData = getFormattedData(data);
        SensorValues sensorData = new SensorValues(formattedData, data.timestamp, relativeTime, TimedMetadataTrackOBDIdentifier);
        mVideoEncoder.sensorDataAvailable(sensorData);
        return true;
    }

    /**
     * Sound marks carry their latitude, longitude and extended text in the record, with time
     * measured from the first mark since the last reset.
     */
    @Override
    public boolean captureSoundMark(TSoundMark data) {
        if (!mRecordingAvailable) {
            return false;
        }
        if (mRecordingStatus != mRecordingOn) {
            return false;
        }
        if (firstSoundTimestamp == -1)
            firstSoundTimestamp = data.timestamp;
        double relativeTime = data.timestamp - firstSoundTimestamp;
        String formattedData = getFormattedData(data);
        SensorValues sensorData = new SensorValues(formattedData, data.timestamp, relativeTime, TimedMetadataTrackSoundMarksIdentifier);
        mVideoEncoder.sensorDataAvailable(sensorData);
        return true;
    }

    /**
     * Implemented in native code through JNI.
     */
    public static native void OnResolutionChange();

    /**
     * Receives the renamed path from saveRecording, or an empty string when a marked fragment
     * could not be renamed.
     */
    public static native void SaveFinished(String filePath);
}

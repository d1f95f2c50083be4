/*
 * SurfaceView whose holder callbacks drive the camera through a controller from the factory.
 * openCamera starts the camera at once when the surface is valid; otherwise it sets
 * requestedStart, and the next surfaceChanged records the size and starts it. Closing stops the
 * controller and drops the shared buffer; when nothing is running, it asks the native engine to
 * release its camera surface instead.
 */
package com.cyvelio.magicearth.map.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.logging.R66Log;

import java.nio.ByteBuffer;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	/** The camera controller. */
	private ICameraController controller;
	/** The buffer as a shared resource. */
	private ByteBuffer sharedBuffer;
	/** Size of the surface. */
	private int width;
	private int height;
	/** True if we have started the camera. */
	private boolean cameraStarted;
	/** True if we have requested a start camera. */
	private boolean requestedStart;
	/** The surface holder for the view.  */
	private SurfaceHolder previewHolder;
	
	public CameraView(Context context) {
		super(context);
		initHolder();
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHolder();
	}

	public CameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHolder();
	}
	
	private void initHolder() {
		R66Log.debug(this, "initHolder");
		previewHolder = getHolder();
		// Push buffers are the surface type the old camera preview needed; newer platforms ignore
		// this setting.
		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		previewHolder.addCallback(this);
		// Each view gets its own controller instance.
		this.controller = CameraControllerFactory.getController();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		R66Log.debug(this, "surfaceCreated");
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
		R66Log.debug(this, "surfaceChanged");
		width = w;
		height = h;
		// The deferred start waits for surfaceChanged, not surfaceCreated, so the camera starts
		// only once a size is known.
		if (requestedStart) {
			startCamera();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		R66Log.debug(this, "surfaceDestroyed");
	}
	
	private boolean startCamera() {
		boolean ret = false;
		// A repeated start is refused with a warning and returns false; requestedStart is left
		// unchanged.
		if (isCameraStarted()) {
			R66Log.warn(this, "Attempting to start the camera again. It is already started. "
					+ "Please check your arhitecture and don't start/stop the camera whenever you fell like. "
					+ "KNOW what you are doing."
			);
		} else {
			R66Log.debug(this, "startCamera");
			controller.setSharedBuffer(sharedBuffer);
			controller.startCamera(previewHolder);
			cameraStarted = true;
			// Clearing the request keeps a later surfaceChanged from trying to start again.
			requestedStart = false;
			ret = true;			
		}
		return ret;
	}

	public void openCamera() {
		// This checks the surface itself, because the holder exists before its surface is valid.
		if (getHolder().getSurface().isValid()) {
			startCamera();			
		} else {
			requestedStart = true;
		}
	}

	public void closeCamera() {
		if (isCameraStarted()) {
			controller.stopCamera();
			cameraStarted = false;
			sharedBuffer = null;
		} else {
			Native.releaseCamSurface();
		}
	}

	public boolean isCameraStarted() {
		return cameraStarted;
	}

	public void onGetImageBuffer() {
		if (isCameraStarted()) {
			controller.onGetImageBuffer();
		}
	}

	public void setSharedBuffer(ByteBuffer sharedBuffer) {
		this.sharedBuffer = sharedBuffer;
		// Setting a buffer while the camera runs also updates the controller directly.
		if (controller != null) {
			controller.setSharedBuffer(sharedBuffer);
		}
	}

	public void enableCameraPreview( boolean bValue) {
		if (isCameraStarted()) {
			controller.enableCameraPreview(bValue);
		}
	}

	public void updateCameraRotation() {
		if (isCameraStarted()) {
			controller.updateCameraRotation();
		}		
	}

}

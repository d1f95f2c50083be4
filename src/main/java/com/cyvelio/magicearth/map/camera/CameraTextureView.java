/*
 * TextureView that starts and stops the camera through a controller from the factory. An
 * openCamera call made before the surface texture exists sets requestedStart, and the start
 * happens when the texture becomes available or changes size. The shared buffer is kept here and
 * handed to the controller before each start; closing drops it.
 */
package com.cyvelio.magicearth.map.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.logging.R66Log;
import com.cyvelio.magicearth.map.MainMapActivity;

import java.nio.ByteBuffer;

public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener {

	private ICameraController controller;
	private MainMapActivity activity;
	private boolean cameraStarted;
	private ByteBuffer sharedBuffer;
	private boolean requestedStart;
	private SurfaceTexture surface;

	public CameraTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setSurfaceTextureListener(this);
		this.controller = CameraControllerFactory.getController();
	}
	
	public void setActivity(MainMapActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		this.surface = surface;
		// Reusing the size handler runs any pending start, and the activity is then told the
		// surface exists; setActivity must therefore be called before the texture becomes
		// available.
		onSurfaceTextureSizeChanged(surface, width, height);
		activity.openCameraSurfaceAvailable(false);		
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true lets the TextureView release the surface texture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		if (requestedStart) {
			startCamera();		
		}
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
	
	private boolean startCamera() {
		boolean ret = false;
		if (isCameraStarted()) {
			R66Log.warn(this, "Attempting to start the camera again. It is already started. "
					+ "Please check your arhitecture and don't start/stop the camera whenever you fell like. "
					+ "KNOW what you are doing."
			);
		} else {
			// The stored buffer is handed over before each start, so a buffer set earlier reaches
			// the controller.
			controller.setSharedBuffer(sharedBuffer);
			controller.startCamera(surface);
			cameraStarted = true;
			// Clearing the request keeps a later size change from trying to start again.
			requestedStart = false;
			ret = true;			
		}
		return ret;
	}

	public void openCamera() {
		if (isAvailable()) {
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
			// With no camera running, the native side is still told to release its camera surface.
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

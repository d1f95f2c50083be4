/*
 * Camera overlay that creates its own CameraView and attaches it to the rootMapContent container
 * on demand. Removal detaches the view and drops the reference, so afterwards every call does
 * nothing and openCamera returns false. A new instance is needed to show the camera again.
 */
package com.cyvelio.magicearth.map.camera;

import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.map.MainMapActivity;

import java.nio.ByteBuffer;

public class CameraSurfaceViewLegacy extends CameraSurfaceView {

	private CameraView surfaceView;
	private MainMapActivity activity;
	
	public CameraSurfaceViewLegacy(MainMapActivity activity) {
		super(activity);
		surfaceView = new CameraView(activity);
		this.activity = activity;
	}

	@Override
	public boolean hasValidSurfaceView() {
		return surfaceView != null;
	}

	@Override
	public void addCameraSurfaceView() {
		if (activity != null && hasValidSurfaceView()) {
			ViewGroup parent = (ViewGroup) activity.findViewById(R.id.rootMapContent);
			// Attaching leads to the surface callbacks, so an openCamera issued before this is
			// carried out by CameraView when its surface changes.
			parent.addView(surfaceView);
		}
	}

	@Override
	public void removeCameraSurfaceView() {
		if (activity != null && hasValidSurfaceView()) {
			ViewGroup parent = (ViewGroup) activity.findViewById(R.id.rootMapContent);
			parent.removeView(surfaceView);
			// Nulling makes hasValidSurfaceView false, so this instance cannot be attached again.
			surfaceView = null;
		}
	}

	@Override
	public boolean isCameraStarted() {
		return hasValidSurfaceView() ? surfaceView.isCameraStarted() : false;
	}

	@Override
	public void enableCameraPreview(boolean bValue) {
		if (hasValidSurfaceView()) {
			surfaceView.enableCameraPreview(bValue);
		}
	}

	@Override
	public boolean openCamera() {
		boolean ret = false;
		if (hasValidSurfaceView()) {
			// True only means the view exists; the camera may start later, once its surface
			// becomes valid.
			ret = true;
			surfaceView.openCamera();
		}
		return ret;
	}

	@Override
	public void closeCamera() {
		if(hasValidSurfaceView()) {
			surfaceView.closeCamera();
		}
	}

	@Override
	public void onGetImageBuffer() {
		if (hasValidSurfaceView()) {
			surfaceView.onGetImageBuffer();
		}
	}

	@Override
	public void setSharedBuffer(ByteBuffer sharedBuffer) {
		if (hasValidSurfaceView()) {
			surfaceView.setSharedBuffer(sharedBuffer);
		}
	}

	@Override
	public void setSurfaceLayoutParams(AbsoluteLayout.LayoutParams params) {
		if (hasValidSurfaceView()) {
			surfaceView.setLayoutParams(params);
		}
	}

}

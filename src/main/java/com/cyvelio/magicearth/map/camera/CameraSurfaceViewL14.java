/*
 * Camera overlay backed by the CameraTextureView found in the activity layout. Showing and
 * removing it only toggle visibility. Every operation is forwarded to the texture view only while
 * its surface texture is available; otherwise calls do nothing and openCamera returns false.
 */
package com.cyvelio.magicearth.map.camera;

import android.view.View;
import android.widget.AbsoluteLayout;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.map.MainMapActivity;

import java.nio.ByteBuffer;

public class CameraSurfaceViewL14 extends CameraSurfaceView {
	
	private CameraTextureView textureView;

	public CameraSurfaceViewL14(MainMapActivity activity) {
		super(activity);
		textureView = (CameraTextureView) activity.findViewById(R.id.camera_texture);
		// Visibility is set directly here because setSurfaceVisibility does nothing until the
		// texture is available.
		textureView.setVisibility(View.VISIBLE);
		textureView.setActivity(activity);
	}

	@Override
	public boolean hasValidSurfaceView() {
		return textureView != null && textureView.isAvailable();
	}

	@Override
	public void addCameraSurfaceView() {
		setSurfaceVisibility(View.VISIBLE);
	}

	@Override
	public void removeCameraSurfaceView() {
		// The view stays in the layout and is only hidden, unlike CameraSurfaceViewLegacy, which
		// detaches it.
		setSurfaceVisibility(View.INVISIBLE);
	}

	@Override
	public boolean isCameraStarted() {
		return hasValidSurfaceView() ? textureView.isCameraStarted() : false;
	}

	@Override
	public void enableCameraPreview(boolean bValue) {
		if (hasValidSurfaceView()) {
			textureView.enableCameraPreview(bValue);
		}
	}

	@Override
	public boolean openCamera() {
		boolean ret = false;
		if (hasValidSurfaceView()) {
			// True even if the camera was already running, since the texture view then only logs a
			// warning.
			ret = true;
			textureView.openCamera();
		}
		return ret;
	}

	@Override
	public void closeCamera() {
		if (hasValidSurfaceView()) {
			textureView.closeCamera();
		}
	}

	@Override
	public void onGetImageBuffer() {
		if (hasValidSurfaceView()) {
			textureView.onGetImageBuffer();
		}
	}

	@Override
	public void setSharedBuffer(ByteBuffer sharedBuffer) {
		if (hasValidSurfaceView()) {
			textureView.setSharedBuffer(sharedBuffer);
		}
	}

	@Override
	public void setSurfaceLayoutParams(AbsoluteLayout.LayoutParams params) {
		if (hasValidSurfaceView()) {
			textureView.setLayoutParams(params);
		}
	}
	
	public void setSurfaceVisibility(int visibility) {
		if (hasValidSurfaceView()) {
			textureView.setVisibility(visibility);
		}
	}
	
	

}

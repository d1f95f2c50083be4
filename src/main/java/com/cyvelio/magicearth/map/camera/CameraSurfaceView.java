package com.cyvelio.magicearth.map.camera;

import android.widget.AbsoluteLayout;

import com.cyvelio.magicearth.map.MainMapActivity;

import java.nio.ByteBuffer;

/**
 * Common base for the TextureView-based and SurfaceView-based camera previews; this constructor
 * ignores the activity.
 */
public abstract class CameraSurfaceView {

	public CameraSurfaceView(MainMapActivity activity) {
	}

	/**
	 * Implementations skip the other operations while this returns false.
	 */
	public abstract boolean hasValidSurfaceView();
	/** Adds camera sw surface to view */
	public abstract void addCameraSurfaceView();
	/** Removes camera sw surface from view */
	public abstract void removeCameraSurfaceView();
	/** Returns true if the camera was started. */
	public abstract boolean isCameraStarted();
	public abstract void enableCameraPreview(boolean bValue);
	/** Used to start a camera preview */
	public abstract boolean openCamera();
	/** Close an existing camera */
	public abstract void closeCamera();
	/** Used to eventually show on cpu camera view.*/
	public abstract void onGetImageBuffer();
	/** Sets a reference to an shared variable. */
	public abstract void setSharedBuffer(ByteBuffer sharedBuffer);
	/** Sets the position of the camera overlay. */
	public abstract void setSurfaceLayoutParams(AbsoluteLayout.LayoutParams params);

}

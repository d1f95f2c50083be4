/*
 * Contract for camera sensors. It defines availability constants and a result enum whose codes are
 * 0 for success, 1 for an already started camera and negative for failures. Its methods cover
 * initialization, start, stop, exposure range, focus, resolutions, the background handler, thread
 * teardown and release.
 */
package com.cyvelio.dam;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Size;

import java.util.List;

public interface ICameraSensor {

	int SENSOR_AVAILABLE = 1;
	int SENSOR_NOT_AVAILABLE = 0;
	int SENSOR_NOT_AVAILABLE_YET = 2;

	enum ECameraSensorResponse {
		/**
		 * Uses SENSOR_AVAILABLE, 1, as its code; every other code in this enum is 0 or negative.
		 */
		eCameraAlreadyStarted(SENSOR_AVAILABLE), // nothing done , camera previously started
		eCameraSuccess(0), // success
		eCameraPermissionDenied(-1), // no permissions allotted to this camera
		eCameraNotAvailable(-2),
		eCameraOpenFailed(-3),
		eCameraCouldNotAllocateBuffer(-4),
		eCameraPreviewTextureNotAvailable(-5),
		eCameraNotInitialized(-6),
		eCameraStartPreviewFailed(-7)
		;
		private int code;
		private ECameraSensorResponse(int c){
			code = c;
		}
		public int getCode(){
			return code;
		}


	};
	int getMinimumExposureValue();
	int getMaximumExposureValue();
	boolean focusOnPoint(float nX, float nY) ;
	ECameraSensorResponse Initialize(Activity activity, Context context,GLSurfaceView nSurfaceView);
	ECameraSensorResponse Start();
	ECameraSensorResponse Stop();
	int GetAvailability();

	List<Size> GetAllResolutions();

	Size GetCurrentResolution();

	void SetVideoResolution(int nWidth, int nHeight);

	Handler getBackgroundHandler();

	void destroyThread();

	void Release();


}

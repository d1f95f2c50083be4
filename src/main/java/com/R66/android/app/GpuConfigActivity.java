/*
 * Probes the device GPU once and stores an antialiasing setting before moving on to the main map.
 * onCreate attaches itself to the layout's CustomSurfaceView; its surfaceChanged calls createEgl,
 * which runs gpuRenderer on an AsyncTask worker thread. gpuRenderer sets up EGL on that surface,
 * reads the GL_RENDERER string and maps it through R66Application.getGPUAntialiasingValue. Any
 * failure sets forcedGPUConfigDefaultValue and yields 0. onPostExecute saves the result in shared
 * preferences and calls destroySurface, which comes back to destroyEgl on the UI thread to release
 * the EGL objects and start MainMapActivity.
 */
package com.R66.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.Window;

import com.R66.android.R;
import com.R66.android.actionbar.data.R66ActionBarData;
import com.R66.android.egl.R66Egl;
import com.R66.android.egl.R66EglConfigChooser;
import com.R66.android.logging.R66Log;
import com.R66.android.map.MainMapActivity;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class GpuConfigActivity extends Activity{
	
	/**
	 * The same preference file name and key are written out as literals in
	 * MagneticFeildChangedReceiver, which checks whether this probe has saved a result.
	 */
	private static final String R66_EGL_ATTRIBUTE = "r66.egl.attribute";
	private static final String R66_PREFERENCES = "r66.preferences";
		
	/**
	 * These EGL objects are created on the AsyncTask worker thread and released on the UI thread
	 * in destroyEgl.
	 */
	EGL10                mEgl = null;
	EGLDisplay    		 mEglDisplay;
	EGLSurface    		 mEglSurface;
	EGLConfig 			 mEglConfig;
	EGLContext 			 mEglContext;
	private CustomSurfaceView customView;

	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place while the activity is being
		// set up.
		R66ActionBarData.defaultActionBar = false;
    	
        // Window features must be requested before setContentView, so this runs before the layout
        // is set.
        if (Build.VERSION.SDK_INT < 11) {
        	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.map_view_custom);
		
        customView = (CustomSurfaceView)findViewById(R.id.custom_surface); 
        if (customView != null) {
            customView.setActivity(this);
		}
	}
	
	/**
	 * Each failure path sets forcedGPUConfigDefaultValue and returns 0, so a 0 together with that
	 * flag means the probe failed rather than that the renderer mapped to 0.
	 */
	private int gpuRenderer(SurfaceHolder holder){
		
		mEgl = (EGL10)EGLContext.getEGL();
		
		if (mEgl == null) {
			R66Application.forcedGPUConfigDefaultValue = true;
    		return 0;
		}
		
		mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		
		if (mEglDisplay == null) {
			R66Application.forcedGPUConfigDefaultValue = true;
    		return 0;
		}
		
    	// eglInitialize writes the major and minor EGL version into this array.
    	int[] version = new int[2];
    	
		mEgl.eglInitialize(mEglDisplay, version);
		
		
		mEglConfig = chooseBestConfig();
		
		// chooseBestConfig can return null, and then no context can be built from it.
		if (mEgl == null || mEglConfig == null || mEglDisplay == null) {
			R66Application.forcedGPUConfigDefaultValue = true;
    		return 0;
		}
		
		mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, R66Egl.context_attrs);

		// A context alone is not enough; a window surface needs a live surface from the holder.
		if(holder == null || !holder.getSurface().isValid() || mEglContext == null) {
    		R66Application.forcedGPUConfigDefaultValue = true;
    		return 0;
    	}
		
    	mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, holder, null);
		
		if (mEglSurface == null || mEglSurface == EGL10.EGL_NO_SURFACE) {
    		R66Log.error(GpuConfigActivity.class,  "R66Egl.createSurface(): eglCreateWindowSurface failed.");
    		R66Application.forcedGPUConfigDefaultValue = true;
    		return 0;
    	}
		
		// glGetString only works with a current context, so a failed bind ends the probe.
		if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
    		R66Log.error(GpuConfigActivity.class,  "R66Egl.createSurface(): eglMakeCurrent failed.");
    		R66Application.forcedGPUConfigDefaultValue = true;
    		return 0;
    	}
		
		GL10 gl = null;

		if(mEglContext != null){
			gl = (GL10) mEglContext.getGL();
		}
		
		String gpuType;
		
		gpuType = "";
		
		if(gl != null){
			gpuType = gl.glGetString(GL10.GL_RENDERER);
		}
		
		// Release the binding on this worker thread so the objects can be freed later.
		mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		
		// glGetString can return null, which is turned into the empty string and then treated as a
		// failure.
		if(gpuType != null){
			gpuType = gpuType.toLowerCase();
		}
		else{
			gpuType = "";
		}
		

		R66Log.debug(GpuConfigActivity.class, "Gpu renderer: " + gpuType);
		
		if(gpuType == null || gpuType.equals("")){
			R66Application.forcedGPUConfigDefaultValue = true;
			return 0;
			
		}
		
		// For example, a renderer reported in any case is lowercased first, so the lookup always
		// sees lowercase text.
		return R66Application.getGPUAntialiasingValue(gpuType);
		
	}
			
    /**
     * Runs gpuRenderer on a background thread with the holder given to execute, and delivers the
     * value to onPostExecute on the UI thread.
     */
    class GetGpuConfig extends AsyncTask<SurfaceHolder, Void, Integer> {
    	
    	ProgressDialog mProgress;
    	
    	@Override
		protected Integer doInBackground(SurfaceHolder... params) {
    		SurfaceHolder holder = (SurfaceHolder)params[0];
			return gpuRenderer(holder);
    	}
    	
    	@Override
    	public void onPreExecute() {
    	}
    	
		/**
		 * The value is stored even when it is the fallback 0; gpuTypeNotSet is cleared only when
		 * the probe did not fall back.
		 */
		public  void onPostExecute(Integer value) {
            SharedPreferences prefs = getSharedPreferences(R66_PREFERENCES, Context.MODE_PRIVATE);
    		SharedPreferences.Editor r66prefs = prefs.edit();
    		r66prefs.putInt(R66_EGL_ATTRIBUTE, value);
            // commit writes synchronously, so the key exists before the next activity starts.
            r66prefs.commit();
            if(!R66Application.forcedGPUConfigDefaultValue){
            	R66Application.gpuTypeNotSet = false;
            }
            if (customView != null) {
            	customView.destroySurface();
        	}
		}
    }
    
	/**
	 * Each call starts a new task, so every surfaceChanged while the view is attached launches
	 * another probe.
	 */
	public void createEgl(SurfaceHolder holder) {
		new GetGpuConfig().execute(holder);
	}
	
	/**
	 * Releases in dependency order: unbind, destroy the surface, destroy the context, then
	 * terminate the display. It always ends by starting the main activity, whether or not the
	 * probe succeeded.
	 */
	public void destroyEgl(){
		
		if (mEglSurface != null && mEglSurface != EGL10.EGL_NO_SURFACE) {

        	mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        	
    		mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
 
    		mEglSurface = null;
			
		}
        
    	if (mEglContext != null) {
        	mEgl.eglDestroyContext(mEglDisplay, mEglContext);
        	mEglContext = null;
        }
        
        if (mEglDisplay != null) {
        	mEgl.eglTerminate(mEglDisplay);
        	mEglDisplay = null;
        }
        
        mEgl = null;
        
        startApplication();
        
	}
	
	/**
	 * CLEAR_TOP together with finish takes this activity out of the back stack once the map
	 * activity is shown.
	 */
	private void startApplication() {
		Intent i = new Intent(this, MainMapActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
	
	private EGLConfig chooseBestConfig() {
		EGLConfig result = null;
		R66EglConfigChooser r66Chooser = new R66EglConfigChooser(mEgl, mEglDisplay);
		result = r66Chooser.chooseConfig();
		
		return result;
    }

}

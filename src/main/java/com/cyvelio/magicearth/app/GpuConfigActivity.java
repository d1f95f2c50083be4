/*
 * Probes the GPU once to pick an antialiasing setting before the map starts. createEgl hands a
 * surface holder to GetGpuConfig, whose background step builds a throwaway EGL context, reads the
 * GL renderer string and maps it to a value. On any failure it returns 0 and raises
 * R66Application.forcedGPUConfigDefaultValue. The result is stored in the r66.preferences file,
 * after which the custom surface view is told to destroy its surface. destroyEgl tears the EGL
 * objects down and replaces this activity with MainMapActivity.
 */
package com.cyvelio.magicearth.app;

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

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.actionbar.data.R66ActionBarData;
import com.cyvelio.magicearth.egl.BaseEglConfigChooser;
import com.cyvelio.magicearth.egl.R66Egl;
import com.cyvelio.magicearth.egl.R66EglConfigChooser;
import com.cyvelio.magicearth.logging.R66Log;
import com.cyvelio.magicearth.map.MainMapActivity;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class GpuConfigActivity extends Activity
{
    EGL10 mEgl = null;

    EGLConfig mEglConfig;

    EGLDisplay mEglDisplay;

    EGLSurface mEglSurface;

    EGLContext mEglContext;
    
    private CustomSurfaceView customView;
    
    private static final String R66_PREFERENCES = "r66.preferences";
    private static final String R66_EGL_ATTRIBUTE = "r66.egl.attribute";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Cleared before anything else runs; on API levels below 11 the title bar is dropped,
        // which has to be requested before the content view is set.
        R66ActionBarData.defaultActionBar = false;
	if(Build.VERSION.SDK_INT < 11)
	    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        
        setContentView(R.layout.map_view_custom);
        customView = (CustomSurfaceView)findViewById(R.id.custom_surface);
        if(customView != null)
              customView.setActivity(this);
    
    }

    /**
     * Creates a temporary EGL context on the given surface, reads the GPU renderer
     * and returns the matching antialiasing value (0 when it can't be determined).
     */
    private int gpuRenderer(SurfaceHolder surfaceHolder)
    {
        int eglConfig = 0;
        mEgl = (EGL10) EGLContext.getEGL();

        // Every failure exit below follows one pattern: flag the default as forced and return 0,
        // so the caller stores 0 and leaves gpuTypeNotSet set.
        if (mEgl == null)
        {
            R66Application.forcedGPUConfigDefaultValue = true;
            return eglConfig;
        }
        
        mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (mEglDisplay == null)
        {
            R66Application.forcedGPUConfigDefaultValue = true;
            return eglConfig;
        }
        
        int[] version = new int[2];
        // Initialization has to come before config choice and context creation.
        mEgl.eglInitialize(mEglDisplay, version);
        
        mEglConfig = chooseBestConfig();
        
        if (mEgl == null || mEglConfig == null || mEglDisplay == null) 
        {
            R66Application.forcedGPUConfigDefaultValue = true;
            return eglConfig;
        }

        mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig,
            EGL10.EGL_NO_CONTEXT, R66Egl.context_attrs);
        // The surface holder is checked only after the context exists; a context created here is
        // left for destroyEgl to release.
        if (surfaceHolder == null || !surfaceHolder.getSurface().isValid() || mEglContext == null)
        {
            R66Application.forcedGPUConfigDefaultValue = true;
            return eglConfig;
        }

        mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, surfaceHolder, null);
        if (mEglSurface == null || mEglSurface == EGL10.EGL_NO_SURFACE) 
        {
            R66Log.error(GpuConfigActivity.class, "R66Egl.createSurface(): eglCreateWindowSurface failed.");
            R66Application.forcedGPUConfigDefaultValue = true;
            return eglConfig;
        }
            

        // Binding the context to this background thread is what lets glGetString answer.
        if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) 
        {
            R66Log.error(GpuConfigActivity.class, "R66Egl.createSurface(): eglMakeCurrent failed.");
            R66Application.forcedGPUConfigDefaultValue = true;
            return eglConfig;
        }
        
        GL10 gl = null;
        if (mEglContext != null)
              gl = (GL10)mEglContext.getGL();
        
        String gpuRenderer = null;
        if (gl != null)
              gpuRenderer = gl.glGetString(GL10.GL_RENDERER);
        // Unbinds right after the read so the context is no longer current on the AsyncTask
        // thread; destroyEgl destroys the objects themselves later.
        mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

        // Lowercased before the lookup, so a renderer reported as "Some GPU X1" is looked up as
        // "some gpu x1"; a missing string leaves it empty and takes the default path.
        String lowerCaseRenderer = "";
        if (gpuRenderer != null)
        {
              lowerCaseRenderer = gpuRenderer.toLowerCase();
        }
        
        R66Log.debug(GpuConfigActivity.class,"Gpu renderer: " + lowerCaseRenderer);

        if (lowerCaseRenderer == null || lowerCaseRenderer.equals(""))
        {
            R66Application.forcedGPUConfigDefaultValue = true;
            return eglConfig;
        }

        eglConfig = R66Application.getGPUAntialiasingValue(lowerCaseRenderer);

        return eglConfig;
    }

    public void createEgl(SurfaceHolder surfaceHolder)
    {
        GetGpuConfig ggc = new GetGpuConfig();
        ggc.execute(surfaceHolder);
    }
    
    public void destroyEgl()
    {
        // Each EGL field is assigned only after mEgl, so a non-null field here implies mEgl is
        // non-null. Fields are nulled so a second call skips them. Teardown goes unbind, surface,
        // context, then display.
        if (mEglSurface != null && mEglSurface != EGL10.EGL_NO_SURFACE) 
        {
            mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

            mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
            mEglSurface = null;
            
        }

        if (mEglContext != null) 
        {
            mEgl.eglDestroyContext(mEglDisplay, mEglContext);
            mEglContext = null;
        }

        if (mEglDisplay != null) 
        {
            mEgl.eglTerminate(mEglDisplay);
            mEglDisplay = null;
        }

        mEgl = null;
        
        // Runs even when the probe failed and nothing was created, so the map starts after every
        // teardown.
        startApplication();
        
    }
    
    private void startApplication()
    {
        Intent mapIntent = new Intent(this, MainMapActivity.class);
        
        // If MainMapActivity is already in the task, the activities above it are cleared rather
        // than another copy being stacked on top.
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        
        startActivity(mapIntent);

        finish();
    }

        
    /**
     * Config choice is delegated to R66EglConfigChooser for the current mEgl and mEglDisplay, so
     * both have to be set first.
     */
    private EGLConfig chooseBestConfig()
    {
    	BaseEglConfigChooser eglConfigChooser = new R66EglConfigChooser(mEgl, mEglDisplay);

    	return eglConfigChooser.chooseConfig();
    }

    class GetGpuConfig extends AsyncTask<SurfaceHolder, Void, Integer> 
    {
        ProgressDialog mProgress;

        @Override
        public void onPreExecute() 
        {
        }

        @Override
        protected Integer doInBackground(SurfaceHolder... surfaceHolder) 
        {
            // Only the first holder passed to execute is used.
            return new Integer(gpuRenderer(surfaceHolder[0]));
        }

        @Override
        public void onPostExecute(Integer eglConfig) 
        {
            // Runs on the UI thread. The value is committed even when it is the fallback 0, so the
            // key exists after any completed probe; MagneticFeildChangedReceiver checks for this
            // key.
            SharedPreferences preferences = getSharedPreferences(R66_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.putInt(R66_EGL_ATTRIBUTE, eglConfig.intValue());
            preferencesEditor.commit();
          	
            // gpuTypeNotSet is cleared only for a renderer-based value, never for the forced
            // default.
            if(!R66Application.forcedGPUConfigDefaultValue)
                R66Application.gpuTypeNotSet = false;

            if(customView != null)
                customView.destroySurface();
            
        }

    } 
    
}

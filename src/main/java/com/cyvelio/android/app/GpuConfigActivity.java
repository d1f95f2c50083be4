/*
 * Probes the device GPU once and then hands off to the main map screen. The layout's
 * CustomSurfaceView reports a surface change, and createEgl runs gpuRenderer on an AsyncTask
 * worker. The worker builds an EGL display, config, context and window surface, then reads the GL
 * renderer name. onPostExecute stores the resulting antialiasing value in preferences, after which
 * destroySurface leads to destroyEgl, which releases the EGL objects and starts MainMapActivity.
 * Each failed step sets GEMApplication.forcedGPUConfigDefaultValue and yields 0.
 */
package com.cyvelio.android.app;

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

import com.cyvelio.android.R;
import com.cyvelio.android.actionbar.data.GEMActionBarData;
import com.cyvelio.android.egl.GEMEgl;
import com.cyvelio.android.egl.GEMEglConfigChooser;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.map.MainMapActivity;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class GpuConfigActivity extends Activity
{
  private static final String GEM_PREFERENCES       = "gem.preferences";
  private static final String GEM_EGL_ATTRIBUTE     = "gem.egl.attribute";
  /**
   * EGL state is written by gpuRenderer on the worker thread and released by destroyEgl on the UI
   * thread; the UI side runs only after onPostExecute, once the worker has finished.
   */
  EGL10 mEgl = null;
  EGLDisplay mEglDisplay;
  EGLConfig mEglConfig;
  EGLSurface mEglSurface;
  EGLContext mEglContext;
  private CustomSurfaceView customView;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    GEMActionBarData.defaultActionBar = false;

    // Old Android
    if(Build.VERSION.SDK_INT < 11)
    {
      getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    super.onCreate(savedInstanceState);

    setContentView(R.layout.map_view_custom);

    customView = (CustomSurfaceView) findViewById(R.id.custom_surface);
    // Without this link, surface changes are ignored and the probe never starts.
    if(customView != null)
      customView.setActivity(this);
  }

  private int gpuRenderer(SurfaceHolder holder)
  {
    mEgl = (EGL10)EGLContext.getEGL();
    if(mEgl == null)
    {
      GEMApplication.forcedGPUConfigDefaultValue = true;
      return 0;
    }

    mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
    if (mEglDisplay == null) 
    {
      GEMApplication.forcedGPUConfigDefaultValue = true;
      return 0;
    }
    int[] version = new int[2];
    // The display must be initialized before a config can be chosen from it.
    mEgl.eglInitialize(mEglDisplay, version);

    mEglConfig = chooseBestConfig();
    if(mEgl == null || mEglConfig == null || mEglDisplay == null)
    {
      GEMApplication.forcedGPUConfigDefaultValue = true;
      return 0;
    }

    mEglContext = mEgl.eglCreateContext(mEglDisplay, 
                                        mEglConfig, 
                                        EGL10.EGL_NO_CONTEXT,
                                        GEMEgl.context_attrs);

    // A window surface needs a holder whose Surface is valid; otherwise the probe falls back to
    // the default.
    if (holder == null ||
        !holder.getSurface().isValid() ||
        mEglContext == null)
    {
      GEMApplication.forcedGPUConfigDefaultValue = true;
      return 0;
    }

    mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, holder, null);

    if (mEglSurface == null || mEglSurface == EGL10.EGL_NO_SURFACE)
    {
      GEMLog.error(GpuConfigActivity.class,"GEMEgl.createSurface(): eglCreateWindowSurface failed.");
      GEMApplication.forcedGPUConfigDefaultValue = true;
      return 0;
    }

    if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext))
    {
      GEMLog.error(GpuConfigActivity.class,"GEMEgl.createSurface(): eglMakeCurrent failed.");
      GEMApplication.forcedGPUConfigDefaultValue = true;
      return 0;
    }

    GL10 glContext = (mEglContext == null)?null:(GL10)mEglContext.getGL();

    String renderer = (glContext == null)?null:glContext.glGetString(GL10.GL_RENDERER);
    // Unbinds the context from this worker thread right after the one query that needed it.
    mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
    // The renderer name is lowercased before the lookup; a missing name becomes empty and falls
    // back to 0.
    if(renderer != null)
      renderer = renderer.toLowerCase();
    else
      renderer = "";
    GEMLog.debug(GpuConfigActivity.class, "Gpu renderer: " + renderer);

    if(renderer == null || renderer.equals(""))
    {
      GEMApplication.forcedGPUConfigDefaultValue = true;
      return 0;
    }

    return GEMApplication.getGPUAntialiasingValue(renderer);
  }

  public void createEgl(SurfaceHolder holder)
  {
    GetGpuConfig getGpuConfig = new GetGpuConfig();
    // Each call starts a new background probe, and CustomSurfaceView calls this on every surface
    // change.
    getGpuConfig.execute(new SurfaceHolder[] { holder });
  }

  public void destroyEgl()
  {
    // Teardown runs in reverse order of setup: unbind, destroy the surface, destroy the context,
    // then terminate the display. Each step checks its own object, so a probe that stopped partway
    // still releases whatever it created.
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

    // The map screen starts whether or not the probe succeeded.
    startApplication();
  }

  private void startApplication()
  {
    Intent intent = new Intent(this, MainMapActivity.class);
    // CLEAR_TOP targets the map screen, and the finish that follows removes this activity from the
    // back stack.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }

  private EGLConfig chooseBestConfig()
  {
    GEMEglConfigChooser chooser = new GEMEglConfigChooser(mEgl, mEglDisplay);
    return chooser.chooseConfig();
  }

  // AsyncTask that runs the GPU renderer configuration process on a background thread
  class GetGpuConfig extends AsyncTask<SurfaceHolder, Void, Integer>
  {
    ProgressDialog mProgress;

    @Override
    protected Integer doInBackground(SurfaceHolder... holders)
    {
      return gpuRenderer(holders[0]);
    }

    @Override
    public void onPostExecute(Integer result)
    {
      SharedPreferences settings = getSharedPreferences(GEM_PREFERENCES,
          Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      // The value is stored even when it is the fallback 0.
      editor.putInt(GEM_EGL_ATTRIBUTE, result);
      editor.commit();

      // gpuTypeNotSet is cleared only when no step forced the default.
      if(!GEMApplication.forcedGPUConfigDefaultValue)
      {
        GEMApplication.gpuTypeNotSet = false;
      }

      // Releasing the surface triggers destroyEgl and, through it, the switch to the map screen.
      if(customView != null)
          customView.destroySurface();
    }

    @Override
    public void onPreExecute()
    {
    }
  }
}

/*
 * Surface view that forwards its own surface lifecycle to a GpuConfigActivity. Each constructor
 * registers the view as its holder's callback, and a surface change triggers the activity's EGL
 * probe. destroySurface unregisters that callback before asking the activity to tear EGL down.
 * setActivity must be called before the surface changes, since changes that arrive with no
 * activity set are ignored.
 */
package com.cyvelio.android.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyvelio.android.logging.GEMLog;

public class CustomSurfaceView extends SurfaceView implements
                              SurfaceHolder.Callback
{
  private SurfaceHolder      mHolder;
  private GpuConfigActivity  activity;

  public CustomSurfaceView(Context context)
  {
    super(context);
    initHolder();
  }

  public CustomSurfaceView(Context context,AttributeSet attrs)
  {
    super(context, attrs);
    initHolder();
  }

  public CustomSurfaceView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context,attrs,defStyle);
    initHolder();
  }

  private void initHolder()
  {
    mHolder = getHolder();
    if(mHolder != null)
      mHolder.addCallback(this);
  }

  /**
   * Fires after creation and again on every size or format change, so each call with an activity
   * set starts another probe.
   */
  public void surfaceChanged(SurfaceHolder holder,int format,int width,int height)
  {
    if(activity != null)
    {
      GEMLog.debug(this, "CustomSurfaceView.surfaceChanged()");

      activity.createEgl(holder);
    }
  }

  public void surfaceCreated(SurfaceHolder holder) {}
  public void surfaceDestroyed(SurfaceHolder holder) {}

  public void destroySurface()
  {
    if(mHolder != null)
    {
      mHolder.removeCallback(this);
      mHolder = null;
    }      

    if(activity != null)
      activity.destroyEgl();
  }

  public void setActivity(GpuConfigActivity activity)
  {
    this.activity = activity;
  }
}

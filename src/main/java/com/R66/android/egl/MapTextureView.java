/*
 * Connects a TextureView to the native map engine. The platform's surface callbacks create or
 * destroy the EGL surface and pass size and orientation to the engine. Engine work runs through
 * EngineCall objects started with execute(), while fields such as bNewSurface and the sizes are
 * set on the calling thread. Nothing reaches the engine until it is initialized; a size reported
 * before then, or before GL requirements are met, is only stored, and recreateSurface() replays
 * it. Registered IMapViewObserver instances get surfaceReady() after each size the engine accepts.
 */
package com.R66.android.egl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.R66.android.actionbar.R66ActionBarActivity;
import com.R66.android.app.R66Application;
import com.R66.android.config.AppConfig;
import com.R66.android.engine.EngineCall;
import com.R66.android.engine.Native;
import com.R66.android.logging.R66Log;
import com.R66.android.map.IMapViewObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapTextureView extends TextureView implements TextureView.SurfaceTextureListener
{
  /**
   * Read once when the class loads. When false, the available and destroyed callbacks skip all EGL
   * surface work.
   */
  private static final boolean IS_OPEN_GL = AppConfig.getInstance().useOpenGl();

  private R66ActionBarActivity m_parentActivity = null;
  private R66Egl r66egl = null;
  /**
   * Set when a surface appears and cleared after engine observers are notified, so
   * JNIEngineNotifyObservers runs once per new surface.
   */
  private boolean bNewSurface = false;

  private int m_width, m_height;
  private int pendingWidth, pendingHeight;

  private List<IMapViewObserver> mapViewObservers = new ArrayList<IMapViewObserver>(1);
  private int orientation = 0;

  public MapTextureView(Context context, AttributeSet attr)
  {
    super(context, attr);
    setOpaque(false);
    setSurfaceTextureListener(this);
  }

  public void setParent(R66ActionBarActivity pR66ActionBarActivity)
  {
    m_parentActivity = pR66ActionBarActivity;
  }

  @Override
  public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int width, final int height)
  {
    R66Log.debug(this, "MapTextureView.surfaceAvailable() width = " + width + ", height = " + height);

    if (R66Application.getInstance().isEngineInitialized() == false)
    {
      return;
    }
    if (IS_OPEN_GL == true)
    {
      new EngineCall<Boolean>()
      {
        @Override
        protected Boolean callEngine()
        {
          // If creation fails, handleContextLost() restarts the native engine and creation is
          // tried once more.
          if (r66egl.createSurface(surfaceTexture) == null)
          {
            handleContextLost();
            r66egl.createSurface(surfaceTexture);
          }
          return Boolean.TRUE;
        }
      }.execute();
    }

    bNewSurface = true;
    // Sends a new surface through the size path, so it gets its dimensions and observer
    // notification in the same call.
    onSurfaceTextureSizeChanged(surfaceTexture, width, height);
  }

  @Override
  public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture)
  {
    R66Log.debug(this, "MapTextureView.surfaceDestroyed()");

    if (R66Application.getInstance().isEngineInitialized() == false)
    {
      return true;
    }

    R66Log.debug(this, "MapView.surfaceDestroyed()");
    if (IS_OPEN_GL == true)
    {
      if (m_parentActivity != null)
      {
        m_parentActivity.cancelSurfaceChangedTask();
        m_parentActivity.onSurfaceDestroyed();
      }
      new EngineCall<Boolean>()
      {
        @Override
        protected Boolean callEngine()
        {
          // Rendering stops before the EGL surface is destroyed, so the renderer is not left
          // drawing to a released surface.
          if (Native.JNIIsRendererActive())
          {
            Native.JNIStopRendering();
          }
          r66egl.destroySurface();
          R66Application.getInstance().setIsSurfaceDestroyed(true);
          return Boolean.TRUE;
        }
      }.execute();
    }
    // Returning true lets TextureView release the SurfaceTexture itself.
    return true;
  }

  @Override
  public void onSurfaceTextureSizeChanged(final SurfaceTexture surfaceTexture, final int width, final int height)
  {
    R66Log.debug(this, "MapTextureView.sizeChanged() width = " + width + ", height = " + height);

    if (m_parentActivity != null)
    {
      m_parentActivity.cancelSurfaceChangedTask();
    }

    // If the engine or GL is not ready, the size is only recorded so recreateSurface() can replay it.
    if (R66Application.getInstance().isEngineInitialized() && Native.getR66Egl().oglRequirementsAreSatisfied())
    {
      // Both orientations are read here on the calling thread. A negative device orientation is
      // clamped, so -1 becomes 0.
      final int mapRotation = m_parentActivity != null ? m_parentActivity.getMapOrientation() : 0;
      final int surfaceOrientation = m_parentActivity != null ? Math.max(R66ActionBarActivity.getDeviceOrientation(), 0) : 0;

      new EngineCall<Boolean>()
      {
        @Override
        protected Boolean callEngine()
        {
          if (r66egl != null && r66egl.hasValidSurface() == false)
          {
            if (r66egl.createSurface(surfaceTexture) == null)
            {
              handleContextLost();
              r66egl.createSurface(surfaceTexture);
            }
          }
          // A full surface setup runs only when this view's activity is on top and an SD card is
          // present. A background activity that opts in gets the new size without rendering.
          if (Native.getTopActivity() == m_parentActivity && R66Application.isSdCardPresent())
          {
            Native.JNISetEglSurface(width, height, mapRotation, surfaceOrientation);
          }
          else
          if (m_parentActivity != null && m_parentActivity.canHandleSurfaceOrientationChangeEventsWhenInBackground())
          {
            Native.JNISetEglSurfaceWithoutRendering(width, height, mapRotation, surfaceOrientation);
          }
          if (bNewSurface)
          {
            Native.JNIEngineNotifyObservers();
            bNewSurface = false;
          }
          return Boolean.TRUE;
        }
      }.execute();

      R66Application.getInstance().setIsSurfaceDestroyed(false);

      if (R66Application.getInstance().wasScreenOff())
      {
        R66Application.getInstance().setWasScreenOff(false);
      }

      m_width = width;
      m_height = height;
      if (Native.surfaceWidth != width || Native.surfaceHeigth != height)
      {
        Native.surfaceWidth = width;
        Native.surfaceHeigth = height;
      }
      notifyObservers(width, height);
    }
    else
    {
      pendingWidth = width;
      pendingHeight = height;
      m_width = width;
      m_height = height;
    }
  }

  @Override
  public void onSurfaceTextureUpdated(final SurfaceTexture surfaceTexture)
  {
    if (r66egl != null && r66egl.hasValidSurface() == false)
    {
      new EngineCall<Boolean>()
      {
        @Override
        protected Boolean callEngine()
        {
          if (r66egl != null && r66egl.hasValidSurface() == false)
          {
            if (r66egl.createSurface(surfaceTexture) == null)
            {
              handleContextLost();
              r66egl.createSurface(surfaceTexture);
            }
          }
          return Boolean.TRUE;
        }
      }.execute();
    }
  }

  private void notifyObservers(int width, int height)
  {
    // Iterating over a copy lets an observer add or remove observers inside surfaceReady without a
    // ConcurrentModificationException.
    Iterator<IMapViewObserver> iterator = new ArrayList<IMapViewObserver>(mapViewObservers).iterator();

    IMapViewObserver observer;
    while (iterator.hasNext())
    {
      observer = iterator.next();
      observer.surfaceReady(width, height);
    }
  }

  private void handleContextLost()
  {
    Native.UnInitialize();
    Native.JNIResetRenderingArea();
    Native.Initialize();
  }

  public void addMapViewObserver(IMapViewObserver observer)
  {
    // Duplicates are ignored, so each observer hears each size once.
    if (mapViewObservers.contains(observer) == false)
    {
      mapViewObservers.add(observer);
    }
  }

  public void removeMapViewObserver(IMapViewObserver observer)
  {
    mapViewObservers.remove(observer);
  }

  public void setOrientation(int orientation)
  {
    if (R66Application.getInstance().isEngineInitialized() == false)
    {
      return;
    }

    // The first orientation after 0 is only stored, and later changes also stop rendering when
    // allowed. For example, 0 then 90 stores 90 silently, and then 180 stores 180 and stops
    // rendering.
    if (this.orientation == 0)
    {
      this.orientation = orientation;
    }
    else
    {
      this.orientation = orientation;
      if (Native.getTopActivity() == m_parentActivity || (m_parentActivity != null && m_parentActivity.canHandleSurfaceOrientationChangeEventsWhenInBackground()))
      {
        new EngineCall<Boolean>()
        {
          @Override
          protected Boolean callEngine()
          {
            Native.JNIStopRendering();
            return Boolean.TRUE;
          }
        }.execute();
      }

    }
  }

  public int getOrientation()
  {
    return orientation;
  }

  public void setEgl(R66Egl r66egl)
  {
    this.r66egl = r66egl;
  }

  public void recreateSurface()
  {
    // Before any size callback, m_width and m_height are still 0.
    if (getSurfaceTexture() != null)
    {
      onSurfaceTextureAvailable(getSurfaceTexture(), m_width, m_height);
    }
    else
    {
      R66Log.debug(this, "MapTextureView.recreateSurface(): getSurfaceTexture() returned null!");
    }
  }
}

/*
 * Backs the map surface with a MapTextureView, found by its surface_texture id in either the
 * activity or a given view, and forwards calls to it. Both constructors give the view its parent
 * activity and the shared EGL object from Native before its callbacks can need them. Most
 * forwarding methods first check isMapSurfaceValid() and do nothing when no texture view was
 * found.
 */
package com.R66.android.egl;

import android.view.View;
import android.widget.RelativeLayout;

import com.R66.android.R;
import com.R66.android.actionbar.R66ActionBarActivity;
import com.R66.android.engine.Native;
import com.R66.android.map.IMapViewObserver;
import com.R66.android.map.MapViewTouchListener;

public class MapSurfaceViewL14 extends MapSurfaceView
{
  private MapTextureView textureView;

  public MapSurfaceViewL14(final R66ActionBarActivity activity)
  {
    super();
    textureView = (MapTextureView) activity.findViewById(R.id.surface_texture);
    // Resource id 0 removes any background drawable set by the layout.
    textureView.setBackgroundResource(0);
    textureView.setParent(activity);
    textureView.setEgl(Native.getR66Egl());
  }

  /**
   * Unlike the activity constructor, this one accepts a layout without the texture view and leaves
   * textureView null.
   */
  public MapSurfaceViewL14(final R66ActionBarActivity activity, final View view)
  {
    super();
    textureView = (MapTextureView) view.findViewById(R.id.surface_texture);
    if (textureView != null)
    {
      textureView.setBackgroundResource(0);
      textureView.setParent(activity);
      textureView.setEgl(Native.getR66Egl());
    }
  }

  @Override
  public boolean isMapSurfaceValid()
  {
    return this.textureView != null;
  }

  @Override
  public boolean hasValidSurface()
  {
    // Has no null guard, so call isMapSurfaceValid() first. isAvailable() is true once the view's
    // SurfaceTexture exists.
    return textureView.isAvailable();
  }

  @Override
  public View getSurface()
  {
    return textureView;
  }

  @Override
  public void setSurfaceOnTouchListener(MapViewTouchListener listener)
  {
    if (isMapSurfaceValid() == true)
    {
      textureView.setOnTouchListener(listener);
    }
  }

  @Override
  public void addMapViewObserver(IMapViewObserver observer)
  {
    if (isMapSurfaceValid() == true)
    {
      textureView.addMapViewObserver(observer);
    }
  }

  @Override
  public void removeMapViewObserver(IMapViewObserver observer)
  {
    if (isMapSurfaceValid() == true)
    {
      textureView.removeMapViewObserver(observer);
    }
  }

  @Override
  public int getSurfaceOrientation()
  {
    if (isMapSurfaceValid() == true)
    {
      return textureView.getOrientation();
    }
    // Gives 0 when there is no texture view, the same as the view's own starting orientation.
    return 0;
  }

  @Override
  public void setSurfaceOrientation(int orientation)
  {
    if (isMapSurfaceValid() == true)
    {
      textureView.setOrientation(orientation);
    }
  }

  @Override
  public void setSurfaceVisibility(int visibility)
  {
    if (isMapSurfaceValid() == true)
    {
      textureView.setVisibility(visibility);
    }
  }

  @Override
  public void setSurfaceLayoutParams(RelativeLayout.LayoutParams params)
  {
    if (isMapSurfaceValid())
    {
      textureView.setLayoutParams(params);
    }
  }

  @Override
  public void setBackgroundColor(int color)
  {
    if (isMapSurfaceValid())
    {
      textureView.setBackgroundColor(color);
    }
  }

  @Override
  public void recreateSurface()
  {
    // Skips silently when the layout lacked the texture view.
    if (textureView != null)
    {
      textureView.recreateSurface();
    }
  }
}

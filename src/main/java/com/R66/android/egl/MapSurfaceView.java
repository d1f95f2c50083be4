/*
 * Declares the operations the map screen uses on its rendering surface: observers, orientation,
 * layout, visibility, background and recreation. Callers use these without knowing which view
 * class backs the surface. isMapSurfaceValid() and hasValidSurface() are separate checks whose
 * meaning each subclass defines.
 */
package com.R66.android.egl;

import android.view.View;
import android.widget.RelativeLayout;

import com.R66.android.map.IMapViewObserver;
import com.R66.android.map.MapViewTouchListener;

public abstract class MapSurfaceView
{
  public MapSurfaceView()
  {

  }

  public abstract boolean isMapSurfaceValid();

  public abstract boolean hasValidSurface();

  public abstract View getSurface();

  public abstract void setSurfaceOnTouchListener(MapViewTouchListener listener);

  public abstract void addMapViewObserver(IMapViewObserver observer);

  public abstract void removeMapViewObserver(IMapViewObserver observer);

  public abstract int getSurfaceOrientation();

  public abstract void setSurfaceOrientation(int orientation);

  public abstract void setSurfaceVisibility(int visibility);

  public abstract void setSurfaceLayoutParams(RelativeLayout.LayoutParams params);

  public abstract void setBackgroundColor(int color);

  public abstract void recreateSurface();
}

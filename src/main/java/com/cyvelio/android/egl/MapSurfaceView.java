/*
 * Abstract contract for the map's drawing surface: validity checks, access to the underlying View,
 * orientation, visibility, touch handling, layout, background color, map view observer
 * registration, and recreation of the surface.
 */
package com.cyvelio.android.egl;

import android.view.View;
import android.widget.RelativeLayout;

import com.cyvelio.android.map.IMapViewObserver;
import com.cyvelio.android.map.MapViewTouchListener;

public abstract class MapSurfaceView {
	public abstract boolean isMapSurfaceValid();

	public abstract boolean hasValidSurface();

	public abstract View getSurface();

	public abstract int getSurfaceOrientation();

	public abstract void setSurfaceOrientation(int nSurfaceOrientation);

	public abstract void setSurfaceVisibility(int nVisibility);

	public abstract void setSurfaceOnTouchListener(MapViewTouchListener mapViewTouchListener);

	public abstract void setSurfaceLayoutParams(RelativeLayout.LayoutParams params);

	public abstract void addMapViewObserver(IMapViewObserver observer);

	public abstract void removeMapViewObserver(IMapViewObserver observer);

	public abstract void setBackgroundColor(int nColor);

	public abstract void recreateSurface();

}

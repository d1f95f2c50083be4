package com.cyvelio.magicearth.egl;

import android.os.Build;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.cyvelio.magicearth.map.IMapViewObserver;
import com.cyvelio.magicearth.map.MainMapActivity;
import com.cyvelio.magicearth.map.MapViewTouchListener;

/**
 * Abstracts the map's drawing surface so the map activity can work with either a TextureView-based
 * or a SurfaceView-style MapView implementation through one set of calls. The constructor ignores
 * its argument; subclasses look up their own view in the activity.
 */
public abstract class MapSurfaceView {
    
    /**
     * SDK_INT above 13 means API level 14 or later.
     */
    public final static boolean USE_TEXTURE_VIEW = Build.VERSION.SDK_INT > 13;

	public MapSurfaceView(MainMapActivity map) {	}

	public abstract boolean isMapSurfaceValid();

	
	public abstract boolean hasValidSurface();

	
	public abstract View getSurface();

	
	/**
	 * May return null: the texture-backed implementation has no MapView.
	 */
	public abstract MapView getSurfaceView();

	
	public abstract void setSurfaceOnTouchListener(MapViewTouchListener listener);

	
	public abstract void addMapViewObserver(IMapViewObserver obs);

	
	public abstract void removeMapViewObserver(IMapViewObserver obs);

	
	public abstract int getSurfaceOrientation();

	
	public abstract void setSurfaceOrientation(int orientation);

	
	public abstract void setSurfaceVisibility(int visibility);

	
	public abstract void setSurfaceLayoutParams(
			AbsoluteLayout.LayoutParams params);

	public abstract void setBackgroundColor(int color);
}

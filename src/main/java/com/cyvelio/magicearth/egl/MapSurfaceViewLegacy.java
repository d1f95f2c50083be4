package com.cyvelio.magicearth.egl;

import android.view.View;
import android.widget.AbsoluteLayout;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.map.IMapViewObserver;
import com.cyvelio.magicearth.map.MainMapActivity;
import com.cyvelio.magicearth.map.MapViewTouchListener;

/**
 * Backs the map surface with the MapView found in the activity's layout. The constructor hands
 * that view the activity and the native EGL helper. Every setter and observer call is forwarded
 * only when the view was found. hasValidSurface returns false and getSurfaceOrientation returns 0
 * otherwise. getSurfaceView returns the same object as getSurface, typed as MapView.
 */
public class MapSurfaceViewLegacy extends MapSurfaceView {
	private MapView surfaceView;

	public MapSurfaceViewLegacy(final MainMapActivity map) {
		super(map);
		// The layout must contain R.id.surface as a MapView; a null lookup would make the next two
		// calls throw before the null guards below apply.
		surfaceView = (MapView) map.findViewById(R.id.surface);
		surfaceView.setMap(map);
		surfaceView.setEgl(Native.getR66Egl());
	}

	@Override
	public boolean isMapSurfaceValid() {
		return surfaceView != null;
	}

	@Override
	public boolean hasValidSurface() {
		// A missing view counts as having no valid surface.
		return isMapSurfaceValid() ? surfaceView.hasValidSurface() : false;
	}

	@Override
	public View getSurface() {
		return surfaceView;
	}

	@Override
	public MapView getSurfaceView() {
		// Same object as getSurface, but typed as MapView for callers that need its own methods.
		return surfaceView;
	}

	@Override
	public void setSurfaceOnTouchListener(
			MapViewTouchListener listener) {
		if (isMapSurfaceValid()) {
			surfaceView.setOnTouchListener(listener);
		}
	}

	@Override
	public void addMapViewObserver(IMapViewObserver obs) {
		if (isMapSurfaceValid()) {
			surfaceView.addMapViewObserver(obs);
		}
	}

	@Override
	public void removeMapViewObserver(IMapViewObserver obs) {
		if (isMapSurfaceValid()) {
			surfaceView.removeMapViewObserver(obs);
		}
	}

	@Override
	public int getSurfaceOrientation() {
		// 0 equals Surface.ROTATION_0, so a missing view reads as unrotated.
		return isMapSurfaceValid() ? surfaceView.getOrientation() : 0;
	}

	@Override
	public void setSurfaceOrientation(int orientation) {
		if (isMapSurfaceValid()) {
			surfaceView.setOrientation(orientation);
		}
	}

	@Override
	public void setSurfaceVisibility(int visibility) {
		if (isMapSurfaceValid()) {
			surfaceView.setVisibility(visibility);
		}
	}

	@Override
	public void setSurfaceLayoutParams(AbsoluteLayout.LayoutParams params) {
		if (isMapSurfaceValid()) {
			surfaceView.setLayoutParams(params);
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		if (isMapSurfaceValid()) {
			surfaceView.setBackgroundColor(color);
		}
	}
}

package com.cyvelio.magicearth.egl;

import android.view.View;
import android.widget.AbsoluteLayout;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.map.IMapViewObserver;
import com.cyvelio.magicearth.map.MainMapActivity;
import com.cyvelio.magicearth.map.MapViewTouchListener;

/**
 * Backs the map surface with the MapTextureView found in the activity's layout. The constructor
 * wires that view to the activity and to the native EGL helper. Each setter and observer call
 * forwards to the view only when the lookup found one; when it did not, getSurfaceOrientation
 * returns 0. getSurfaceView always returns null because this implementation has no MapView.
 */
public class MapSurfaceViewL14 extends MapSurfaceView {
	private MapTextureView textureView;

	public MapSurfaceViewL14(final MainMapActivity map) {
		super(map);
		// The layout must contain R.id.surface_texture as a MapTextureView; if the lookup returns
		// null, the next three calls throw before any of the null guards below can apply.
		textureView = (MapTextureView) map.findViewById(R.id.surface_texture);
		// A resource id of 0 removes any background drawable from the view.
		textureView.setBackgroundResource(0);
		textureView.setMap(map);
		textureView.setEgl(Native.getR66Egl());
	}

	@Override
	public boolean isMapSurfaceValid() {
		return textureView != null;
	}

	@Override
	public boolean hasValidSurface() {
		// Unlike the other methods this has no null guard; TextureView.isAvailable is true once
		// its SurfaceTexture exists.
		return textureView.isAvailable();
	}

	@Override
	public View getSurface() {
		return textureView;
	}

	@Override
	public MapView getSurfaceView() {
		// Callers that need a MapView must handle null from this implementation.
		return null;
	}

	@Override
	public void setSurfaceOnTouchListener(
			MapViewTouchListener listener) {
		if (isMapSurfaceValid()) {
			textureView.setOnTouchListener(listener);
		}
	}

	@Override
	public void addMapViewObserver(IMapViewObserver obs) {
		if (isMapSurfaceValid()) {
			textureView.addMapViewObserver(obs);
		}
	}

	@Override
	public void removeMapViewObserver(IMapViewObserver obs) {
		if (isMapSurfaceValid()) {
			textureView.removeMapViewObserver(obs);
		}
	}

	@Override
	public int getSurfaceOrientation() {
		// 0 equals Surface.ROTATION_0, so a missing view reads as unrotated.
		return isMapSurfaceValid() ? textureView.getOrientation() : 0;
	}

	@Override
	public void setSurfaceOrientation(int orientation) {
		if (isMapSurfaceValid()) {
			textureView.setOrientation(orientation);
		}
	}

	@Override
	public void setSurfaceVisibility(int visibility) {
		if (isMapSurfaceValid()) {
			textureView.setVisibility(visibility);
		}
	}

	@Override
	public void setSurfaceLayoutParams(AbsoluteLayout.LayoutParams params) {
		if (isMapSurfaceValid()) {
			textureView.setLayoutParams(params);
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		if (isMapSurfaceValid()) {
			textureView.setBackgroundColor(color);
		}
	}
}

/*
 * Implements MapSurfaceView by delegating to a MapTextureView found by the id surface_texture. At
 * construction it clears the view's background, gives it the activity as its parent, and hands it
 * the engine's GEMEgl. The one-argument constructor searches the activity layout and expects the
 * view to be there. The two-argument one searches the given root view and leaves the field null
 * when the view is absent. Most calls check isMapSurfaceValid first and do nothing when the view
 * is missing; getSurfaceOrientation returns 0 in that case.
 */
package com.cyvelio.android.egl;

import android.view.View;
import android.widget.RelativeLayout;

import com.cyvelio.android.R;
import com.cyvelio.android.actionbar.GEMActionBarActivity;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.IMapViewObserver;
import com.cyvelio.android.map.MapViewTouchListener;

public class MapSurfaceViewL14 extends MapSurfaceView {
    private MapTextureView textureView = null;

    public MapSurfaceViewL14(GEMActionBarActivity activity) {
        textureView = (MapTextureView) activity.findViewById(R.id.surface_texture);
        // Resource id 0 removes any background drawable set in the layout.
        textureView.setBackgroundResource(0);
        textureView.setParent(activity);
        textureView.setEgl(Native.getGEMEgl());
    }

    public MapSurfaceViewL14(GEMActionBarActivity activity, View rootView) {
        // The root view may not contain the texture view
        textureView = (MapTextureView) rootView.findViewById(R.id.surface_texture);
        if (null != textureView) {
            textureView.setBackgroundResource(0);
            textureView.setParent(activity);
            textureView.setEgl(Native.getGEMEgl());
        }

    }

    @Override
    public boolean isMapSurfaceValid() {
        // True only means the view was found, not that its SurfaceTexture exists; hasValidSurface
        // checks that through isAvailable.
        return textureView != null;
    }

    @Override
    public boolean hasValidSurface() {
        return textureView.isAvailable();
    }

    public View getSurface() {
        return textureView;
    }

    public void setSurfaceOnTouchListener(MapViewTouchListener mapViewTouchListener) {
        if (isMapSurfaceValid()) {
            textureView.setOnTouchListener(mapViewTouchListener);
        }
    }

    public void addMapViewObserver(IMapViewObserver observer) {
        if (isMapSurfaceValid()) {
            textureView.addMapViewObserver(observer);
        }
    }

    public void removeMapViewObserver(IMapViewObserver observer) {
        if (isMapSurfaceValid()) {
            textureView.removeMapViewObserver(observer);
        }
    }

    @Override
    public int getSurfaceOrientation() {
        if (isMapSurfaceValid()) {
            return textureView.getOrientation();
        }
        // 0 is the same value MapTextureView uses for an orientation that has not been set.
        return 0;
    }

    @Override
    public void setSurfaceOrientation(int nSurfaceOrientation) {
        if (isMapSurfaceValid()) {
            textureView.setOrientation(nSurfaceOrientation);
        }
    }

    public void setSurfaceVisibility(int nVisibility) {
        if (isMapSurfaceValid()) {
            textureView.setVisibility(nVisibility);
        }
    }

    public void setSurfaceLayoutParams(RelativeLayout.LayoutParams params) {
        if (isMapSurfaceValid()) {
            textureView.setLayoutParams(params);
        }
    }

    public void setBackgroundColor(int nColor) {
        if (isMapSurfaceValid()) {
            textureView.setBackgroundColor(nColor);
        }
    }

    public void recreateSurface() {
        if (null != textureView) {
            textureView.recreateSurface();
        }

    }

}

package com.R66.android.map;

/**
 * Dimensions passed to surfaceReady are those of the surface that was just created.
 */
public interface IMapViewObserver {
    /**
     * Called by parent to signal that the surface was created.
     */
    void surfaceReady(int width, int height);
}

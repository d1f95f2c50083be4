/*
 * Declares callbacks for a map surface becoming ready with its size and for orientation changes.
 */
package com.cyvelio.android.map;

public interface IMapViewObserver {
    void surfaceReady(int width, int height);
    void orientationChanged();
}

package com.lorvonex.sdk.androidauto;

import android.view.Surface;

/**
 * A surface that a host hands to GemGlSurfaceAdapter (e.g. a car screen's surface): the surface,
 * its size in pixels and its density. Written in Java so that Kotlin callers read its getters as
 * properties (surface, width, height, dpi) while subclasses override the getters.
 */
public abstract class GemSurfaceContainerAdapter {
    public abstract Surface getSurface();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getDpi();
}

/*
 * Surface view that drives EGL setup for a GpuConfigActivity. It registers itself for its own
 * surface callbacks, creates the EGL context whenever the surface changes, and tears the context
 * down on request.
 */
package com.cyvelio.magicearth.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyvelio.magicearth.logging.R66Log;

public class CustomSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private GpuConfigActivity activity;
    private SurfaceHolder mHolder;

    public CustomSurfaceView(final Context context) {
        super(context);
        initHolder();
    }

    public CustomSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initHolder();
    }

    public CustomSurfaceView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initHolder();
    }

    private void initHolder() {
        mHolder = getHolder();
        if (mHolder != null) {
            mHolder.addCallback(this);
        }
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int w, final int h) {
        // Surface changes before setActivity are ignored. Each later format or size change calls
        // createEgl again.
        if (activity != null) {
            R66Log.debug(this, "CustomSurfaceView.surfaceChanged()");
            activity.createEgl(holder);
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
    }

    public void setActivity(final GpuConfigActivity activity) {
        this.activity = activity;
    }

    /**
     * Unregisters the callback before tearing down EGL, so surfaceChanged cannot recreate the
     * context afterwards.
     */
    public void destroySurface() {
        if (mHolder != null) {
            mHolder.removeCallback(this);
            mHolder = null;
        }

        if (activity != null) {
            activity.destroyEgl();
        }
    }
}

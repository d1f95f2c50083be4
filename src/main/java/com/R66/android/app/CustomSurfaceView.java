/*
 * A SurfaceView that registers itself as its own holder callback and hands surface changes to an
 * attached GpuConfigActivity. Each surfaceChanged asks the activity to build EGL on the holder.
 * destroySurface detaches the callback and then has the activity tear EGL down. setActivity must
 * be called before the surface changes, or surfaceChanged does nothing.
 */
package com.R66.android.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.R66.android.logging.R66Log;

public class CustomSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	
	private SurfaceHolder mHolder = null;
	private GpuConfigActivity activity = null;
	  
	public CustomSurfaceView(Context context) {
	    super(context);       
	    initHolder();
	}
	  
	public CustomSurfaceView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initHolder();
	}
	  
	public CustomSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHolder();
	}   
	
	/**
	 * Shared by all three constructors so the callback is registered however the view is inflated.
	 */
	private void initHolder(){
		mHolder = getHolder();
        if (mHolder != null)
        {
        	mHolder.addCallback(this);
        }
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
        if (activity != null)
        {
        	R66Log.debug(this,"CustomSurfaceView.surfaceChanged()");
        	activity.createEgl(holder);
        }		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
	}
	
	/**
	 * The callback is removed before the activity destroys EGL, so later surface events no longer
	 * reach the activity; calling this again skips the removal because mHolder is then null.
	 */
	public void destroySurface()
	{
		if (mHolder != null)
		{
			mHolder.removeCallback(this);
			mHolder = null;
		}
		
		if (activity != null)
		{
			activity.destroyEgl();
		}
	}
	
	public void setActivity(GpuConfigActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}
	
}

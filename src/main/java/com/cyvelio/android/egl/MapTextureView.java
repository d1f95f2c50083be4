/*
 * A TextureView that links Android's SurfaceTexture callbacks to the native map engine through
 * GEMEgl and Native. When the texture becomes available it creates the EGL surface, sets
 * bNewSurface, and calls onSurfaceTextureSizeChanged itself. That call passes size and orientation
 * to the engine and gives observers surfaceReady. On destruction it stops rendering and destroys
 * the EGL surface, and on each texture update it recreates a lost EGL surface.
 * AppUtils.renderOnUiThread decides whether engine work is posted to the UI thread under
 * AppUtils.syncObj or run in an EngineCall. setEgl must come before the texture is available,
 * because the create and destroy paths use gemegl directly.
 */
package com.cyvelio.android.egl;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.cyvelio.android.actionbar.GEMActionBarActivity;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.EngineCall;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.map.IMapViewObserver;
import com.cyvelio.android.mvc.GenericActivity;
import com.cyvelio.android.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MapTextureView extends TextureView implements TextureView.SurfaceTextureListener {

	private GEMActionBarActivity m_parentActivity;
	private GEMEgl gemegl = null;
	/**
	 * Set when a surface is created; it forces an orientation-change notification and one
	 * engine-observer notification in setEglSurface, which clears it.
	 */
	private boolean bNewSurface = false;
	/**
	 * Together with m_height, the last size applied, starting at 0; used to detect aspect flips
	 * and by recreateSurface.
	 */
	private int m_width;
	private int m_height;
	/**
	 * Each notification loop iterates over a copy, so an observer may add or remove itself during
	 * its callback.
	 */
	private List<IMapViewObserver> mapViewObservers = new ArrayList<IMapViewObserver>(1);
	/**
	 * 0 means not yet set; see setOrientation.
	 */
	private int orientation = 0;

	public MapTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A non-opaque TextureView blends with what lies behind it.
		setOpaque(false);
		setSurfaceTextureListener(this);
	}

	public void setParent(GEMActionBarActivity parentActivity) {
		m_parentActivity = parentActivity;
	}

	/**
	 * If creation fails, the native engine is restarted by handleContextLost and creation is tried
	 * once more.
	 */
	private void createEglSurface(final SurfaceTexture surface) {
		if (gemegl.createSurface(surface) == null) {
			handleContextLost();
			gemegl.createSurface(surface);
		}
	}

	/**
	 * bNewSurface must be set before the size-change call so that call treats the surface as new.
	 */
	private void doPostCreateEglSurfaceActions( SurfaceTexture surface, final int width, final int height ) {
	    bNewSurface = true;
	    // Set up the new surface by calling onSurfaceTextureSizeChanged() explicitly.
	    onSurfaceTextureSizeChanged(surface, width, height);
	}

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
        GEMLog.debug(this, "MapTextureView.surfaceAvailable() width = "+width + ", height = "+height);
        // Nothing is created before the engine is initialized; recreateSurface can replay this
        // callback later.
        if(!GEMApplication.getInstance().isEngineInitialized())
        	return;

        if (AppUtils.renderOnUiThread) {
        	AppUtils.postOnUIThread(new Runnable() {
        		@Override
        		public void run() {
        			synchronized (AppUtils.syncObj) {
        				createEglSurface(surface);
        			}
        			doPostCreateEglSurfaceActions(surface, width, height);
        		}
        	});
        } else {
        	new EngineCall<Boolean>() {
				@Override
				protected Boolean callEngine() {
					createEglSurface(surface);
					return true;
				}
        	}.execute();
			// Runs on the callback thread right after execute() returns, not inside the engine
			// call.
			doPostCreateEglSurfaceActions(surface, width, height);
        }
    }

	/**
	 * Rendering is stopped only if active, before the EGL surface is destroyed. The application's
	 * destroyed flag is cleared again in doPostSetEglSurfaceActions.
	 */
	private void stopRenderingAndDestroySurface() {
		if (Native.JNIIsRendererActive()) {
			Native.JNIStopRendering();
		}
		gemegl.destroySurface();
		GEMApplication.getInstance().setIsSurfaceDestroyed( true );
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		GEMLog.debug(this, "MapTextureView.surfaceDestroyed()");
		if(!GEMApplication.getInstance().isEngineInitialized())
			return true;

		// The parent drops its pending surface-changed task and reacts before the engine surface
		// is torn down.
		if(m_parentActivity != null) {
			m_parentActivity.cancelSurfaceChangedTask();
			m_parentActivity.onSurfaceDestroyed();
		}
		if (AppUtils.renderOnUiThread) {
			synchronized (AppUtils.syncObj) {
				// Unlike the other callbacks, this branch runs at once under the lock instead of
				// being posted.
				stopRenderingAndDestroySurface();
			}
		} else {
			new EngineCall<Boolean>() {
				@Override
				protected Boolean callEngine() {
					stopRenderingAndDestroySurface();
					return true;
				}
			}.execute();
		}
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	private void setEglSurface(final SurfaceTexture surface, final int width, final int height,
			final int mapOrientation, final int surfaceOrientation) {

        if (null != gemegl && !gemegl.hasValidSurface()) {
            if (gemegl.createSurface(surface) == null) {
                handleContextLost();
                gemegl.createSurface(surface);
            }
        }

        Activity a = Native.getTopActivity();

		// Example: a top activity that is neither the parent nor a GenericActivity gives false, so
		// no rendering setup happens.
		boolean shouldRender = ((a == m_parentActivity) || (a!=null && a instanceof GenericActivity &&
				 ((GenericActivity)a).shouldStartMapRenderingOnResumeEvent())) ? true : false;

		// Render only when the parent or a map rendering activity is on top
		if(shouldRender && GEMApplication.isSdCardPresent())
			Native.JNISetEglSurface(width, height, mapOrientation, surfaceOrientation);
		else if (m_parentActivity != null && m_parentActivity.canHandleSurfaceOrientationChangeEventsWhenInBackground()) {
			// Lets a background parent still pass the new size and orientation to the engine
			// without drawing.
			Native.JNISetEglSurfaceWithoutRendering(width, height, mapOrientation, surfaceOrientation);
		}

		// Engine observers are told about a new surface once, and only in the EngineCall mode.
		if (bNewSurface) {
			if (!AppUtils.renderOnUiThread) {
				Native.JNIEngineNotifyObservers();
			}
			bNewSurface = false;
		}

	}

	/**
	 * Records the size in m_width and m_height and in Native.surfaceWidth and surfaceHeight, then
	 * sends surfaceReady to observers.
	 */
	private void doPostSetEglSurfaceActions( final int width, final int height ) {
		GEMApplication.getInstance().setIsSurfaceDestroyed( false );
		m_width = width;
		m_height = height;
		// update map surface size, in case it has changed
		if(Native.surfaceWidth != m_width || Native.surfaceHeight != m_height) {
			Native.surfaceWidth = m_width;
	        Native.surfaceHeight = m_height;
		}
		notifyObservers(m_width, m_height);
	}

	@Override
	public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {
		GEMLog.debug(this, "MapTextureView.sizeChanged() width = "+width + ", height = "+height);

		// The pending task is cancelled even if the engine is not initialized yet.
		if(m_parentActivity != null) {
			m_parentActivity.cancelSurfaceChangedTask();
		}

		if(!GEMApplication.getInstance().isEngineInitialized())
			return;

		if(!Native.getGEMEgl().oglRequirementsAreSatisfied()) {
			return;
		}

		final int mapOrientation = m_parentActivity != null ? m_parentActivity.getMapOrientation() : 0;
		// A negative device orientation is clamped to 0.
		final int surfaceOrientation = m_parentActivity != null ? Math.max(GEMActionBarActivity.getDeviceOrientation(), 0) : 0;
		boolean bOrientationChange = false;

		// Compares against the previous size, which is still stored because
		// doPostSetEglSurfaceActions runs later. Example: 1080x1920 to 1920x1080 flips the
		// comparison from true to false, so it counts as a change.
		if (bNewSurface || (width < height)!=(m_width < m_height) )
			bOrientationChange = true;

		if (AppUtils.renderOnUiThread) {
			AppUtils.postOnUIThread(new Runnable() {
				@Override
				public void run() {
					synchronized (AppUtils.syncObj) {
						setEglSurface(surface, width, height, mapOrientation, surfaceOrientation);
					}
					doPostSetEglSurfaceActions(width, height);
				}
			});
		} else {
			new EngineCall<Boolean>() {
				@Override
				protected Boolean callEngine() {
					setEglSurface(surface, width, height, mapOrientation, surfaceOrientation);
					return true;
				}
			}.execute();
			doPostSetEglSurfaceActions(width, height);
		}

		// Observers get orientationChanged on the UI thread.
		if (bOrientationChange) {
		    AppUtils.postOnUIThread( new Runnable() {
            	@Override
            	public void run() {
            		for (IMapViewObserver n : new ArrayList<IMapViewObserver>(mapViewObservers)) {
            			n.orientationChanged();
            		}
            	}
            });
		}

	}

	private void updateSurfaceTexture(final SurfaceTexture surface) {
	       // Checked again here because the surface may be recreated before this posted work runs.
	       if (null != gemegl && !gemegl.hasValidSurface()) {
	            if (gemegl.createSurface(surface) == null) {
	                handleContextLost();
	                gemegl.createSurface(surface);
	            }
	        }
	}

	@Override
	public void onSurfaceTextureUpdated(final SurfaceTexture surface) {
        // Recreate the EGL surface if it has been lost
        if (null != gemegl && !gemegl.hasValidSurface()) {
			if (AppUtils.renderOnUiThread) {
				AppUtils.postOnUIThread(new Runnable() {
						@Override
						public void run() {
							synchronized (AppUtils.syncObj) {
								updateSurfaceTexture(surface);
							}
						}
					});
			} else {
				new EngineCall<Boolean>() {
					@Override
					protected Boolean callEngine() {
						updateSurfaceTexture(surface);
						return true;
					}
				}.execute();
			}
        }
	}

	private void notifyObservers(int width, int height) {
		for (IMapViewObserver n : new ArrayList<IMapViewObserver>(mapViewObservers)) {
			n.surfaceReady(width, height);
		}
	}

    /**
     * Restarts the native engine and resets its rendering area; every caller retries createSurface
     * right after.
     */
    private void handleContextLost(){
        Native.UnInitialize();
        Native.JNIResetRenderingArea();
        Native.Initialize();
    }

    public void addMapViewObserver(IMapViewObserver observer) {
        // Duplicates, judged by equals, are ignored.
        if (!mapViewObservers.contains(observer)) {
            mapViewObservers.add(observer);
        }
    }

    public void removeMapViewObserver(IMapViewObserver observer) {
        mapViewObservers.remove(observer);
    }

    public void setOrientation(int nSurfaceOrientation) {
        if(!GEMApplication.getInstance().isEngineInitialized())
        	return;
        // The first call only stores the value. A later call also stops rendering when the parent
        // is on top or can handle background orientation events.
        if (0 == orientation) {
            orientation = nSurfaceOrientation;
        } else {
            orientation = nSurfaceOrientation;
            Activity a = Native.getTopActivity();
            if ((a == m_parentActivity) || (m_parentActivity != null && m_parentActivity.canHandleSurfaceOrientationChangeEventsWhenInBackground())) {
                if (AppUtils.renderOnUiThread) {
                    synchronized (AppUtils.syncObj) {
                        Native.JNIStopRendering();
                    }
                } else {
                    new EngineCall<Boolean>() {
                        @Override
                        protected Boolean callEngine() {
                            Native.JNIStopRendering();
                            return true;
                        }
                    }.execute();
                }
            }
        }
    }

    public int getOrientation() {
        return orientation;
    }

    public void setEgl(GEMEgl gemegl) {
        this.gemegl = gemegl;
    }

	public void recreateSurface() {

        // Replays the available callback with the last known size, which is 0x0 if no size was
        // applied yet.
        if( null != getSurfaceTexture() ) {
            onSurfaceTextureAvailable(getSurfaceTexture(), m_width, m_height);
        }
        else{
            GEMLog.debug(this, "MapTextureView.recreateSurface(): getSurfaceTexture() returned null!");
        }
    }

}

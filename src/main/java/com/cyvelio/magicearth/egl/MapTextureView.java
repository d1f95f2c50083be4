package com.cyvelio.magicearth.egl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.config.AppConfig;
import com.cyvelio.magicearth.engine.EngineCall;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.logging.R66Log;
import com.cyvelio.magicearth.map.IMapViewObserver;
import com.cyvelio.magicearth.map.MainMapActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextureView that links the Android surface-texture lifecycle to the native engine. When its
 * texture appears, resizes, updates or is destroyed, it posts EngineCall tasks that create or drop
 * the EGL surface through R66Egl and pass the drawing area to the native side. A size change
 * arriving while the engine is not initialized or GL requirements are unmet is only stored in
 * pendingWidth/pendingHeight. bNewSurface is set when a texture arrives and is cleared after the
 * next size task notifies engine observers. setMap and setEgl should be called before the texture
 * becomes available, since the callbacks use both fields.
 */
public class MapTextureView extends TextureView implements TextureView.SurfaceTextureListener{    
    /**
     * Read once when the class loads; this forces AppConfig to load, and a failed load throws from
     * class initialization.
     */
    private static final boolean IS_OPEN_GL = AppConfig
            .getInstance().useOpenGl();
    public static Object redrawMonitor = new Object();
    private MainMapActivity map;
    /**
     * Set only when a size change arrives while the engine cannot take it yet.
     */
    public int pendingWidth;
    public int pendingHeight;
    private R66Egl r66egl = null;
    /**
     * Read and cleared inside the posted size task, so the engine observers are notified once per
     * new texture.
     */
    private boolean bNewSurface = false;
    /**
     * addMapViewObserver rejects duplicates, so each observer is notified at most once per size
     * change.
     */
    private List<IMapViewObserver> mapViewObservers = new ArrayList<IMapViewObserver>(1);
    /**
     * ROTATION_0 also acts as "not set yet" in setOrientation.
     */
    private int orientation = Surface.ROTATION_0;
    
    public MapTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A non-opaque TextureView lets whatever is behind it show through transparent pixels.
        setOpaque(false);
        setAlpha(0.99f);
        setBackgroundResource(0);
        // The view listens to its own texture events, so the callbacks below run for its own
        // SurfaceTexture.
        setSurfaceTextureListener(this);
    }
    
    public void setMap(MainMapActivity map) {
        this.map = map;
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
        R66Log.debug(this, "MapTextureView.surfaceAvailable() " + 
                "width = " + width + ", " + 
                "height = " + height);

        // Before engine initialization the event is dropped entirely; the size is not stored
        // either, because onSurfaceTextureSizeChanged is not reached.
        if (R66Application.getInstance().isEngineInitialized()) {
            if (IS_OPEN_GL) {
                EngineCall<Boolean> call = new EngineCall<Boolean>() {
                    @Override
                    protected Boolean callEngine() {
                        // A null result means surface creation failed; the native side is
                        // reinitialized and creation is tried once more, without checking the
                        // second result.
                        if (r66egl.createSurface(surface) == null) {
                            // the surface might have been destroyed - try to
                            // reintialize the EGL context
                            handleContextLost();
                            r66egl.createSurface(surface);
                        }

                        return true;
                    }
                };

                call.execute();
            }

            // Set before the size call so that the task it posts sees a new surface and notifies
            // the engine observers.
            bNewSurface = true;
            
            // Reuses the size-change path to hand the initial dimensions to the engine.
            onSurfaceTextureSizeChanged(surface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
        R66Log.debug(this, "MapTextureView.surfaceDestroyed()");
        
        // This could get called even before initialization
        if (R66Application.getInstance().isEngineInitialized()) {
            R66Log.debug(this, "MapView.surfaceDestroyed()");
            
            if (IS_OPEN_GL) {
                if (this.map != null) {
                   // Surface-change work in the activity is cancelled before the engine task tears
                   // the surface down.
                   this.map.cancelSurfaceChangedTask();
                   this.map.onSurfaceDestroyed();
                }

                EngineCall<Boolean> call = new EngineCall<Boolean>() {
                    @Override
                    protected Boolean callEngine() {
                        // Rendering is stopped first, then the rendering area is reset, and only
                        // then is the EGL surface destroyed.
                        if (Native.JNIIsRendererActive()) {
                            Native.JNIStopRendering();
                        }

                        Native.JNIResetRenderingArea();
                        r66egl.destroySurface();
                        R66Application.getInstance().setIsSurfaceDestroyed(true);
                        return true;
                    }
                };

                call.execute();
            }
        }
        
        // Returning true tells TextureView that the SurfaceTexture may be released once this
        // method returns.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {
        R66Log.debug(this, "MapTextureView.sizeChanged() " + 
                "width = " + width + ", " + 
                "height = " + height);
        
        // Any pending surface-change task in the activity is cancelled even if the engine is not
        // ready yet.
        if (this.map!=null) {
            this.map.cancelSurfaceChangedTask();
        }

        if (R66Application.getInstance().isEngineInitialized() && Native.getR66Egl().oglRequirementsAreSatisfied()) {
            final int mapRotation = this.map != null ? this.map.getMapOrientation() : Surface.ROTATION_0;
            // Math.max with ROTATION_0 (0) clamps a negative device orientation to 0; without a
            // map both values are 0.
            final int surfaceOrientation = this.map != null ? Math.max(MainMapActivity.getDeviceOrientation(), Surface.ROTATION_0) : Surface.ROTATION_0;

            EngineCall<Boolean> call = new EngineCall<Boolean>() {
                
                @Override
                protected Boolean callEngine() {
                    // A new EGL surface is created only when none is valid, so repeated size
                    // changes reuse the existing one.
                    if (r66egl != null && !r66egl.hasValidSurface()) {
                        if (r66egl.createSurface(surface) == null) {
                            // the surface might have been destroyed - try to
                            // reintialize the EGL context
                            handleContextLost();
                            r66egl.createSurface(surface);
                        }
                    }

                    // Full rendering setup happens only when the map activity is on top and the SD
                    // card is present; otherwise the size is set without rendering.
                    if (Native.getTopActivity() instanceof MainMapActivity && R66Application.isSdCardPresent())
                        Native.JNISetEglSurface(width, height, mapRotation, surfaceOrientation);
                    else
                        Native.JNISetEglSurfaceWithoutRendering(width, height, mapRotation, surfaceOrientation);

                    if (bNewSurface) {
                        Native.JNIEngineNotifyObservers();
                        bNewSurface = false;
                    }
                    
                    return true;
                }
            };

            call.execute();

            if ( R66Application.getInstance().getTopStackActivity() instanceof MainMapActivity) {
                // The empty block only waits until any other thread holding redrawMonitor releases
                // it, and only when the map activity is on top.
                synchronized(redrawMonitor){
                }
            }
            R66Application.getInstance().setIsSurfaceDestroyed(false);

            if (R66Application.getInstance().wasScreenOff())
            {
                R66Application.getInstance().setWasScreenOff(false);
            }
            // Native.surfaceWidth and Native.surfaceHeigth mirror the last handled size; for
            // example 1080x1920 replaces a stored 720x1280.
            if (Native.surfaceWidth != width || Native.surfaceHeigth != height) {
                Native.surfaceWidth = width;
                Native.surfaceHeigth = height;
            }
            // Notify changes
            notifyObservers(width, height);
        }
        else {
            this.pendingWidth = width;
            this.pendingHeight = height;
        }
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture surface) {
        // The check is repeated inside the task because the EGL state can change before the posted
        // task runs.
        if (r66egl != null && !r66egl.hasValidSurface()) {
            EngineCall<Boolean> call = new EngineCall<Boolean>() {
                            
                @Override
                protected Boolean callEngine() {
                    if (r66egl != null && !r66egl.hasValidSurface()) {
                        if (r66egl.createSurface(surface) == null) {
                            // the surface might have been destroyed - try to
                            // reintialize the EGL context
                            handleContextLost();
                            r66egl.createSurface(surface);
                        }
                    }
                    return true;
                }
            };
            
            call.execute();
        }
    }
    
    private void notifyObservers(final int width, final int height) {
        // Iterating over a copy lets an observer add or remove observers from surfaceReady without
        // a ConcurrentModificationException.
        List<IMapViewObserver> copy = new ArrayList<IMapViewObserver>(mapViewObservers);
        for (IMapViewObserver obs : copy) {
            obs.surfaceReady(width, height);
        }
    }
    
    /**
     * A full native teardown and restart, with the rendering area reset in between, before a
     * surface is created again.
     */
    private void handleContextLost() {
        Native.UnInitialize();
        Native.JNIResetRenderingArea();
        Native.Initialize();
    }
    
    public void addMapViewObserver(IMapViewObserver obs) {
        // contains compares with equals, so adding an observer that is already registered does
        // nothing.
        if (!mapViewObservers.contains(obs)) {
            mapViewObservers.add(obs);
        }
    }

    public void removeMapViewObserver(IMapViewObserver obs) {
        mapViewObservers.remove(obs);
    }
    
    public void setOrientation(int newOrientation) {
        // Orientation changes are ignored entirely until the engine is initialized.
        if (R66Application.getInstance().isEngineInitialized()) {
            // Trace: from ROTATION_0 a call with 1 only stores 1; a later call with 3 stores 3 and
            // stops rendering. Setting ROTATION_0 again makes the next call count as the first.
            if (orientation == Surface.ROTATION_0) {
                // first time - only store the orientation, don't stop the
                // renderer
                orientation = newOrientation;
            } else {
                orientation = newOrientation;
                // already set - request that the engine stops rendering
                EngineCall<Boolean> call = new EngineCall<Boolean>() {

                    @Override
                    protected Boolean callEngine() {
                      Native.JNIStopRendering();
                      return true;
                    }
                };

                call.execute();
            }
        }
    }

    public int getOrientation() {
        return orientation;
    }

    public void setEgl(R66Egl egl) {
        this.r66egl = egl;
    }
}

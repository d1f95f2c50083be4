package com.cyvelio.android.egl;

import android.graphics.SurfaceTexture;

import com.cyvelio.android.logging.GEMLog;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * The engine's EGL: one display, the config GEMEglConfigChooser picks, one OpenGL ES 2 context, and the window
 * surface of the map view, made current on the thread that renders.
 */
public class GEMEgl {
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

	/** Attributes of the engine's context: OpenGL ES 2. */
	public static int[] context_attrs = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };

	private EGL10 egl;
	private EGLDisplay display = EGL10.EGL_NO_DISPLAY;
	private EGLConfig config;
	private EGLContext context = EGL10.EGL_NO_CONTEXT;
	private EGLSurface surface = EGL10.EGL_NO_SURFACE;
	private final EGLContext sharedContext;
	private boolean initialized;

	/** sharedContext: a context whose objects this one shares, or null. */
	public GEMEgl(EGLContext sharedContext) {
		this.sharedContext = sharedContext;
	}

	public boolean initialize() {
		if (initialized) {
			return true;
		}
		try {
			egl = (EGL10) EGLContext.getEGL();
			display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			if (display == null || display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, new int[2])) {
				GEMLog.error(GEMEgl.class, "GEMEgl.initialize(): no EGL display");
				return false;
			}
			config = new GEMEglConfigChooser(egl, display).chooseConfig();
			if (config == null) {
				GEMLog.error(GEMEgl.class, "GEMEgl.initialize(): no EGL config");
				return false;
			}
			context = egl.eglCreateContext(display, config,
					sharedContext != null ? sharedContext : EGL10.EGL_NO_CONTEXT, context_attrs);
			initialized = context != null && context != EGL10.EGL_NO_CONTEXT;
		} catch (RuntimeException | LinkageError e) {
			GEMLog.error(GEMEgl.class, "GEMEgl.initialize(): EGL is not available: " + e);
			initialized = false;
		}
		return initialized;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/** True when the device gave an OpenGL ES 2 context with a config the engine accepts. */
	public boolean oglRequirementsAreSatisfied() {
		return initialized && config != null;
	}

	/** Bits per pixel of the chosen config (red, green, blue and alpha), 0 before initialize. */
	public int getRGBASize() {
		if (!initialized) {
			return 0;
		}
		int size = 0;
		int[] value = new int[1];
		for (int attribute : new int[] { EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE }) {
			if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
				size += value[0];
			}
		}
		return size;
	}

	/** The window surface on the given texture, or null on failure. */
	public EGLSurface createSurface(SurfaceTexture texture) {
		if (!initialized || texture == null) {
			return null;
		}
		destroySurface();
		try {
			surface = egl.eglCreateWindowSurface(display, config, texture, null);
		} catch (RuntimeException e) {
			surface = EGL10.EGL_NO_SURFACE;
		}
		if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
			GEMLog.error(GEMEgl.class, "GEMEgl.createSurface(): eglCreateWindowSurface failed, error = " + egl.eglGetError());
			surface = EGL10.EGL_NO_SURFACE;
			return null;
		}
		return surface;
	}

	public boolean hasValidSurface() {
		return surface != null && surface != EGL10.EGL_NO_SURFACE;
	}

	public void destroySurface() {
		if (hasValidSurface()) {
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(display, surface);
		}
		surface = EGL10.EGL_NO_SURFACE;
	}

	public boolean makeCurrent() {
		return initialized && hasValidSurface() && egl.eglMakeCurrent(display, surface, surface, context);
	}

	public boolean doneCurrent() {
		return initialized
				&& egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
	}

	public void finish() {
		if (!initialized) {
			return;
		}
		destroySurface();
		egl.eglDestroyContext(display, context);
		egl.eglTerminate(display);
		context = EGL10.EGL_NO_CONTEXT;
		display = EGL10.EGL_NO_DISPLAY;
		initialized = false;
	}
}

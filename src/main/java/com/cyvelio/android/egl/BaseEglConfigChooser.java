/*
 * Queries the EGL framebuffer configurations of one display through a fixed EGL10 binding. It can
 * count and list every config, count and list the configs that match an attribute list, and read a
 * single attribute of a config. Each list query first asks EGL for a count using a null array,
 * then allocates an array of that size and asks again. Any EGL failure returns null instead of
 * throwing, and getEglError then reads the cause. Each GEMEglConfigAttributes constant holds a
 * ready-made attribute list that subclasses pass to the matching queries.
 */
package com.cyvelio.android.egl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Base utility class for choosing an EGLConfig. After each call to
 * choose is made, for more info see chooseConfig() method call,
 * {@link #getEglError()} can be used to obtain the cause of the error.
 */
public abstract class BaseEglConfigChooser {
	/**
	 * Internal SDK encondings for color data.
	 */
	enum GEMTEncoding {
	    /**
	     * Used by the alpha-only attribute sets, which have no color encoding.
	     */
	    EEnc_NotSupported(-1),
	    EEnc_Rgb888(0),
	    EEnc_Rgb565(1),
	    EEnc_Rgba8888(2);

	    /**
	     * Numeric code of the encoding; the not-supported entry is -1 and the three real encodings
	     * are 0 to 2.
	     */
	    public final int VALUE;
	    private GEMTEncoding(int value) {
	        this.VALUE = value;
	    }
	}

	/**
	 * Specific configurations which are expected to be used by engine
	 */
	enum GEMEglConfigAttributes
	{
	    /**
	     * EGL_RENDERABLE_TYPE (EGL_OPENGL_ES2_BIT)
	     */
	    R5G6B5A0D0S0( GEMTEncoding.EEnc_Rgb565,  5,  6,  5,  0,  0, 0 ),
	    R5G6B5A0D16S0(GEMTEncoding.EEnc_Rgb565,  5,  6,  5,  0, 16, 0 ),
	    R5G6B5A0D16S4(GEMTEncoding.EEnc_Rgb565,  5,  6,  5,  0, 16, 4 ),
	    R8G8B8A0D0S0( GEMTEncoding.EEnc_Rgb888,  8,  8,  8,  0,  0, 0 ),
	    R8G8B8A0D16S0(GEMTEncoding.EEnc_Rgb888,  8,  8,  8,  0, 16, 0 ),
	    R8G8B8A0D16S4(GEMTEncoding.EEnc_Rgb888,  8,  8,  8,  0, 16, 4 ),
	    R8G8B8A8D0S0( GEMTEncoding.EEnc_Rgba8888,  8,  8,  8,  8,  0, 0 ),
	    R8G8B8A8D16S0(GEMTEncoding.EEnc_Rgba8888,  8,  8,  8,  8, 16, 0 ),
	    R8G8B8A8D16S4(GEMTEncoding.EEnc_Rgba8888,  8,  8,  8,  8, 16, 4 ),

	    R0G0B0A8D0S0(GEMTEncoding.EEnc_NotSupported,  0,  0,  0,  8, 0, 0 ),
	    R0G0B0A8D16S0(GEMTEncoding.EEnc_NotSupported,  0,  0,  0,  8, 16, 0 ),
	    R0G0B0A8D16S4(GEMTEncoding.EEnc_NotSupported,  0,  0,  0,  8, 16, 4 );

	    private static final int EGL_OPENGL_ES2_BIT = 4;	// renderable type bit for OpenGL ES 2
	    final GEMTEncoding ENGINE_ENCONDING;
	    /**
	     * Key/value pairs ending with EGL_NONE, so the length is always 15: for example,
	     * R5G6B5A0D16S4 gives red 5, green 6, blue 5, alpha 0, depth 16, stencil 4, then
	     * renderable type 4 and EGL_NONE. The array belongs to the enum constant, so every caller
	     * shares it.
	     */
	    final int[] ATTRIBUTES;
	    GEMEglConfigAttributes( GEMTEncoding encoding,
	    		int nRedBits, int nGreenBits, int nBlueBits, int nAlphaBits,
	            int nDepthBits, int nStencilBits ) {
	        ENGINE_ENCONDING = encoding;
	        ATTRIBUTES = new int[] {
	            EGL10.EGL_RED_SIZE, nRedBits,
	            EGL10.EGL_GREEN_SIZE, nGreenBits,
	            EGL10.EGL_BLUE_SIZE, nBlueBits,
	            EGL10.EGL_ALPHA_SIZE, nAlphaBits,
	            EGL10.EGL_DEPTH_SIZE, nDepthBits,
	            EGL10.EGL_STENCIL_SIZE, nStencilBits,
	            EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
	            EGL10.EGL_NONE
	        };
	    }
	}  // enum GEMEglConfigAttributes

	/**
	 * Together with eglDisplay, fixed at construction; every query below goes through this pair.
	 */
	private final EGL10 egl;
	private final EGLDisplay eglDisplay;
    protected BaseEglConfigChooser(EGL10 egl,
    		EGLDisplay eglDisplay) {
    	this.egl = egl;
    	this.eglDisplay = eglDisplay;
    }

    protected final EGL10 getEgl() {
    	return egl;
    }

    protected final EGLDisplay getEGLDisplay() {
    	return eglDisplay;
    }

    /**
     * A null array with size 0 makes EGL write only the total into countOfConfigs. Null means the
     * call failed, which callers must keep apart from a count of 0.
     */
    public final Integer getSupportedConfigsCount() {
    	final int[] countOfConfigs = new int[1];
    	if (egl.eglGetConfigs(eglDisplay,		// get only the total count
    			null, 0, countOfConfigs) == true) {
    		return new Integer(countOfConfigs[0]);
    	}
    	return null;
    }

    public final EGLConfig[] getSupportedConfigs() {
    	final Integer configsCount = getSupportedConfigsCount();
    	// A display with no configs yields null, not an empty array.
    	if (null == configsCount || configsCount.intValue() <= 0) return null;
    	EGLConfig[] configs = new EGLConfig[configsCount];
    	// The count pointer is null because the size is already known from the first call.
    	if (egl.eglGetConfigs(eglDisplay, configs, configsCount, null) == true) {
    		return configs;
    	}
    	return null;
    }

    /**
     * Chooses the most appropriate configuration, for more info see
     * {@link GEMEglConfigChooser#chooseConfig}.
     */
    public abstract EGLConfig chooseConfig();

    public abstract EGLConfig getBestConfig(boolean b565);

    /**
     * Same two-step pattern as getSupportedConfigsCount, but filtered; attributesList must end
     * with EGL_NONE.
     */
    protected final Integer getMatchingConfigsCount(final int[] attributesList) {
    	int[] countOfConfigs = new int[1];
    	if (egl.eglChooseConfig(eglDisplay, attributesList, null, 0,
    			countOfConfigs) == true) {
    		return new Integer(countOfConfigs[0]);
    	}
    	return null;
    }

    protected final EGLConfig[] getMatchingConfigs(final int[] attributesList) {
    	final Integer configsCount = getMatchingConfigsCount(attributesList);
    	if (null == configsCount || configsCount <= 0) return null;

    	EGLConfig[] configs = new EGLConfig[configsCount];
    	if (egl.eglChooseConfig(eglDisplay, attributesList, configs, configsCount,
    			null) == true) {
    		return configs;
    	}

    	return null;
    }

    /**
     * Returns null when eglGetConfigAttrib fails; chooseBestConfig scores such a value as 0.
     */
    protected final Integer getConfigAttribute(EGLConfig chosen, int nAttribute) {
    	int[] attribs = new int[1];
    	if (egl.eglGetConfigAttrib(eglDisplay, chosen, nAttribute, attribs) == true) {
    		return new Integer(attribs[0]);
    	}

    	return null;
    }

	/**
	 * EGL keeps one error per thread, so call this right after the failing query on the same
	 * thread.
	 */
	public final int getEglError() {
		return egl.eglGetError();
	}

}  // class BaseEglConfigChooser

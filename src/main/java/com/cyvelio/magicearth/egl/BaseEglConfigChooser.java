package com.cyvelio.magicearth.egl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Base for EGL config choosers that hold an EGL10 interface and a display and wrap EGL's two-pass
 * query. The first pass asks for a count with a null array; the second allocates that many slots
 * and fetches into them. Failed EGL calls come back as null rather than as exceptions. Subclasses
 * supply chooseConfig and getBestConfig. The nested enums list candidate color/depth/stencil
 * sizes, each requiring an OpenGL ES 2 renderable config and paired with an engine pixel encoding.
 */
public abstract class BaseEglConfigChooser {

	// The EGL10 interface
	private final EGL10 egl;

	// The EGL display
	private final EGLDisplay eglDisplay;

	protected BaseEglConfigChooser(EGL10 egl, EGLDisplay eglDisplay) {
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
	 * Returns null when eglGetConfigs fails; a successful call may still report zero.
	 */
	public final Integer getSupportedConfigsCount() {
		int[] supportedConfigsCount = new int[1];
		boolean bResult = egl.eglGetConfigs(eglDisplay, null, 0,
				supportedConfigsCount);
		return bResult ? new Integer(supportedConfigsCount[0]) : null;
	}

	/**
	 * Null covers a failed first pass, a failed second pass and a display with zero configs, so
	 * callers never receive an empty array.
	 */
	public final EGLConfig[] getSupportedConfigs() {
		EGLConfig[] configs;
		Integer supportedConfigsCount = getSupportedConfigsCount();
		if ((supportedConfigsCount != null) && (supportedConfigsCount > 0)) {
			configs = new EGLConfig[supportedConfigsCount];

			boolean bResult = egl.eglGetConfigs(eglDisplay, configs,
					configs.length, null);
			if (!bResult) {
				configs = null;
			}
		} else {
			configs = null;
		}
		return configs;
	}

	/**
	 * attributes must be key/value pairs ending in EGL_NONE, as the ATTRIBUTES arrays below are
	 * built.
	 */
	protected final Integer getMatchingConfigsCount(int[] attributes) {
		int[] matchingConfigsCount = new int[1];
		boolean bResult = egl.eglChooseConfig(eglDisplay, attributes, null, 0,
				matchingConfigsCount);
		return bResult ? new Integer(matchingConfigsCount[0]) : null;
	}

	protected final EGLConfig[] getMatchingConfigs(int[] attributes) {
		EGLConfig[] configs = null;
		Integer matchingConfigsCount = getMatchingConfigsCount(attributes);
		// Zero matches and a failed count query both give null, the same as in
		// getSupportedConfigs.
		if ((matchingConfigsCount != null) && (matchingConfigsCount > 0)) {
			configs = new EGLConfig[matchingConfigsCount];

			boolean bResult = egl.eglChooseConfig(eglDisplay, attributes,
					configs, configs.length, null);
			if (!bResult) {
				configs = null;
			}
		}
		return configs;
	}

	/**
	 * Null when EGL rejects the query, for example for an attribute it does not recognize.
	 */
	protected final Integer getConfigAttribute(EGLConfig eglConfig, int attribute) {
		int[] value = new int[1];
		boolean bResult = egl.eglGetConfigAttrib(eglDisplay, eglConfig, 
				attribute, value);
		return bResult ? new Integer(value[0]) : null; 
	}

	public final int getEglError() {
		return egl.eglGetError();
	}
	
	public abstract EGLConfig chooseConfig();

	public abstract EGLConfig getBestConfig(boolean smartCheck);

	/**
	 * Constant names spell out the bit sizes: R5G6B5A0D16S4 asks for 5 red, 6 green, 5 blue, 0
	 * alpha, 16 depth and 4 stencil bits.
	 */
	enum R66EglConfigAttributes {

		R5G6B5A0D0S0(R66TEncoding.EEnc_Rgb565, 5, 6, 5, 0,  0, 0),
		R5G6B5A0D16S0(R66TEncoding.EEnc_Rgb565, 5, 6, 5, 0, 16, 0),
		R5G6B5A0D16S4(R66TEncoding.EEnc_Rgb565, 5, 6, 5, 0, 16, 4),

		R8G8B8A0D0S0(R66TEncoding.EEnc_Rgb888, 8, 8, 8, 0,  0, 0),
		R8G8B8A0D16S0(R66TEncoding.EEnc_Rgb888, 8, 8, 8, 0, 16, 0),
		R8G8B8A0D16S4(R66TEncoding.EEnc_Rgb888, 8, 8, 8, 0, 16, 4),

		R8G8B8A8D0S0(R66TEncoding.EEnc_Rgba8888, 8, 8, 8, 8,  0, 0),
		R8G8B8A8D16S0(R66TEncoding.EEnc_Rgba8888, 8, 8, 8, 8, 16, 0),
		R8G8B8A8D16S4(R66TEncoding.EEnc_Rgba8888, 8, 8, 8, 8, 16, 4),
		
		/**
		 * Alpha-only candidates carry EEnc_NotSupported, so they have no engine encoding.
		 */
		R0G0B0A8D0S0(R66TEncoding.EEnc_NotSupported, 0, 0, 0, 8,  0, 0),
		R0G0B0A8D16S0(R66TEncoding.EEnc_NotSupported, 0, 0, 0, 8, 16, 0),
		R0G0B0A8D16S4(R66TEncoding.EEnc_NotSupported, 0, 0, 0, 8, 16, 4),
		;

		final R66TEncoding ENGINE_ENCONDING;

		final int[] ATTRIBUTES;

		/**
		 * EGL10 defines no constant for the OpenGL ES 2 renderable bit, so its EGL 1.4 value is
		 * declared here.
		 */
		private static final int EGL_OPENGL_ES2_BIT = 4;

		private R66EglConfigAttributes(R66TEncoding engineEncoding, int szRed,
				int szGreen, int szBlue, int szAlpha, int szDepth, int szStencil) {
			this.ENGINE_ENCONDING = engineEncoding;
			// Seven key/value pairs plus the EGL_NONE terminator give 15 ints, the form
			// eglChooseConfig expects.
			this.ATTRIBUTES = new int[] { 
					EGL10.EGL_RED_SIZE, szRed, 
					EGL10.EGL_GREEN_SIZE, szGreen,
					EGL10.EGL_BLUE_SIZE, szBlue, 
					EGL10.EGL_ALPHA_SIZE, szAlpha,
					EGL10.EGL_DEPTH_SIZE, szDepth, 
					EGL10.EGL_STENCIL_SIZE, szStencil,
					EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, 
					EGL10.EGL_NONE
			};
		}
	}

	enum R66TEncoding {
		/**
		 * VALUE is the numeric code for each encoding; -1 marks sets that have no supported
		 * encoding.
		 */
		EEnc_NotSupported(-1), EEnc_Rgb888(0), EEnc_Rgb565(1), EEnc_Rgba8888(
				2);
		
		public final int VALUE;
		
		private R66TEncoding(int value) {
			VALUE = value;
		}
	}
}

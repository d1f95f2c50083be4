/*
 * Wraps an EGL10 instance and display to list and filter framebuffer configs. Subclasses decide
 * which config to pick through chooseConfig() and getBestConfig(). Each array query calls EGL
 * twice: first with a null array to learn the count, then with an array of exactly that size to
 * fill it. The helpers return null instead of throwing when EGL reports failure or a count of
 * zero, so callers must check for null and can read getEglError() for the cause.
 */
package com.R66.android.egl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public abstract class BaseEglConfigChooser
{
  private final EGL10 egl;

  private final EGLDisplay eglDisplay;

  protected BaseEglConfigChooser(final EGL10 egl, final EGLDisplay eglDisplay)
  {
    super();
    this.egl = egl;
    this.eglDisplay = eglDisplay;
  }

  protected final EGL10 getEgl()
  {
    return egl;
  }

  protected final EGLDisplay getEGLDisplay()
  {
    return eglDisplay;
  }

  public final Integer getSupportedConfigsCount()
  {
    final int[] configSize = new int[1];
    // A null array with size 0 makes EGL write only the total count into configSize[0].
    if (egl.eglGetConfigs(eglDisplay, null, 0, configSize))
    {
      return Integer.valueOf(configSize[0]);
    }
    return null;
  }

  public final EGLConfig[] getSupportedConfigs()
  {
    final Integer configSize = getSupportedConfigsCount();
    if (configSize != null && configSize > 0)
    {
      final EGLConfig[] result = new EGLConfig[configSize];
      if (egl.eglGetConfigs(eglDisplay, result, result.length, null))
      {
        return result;
      }
    }
    return null;
  }

  protected final Integer getMatchingConfigsCount(final int[] configSpec)
  {
    final int[] eglConfigSize = new int[1];
    // configSpec is an attribute/value list ending in EGL_NONE, such as an R66EglConfigAttributes
    // ATTRIBUTES array.
    if (egl.eglChooseConfig(eglDisplay, configSpec, null, 0, eglConfigSize))
    {
      return Integer.valueOf(eglConfigSize[0]);
    }
    return null;
  }

  protected final EGLConfig[] getMatchingConfigs(final int[] configSpec)
  {
    final Integer maxConfigs = getMatchingConfigsCount(configSpec);
    if (maxConfigs != null && maxConfigs > 0)
    {
      final EGLConfig[] result = new EGLConfig[maxConfigs];
      if (egl.eglChooseConfig(eglDisplay, configSpec, result, result.length, null))
      {
        return result;
      }
    }
    return null;
  }

  /**
   * Null signals that EGL rejected the query, which keeps failure distinct from a real attribute
   * value of 0.
   */
  protected final Integer getConfigAttribute(final EGLConfig config, final int attribute)
  {
    final int[] result = new int[1];
    if (egl.eglGetConfigAttrib(eglDisplay, config, attribute, result))
    {
      return Integer.valueOf(result[0]);
    }
    return null;
  }

  public final int getEglError()
  {
    return egl.eglGetError();
  }

  public abstract EGLConfig chooseConfig();

  public abstract EGLConfig getBestConfig(final boolean bMsaa);

  enum R66TEncoding
  {
    /**
     * The alpha-only layouts below use -1, meaning no engine encoding.
     */
    EEnc_NotSupported(-1), EEnc_Rgb888(0), EEnc_Rgb565(1), EEnc_Rgba8888(2);
    public final int VALUE;

    R66TEncoding(final int value)
    {
      VALUE = value;
    }
  }

  enum R66EglConfigAttributes
  {
    /**
     * Each name spells the bit sizes R, G, B, A, depth and stencil. For example, R5G6B5A0D16S4
     * asks for 5/6/5 colour bits, no alpha, 16-bit depth and 4-bit stencil.
     */
    R5G6B5A0D0S0(R66TEncoding.EEnc_Rgb565, 5, 6, 5, 0, 0, 0), R5G6B5A0D16S0(R66TEncoding.EEnc_Rgb565, 5, 6, 5, 0, 16, 0), R5G6B5A0D16S4(R66TEncoding.EEnc_Rgb565, 5, 6, 5, 0, 16, 4), 

    R8G8B8A0D0S0(R66TEncoding.EEnc_Rgb888, 8, 8, 8, 0, 0, 0), R8G8B8A0D16S0(R66TEncoding.EEnc_Rgb888, 8, 8, 8, 0, 16, 0), R8G8B8A0D16S4(R66TEncoding.EEnc_Rgb888, 8, 8, 8, 0, 16, 4), 

    R8G8B8A8D0S0(R66TEncoding.EEnc_Rgba8888, 8, 8, 8, 8, 0, 0), R8G8B8A8D16S0(R66TEncoding.EEnc_Rgba8888, 8, 8, 8, 8, 16, 0), R8G8B8A8D16S4(R66TEncoding.EEnc_Rgba8888, 8, 8, 8, 8, 16, 4),

    R0G0B0A8D0S0(R66TEncoding.EEnc_NotSupported, 0, 0, 0, 8, 0, 0), R0G0B0A8D16S0(R66TEncoding.EEnc_NotSupported, 0, 0, 0, 8, 16, 0), R0G0B0A8D16S4(R66TEncoding.EEnc_NotSupported, 0, 0, 0, 8, 16, 4);

    /**
     * EGL_RENDERABLE_TYPE bit for OpenGL ES 2, which EGL10 does not define.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;
    final R66TEncoding ENGINE_ENCONDING;
    final int[] ATTRIBUTES;

    private R66EglConfigAttributes(final R66TEncoding encoding, final int r, final int g, final int b, final int a, final int d, final int s)
    {
      this.ENGINE_ENCONDING = encoding;

      // EGL attribute list for an OpenGL ES 2 renderable config with the given channel, depth and stencil sizes
      ATTRIBUTES = new int[] { EGL10.EGL_RED_SIZE, r, EGL10.EGL_GREEN_SIZE, g, EGL10.EGL_BLUE_SIZE, b, EGL10.EGL_ALPHA_SIZE, a, EGL10.EGL_DEPTH_SIZE, d, EGL10.EGL_STENCIL_SIZE, s, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
    }
  }
}

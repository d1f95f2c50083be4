package com.cyvelio.magicearth;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cyvelio.magicearth";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2026162815;
  public static final String VERSION_NAME = "7.1.26.47.015A35DD.EB1E568B5";
  public static final boolean USE_INTERNAL_PATH = true;
}

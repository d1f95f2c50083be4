package com.R66.native_maps;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.R66.native_maps";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "MagicEarth_ARM";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}

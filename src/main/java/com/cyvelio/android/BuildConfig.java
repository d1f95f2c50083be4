package com.cyvelio.android;

/** Automatic build configuration - injected by the build */
public final class BuildConfig {
  // VARIANT
  public static final String FLAVOR = "MagicEarthFinalADAS";
  public static final String VARIANT_STRING = "Final";

  // APPLICATION
  public static final String APPLICATION_DISPLAY_NAME = "Magic Earth";
  public static final String APPLICATION_NAME = "magicearth";
  public static final String APPLICATION_ID = "com.cyvelio.magicearth";
  public static final int APPLICATION_MIN_SDK_VERSION = 16;
  public static final int APPLICATION_TARGET_SDK_VERSION = 30;

  // BUILD
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_YEAR = "22";
  public static final String BUILD_WEEK = "21";
  public static final String BUILD_SHA1_UI = "DB56A29F";
  public static final String BUILD_SHA1_SDK = "892A73ED";

  // VERSION
  public static final int VERSION_CODE = 2022062479;
  public static final int VERSION_MAJOR = 7;
  public static final int VERSION_MINOR = 1;
  public static final String VERSION_NAME = "7.1.22.21.DB56A29F.892A73ED";

  // NATIVE
  public static final String NATIVE_LIBRARY_SUFFIX = "";

  // DIRS
  public static final String RESOURCES_DIR_NAME = "MAGICEARTH";

  // LOGS
  public static final String LOG_PATTERN = "MagicEarthUI";

  // DEBUG
  public static final boolean DEBUG = false;

  // FLAVOR PARTS
  public static final String FLAVOR_default = "MagicEarthFinal";
  public static final String FLAVOR_adas = "ADAS";
}

package com.R66.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cyvelio.magicearth";
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_NAME = "magicearth";
  public static final String FLAVOR = "MagicEarth_ARM";
  public static final int VERSION_CODE = 2018071114;
  public static final String VERSION_NAME = "7.1.18.28.2312F199.E132FC4F";
  public static final int VERSION_MAJOR = 7;
  public static final int VERSION_MINOR = 1;
  public static final String BUILD_YEAR = "18";
  public static final String BUILD_WEEK = "28";
  public static final String BUILD_SHA1_UI = "2312F199";
  public static final String BUILD_SHA1_SDK = "E132FC4F";
  public static final String APPLICATION_DISPLAY_NAME = "Magic Earth";
  public static final String LOG_PATTERN = "MagicEarthUI";
  public static final String RESOURCES_DIR_NAME = "MAGICEARTH";
  public static final int APPLICATION_MIN_SDK_VERSION = 16;
  public static final int APPLICATION_TARGET_SDK_VERSION = 26;
  public static final String NATIVE_LIBRARY_SUFFIX = "";
}

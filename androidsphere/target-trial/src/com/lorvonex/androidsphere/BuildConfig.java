package com.lorvonex.androidsphere;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.cyvelio.magicearth";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "MagicEarthSphereFinal";

  public static final int VERSION_CODE = 2025112011;

  public static final String VERSION_NAME = "7.1.25.34.36A60BB6.67629954";

  public static final int APPLICATION_TARGET_SDK_VERSION = 35;

  public static final boolean WITH_MONETIZATION_FEATURE = false;

  public static final boolean WITH_ANDROID_AUTO_FEATURE = false;

  public static final boolean WITH_ADAS_FEATURE = false;

  public static final int VERSION_MAJOR = 7;

  public static final int VERSION_MINOR = 1;

  public static final String BUILD_SHA1_SDK = "67629954";

  public static final String BUILD_SHA1_UI = "36A60BB6";

  public static final String BUILD_YEAR = "25";

  public static final String BUILD_WEEK = "34";

  public static final String APPLICATION_NAME = "magicearthsphere";

  public static final String APPLICATION_DISPLAY_NAME = "Magic Earth Sphere";

  public static final String LOG_PATTERN = "MagicEarthSphereUI";

  public static final String RESOURCES_DIR_NAME = "MAGICEARTHSPHERE";

  public static final String VARIANT_STRING = "Final";

  public static final String NATIVE_LIBRARY_SUFFIX = "";
}

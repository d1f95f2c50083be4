package com.lorvonex.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "MapsKotlinSdkFinalFlutter";
  public static final String LIBRARY_PACKAGE_NAME = "com.lorvonex.sdk";

  public static final String SDK_TYPE = "kotlin";

  public static final String BUILD_YEAR = "26";

  public static final String BUILD_WEEK = "47";

  public static final String BUILD_SHA1_SDK = "015A35DD";

  public static final int VERSION_MAJOR = 7;

  public static final int VERSION_MINOR = 1;

  public static final String FLAVOR_feature_set = "Maps";

  public static final String FLAVOR_sdk_type = "KotlinSdk";

  public static final String FLAVOR_release_stage = "Final";

  public static final String FLAVOR_flutter = "Flutter";

  public static final String APPLICATION_NAME = "gemsdk";

  public static final String APPLICATION_DISPLAY_NAME = "GEMSDK";

  public static final boolean WITH_ADAS_FEATURE = false;

  public static final boolean WITH_SOUND_FEATURE = true;

  public static final boolean WITH_DASHCAM_FEATURE = true;

  public static final boolean WITH_FLUTTER_FEATURE = true;

  public static final boolean WITH_REACT_NATIVE_FEATURE = false;

  public static final String VARIANT_STRING = "Final";
}

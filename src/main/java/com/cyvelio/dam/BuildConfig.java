package com.cyvelio.dam;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cyvelio.dam";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "MagicEarth_ARM";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}

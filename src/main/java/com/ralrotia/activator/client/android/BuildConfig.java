package com.ralrotia.activator.client.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralrotia.activator.client.android";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_VARIANT = "prod";
  public static final String VERSION_NAME = "9.0.0";
  public static final int VERSION_CODE = 264;
}

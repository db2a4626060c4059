package com.tms.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tms.android.seventeen.one.agun";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "agun_prod";
  public static final int VERSION_CODE = 153;
  public static final String VERSION_NAME = "8.0";
}

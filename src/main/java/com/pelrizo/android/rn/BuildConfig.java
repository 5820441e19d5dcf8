package com.pelrizo.android.rn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.pelrizo.android.rn.sgzhjt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zhjt";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.1.3";
  public static final String MODULE_NAME = "ZHJT";
  public static final String DEBUG_URL = "http://203.0.113.20:8041/zhjt/appzhjt/";
  public static final String RELEASE_URL = "http://203.0.113.10:8171/zhjt/appzhjt/";
}

package com.syvero.msgseal;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.syvero.msgseal";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1901041333;
  public static final String VERSION_NAME = "1.0.0";
  public static final int HIGH = 64;
  public static final int LOW = 16;
  public static final int MIDDLE = 32;
  public static final boolean HAS_MONITOR = false;
}

package com.valvinix.ajerureCobranzarjsa;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.valvinix.ajerureCobranzarjsa";
  public static final String BUILD_TYPE = "debug";
  public static final String VERSION_NAME = "1.0.5";
  public static final int VERSION_CODE = 6;
}

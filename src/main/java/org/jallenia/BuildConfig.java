package org.jallenia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "org.jallenia";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 311;
  public static final String VERSION_NAME = "3.25.08.26";
  public static final String BASE_URL = "https://app.newsportal.example/";
}

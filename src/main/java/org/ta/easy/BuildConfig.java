package org.ta.easy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "app.sampleride";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "SampleRide";
  public static final int VERSION_CODE = 21410;
  public static final String VERSION_NAME = "2.53.0025";
  public static final boolean BRAND_NAME = true;
  public static final String BRAND_DOMAIN = System.getProperty("brand.domain", "https://dispatch-hub.example");
  public static final String BRAND = "taxi_list_sampleride.php";
}

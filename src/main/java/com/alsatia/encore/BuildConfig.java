package com.alsatia.encore;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alsatia.encore.fans";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "productionMultiDex";
  public static final String FLAVOR_api_env = "production";
  public static final String FLAVOR_dex = "multiDex";
  public static final int VERSION_CODE = 47;
  public static final String VERSION_NAME = "1.5.3";
  public static final boolean DEBUG_LOGS = false;
  public static final boolean STETHO = false;
  public static final boolean CRASHLYTICS = true;
  public static final boolean USAGE_STATS = true;
}

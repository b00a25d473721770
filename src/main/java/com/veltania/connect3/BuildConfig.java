package com.veltania.connect3;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.veltania.connect3";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "live";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "2.14.0";
  public static final Integer BYTES = 1024;
  public static final Integer INTERVAL = 2000;
  public static final Integer INTERVAL_ADMIN = 5000;
  public static final Integer MAX_TRIES = 3;
  public static final Integer TIMEOUT = 10000;
  public static final String ADMIN_PASSWORD = "ADMIN_PASSWORD_PLACEHOLDER";
  public static final String ADMIN_PASSWORD_SET = "GKPWSET";
  public static final String GridKey_TEAM_PSWD = "TEAM_PASSWORD_PLACEHOLDER";
  public static final String GridKey_TEAM_PSWD2 = "TEAM_PASSWORD2_PLACEHOLDER";
  public static final String Region_Depot_PSWD = "REGION_DEPOT_PASSWORD_PLACEHOLDER";
  public static final String Reporting_Period_PSWD = "REPORTING_PERIOD_PASSWORD_PLACEHOLDER";
  public static final String Reporting_Period_PSWD2 = "REPORTING_PERIOD_PASSWORD2_PLACEHOLDER";
  public static final String UNLOCK_CODE = "UNLOCK_CODE_PLACEHOLDER";
}

package com.telvanex.voplayerdemo;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.telvanex.voplayerdemo";
  public static final String BUILD_TYPE = "debug";
  public static final long TIMESTAMP = 1628782334970L;
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}

package com.jalralor.xiaoqu;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.jalralor.xiaoqu";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "Channel1";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "";
}

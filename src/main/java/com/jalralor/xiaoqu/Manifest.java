/*
 * Holds the name of the app's custom JPush message permission.
 */
package com.jalralor.xiaoqu;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.jalralor.xiaoqu.permission.JPUSH_MESSAGE";
  }
}

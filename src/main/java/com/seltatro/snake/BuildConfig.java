package com.seltatro.snake;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.seltatro.snake";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dalsaria";
  public static final int VERSION_CODE = 10202;
  public static final String VERSION_NAME = "1.2.2";
}

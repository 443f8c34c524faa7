package com.gartano.magicarena;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.gartano.magicarena";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 205681839;
  public static final String VERSION_NAME = "0.8.13";
}

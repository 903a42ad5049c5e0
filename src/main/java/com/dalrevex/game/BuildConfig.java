package com.dalrevex.game;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.dalrevex.game";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_INFO = "OXSDK-Game-Android V1.0.1";
}

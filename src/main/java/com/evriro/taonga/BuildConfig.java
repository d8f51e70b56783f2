package com.evriro.taonga;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evriro.taonga";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 4621;
  public static final String VERSION_NAME = "2.12.12+4621";
  public static final String BASE_URL = "https://game.example";
  public static final boolean isDev = false;

public static final java.util.HashSet<String> defines =
    new java.util.HashSet<>(
        java.util.Arrays.asList(
        "cameraClipping",
        "catchExceptions",
        "promiseCatchExceptions",
        "logLevel=info",
        "logPrivacy=external"
        ));
}

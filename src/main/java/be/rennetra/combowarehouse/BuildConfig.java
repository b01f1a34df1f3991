package be.rennetra.combowarehouse;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "rennetra.combowarehouse";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 25102201;
  public static final String VERSION_NAME = "2025.10.22.01";
}

package galvario.whatthefish;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean CRASHLYTICS_ENABLED = true;
  public static final boolean DISPLAY_ADS = true;
  public static final String APPLICATION_ID = "galvario.whatthefish";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.0";
}

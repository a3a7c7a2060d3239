package fenvolix.com.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "fenvolix.com.scgpromt";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "v.2.0.15";
  public static final int VERSION_CODE = 18;
}

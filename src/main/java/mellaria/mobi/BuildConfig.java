package mellaria.mobi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "mellaria.mobi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cloudcaProduction";
  public static final int VERSION_CODE = 39;
  public static final String VERSION_NAME = "2.4";
}

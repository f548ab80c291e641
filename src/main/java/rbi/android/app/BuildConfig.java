package rbi.android.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.restaurantapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bkPrivatra";
  public static final int VERSION_CODE = 627471284;
  public static final String VERSION_NAME = "6.27.47";
  public static final String FLAVOR_brand = "bk";
  public static final String FLAVOR_feature = "privatra";
}

package sdk.nextgenvpn;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "sdk.nextgenvpn";
  public static final String BUILD_TYPE = "debug";
  public static final String BUILD_TIME = "2023-06-20 10:25:05";
}

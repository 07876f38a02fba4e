package app.image;

public final class LibraryConfig  {

  /**
   * Fixed build constants; with DEBUG false, debug-only branches never run.
   */
  public static final boolean DEBUG = false;

  /**
   * Application ID / library package name
   */
  public static final String PACKAGE_NAME = "com.lihang";

  /**
   * Build configuration type
   */
  public static final String BUILD_TYPE = "release";
}

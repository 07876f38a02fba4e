/*
 * Compile-time constants that name the SDK and record the build time, the build type and whether
 * debug is enabled.
 */
package build;

/**
 * Build-time configuration.
 */
public final class BuildInfo {

    public static final String SDK_NAME = "sdk.nextgenvpn";

    public static final String BUILD_TIME = "2026-01-08 17:59:33";

    public static final String BUILD_TYPE = "debug";

    public static final boolean DEBUG_ENABLED = true;
}

/*
 * Compile-time constants for build type, a settings package and debug.
 */
package config;

/**
 * 应用构建配置。
 */
public final class AppConfig2 {
    public static final String BUILD_TYPE = "release";

    public static final String SETTINGS_PACKAGE = "com.dalletec.token.setting";

    public static final boolean DEBUG = false;
}

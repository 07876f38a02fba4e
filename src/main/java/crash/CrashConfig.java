/*
 * Compile-time constants naming the crash library and marking a non-debug release build.
 */
package crash;

public final class CrashConfig {
    public static final String XCRASH_LIB_NAME = "xcrash.lib";
    public static final String BUILD_TYPE = "release";
    public static final boolean IS_DEBUG = false;
}

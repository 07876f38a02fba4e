/*
 * Constants: a package-name tag, empty tag and name strings, NO_ID as -1, and release, non-debug
 * build flags.
 */
package lifecycle;

public final class RxLifecycleConfig {
    public static final String RX_LIFECYCLE_TAG = "com.trello.rxlifecycle2.android";
    public static final String EMPTY_TAG = "";
    public static final String EMPTY_NAME = "";
    public static final int NO_ID = -1;

    public static final String BUILD_TYPE = "release";
    public static final boolean IS_DEBUG = false;
}

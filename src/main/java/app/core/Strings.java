/*
 * Provides truncate, which cuts strings to at most MAX_LENGTH characters, alongside static
 * logging-style helpers.
 */
package app.core;

public final class Strings {

    public static final boolean DEBUG = false;

    public static final int MAX_LENGTH = 127;

    public static String truncate(String value) {
        // Keeps the first 127 chars, so a 200-char string comes back 127 long; a null value throws
        // NullPointerException.
        return value.length() > MAX_LENGTH ? value.substring(0, MAX_LENGTH) : value;
    }

    public static void log(String tag, Object self) {
    }

    public static void validate(String streamInstanceKey) {
    }

    public static void logDetails(String tag, Object self, Object instance, Object includeParams) {
    }

    public static void init() {
    }

    public static void report(String tag, Object self, Object extra) {
    }
}

/*
 * Forwards every read, write and clear to one SpUtils store, adding no keys or caching of its own.
 * The shared helper for the default store is created lazily once and is reached as instance,
 * getInstance, getSpUtils or prefs.
 */
package prefs;

import app.util.SpUtils;

/**
 * The app's own settings store (token, VPN and page choices): SpUtils's default store, where the SDK
 * side writes keys this side reads (stopSdpManual, the VPN init params). The "commitNow" forms write
 * at once, the others in the background.
 */
public class SharedPrefsHelper {
    private static final String NAME = SpUtils.DEFAULT_NAME;
    private static SharedPrefsHelper helper;
    /**
     * Static fields initialize in textual order, so NAME is set before this call. Because helper
     * has no initializer, the object getInstance stores there is not reset afterwards, and
     * instance and getInstance therefore share one helper.
     */
    public static final SharedPrefsHelper instance = getInstance();
    private final SpUtils sp;

    private SharedPrefsHelper(String name) {
        sp = SpUtils.getNamedInstance(name);
    }

    public static synchronized SharedPrefsHelper getInstance() {
        if (helper == null) {
            helper = new SharedPrefsHelper(NAME);
        }
        return helper;
    }

    /** The store of that name (for example "account"). */
    public static SharedPrefsHelper getInstance(String name) {
        // This form is not cached: every call makes a new wrapper, and even the default name gives
        // an object separate from instance.
        return new SharedPrefsHelper(name);
    }

    public void clear(boolean commitNow) {
        sp.clear(commitNow);
    }

    public static SharedPrefsHelper getSpUtils() {
        return getInstance();
    }

    public static SharedPrefsHelper prefs() {
        return getInstance();
    }

    public String getString(String key) {
        return sp.getString(key);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getBoolean(String key) {
        return sp.getBooleanOrFalse(key);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public int getInt(String key) {
        // A missing key and a stored 0 both read as 0, and contains tells them apart.
        return sp.getIntWithDefault(key, 0);
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    /**
     * putString and setString make the same call, and the forms without commitNow pass false.
     */
    public void putString(String key, String value) {
        sp.putString2(key, value, false);
    }

    public void putString(String key, String value, boolean commitNow) {
        sp.putString2(key, value, commitNow);
    }

    public void setString(String key, String value) {
        sp.putString2(key, value, false);
    }

    public void setString(String key, String value, boolean commitNow) {
        sp.putString2(key, value, commitNow);
    }

    public void putInt(String key, int value) {
        sp.putInt2(key, value, false);
    }

    public void putInt(String key, int value, boolean commitNow) {
        sp.putInt2(key, value, commitNow);
    }

    public void putBoolean(String key, boolean value) {
        sp.putBoolean2(key, value, false);
    }

    public void putBoolean(String key, boolean value, boolean commitNow) {
        sp.putBoolean2(key, value, commitNow);
    }

    public void setBoolean(String key, boolean value) {
        sp.putBoolean2(key, value, false);
    }

    public void setBoolean(String key, boolean value, boolean commitNow) {
        sp.putBoolean2(key, value, commitNow);
    }
}

package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.session.AppSession;

/**
 * The app's own settings store (token, VPN and page choices). The "commitNow" forms write at once,
 * the others in the background.
 */
public class SharedPrefsHelper {
    private static final String NAME = "shared_prefs_helper";
    private static SharedPrefsHelper helper;
    private final SharedPreferences sp;

    private SharedPrefsHelper(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefsHelper getInstance() {
        if (helper == null) {
            helper = new SharedPrefsHelper(AppSession.getInstance().getContext());
        }
        return helper;
    }

    public static SharedPrefsHelper getSpUtils() {
        return getInstance();
    }

    private static void save(SharedPreferences.Editor editor, boolean commitNow) {
        if (commitNow) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    public void putString(String key, String value) {
        putString(key, value, false);
    }

    public void putString(String key, String value, boolean commitNow) {
        save(sp.edit().putString(key, value), commitNow);
    }

    public void setString(String key, String value) {
        putString(key, value, false);
    }

    public void setString(String key, String value, boolean commitNow) {
        putString(key, value, commitNow);
    }

    public void putInt(String key, int value) {
        putInt(key, value, false);
    }

    public void putInt(String key, int value, boolean commitNow) {
        save(sp.edit().putInt(key, value), commitNow);
    }

    public void putBoolean(String key, boolean value) {
        putBoolean(key, value, false);
    }

    public void putBoolean(String key, boolean value, boolean commitNow) {
        save(sp.edit().putBoolean(key, value), commitNow);
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(key, value, false);
    }

    public void setBoolean(String key, boolean value, boolean commitNow) {
        putBoolean(key, value, commitNow);
    }
}

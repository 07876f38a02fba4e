/*
 * Keeps one SharedPreferences wrapper per file name and passes typed reads and writes through to
 * it. getNamedInstance builds each wrapper once from the app session's context, so that context
 * must be set before the first call. Each write opens a fresh editor and hands it to save, where
 * the commitNow flag picks a blocking commit or a background apply.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import app.session.AppSession;

/**
 * SharedPreferences store by name: the "2" setters take commitNow (commit instead of apply), the
 * "Async" setters apply.
 */
public class SpUtils {
    public static final String DEFAULT_NAME = "default_sp";
    /**
     * Filled only inside the synchronized getNamedInstance, so two callers asking for the same
     * name get the same wrapper.
     */
    private static final Map<String, SpUtils> INSTANCES = new HashMap<>();
    private final SharedPreferences sp;

    private SpUtils(String name) {
        sp = AppSession.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static synchronized SpUtils getNamedInstance(String name) {
        SpUtils utils = INSTANCES.get(name);
        if (utils == null) {
            utils = new SpUtils(name);
            INSTANCES.put(name, utils);
        }
        return utils;
    }

    public static SpUtils getDefaultInstance() {
        return getNamedInstance(DEFAULT_NAME);
    }

    private static void save(SharedPreferences.Editor editor, boolean commitNow) {
        if (commitNow) {
            // commit blocks until the file is written, and its boolean result is dropped here.
            editor.commit();
        } else {
            // apply updates the in-memory values at once, so reads through this wrapper see the
            // new value before the disk write ends.
            editor.apply();
        }
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public String getStringOrEmpty(String key) {
        return getString(key);
    }

    public void putString2(String key, String value, boolean commitNow) {
        save(sp.edit().putString(key, value), commitNow);
    }

    public void putStringAsync(String key, String value) {
        putString2(key, value, false);
    }

    /**
     * An absent key and a stored -1 both give -1, and contains tells them apart.
     */
    public int getIntOrNegativeOne(String key) {
        return sp.getInt(key, -1);
    }

    public void putInt2(String key, int value, boolean commitNow) {
        save(sp.edit().putInt(key, value), commitNow);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean2(String key, boolean value, boolean commitNow) {
        save(sp.edit().putBoolean(key, value), commitNow);
    }

    public void putBooleanAsync(String key, boolean value) {
        putBoolean2(key, value, false);
    }

    public void clear2(boolean commitNow) {
        save(sp.edit().clear(), commitNow);
    }

    public int getIntWithDefault(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public long getLongOrNegativeOne(String key) {
        return sp.getLong(key, -1L);
    }

    /**
     * Skips save and always applies, so longs have no blocking write.
     */
    public void putLongAsync(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public boolean getBooleanOrFalse(String key) {
        return sp.getBoolean(key, false);
    }

    public void clear(boolean commitNow) {
        clear2(commitNow);
    }

    /**
     * Same as clear(false): removes every key of this file and writes the change in the
     * background.
     */
    public void clearAll() {
        clear2(false);
    }
}

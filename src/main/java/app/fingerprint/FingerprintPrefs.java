/*
 * Reads and writes string values in private SharedPreferences, defaulting to the file named by
 * prefsName when no file name is given. isFingerChanged reads the is_finger_change key from that
 * default file and treats the stored string 1 as a change. For example, 1 returns true, while 0 or
 * a missing key (read as an empty string) returns false.
 */
package app.fingerprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class FingerprintPrefs {

    public static String fingerChangeKey = "is_finger_change";

    public static final String prefsName = "finger";

    /**
     * @return true 指纹数据被更改，false 指纹数据未被更改
     */
    public static boolean isFingerChanged(Context context) {
        String fingerprintChange = getString2(context, fingerChangeKey);
        // A stored value that is neither empty nor numeric makes parseInt throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(fingerprintChange) && Integer.parseInt(fingerprintChange) == 1) {//指纹被修改
            return true;
        }
        return false;
    }


    public static void saveDefaultString(Context context, String key, String value) {
        saveStringTo(context, key, value, null);
    }

    public static void saveStringTo(Context context, String key, String value, String prefsName) {
        final SharedPreferences.Editor editor = getEditor(context, prefsName);
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

    public static SharedPreferences.Editor getEditor(Context context, String prefsName) {
        return getPrefs(context, prefsName).edit();
    }

    public static String getString2(Context context, String key) {
        if (key == null) {
            return "";
        }
        return getPrefs(context, "").getString(key, "");
    }

    public static SharedPreferences getPrefs(Context context, String prefsName) {

        // A null or empty name falls back to the default file name, so passing an empty string
        // reads the same file as passing null.
        return context.getSharedPreferences(TextUtils.isEmpty(prefsName) ? FingerprintPrefs.prefsName : prefsName, Context.MODE_PRIVATE);
    }
}

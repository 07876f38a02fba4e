package cachekey;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import cachekey.Key;

/**
 * Obtains a signature per package based on the application's {@link PackageInfo#versionCode},
 * or on a random UUID if the package info cannot be resolved. Signatures are cached by package name.
 */
public final class AppVersionSignature {
  public static final String LOG_TAG = "AppVersionSignature";
  /**
   * One key per package name, kept for the life of the process unless cleared.
   */
  public static final ConcurrentMap<String, Key> PACKAGE_NAME_TO_KEY = new ConcurrentHashMap<>();

  /**
   * Returns a single signature based on the information provided by {@link
   * android.content.pm.PackageManager#getPackageInfo(String, int)}.
   *
   * <ul>
   *   <li>{@link PackageInfo#versionCode}
   * </ul>
   */
  @NonNull
  public static Key obtain(@NonNull Context context) {
    String packageName = context.getPackageName();
    // Lookup without locking; putIfAbsent below settles races.
    Key result = PACKAGE_NAME_TO_KEY.get(packageName);
    if (result == null) {
      // Several threads may build a signature at once; only one is stored.
      result = createSignature(context);
      Key currentResult = PACKAGE_NAME_TO_KEY.putIfAbsent(packageName, result);
      if (currentResult != null) {
        // Another thread stored a signature first; return that one so all callers share it.
        result = currentResult;
      }
    }
    return result;
  }

  @VisibleForTesting
  public static void clearCache() {
    PACKAGE_NAME_TO_KEY.clear();
  }

  @NonNull
  public static Key createSignature(@NonNull Context context) {
    PackageInfo info = getPackageInfo2(context);
    String versionCode = versionOf(info);
    return new ObjectKey(versionCode);
  }

  @NonNull
  public static String versionOf(@Nullable PackageInfo info) {
    // Without package info a random UUID is used, so every creation yields a different key; the
    // cache keeps it stable until cleared.
    return info != null ? String.valueOf(info.versionCode) : UUID.randomUUID().toString();
  }

  @Nullable
  public static PackageInfo getPackageInfo2(@NonNull Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), /*flags=*/ 0);
    } catch (PackageManager.NameNotFoundException e) {
      // A failed lookup is logged and reported as null rather than thrown.
      Log.e(LOG_TAG, "Cannot resolve info for" + context.getPackageName(), e);
    }
    return null;
  }
}

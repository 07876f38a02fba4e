package appinfo

import android.content.Context

/**
 * The app's own package information.
 */
object PackageUtils {
    @JvmStatic
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    @JvmStatic
    fun getPackageName(context: Context): String = context.packageName
}

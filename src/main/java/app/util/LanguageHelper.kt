/*
 * Reports the current locale's language code and keeps the locale in a shared field, returning
 * "zh" when the code is blank.
 */
package app.util

import android.content.Context
import android.os.Build
import java.util.Locale

object LanguageHelper {
    lateinit var local: Locale

    fun currentLanguage(context: Context): String {
        // 获取语言
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N) {
            // Above API level N, takes the first entry of the configuration's locale list;
            // otherwise uses the default locale.
            local = context.resources?.configuration?.getLocales()?.get(0)!!
        } else {
            local = Locale.getDefault()
        }
        return if (local.language.isNullOrBlank()) {
            "zh"
        } else {
            local.language
        }
    }

}

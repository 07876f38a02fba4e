/*
 * Narrows the device language to English or Chinese and sets a TextView from the English or
 * Chinese string that matches. setLocalizedText calls getLanguage each time, and getLanguage
 * overwrites the shared locale field.
 */
package app.util

import android.content.Context
import android.os.Build
import android.widget.TextView
import java.util.Locale

object LocalizedText {
    lateinit var local: Locale

    /**
    * 获取语言, 默认为英语
     * @param context 上下文
     * @return 语言代码
     */
    fun getLanguage(context: Context?): String {
        local = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            context?.resources?.configuration?.getLocales()?.get(0)!!
        } else {
            Locale.getDefault()
        }
        return if (local.language.isNullOrBlank()) {
            "en"
        } else if (local.language.contains("en") || local.language.contains("zh")) {
                local.language
            } else {
            "en"
        }
    }

    /**
     * 设置文本
     * @param context 上下文
     * @param textView 文本控件
     * @param englishText 英文文本
     * @param chineseText 中文文本
     */
    fun setLocalizedText(context: Context, textView: TextView, englishText: String?, chineseText: String?,languageOrigin:Int) {
        val language = getLanguage(context)
        // English text is shown when present; an empty English string falls back to the Chinese
        // text, and any non-English code shows Chinese.
        if (language.contains("en")) {
            if (englishText.isNullOrEmpty()) {
                textView.text = chineseText
            } else {
                textView.text = englishText
            }
        } else {
            textView.text = chineseText
        }
    }
}

/*
 * Holds one Gson-mapped JSON object whose "en", "zh-hans" and "zh-hant" keys each fill a nullable
 * field.
 */
package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

class CodeBean(
    @SerializedName("en")
    var englishBean: EnglishBean?,
    @SerializedName("zh-hans")
    var zh_hans: ChineseBean?,
    @SerializedName("zh-hant")
    var zh_hant : ChineseTwBean?
) {
}

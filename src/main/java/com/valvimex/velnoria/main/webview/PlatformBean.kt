/*
 * Gson envelope pairing a code with the DataBean under the data key.
 */
package com.valvimex.velnoria.main.webview

import com.google.gson.annotations.SerializedName

data class PlatformBean(
    @SerializedName("code") var code: String,
    @SerializedName("data") var DataBean: DataBean
)

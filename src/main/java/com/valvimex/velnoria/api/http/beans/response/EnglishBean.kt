package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

/** English entry of CodeBean, shaped like ChineseBean and ChineseTwBean. */
class EnglishBean(@field:SerializedName("message") var message: String)

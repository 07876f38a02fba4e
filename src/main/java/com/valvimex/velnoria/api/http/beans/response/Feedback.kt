package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

/** One feedback link of AppConfig.feedback, with its English name and value. */
class Feedback(
    @SerializedName("name") var name: String?,
    @SerializedName("nameEn") var nameEn: String?,
    @SerializedName("value") var value: String?,
    @SerializedName("valueEn") var valueEn: String?
)

/*
 * Holds one nullable key and value pair for JSON upload.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

class ReportInfoBean(
    @SerializedName("key") var key: String?,
    @SerializedName("value") var value: String?
)

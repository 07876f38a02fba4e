/*
 * Gson-mapped wrapper for a single downloadUrl string.
 */
package com.valvimex.velnoria.main.bean

import com.google.gson.annotations.SerializedName

class WebDownBean(
    @SerializedName("downloadUrl")
    var downloadUrl:String
)

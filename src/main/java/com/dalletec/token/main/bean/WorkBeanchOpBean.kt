/*
 * A Gson-mapped workbench option, where the JSON key "res" fills showDrawableImg.
 */
package com.dalletec.token.main.bean

import com.google.gson.annotations.SerializedName

data class WorkBeanchOpBean(
    @SerializedName("index")
    var index: String,
    @SerializedName("isSelected")
    var isSelected: Boolean,
    @SerializedName("name")
    var name: String,
    @SerializedName("res")
    var showDrawableImg: Int
)

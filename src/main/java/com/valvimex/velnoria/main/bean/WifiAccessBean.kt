/*
 * Gson-mapped pair of a name and its isSelected flag.
 */
package com.valvimex.velnoria.main.bean

import com.google.gson.annotations.SerializedName

class WifiAccessBean(
    @SerializedName("name")
    var name:String,
    @SerializedName("isSelected")
    var isSelected:Boolean
)

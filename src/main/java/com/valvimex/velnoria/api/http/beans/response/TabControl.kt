/*
 * Gson-mapped list of Tab items with a selected index; data class equality compares both.
 */
package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

data class TabControl(
    @SerializedName("tabs")
    var tabs:List<Tab>,
    @SerializedName("selectedIndex")
    val selectedIndex :Int)

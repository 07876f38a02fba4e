/*
 * Holds update metadata that Gson maps from JSON.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

class UpdateInfo {
    @SerializedName("upgrade")
    var upgrade: String? = null

    @SerializedName("andversion")
    var andversion: String? = null

    /**
     * The Kotlin property versionName reads and writes the JSON key "version".
     */
    @SerializedName("version")
    var versionName: String? = null

    /**
     * This field has no SerializedName, so Gson matches the key versionCode. The value stays 0
     * when that key is absent.
     */
    var versionCode = 0

    @SerializedName("descp")
    var descp: String? = null
}

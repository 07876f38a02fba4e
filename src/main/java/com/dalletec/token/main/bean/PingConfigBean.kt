/*
 * Gson-mapped holder pairing a ping type with its configuration parameter string.
 */
package com.dalletec.token.main.bean

import com.google.gson.annotations.SerializedName

class PingConfigBean(@SerializedName("type") var type: String,@SerializedName("pingConfigParam") var pingConfigParam: String)

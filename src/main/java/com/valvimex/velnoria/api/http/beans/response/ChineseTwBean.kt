/*
 * Holds one message string, bound by Gson to the JSON key "message".
 */
package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

class ChineseTwBean(@field:SerializedName("message") var message: String)

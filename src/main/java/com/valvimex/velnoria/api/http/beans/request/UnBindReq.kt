/*
 * Carries agent, user, device and description fields as JSON. All four are non-nullable, so each
 * must be supplied.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

class UnBindReq(
        @SerializedName("agentId") var agentId: String,
        @SerializedName("userid") var userid: String,
        @SerializedName("applyDesc") var applyDesc: String,
        @SerializedName("devUid") var devUid: String
)

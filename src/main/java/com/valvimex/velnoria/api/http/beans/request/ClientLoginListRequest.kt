/*
 * Request body pairing a required user ID with an agent ID.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

class ClientLoginListRequest(
    @SerializedName("userId") var userId: String,
    @SerializedName("agentId") var agentId: String,
)

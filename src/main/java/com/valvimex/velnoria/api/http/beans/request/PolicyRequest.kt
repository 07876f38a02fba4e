/*
 * Request body that carries only a required agent ID.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

class PolicyRequest(
    @SerializedName("agentId") var agentId: String,
)

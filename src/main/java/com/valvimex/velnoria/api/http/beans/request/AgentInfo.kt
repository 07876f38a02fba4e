/*
 * Request payload with optional lists of connection types and ReportInfoBean entries.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

class AgentInfo(
    @SerializedName("connectType") var connectType: List<String>?,
    @SerializedName("entityInfo") var entityInfo: List<ReportInfoBean>?
)

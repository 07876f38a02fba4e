package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

/** Client login policy and device lists of an account. */
class ClientDeviceListRes(
    @SerializedName("loginPolicy") var loginPolicy: LoginPolicy?,
    @SerializedName("agentApplyList") var agentApplyList: MutableList<AgentDeviceBean>?,
    @SerializedName("agentLogoutList") var agentLogoutList: MutableList<AgentDeviceBean>
) {
    /** Device limits of the account; accountAgentBind "1" means strong binding. */
    class LoginPolicy(
        @SerializedName("loginMobileTotal") var loginMobileTotal: Int?,
        @SerializedName("loginAgentTotal") var loginAgentTotal: Int?,
        @SerializedName("accountAgentBind") var accountAgentBind: String?
    )
}

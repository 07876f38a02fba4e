package app.util

object ErrorCodes {
    val instance = this
    /**
     * Codes 1001 to 1005 are Int and every later code is a String holding the negative number as
     * text, so callers must handle both types.
     */
    val code1001 = -1001
    val sdkHelperNullMsg = "您传入的caSdkHelper为空，无法获取用户信息"
    val code1002 = -1002
    val loginInfoNullMsg = "获取登录用户的信息为空，请传入正确的用户信息类"
    val code1003 = -1003
    val userNameNullMsg = "获取登录用户userName为空，请检查"
    val code1004 = -1004
    val userLoginKeyNullMsg = "获取登录用户userLoginKey为空，请检查"
    val code1005 = -1005
    val userTicketNullMsg = "申请证书获取登录用户的userTicket为空，请检查"
    /**
     * From here on, each code is a String, and the value declared after it is its message or event
     * name.
     */
    val code1006 = "-1006"
    val sdpUrlNullMsg = "请求sdp结点的url为空"
    val code1007 = "-1007"
    val logoutEvent = "CaSdkLogout"
    val code1008 = "-1008"
    val refreshConfigSuccessEvent = "refreshConfigSuccess"
    val code1009 = "-1009"
    val initServerUrlNullMsg = "initServerUrlNull"
    val code1010 = "-1010"
    val refreshConfigFailedEvent = "refreshConfigFailed"
    val code1011 = "-1011"
    val sdpRequestSuccessMsg = "请求sdp接口成功"
    const val code1012 = "-1012"
    val casdkEventKey = "casdkEventKey"
    val code1013 = "-1013"
    val loginRequiredMsg = "您还没有完成认证信息，无法连接sdp,请先认证再重试"
    val code1014 = "-1014"
    val accessPointInvalidMsg = "您传入的接入点的ID为空或不正确，无法连接sdp,请先认证再重试"
    val code1015 = "-1015"

    val code1016 = "-1016"
    val refreshPolicySuccessEvent = "refreshPolicySuccess"
    val code1017 = "-1017"
    val accessNetworkBindFailedMsg = "AccessNetwork bind failed"
    val code1018 = "-1018"
    val accessWifiListEmptyEvent = "AccessWifiListEmpty"
    val code1019 = "-1019"
    val accessWifiListChangedEvent = "AccessWifiListChanged"
    val code1020 = "-1020"
    val accessBindFailedMsg = "AccessBindFailedMsg"
    const val code1021 = "-1021"
    val clientListUserIdNullMsg = "clientListUserIdNull"
    const val code1022 = "-1022"
    val clientListAgentIdNullMsg = "clientListAgentIdNull"
    val code1023 = "-1023"
    val accessBindFailedOfNetMsg = "AccessBindFailedOfNet"
    val code1024 = "-1024"

    /**
     * Shares "-1030" with code1030b, so a received "-1030" alone cannot tell which of the two
     * applies.
     */
    const val code1030a = "-1030"
    const val clickLogOffUrlEmptyMsg = "ClickLogOffDeviceUrlEmpty"
    const val code1025 = "-1025"
    const val clickLogOffUserTicketEmptyMsg = "ClickLogOffDeviceUserTicketEmpty"
    val code1026 = "-1026"
    val clickLogOffExceptionMsg = "ClickLogOffDeviceException"
    val code1027 = "-1027"
    val clientLogOffExceptionMsg = "ClientLogOffDeviceException"
    val code1028 = "-1028"
    val unbindDevApplyDescEmptyMsg = "UnbindDevAPPlyDescEmpty"

    /**
     * code1029a and code1029b both hold "-1029".
     */
    val code1029a = "-1029"
    /**
     * Same text as clientLogOffExceptionMsg, so neither the code nor the message separates these
     * cases.
     */
    val clientLogOffExceptionMsg2 = "ClientLogOffDeviceException"

    const val code1029b = "-1029"
    val clientLogOffExceptionMsg3 = "ClientLogOffDeviceException"

    val code1030b = "-1030"
    val policyIdNullMsg = "policyId is null"
    val code1031 = "-1031"
    val requestUrlNullMsg = "requestUrl is null"
    val code1032 = "-1032"
    val countNullMsg = "count is null"
    val code1033 = "-1033"
    val uidNullMsg = "uid is null"
    val code1034 = "-1034"

    val code1035 = "-1035"

    const val certRequestExceptionMsg = "request certificate catch exception"

    val code1036 = "-1036"

    const val code1037 = "-1037"
    const val velsavioResponseCodeEmptyMsg = "velsavio return response code empty"
    const val code1038 = "-1038"
    const val mibeRixUrlNullMsg = "request trust device url null"
    const val code1039 = "-1039"
    const val trustAgentIdNullMsg = "request trust agentId null"
    /** A device-list reply that could not be read. */
    val clientDeviceListExceptionCode = "-1042"
    val code1040 = "-1040"
    val trustResponseDataNullMsg = "submit trust device response data null"
    val code1041 = "-1041"

    const val velsavioRequestFailedMsg = "velsavio request failed,return united log format"

    /*
     * Names the callers use for the codes and messages above. The const vals above have no JVM
     * getter, so the getX() functions below (the form some callers use) do not clash with them.
     */
    const val velsavioResponseCodeEmptyMsg2 = velsavioResponseCodeEmptyMsg
    val sdpUrlNullMsg2 = sdpUrlNullMsg
    // a blank velsavio response: code 1037
    val ERROR_RESPONSE_CODE_EMPTY2 = code1037
    val emptyResponseCode = code1037
    val emptyResponseMsg = velsavioResponseCodeEmptyMsg
    // a failed velsavio request: code 1012
    val ERROR_REQUEST_FAILED = code1012
    // the client-list checks: userId (1021), agentId (1022)
    val code10212 = code1021
    val userIdEmptyCode = code1021
    val userIdEmptyMsg = clientListUserIdNullMsg
    val agentIdEmptyCode = code1022
    val agentIdEmptyMsg = clientListAgentIdNullMsg
    // a network-access request that failed on the way (code 1023, errorMessage())
    val clickLogOffExceptionMsg2 = code1023
    // the server's success codes
    val code200 = 200
    val code10000 = 10000
    // the forced-logout code (1007, whose event is logoutEvent), sent after the session ends
    val catch = code1007

    fun getCode1012() = code1012
    fun getCode1021() = code1021
    fun getCode1022() = code1022
    fun getCode1025() = code1025
    fun getCode1029b() = code1029b
    fun getCode1030a() = code1030a
    fun getCode1037() = code1037
    fun getCode1038() = code1038
    fun getCode1039() = code1039
    fun getClickLogOffUrlEmptyMsg() = clickLogOffUrlEmptyMsg
    fun getClickLogOffUserTicketEmptyMsg() = clickLogOffUserTicketEmptyMsg
    fun getMibeRixUrlNullMsg() = mibeRixUrlNullMsg
    fun getTrustAgentIdNullMsg() = trustAgentIdNullMsg
    fun getVelsavioRequestFailedMsg() = velsavioRequestFailedMsg
    fun getVelsavioResponseCodeEmptyMsg2() = velsavioResponseCodeEmptyMsg2
    fun getCertRequestExceptionMsg() = certRequestExceptionMsg
    fun getResponseBlankCode() = code1037
    fun getResponseBlankMsg() = velsavioResponseCodeEmptyMsg
    fun clickLogOffExceptionMsg() = clickLogOffExceptionMsg
    fun errorMessage() = accessBindFailedOfNetMsg

    // names of the SDK event dispatcher and the VPN tab
    val logoutCode = code1007 // its event is logoutEvent
    const val code10382 = code1038
    const val code10122 = code1012 // the SDK event's key, alongside casdkEventKey
    fun getCode10122() = code10122
    val sdpUrlNullCode = code1006 // with sdpUrlNullMsg: no connect id to ask a session for
    val connectIdEmptyCode = sdpUrlNullCode
}

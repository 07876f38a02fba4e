/*
 * Persists server configuration, agent registration results, certificates, VPN data, policy data
 * and report logs into several named SpUtils stores, and reads them back as strings, ints or
 * Gson-parsed objects. saveConfig is the main entry point: it parses the local-config JSON, passes
 * certificate fields through CaLocalInterfaceApi.decryptionCert, writes the root and secondary CA
 * text to files under the app cache directory, and stores each field under its own key in the main
 * store. Getters such as getRootCa, getSSLClientCa or getLocalConfig read those keys back, passing
 * "" or null as the default when nothing was saved. saveAgentResponse fills the agent-related keys
 * of the same main store. Several save methods clear their whole store before writing, which wipes
 * anything else kept there, and clear() resets only the main store.
 */
package com.valvimex.velnoria.main.config

import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.format.AppLogger
import app.session.AppSession
import app.util.Base64Utils
import app.util.FileUtils2
import app.util.SpUtils
import app.util.UuidUtils
import com.valvimex.velnoria.api.CaLocalInterfaceApi
import com.valvimex.velnoria.api.http.beans.response.AgentIdResponse
import com.valvimex.velnoria.api.http.beans.response.AppConfig
import com.valvimex.velnoria.api.http.beans.response.LocalConfigResponse
import com.valvimex.velnoria.api.http.beans.response.TabControl
import com.valvimex.velnoria.api.http.beans.response.VPNSessionRes
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes
import com.google.gson.Gson
import org.json.JSONObject
import java.io.File

/**
 * @description:业务配置信息
 */
object ServiceConfig {

    //base url地址
    private val CONFIG_URL = "CONFIG_URL"

    //显示的名称
    private val DISPLAY_NAME = "DISPLAY_NAME"

    /**
     * Key in the main store under which saveConfig writes the tabControl object as JSON and
     * getTabControl reads it back; the policy-issued copy lives separately under
     * TAB_CONTROL_POLICY in the policy store.
     */
    private const val TAB_CONTROL = "TAB_CONTROL"
    private val TAG = "ServiceConfig"
    /**
     * Name of the main store returned by getSpUtils; most keys in this object live there, and
     * clear() wipes this store only.
     */
    private val SP_NAME = "CA_SERVICE_CONFIG"

    //保存vpn信息的
    private val SP_VPN_NAME = "CA_VPN_INFO"

    //保存vpn session信息的
    private val SP_VPN_SESSION_NAME = "CA_VPN_SESSION_INFO"

    //服务端请求错误码
    private val SP_SERVER_ERROR_NAME = "SP_SERVER_ERROR_NAME"
    /**
     * Store names behind getPKCSpUtils and getPolicySpUtils; the policy store holds the policy
     * hash, policy ID, feedback ID and the policy tab JSON with its Base64 copy.
     */
    private val SP_PKCS_CER_NAME = "SP_PKCS_CER_NAME"
    private val SP_POLICY_NAME = "SP_POLICY_NAME"

    //记录当前网络环境是办公还是互联网的
    private val SP_ACCESS_SDP_NAME = "SP_ACCESS_SDP_NAME"

    //记录当前wifi网络的netid
    private val SP_ACCESS_WIFI_NEI_ID_NAME = "SP_ACCESS_WIFI_NET_ID_NAME"

    //存储日志上报信息的
    private val SP_REPORT_LOG_NAME = "SP_REPORT_LOG_NAME"

    //存储上报时间的
    private val SP_REPORT_LOG_TIME_NAME = "SP_REPORT_LOG_TIME_NAME"
    /**
     * The only key written into the report-time store; saveLastReportLogTime clears that store
     * before writing it.
     */
    private val SP_REPORT_LOG_TIME_KEY = "SP_REPORT_LOG_TIME_KEY"

    //存储上报接入wifi信息的
    private val SP_REPORT_WIFI_LOG_NAME = "SP_REPORT_WIFI_LOG_NAME"

    //存储上报接入wifi信息的
    private val SP_REPORT_WIFI_JSON_NAME = "SP_REPORT_WIFI_JSON_NAME"

    //存储上报登录sdp信息的
    private val SP_REPORT_SDP_LOG_NAME = "SP_REPORT_SDP_LOG_NAME"

    //存储上报登录sdp信息的
    private val SP_REPORT_SDP_JSON_NAME = "SP_REPORT_SDP_JSON_NAME"

    /**
     * pkcs12证书
     */
    const val KEY_PKCS12_CERT = "pc88"

    /**
     * pkcs12密码
     */
    const val KEY_PKCS12_PWD = "pcs"

    //rootca cer key
    private const val ROOT_CA = "ROOT_CA"

    //rootcaCN key
    private const val ROOT_CA_CN = "ROOT_CA_CN"

    //第三方ca证书
    private const val SECONDARY_CA = "SECONDARY_CA"

    //app ca名称
    private const val SECONDARY_CA_CN = "SECONDARY_CA_CN"

    //ssl根证书key
    const val SAVE_SSL_CER = "saveSslRootca"

    //ssl 二级ca根证书key
    const val SAVE_SSL_SEC_CER = "saveSslSecondaryca"

    //ssl双向认证客户端证书
    const val SAVE_SSL_CLIENT_CER = "sslClentCertificate"

    //ssl双向认证客户端私钥证书
    const val SAVE_SSL_CLIENT_PWD = "sslCilentKey"

    //ra认证地址
    private const val RA_SERVICE = "RA_SERVICE"

    //agntid获取的保存
    const val SAVE_AGENT_ID_RESPONSE = "saveAgentIdResponse"
    /**
     * Holds the agent response extra field after Base64 decoding, next to the full response JSON
     * kept under SAVE_AGENT_ID_RESPONSE.
     */
    const val SAVE_AGENT_ID_EXTRA = "saveAgentIdExtra"
    /**
     * Holds the SSID list as a JSON array string, written only when the config carries a non-empty
     * ssids list, and returned unparsed by getSSID.
     */
    private const val WIFI_SSID = "WIFI_SSID"
    private val SPA_SWITCH = "spaSwitch"

    //vpn设备列表
    private const val VPN_SERVICE_LIST = "VPN_SERVICE_LIST"

    //当前接入的网络状态
    private const val ACCESS_STATE = "ACCESS_STATE"

    //当前sdp状态
    private const val SDP_STATE = "SDP_STATE"

    //存储策略版本
    private const val POLICY_HASH = "POLICY_HASH"

    //存储策略ID
    private const val POLICY_ID = "POLICY_ID"

    //存储feedbackid
    private const val FEED_BACK_POLICY_ID = "FEED_BACK_POLICY_ID"

    //存储当前全部的上报日志json
    private const val ALL_POLICY_ID = "ALL_POLICY_ID"

    //最新的获取的配置信息
    const val GET_LOCALCONFIG_STR = "loadConfigStr"

    //保存agent的上报地址
    const val SAVE_AGENTID_REPORT = "saveAgentIdReportAddr"

    //保存agentID信息，用于其它功能调用
    const val SAVE_AGENT_ID = "saveAgentId"

    //保存首次请求管理后台的地址，用于其它功能调用
    const val SAVE_INIT_URL = "saveInitUrl"

    //保存agent的agentPolicy地址
    const val SAVE_AGENTID_POLICY = "saveAgentIdPolicyAddr"

    //保存通过agentid返回的心跳地址
    const val SAVE_HEART_BEAT_URL = "saveHeartBeatUrl"

    //保存离线心跳时间
    const val SAVE_BEAT_OFFTIME = "saveBeatOffTime"

    //第三方上送的唯一标识
    const val SAVE_UNIQUE_DEVICE_ID = "saveUniqueDeviceID"

    //是否需要同步网速的参数
    const val SAVE_ISNEED_NET_SPEED = "saveIsNeddNetSpeed"

    //保存支持的vpn信息
    const val SAVE_VPN_INFO = "vpnInfo"

    //保存vpn session信息
    const val SAVE_VPN_SESSION_INFO = "vpnSessionInfo"

    //保存服务端错误码
    const val SAVE_SERVER_ERROR_CODE = "saveServerErrorCode"

    //拉取vpn信息的url
    const val GET_VPN_INFO = "getVpnInfo"

    //保存是否开启spa
    const val SAVE_SPA_SWITCH = "saveSpaSwitch"

    //保存vpninfo的md5值
    const val SAVE_VPN_INFO_MD5 = "vpnInfomd5"

    //app需要登录portal的url
    private const val PORTAL_LOGIN_URL = "PORTAL_LOGIN_URL"

    /**
     * File names placed under cacheDir/valvimex/ca/cert by getServerRootCaFile and
     * getServerSecondaryCaFile; saveConfig writes the root and secondary CA text into them.
     */
    const val FILE_SERVER_ROOT_CA = "root_ca.pem"
    const val FILE_SERVER_SECONDARY_CA = "secondary_ca.pem"

    //app需要登录的新版本要求的portalurl
    private const val APP_PORTAL_LOGIN_URL = "APP_PORTAL_LOGIN_URL"

    //产品ID所需要的字段
    private const val PORTAL_SERVICE = "PORTAL_SERVICE"

    //新版本信息需要追加的agent设备登录地址
    private const val PORTAL_AGENT_LOGIN_URL = "PORTAL_AGENT_LOGIN_URL"

    //格式化配置地址，去掉首尾空白和末尾的"/"
    fun formatConfigUrl(url: String): String {
        // Checked before trimming, so whitespace-only input also yields an empty string.
        if (url.isBlank()) return ""
        var url = url
        url = url.trim()
        if (url.endsWith("/")) {
            url = url.substring(0, url.length - 1)
        }
        return url
    }

    //保存vpn session信息
    fun saveVpnSessionInfo(vpnSessionRes: VPNSessionRes) {
        // The object is serialised before the store is cleared; clearing first leaves the session
        // store holding this single JSON entry, which getVpnSessionInfo reads back.
        var vpnJson = Gson().toJson(vpnSessionRes)
        getVpnSessionSpUtils().clear2(true)
        getVpnSessionSpUtils().putString2(SAVE_VPN_SESSION_INFO, vpnJson, true)
    }

    //保存配置项
    fun saveConfig(configStr: String) {
        // An empty string returns before anything is parsed or written.
        if (configStr.isEmpty())
            return
        val gjson = Gson()
        // Parsing runs before any store or file is touched, so malformed JSON, or a reply without
        // localconfig, changes nothing. Later steps write one by one, and the raw configStr is
        // saved last, so it is present only if every earlier step got through.
        val response = gjson.fromJson(configStr, LocalConfigResponse::class.java)
        val claims: AppConfig = response.localconfig ?: return
        getSpUtils().apply {
            // The decryptionCert result replaces the field on claims before the file write, so
            // both the cache file and the ROOT_CA key below hold that result rather than the text
            // as received. An absent or empty rootCa skips the file, and the putString2 below
            // still writes the field as it came.
            if (!TextUtils.isEmpty(claims.rootCa)) {
                val oriKeyStr = CaLocalInterfaceApi.decryptionCert(claims.rootCa)
                claims.rootCa = oriKeyStr.data
                FileUtils2.writeToFile(
                    claims.rootCa!!,
                    getServerRootCaFile(AppSession.getInstance().context)
                )
            }

            // Same flow for the secondary CA, written to its own file in the same folder and then
            // stored under SECONDARY_CA.
            if (!TextUtils.isEmpty(claims.secondaryCa)) {
                val oriKeyStr =
                    CaLocalInterfaceApi.decryptionCert(claims.secondaryCa)
                claims.secondaryCa = oriKeyStr.data
                FileUtils2.writeToFile(
                    claims.secondaryCa!!,
                    getServerSecondaryCaFile(AppSession.getInstance().context)
                )
            }

            //保存根证书
            putString2(ROOT_CA, claims.rootCa, true)

            //保存二级ca证书
            putString2(SECONDARY_CA, claims.secondaryCa, true)

            //保存ssl证书信息
            if (!TextUtils.isEmpty(claims.ssl_rootca)) {
                // The SSL root and secondary CA go through the same decryptionCert step but,
                // unlike rootCa and secondaryCa, are kept only in the store, not in cache files.
                val oriKeyStr = CaLocalInterfaceApi.decryptionCert(claims.ssl_rootca)
                claims.ssl_rootca = oriKeyStr.data
            }
            if (!TextUtils.isEmpty(claims.ssl_secondaryca)) {
                val oriKeyStr =
                    CaLocalInterfaceApi.decryptionCert(claims.ssl_secondaryca)
                claims.ssl_secondaryca = oriKeyStr.data
            }

            //保存ssl根证书
            putString2(SAVE_SSL_CER, claims.ssl_rootca, true)

            //保存ssl二级ca证书
            putString2(SAVE_SSL_SEC_CER, claims.ssl_secondaryca, true)

            //保存app登录的url
            putString2(PORTAL_LOGIN_URL, claims.portalLoginUrl, true)

            //保存app登录的url
            putString2(APP_PORTAL_LOGIN_URL, claims.app_portal_login_url, true)

            //保存agent设备登录的url
            putString2(PORTAL_AGENT_LOGIN_URL, claims.portal_agent_login_url, true)

            //保存portal服务地址
            putString2(PORTAL_SERVICE, claims.portalServer, true)

            //存个spa是否开启
            claims.spaswitch?.let {
                // spaswitch is written only when present, so a config without it keeps the
                // previous value that getSpaswitchState returns.
                putInt2(SAVE_SPA_SWITCH, it, true)
            }

            putString2(ROOT_CA_CN, claims.rootCaCn, true)
            putString2(SECONDARY_CA_CN, claims.secondaryCaCn, true)

            //保存vpn设备信息
            putStringAsync(VPN_SERVICE_LIST, Gson().toJson(claims.vpnServers))

            //保存接入的wifi
            if (claims.ssids != null && claims.ssids.size > 0) {
                // SSIDs are saved only for a non-empty list, so an empty or missing list leaves an
                // earlier SSID JSON in place; VPN_SERVICE_LIST above, by contrast, is written on
                // every call, as the string "null" when vpnServers is null, since Gson serialises
                // a null that way.
                putStringAsync(WIFI_SSID, gjson.toJson(claims.ssids))
            }

            //保存sslClentCertificate证书
            if (!TextUtils.isEmpty(claims.ssl_clent_certificate)) {
                val oriKeyStr =
                    CaLocalInterfaceApi.decryptionCert(claims.ssl_clent_certificate)
                claims.ssl_clent_certificate = oriKeyStr.data
            }
            putString2(
                SAVE_SSL_CLIENT_CER, claims.ssl_clent_certificate, true

            )
            // The client key is stored exactly as received, with no decryptionCert step, unlike
            // the client certificate just above it.
            putString2(SAVE_SSL_CLIENT_PWD, claims.ssl_clent_key, true)

            //保存配置中的tabControl信息
            var mapNet: TabControl? = claims.tabControl
            // A null tabControl writes nothing, leaving the previous TAB_CONTROL JSON in place for
            // getTabControl.
            mapNet?.let {
                putString2(TAB_CONTROL, Gson().toJson(it), true)
            }

            //保存本地请求后的配置信息
            putString2(GET_LOCALCONFIG_STR, configStr, true)
        }
    }

    //获取配置中的coll_urls地址列表
    fun getCollUrl(): List<String>? {
        // Reads coll_urls from the stored config JSON with org.json instead of Gson. Any exception
        // is caught and logged, such as a non-string element failing the cast, or a stored config
        // without localconfig or coll_urls, where the opt calls yield null; the list then keeps
        // the entries added before it. The result is never null: with no stored config it is an
        // empty list.
        val collList = mutableListOf<String>()
        try {
            val localConfigResponse = getSpUtils().getString(GET_LOCALCONFIG_STR, null)
            if (!localConfigResponse.isNullOrEmpty()) {
                val data = JSONObject(localConfigResponse)
                val vpnArray = data.optJSONObject("localconfig").optJSONArray("coll_urls")
                // For an array of length 3 the range is 0..2; for length 0 it is 0..-1, which runs
                // no iteration.
                for (p in 0..(vpnArray.length() - 1)) {
                    val coll_url = vpnArray.get(p) as String
                    AppLogger.d(
                        AppSession.getInstance().isDebug,
                        TAG,
                        "getCollUrl: ===========输出每一个地址为====$coll_url"
                    )
                    collList.add(coll_url)
                }
            }
        } catch (e: java.lang.Exception) {
            AppLogger.d(
                AppSession.getInstance().isDebug,
                TAG,
                "getVpnServiceList: ======获取异常信息为:=${e.message}====== cause=${e.cause}"
            )
        }
        AppLogger.d(
            AppSession.getInstance().isDebug,
            TAG,
            "getVpnServiceList:=======collList=${collList?.size} "
        )

        return collList
    }

    /**
     * Builds the path cacheDir/valvimex/ca/cert/root_ca.pem and creates the parent folders when
     * absent; the file itself is not created here, only its path is returned for saveConfig to
     * write.
     */
    fun getServerRootCaFile(context: Context): File {
        val folder = File(context.cacheDir, "/valvimex/ca/cert/$FILE_SERVER_ROOT_CA")
        if (!folder.parentFile.exists()) {
            folder.parentFile.mkdirs()
        }
        return folder
    }

    /**
     * Same folder as the root CA file, with the file name secondary_ca.pem.
     */
    fun getServerSecondaryCaFile(context: Context): File {
        val folder = File(context.cacheDir, "/valvimex/ca/cert/$FILE_SERVER_SECONDARY_CA")
        if (!folder.parentFile.exists()) {
            folder.parentFile.mkdirs()
        }
        return folder
    }

    /**
     * 获取保存的配置项localconfig
     */
    fun getLocalConfig(): AppConfig? {
        // Parses the raw JSON that saveConfig saved last; saveConfig stores that text only after
        // Gson has already parsed it once. Returns null when nothing is stored or the reply has no
        // localconfig. Certificate fields here are as received, not the decryptionCert results
        // kept under ROOT_CA and the SSL keys.
        val localConfigResponse = getSpUtils().getString(GET_LOCALCONFIG_STR, null)
        if (!localConfigResponse.isNullOrEmpty()) {
            val gjson = Gson()
            val response = gjson.fromJson(
                localConfigResponse,
                LocalConfigResponse::class.java
            )
            return response.localconfig
        }
        return null
    }

    /**
     * 保存第三方ca注册成功后的信息
     */
    fun saveAgentResponse(agentIdResponse: AgentIdResponse, initUrl: String) {
        // The extra field is decoded before any write, and the decoded text goes under
        // SAVE_AGENT_ID_EXTRA.
        val extraDecode1 = Base64Utils.decodeToString(agentIdResponse.extra)
        // policyAddr is stored twice, under SAVE_HEART_BEAT_URL (read by geHeartBeatUrl) and
        // SAVE_AGENTID_POLICY; the unique device ID is computed from UuidUtils on every call, not
        // taken from the response.
        getSpUtils().apply {
            putString2(
                SAVE_AGENT_ID_RESPONSE, Gson().toJson(agentIdResponse), true
            )

            putString2(
                SAVE_AGENT_ID_EXTRA, extraDecode1, true
            )

            //保存ra认证地址
            putString2(
                RA_SERVICE, agentIdResponse.authAddr, true
            )

            //保存心跳请求地址
            putString2(
                SAVE_HEART_BEAT_URL, agentIdResponse.policyAddr, true
            )

            //保存agentId
            putString2(
                SAVE_AGENT_ID, agentIdResponse.agentId, true
            )

            //保存管理后台上报的唯一值
            putString2(
                SAVE_UNIQUE_DEVICE_ID, UuidUtils.toShortId(UuidUtils.getDeviceUuid()), true
            )

            //保存策略地址
            putString2(
                SAVE_AGENTID_POLICY, agentIdResponse.policyAddr, true
            )

            //保存上报地址
            putString2(
                SAVE_AGENTID_REPORT, agentIdResponse.reportAddr, true
            )

            //拼接初始化url
            var thirdInitServerUrl = ""
            val useIndex: Int = initUrl.indexOf("/")
            thirdInitServerUrl = formatConfigUrl(
                initUrl
            )
            Log.d(
                TAG,
                "saveAgentResponse: ===========替换后的url=$thirdInitServerUrl 原始的url=$initUrl"
            )

            //保存初始化请求url
            putString2(
                SAVE_INIT_URL, thirdInitServerUrl, true
            )
        }
    }

    /**
     *离线时间
     */
    fun getHeartBeatOffTime(): Int {
        // Reads SAVE_BEAT_OFFTIME, whose only writer in this object is saveHeatBeatOfftime; the
        // heartBeatOffTime property widens the result to Long.
        return getSpUtils().getIntOrNegativeOne(SAVE_BEAT_OFFTIME)
    }

    /**
     * 保存离线时间
     */
    fun saveHeatBeatOfftime(value: Int) {
        getSpUtils().putInt2(SAVE_BEAT_OFFTIME, value, true)
    }

    /**
     *获取rootca
     */
    fun getRootCa(): String {
        // Returns the rootCa value saved by saveConfig after decryptionCert, or "" when it was
        // never saved.
        return getSpUtils().getString(ROOT_CA, "")
    }

    /**
     *获取rootcaCn
     */
    fun getRootCaCn(): String {
        return getSpUtils().getString(ROOT_CA_CN, "")
    }

    /**
     *获取secondca
     */
    fun getSecondaryCa(): String {
        return getSpUtils().getString(SECONDARY_CA, "")
    }

    /**
     *获取secondca CN
     */
    fun getSecondaryCaCn(): String {
        return getSpUtils().getString(SECONDARY_CA_CN, "")
    }

    /**
     *获取ra登录地址
     */
    fun getRaService(): String {
        return getSpUtils().getString(RA_SERVICE, "")
    }

    /**
     *获取app登录portal的url
     */
    fun getPortalLoginUrl(): String {
        // Reads APP_PORTAL_LOGIN_URL, filled from app_portal_login_url, not the PORTAL_LOGIN_URL
        // key that saveConfig also writes.
        return getSpUtils().getString(APP_PORTAL_LOGIN_URL, "")
    }

    /**
     *获取portal服务地址
     */
    fun getPortalService(): String {
        return getSpUtils().getString(PORTAL_SERVICE, "")
    }

    /**
     *获取agent设备登录地址
     */
    fun gePortalAgentLoginUrl(): String {
        return getSpUtils().getString(PORTAL_AGENT_LOGIN_URL, "")
    }

    /**
     *获取心跳地址
     */
    fun geHeartBeatUrl(): String {
        // Returns the agent response policyAddr, since saveAgentResponse writes that field under
        // SAVE_HEART_BEAT_URL.
        return getSpUtils().getString(SAVE_HEART_BEAT_URL, "")
    }

    /**
     *获取login配置url
     */
    fun getConfigUrl(): String {
        // CONFIG_URL is written only by setConfigUrl, which stores the URL as passed, without
        // going through formatConfigUrl.
        return getSpUtils().getString(CONFIG_URL, "")
    }

    /**
     *保存login配置url
     */
    fun setConfigUrl(url: String) {
        getSpUtils().putString2(CONFIG_URL, url, true)
    }

    /**
     *获取vpninfo的md5值
     */
    fun getVpnInfoMD5(): String {
        // The MD5 value lives in the main store, not the VPN store, so saveVpnInfo clearing the
        // VPN store leaves it in place.
        return getSpUtils().getString(SAVE_VPN_INFO_MD5, "")
    }

    //vpn 管理后台的宣传词的key
    private val VPN_LEVEL_MES = "VPN_LEVEL_MES"

    //vpn 管理后台的宣传词
    var vpnLevelMes: String
        get() = getVpnSpUtils().getString(VPN_LEVEL_MES, "")
        set(mes) = getVpnSpUtils().putStringAsync(VPN_LEVEL_MES, mes)

    /**
     *获取显示的名称
     */
    var displayName: String
        get() = getSpUtils().getString(DISPLAY_NAME, "")
        /**
         *保存显示的名称
         */
        set(mes) = getSpUtils().putStringAsync(DISPLAY_NAME, mes)

    /**
     *获取配置中的tabcontrol
     */
    fun getTabControl(): TabControl? {
        // Returns null when the key is missing or empty, when Gson yields null, or when parsing
        // throws; exceptions are swallowed without logging.
        try {
            val tabString = getSpUtils().getString(TAB_CONTROL, null)
            if (!tabString.isNullOrEmpty()) {
                tabString?.let {
                    val tabControl = Gson().fromJson(it, TabControl::class.java)
                    if (tabControl != null) {
                        return tabControl
                    }
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     *获取策略的tabcontrol
     */
    fun getTabControlFromPolicy(): TabControl? {
        // Same steps as getTabControl, but reads the policy store, which only savePolicyTab fills.
        try {
            val tabString = getPolicySpUtils().getString(TAB_CONTROL_POLICY, null)
            if (!tabString.isNullOrEmpty()) {
                tabString?.let {
                    val tabControl = Gson().fromJson(it, TabControl::class.java)
                    if (tabControl != null) {
                        return tabControl
                    }
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * 保存策略下发的tabcontrol的数据
     */
    fun savePolicyTab(tabBarJson: String) {
        // The Base64 of the JSON's UTF-8 bytes is stored beside the JSON itself; getPolicyTabMD5
        // returns that Base64 text, so comparing it with the Base64 of a newly received JSON shows
        // whether the text changed.
        val oriKeyStringBase64Str = Base64Utils.encode(tabBarJson.toByteArray())
        getPolicySpUtils().apply {
            putString2(TAB_CONTROL_POLICY_BASE64, oriKeyStringBase64Str, true)
            putString2(TAB_CONTROL_POLICY, tabBarJson, true)
        }
    }

    /**
     *获取策略下发的tabcontrol对应的base64值
     */
    fun getPolicyTabMD5(): String {
        // Returns the Base64 text saved by savePolicyTab, not a digest.
        return getPolicySpUtils().getStringOrEmpty(TAB_CONTROL_POLICY_BASE64)
    }

    /**
     * Declared after their first use, which compiles because these are const members of the
     * object.
     */
    private const val TAB_CONTROL_POLICY = "TAB_CONTROL_POLICY"
    private const val TAB_CONTROL_POLICY_BASE64 = "TAB_CONTROL_POLICY_BASE64"

    /**
     *全局SP
     */
    fun getSpUtils(): SpUtils {
        // Each call asks SpUtils.getNamedInstance again; this object keeps no store reference of
        // its own, and every accessor below works the same way.
        return SpUtils.getNamedInstance(SP_NAME)
    }

    /**
     *最新配置
     */
    fun getLocalConfigStr(): String {
        return getSpUtils().getString(GET_LOCALCONFIG_STR, "")
    }

    /**
     * 获取spa开关状态
     */
    fun getSpaswitchState(): Int {
        // clearSpaSwitch writes -1 under this key, so -1 marks a reset switch.
        return getSpUtils().getIntOrNegativeOne(SAVE_SPA_SWITCH)
    }

    /**
     * 保存spa开关状态
     */
    fun setSpaSwitchState(value: Int) {
        getSpUtils().putInt2(SAVE_SPA_SWITCH, value, true)
    }

    /**
     *获取sslrootca
     */
    fun getSSLRootCa(): String {
        return getSpUtils().getString(SAVE_SSL_CER, "")
    }

    /**
     * 重置spa开关
     */
    fun clearSpaSwitch() {
        getSpUtils().putInt2(SAVE_SPA_SWITCH, -1, true)
    }

    /**
     *获取ssl_clent_certificate
     */
    fun getSSLClientCa(): String {
        // Holds the decryptionCert result for ssl_clent_certificate, while getSSLClientKEY returns
        // ssl_clent_key as it arrived.
        return getSpUtils().getString(SAVE_SSL_CLIENT_CER, "")
    }

    /**
     *获取ssl_clent_key
     */
    fun getSSLClientKEY(): String {
        return getSpUtils().getString(SAVE_SSL_CLIENT_PWD, "")
    }

    /**
     * 获取vpn session信息
     */
    fun getVpnSessionInfo() = getVpnSessionSpUtils().getString(SAVE_VPN_SESSION_INFO, "")

    /**
     * 保存vpninfo的md5值
     */
    fun saveVpnInfoMD5(md5Code: String) {
        getSpUtils().putString2(
            SAVE_VPN_INFO_MD5, md5Code, true
        )
    }

    /**
     * 保存服务端错误码
     */
    fun saveServerErrorCode(jsonString: String) {
        // Clearing first drops any earlier error JSON, so the store keeps only the latest string.
        getServerErrorSpUtils().clear2(true)
        getServerErrorSpUtils().putString2(
            SAVE_SERVER_ERROR_CODE, jsonString, true
        )
    }

    /**
     * 获取保存的服务端错误码
     */
    fun getServerErrorCode(): String {
        return getServerErrorSpUtils().getString(SAVE_SERVER_ERROR_CODE, "")
    }

    /**
     * 保存支持的Vpn信息
     */
    fun saveVpnInfo(vpnInfo: VpnNodesRes) {
        var vpnJson = Gson().toJson(vpnInfo)
        // Clearing the VPN store also drops vpnLevelMes, kept in the same store, so that property
        // reads "" afterwards until it is set again.
        getVpnSpUtils().clear2(true)
        getVpnSpUtils().putString2(SAVE_VPN_INFO, vpnJson, true)
    }

    /**
     * 获取保存的vpn信息
     */
    fun getNewVpnINfo(): String {
        return getVpnSpUtils().getString(SAVE_VPN_INFO, "")
    }

    /**
     * The feedback ID, policy hash and policy ID live in the policy store, so clear() on the main
     * store leaves them.
     */
    fun saveFeedBackPolicyId(policyId: String) {
        getPolicySpUtils().putString2(FEED_BACK_POLICY_ID, policyId, true)
    }

    fun getFeedBackPolicyId(): String {
        return getPolicySpUtils().getString(FEED_BACK_POLICY_ID, "")
    }

    fun savePolicyHash(hashData: String) {
        getPolicySpUtils().putString2(POLICY_HASH, hashData, true)
    }

    fun getPolicyHash(): String {
        return getPolicySpUtils().getStringOrEmpty(POLICY_HASH)
    }


    fun savePolicyId(policyId: Int) {
        getPolicySpUtils().putInt2(POLICY_ID, policyId, true)
    }

    fun getPolicyId(): Int {
        // -100 is passed as the default for an ID that was never saved.
        return getPolicySpUtils().getIntWithDefault(POLICY_ID, -100)
    }

    fun saveLogAllPolicyJson(policyJson: String) {
        // After the clear, the report-log store holds only ALL_POLICY_ID, written with
        // putStringAsync.
        getReportLogSpUtils().clear2(true)
        getReportLogSpUtils().putStringAsync(ALL_POLICY_ID, policyJson)
    }

    /**
     * Declared nullable although it reads through getStringOrEmpty.
     */
    fun getAllPolocyLogJson(): String? {
        return getReportLogSpUtils().getStringOrEmpty(ALL_POLICY_ID)
    }

    fun saveLastReportLogTime(time: Long) {
        // Clearing first leaves this store holding one timestamp, the latest one passed in.
        getReportLogTimeSpUtils().clear2(true)
        getReportLogTimeSpUtils().putLongAsync(SP_REPORT_LOG_TIME_KEY, time)
    }

    fun getLastReportTime(): Long {
        return getReportLogTimeSpUtils().getLongOrNegativeOne(SP_REPORT_LOG_TIME_KEY)
    }

    //存储接入的wifi信息的
    fun saveAccessSucJson(accessSucJson: String) {
        // This store and the SDP log store are emptied with clearAll instead of clear2 before the
        // single JSON entry is written.
        getReportWifiLogSpUtils().clearAll()
        getReportWifiLogSpUtils().putStringAsync(SP_REPORT_WIFI_JSON_NAME, accessSucJson)
    }

    fun getAccessSucJson(): String {
        return getReportWifiLogSpUtils().getStringOrEmpty(SP_REPORT_WIFI_JSON_NAME)
    }

    //存储连接SDP的日志信息的
    fun saveSdpConnectJson(sdpConnectJson: String) {
        getReportSdpLogSpUtils().clearAll()
        getReportSdpLogSpUtils().putStringAsync(SP_REPORT_SDP_JSON_NAME, sdpConnectJson)
    }

    fun getSdpConnectedJson(): String {
        return getReportSdpLogSpUtils().getStringOrEmpty(SP_REPORT_SDP_JSON_NAME)
    }

    /**
     * "accessNetId" is the only key used in the Wi-Fi netId store.
     */
    fun setAccessOkNetId(netId: Int) {
        getAccessWifiNetIdSpUtils().putInt2("accessNetId", netId, true)
    }

    fun getAccessOkNetId(): Int {
        return getAccessWifiNetIdSpUtils().getIntOrNegativeOne("accessNetId")
    }

    /**
     * The PKCS12 password and certificate go into their own store, and nullable inputs are passed
     * straight to putString2.
     */
    fun setPCKS12Key(p12key: String?) {
        getPKCSpUtils().putString2(KEY_PKCS12_PWD, p12key, true)
    }

    fun setPCKS12Csr(p12Csr: String?) {
        getPKCSpUtils().putString2(KEY_PKCS12_CERT, p12Csr, true)
    }

    fun getPCKS12Csr(): String {
        return getPKCSpUtils().getString(KEY_PKCS12_CERT, "")
    }

    fun getPCKS12Pwd(): String {
        return getPKCSpUtils().getString(KEY_PKCS12_PWD, "")
    }

    /**
     * 设置wifi绑定是否需要检测
     */
    var bindState: Boolean
        get() = getAccessAndNetSpUtils().getBooleanOrFalse("bindWifiIsOk")
        set(bindState) {
            // Stored under "bindWifiIsOk" in the access-and-net store, next to ACCESS_STATE and
            // SDP_STATE.
            getAccessAndNetSpUtils().putBooleanAsync(
                "bindWifiIsOk", bindState
            )
        }

    /**
     * 清除当前存储信息
     */
    fun clear() {
        // Only the main store is wiped; the VPN, session, policy, PKCS, report and access stores
        // keep their data.
        getSpUtils().clear2(true)
    }

    /**
     * 获取agentId
     */
    fun getAgentId(): String {
        return getSpUtils().getString(SAVE_AGENT_ID, "")
    }

    /**
     * 获取最初请求管理后台url
     */
    fun getThirdInitServerUrl(): String {
        return getSpUtils().getString(SAVE_INIT_URL, "")
    }

    fun getSSLSecRootCa(): String {
        return getSpUtils().getString(SAVE_SSL_SEC_CER, "")
    }

    /**
     * Returns the SSID list as JSON array text, or "" when saveConfig never saved a non-empty
     * list.
     */
    fun getSSID(): String {
        return getSpUtils().getString(WIFI_SSID, "")

    }

    //接入办公网还是其它网，这里提供一个sputils
    fun getAccessAndNetSpUtils(): SpUtils {
        return SpUtils.getNamedInstance(SP_ACCESS_SDP_NAME)
    }

    //接入的wifi的netId
    fun getAccessWifiNetIdSpUtils(): SpUtils {
        return SpUtils.getNamedInstance(SP_ACCESS_WIFI_NEI_ID_NAME)
    }

    fun getReportLogSpUtils(): SpUtils {
        return SpUtils.getNamedInstance(SP_REPORT_LOG_NAME)
    }


    fun getReportLogTimeSpUtils(): SpUtils {
        return SpUtils.getNamedInstance(SP_REPORT_LOG_TIME_NAME)
    }

    fun getReportWifiLogSpUtils(): SpUtils {
        return SpUtils.getNamedInstance(SP_REPORT_WIFI_LOG_NAME)
    }

    fun getReportSdpLogSpUtils(): SpUtils {
        return SpUtils.getNamedInstance(SP_REPORT_SDP_LOG_NAME)
    }

    //p12证书的sputils
    fun getPKCSpUtils(): SpUtils {
        return SpUtils.getNamedInstance(SP_PKCS_CER_NAME)
    }

    /**
     * Stores "internet" for true and "" for false, so getAccessState returns "" both after false
     * and when nothing was saved.
     */
    fun saveAceessState(isAccess: Boolean) {
        getAccessAndNetSpUtils().putStringAsync(
            ACCESS_STATE, if (isAccess) "internet" else ""
        )
    }

    /**
     * Stores "office" for true and "" for false, in the same store as the access state.
     */
    fun saveSDPState(isStart: Boolean) {
        getAccessAndNetSpUtils().putStringAsync(
            SDP_STATE, if (isStart) "office" else ""
        )
    }

    fun getAccessState(): String {
        return getAccessAndNetSpUtils().getStringOrEmpty(
            ACCESS_STATE
        )
    }

    fun getSdpState(): String {
        return getAccessAndNetSpUtils().getStringOrEmpty(
            SDP_STATE
        )
    }

    fun getPolicySpUtils(): SpUtils {
        return SpUtils.getNamedInstance(SP_POLICY_NAME)
    }

    fun getVpnSpUtils(): SpUtils {
        return SpUtils.getNamedInstance(SP_VPN_NAME)
    }

    fun getVpnSessionSpUtils(): SpUtils {
        return SpUtils.getNamedInstance(SP_VPN_SESSION_NAME)
    }

    fun getServerErrorSpUtils(): SpUtils {
        return SpUtils.getNamedInstance(SP_SERVER_ERROR_NAME)
    }

    // Property forms of the getters above, as the callers read them (JVM names apart from the getters).
    val spaswitchState: Int
        @JvmName("spaswitchStateProperty") get() = getSpaswitchState()
    val agentId: String
        @JvmName("agentIdProperty") get() = getAgentId()
    val raService: String
        @JvmName("raServiceProperty") get() = getRaService()
    val portalService: String
        @JvmName("portalServiceProperty") get() = getPortalService()
    val portalLoginUrl: String
        @JvmName("portalLoginUrlProperty") get() = getPortalLoginUrl()
    val thirdInitServerUrl: String
        @JvmName("thirdInitServerUrlProperty") get() = getThirdInitServerUrl()
    val sslRootCa: String
        @JvmName("sslRootCaProperty") get() = getSSLRootCa()
    val sslSecRootCa: String
        @JvmName("sslSecRootCaProperty") get() = getSSLSecRootCa()
    val sslClientCa: String
        @JvmName("sslClientCaProperty") get() = getSSLClientCa()
    val sslClientKEY: String
        @JvmName("sslClientKEYProperty") get() = getSSLClientKEY()
    val rootCa: String
        @JvmName("rootCaProperty") get() = getRootCa()
    val secondaryCa: String
        @JvmName("secondaryCaProperty") get() = getSecondaryCa()
    val heartBeatOffTime: Long
        /**
         * Widened from Int, so the stored value keeps its sign; a stored -1 reads as -1L.
         */
        @JvmName("heartBeatOffTimeProperty") get() = getHeartBeatOffTime().toLong()
    val newVpnINfo: String
        @JvmName("newVpnINfoProperty") get() = getNewVpnINfo()
    val sdpState: String
        @JvmName("sdpStateProperty") get() = getSdpState()
    val accessState: String
        @JvmName("accessStateProperty") get() = getAccessState()
    val SSID: String
        @JvmName("SSIDProperty") get() = getSSID()
    val vpnSessionInfo: String
        @JvmName("vpnSessionInfoProperty") get() = getVpnSessionInfo()
    val sdpConnectedJson: String
        @JvmName("sdpConnectedJsonProperty") get() = getSdpConnectedJson()
    val policyId: Int
        @JvmName("policyIdProperty") get() = getPolicyId()
    val policyHash: String
        @JvmName("policyHashProperty") get() = getPolicyHash()
    val allPolocyLogJson: String?
        @JvmName("allPolocyLogJsonProperty") get() = getAllPolocyLogJson()
    val accessSucJson: String
        @JvmName("accessSucJsonProperty") get() = getAccessSucJson()
    val serverErrorCode: String
        @JvmName("serverErrorCodeProperty") get() = getServerErrorCode()
    val localConfigStr: String
        @JvmName("localConfigStrProperty") get() = getLocalConfigStr()
    val localConfig: AppConfig?
        @JvmName("localConfigProperty") get() = getLocalConfig()
    val lastReportTime: Long
        @JvmName("lastReportTimeProperty") get() = getLastReportTime()
    val feedBackPolicyId: String
        @JvmName("feedBackPolicyIdProperty") get() = getFeedBackPolicyId()
    val vpnSpUtils: SpUtils
        @JvmName("vpnSpUtilsProperty") get() = getVpnSpUtils()
    val vpnSessionSpUtils: SpUtils
        @JvmName("vpnSessionSpUtilsProperty") get() = getVpnSessionSpUtils()
    val accessAndNetSpUtils: SpUtils
        @JvmName("accessAndNetSpUtilsProperty") get() = getAccessAndNetSpUtils()
    /**
     * The setter stores through setPCKS12Csr under KEY_PKCS12_CERT; the getter returns "" when
     * nothing was set.
     */
    var PCKS12Csr: String
        @JvmName("pcks12CsrProperty") get() = getPCKS12Csr()
        @JvmName("pcks12CsrPropertySet") set(value) = setPCKS12Csr(value)
    var PCKS12Key: String
        /**
         * The getter reads through getPCKS12Pwd, that is KEY_PKCS12_PWD, the same key setPCKS12Key
         * writes.
         */
        @JvmName("pcks12KeyProperty") get() = getPCKS12Pwd()
        @JvmName("pcks12KeyPropertySet") set(value) = setPCKS12Key(value)
}

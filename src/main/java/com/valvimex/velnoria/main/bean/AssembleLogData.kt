/*
 * Builds ReportLogRequest objects carrying device telemetry, one per policy name: CPU,
 * MobileBaseLine, Os, Disk or SecAccess. combineLogData reads the agent id and the policy list
 * stored as JSON in ServiceConfig, applies each policy's cycle and enable checks, and keeps the
 * request of the last policy processed. combineReportLogData builds the request for one policy
 * that the caller passes in, with no timing checks. The two save methods at the end write SDP and
 * Wi-Fi access state into ServiceConfig as JSON, and the SecAccess branches of both builders read
 * it back, so a save must run before a build for that state to appear in a report.
 */
package com.valvimex.velnoria.main.bean

import android.bluetooth.BluetoothAdapter
import android.os.Build
import android.text.TextUtils

import com.valvimex.velnoria.api.http.beans.request.ReportAccessSecurity
import com.valvimex.velnoria.api.http.beans.request.ReportBaseInfo
import com.valvimex.velnoria.api.http.beans.request.ReportCpuBean
import com.valvimex.velnoria.api.http.beans.request.ReportDiskInfo
import com.valvimex.velnoria.api.http.beans.request.ReportLogRequest
import com.valvimex.velnoria.api.http.beans.request.ReportSystemInfo
import com.valvimex.velnoria.api.http.beans.response.PoliciesBean
import com.valvimex.velnoria.api.http.beans.response.PolicyResponse
import com.valvimex.velnoria.main.config.ServiceConfig
import com.dalletec.velnoria.storage.database.entity.Account
import com.google.gson.Gson

import app.format.AppLogger
import app.session.AppSession
import app.util.CpuHelper
import app.util.DateHelper
import app.util.DeviceInfo
import app.util.DeviceInfo2
import app.util.DeviceInfo3
import app.util.UuidUtils

/**
 * Holds no state of its own. Every persistent input and output goes through ServiceConfig, so each
 * call sees whatever was last saved there.
 */
object AssembleLogData {
    private const val TAG = "AssembleLogData"

    /**
     * Returns null when no agent id is stored, when no policy JSON is stored, or when the parsed
     * policy list is null or empty. account may be null. The result is the request built for the
     * final policy in the list; earlier requests are overwritten, not merged. Every branch needs
     * policy.pid to be non-null because of the !! on it.
     */
    fun combineLogData(account: Account?): ReportLogRequest? {
        val agentId = ServiceConfig.agentId
        // TextUtils.isEmpty treats null and "" alike, so either one ends the call.
        if (TextUtils.isEmpty(agentId)) {
            return null
        }
        val allPolocyLogJson = ServiceConfig.allPolocyLogJson
        if (TextUtils.isEmpty(allPolocyLogJson)) {
            return null
        }
        // The policy JSON is parsed afresh on every call; nothing is cached between calls.
        val policyResponse: PolicyResponse =
            Gson().fromJson(allPolocyLogJson, PolicyResponse::class.java)
        if (policyResponse.policies == null || policyResponse.policies!!.size == 0) {
            return null
        }
        val realUuid = UuidUtils.getDeviceUuid()
        // Stays null until a branch assigns it. A pname that matches no branch leaves the previous
        // policy's request in place.
        var currentLogData: ReportLogRequest? = null
        val ID: String = UuidUtils.toShortId(realUuid)
        val userName = account?.userName
        // devUid is the user name, then "@", then the short form of the device UUID. With a null
        // account or a null user name it is "@" followed by the short id alone.
        val devUid = StringBuffer(userName ?: "").append("@").append(ID).toString()
        // Read once before the loop, so every policy is measured against the same last report
        // time.
        val lastReportTime: Long = ServiceConfig.lastReportTime
        for (policy in policyResponse.policies) {
            // Sampled per policy. Example: lastReportTime 1000, cycle 500 and now 1400 give 1400 <
            // 1500, so the whole call returns null even if later policies are due. cycle must be
            // non-null because of the !!.
            val currentTime: Long = System.currentTimeMillis()
            // Stop as soon as a policy is missing or its report cycle has not elapsed yet
            if (policy == null || (currentTime < lastReportTime + policy.cycle!!)) {
                return null
            }

            // A policy whose enable is 0 also ends the whole call with null. A null enable counts
            // as enabled.
            if (policy.enable != null && policy.enable == 0) {
                return null
            }
            // A fresh list is made for each policy, so each request carries only the single bean
            // of its own policy.
            val list: ArrayList<Any> = ArrayList()
            var mobileSdpJson: String?
            var wifiAccessJson: String?
            var sdpEntity: SdpAccessLogBean
            var accessEntity: WifiAccessBeanLog?
            when (policy.pname) {
                "CPU" -> {
                    // Only this CPU branch fills pid, policySetId and Build.HARDWARE into the
                    // request; the other branches pass null in those slots. The bean takes
                    // policyUpdated from the parsed response.
                    val cpuUsage = CpuHelper.getCpuUsage()
                    val cpuBean = ReportCpuBean(cpuUsage, policyResponse.policyUpdated, CpuHelper.getCpuInfo())
                    list.add(cpuBean)
                    currentLogData = ReportLogRequest(
                        agentId, DeviceInfo.getIpAddress(), devUid,  policy.pid,
                        policyResponse.policySetId, null, Build.HARDWARE, list, policy.pid!!.toString()
                    )
                }
                "MobileBaseLine" -> {
                    // Each flag is encoded as 1 or 0. The hotspot flag is 1 only when both
                    // isWifiApStateEnabled and isWifiApEnabled are true. Bluetooth counts as 0
                    // when there is no default adapter.
                    val mobileBaseInfo = ReportBaseInfo(
                        if (DeviceInfo3.isRooted()) 1 else 0,
                        if (DeviceInfo3.isDevelopmentEnabled(AppSession.getInstance().appContext)) 1 else 0,
                        if (DeviceInfo3.isDeviceSecure()) 1 else 0,
                        if (BluetoothAdapter.getDefaultAdapter()?.isEnabled == true) 1 else 0,
                        if (DeviceInfo3.isWifiApStateEnabled(AppSession.getInstance().appContext)
                            && DeviceInfo3.isWifiApEnabled(AppSession.getInstance().appContext)
                        ) 1 else 0, DateHelper.getDate()
                    )
                    list.add(mobileBaseInfo)
                    // Same request shape as the other non-CPU branches: only agent id, IP, devUid,
                    // the list and the pid as text are set.
                    currentLogData = ReportLogRequest(
                        agentId, DeviceInfo.getIpAddress(), devUid, null, null,null, null, list, policy.pid!!.toString()
                    )
                }
                "Os" -> {
                    val timeZone = CpuHelper.getTimeZone()
                    // Only the sign of the zone is reported: east gives 8, west gives -8
                    var timeZoneHours = 0
                    // An empty zone string, or one with neither sign such as a bare "GMT", leaves
                    // 0. A string holding both signs gives 8, because "+" is tested first.
                    if (!TextUtils.isEmpty(timeZone)) {
                        if (timeZone.contains("+")) {
                            timeZoneHours = 8
                        } else if (timeZone.contains("-")) {
                            timeZoneHours = -8
                        }
                    }
                    val infoBean = ReportSystemInfo(
                        DeviceInfo2.getModel(),
                        DeviceInfo3.getAndroidVersion(),
                        DeviceInfo3.getCpuBits(),
                        DateHelper.getDate(),
                        null,
                        Build.MODEL, 0,
                        timeZoneHours,
                         DeviceInfo.getBootTimeString()
                    )
                    list.add(infoBean)
                    currentLogData = ReportLogRequest(
                        agentId, DeviceInfo.getIpAddress(), devUid, null, null, null, null, list, policy.pid!!.toString()
                    )
                }
                "Disk" -> {
                    val inAvailableStorage: String = DeviceInfo3.getExternalAvailableSize(AppSession.getInstance().appContext)

                    // Each size string's first space-separated token is taken as the number: "12.5
                    // GB" gives "12.5", then 12.5f, and the unit after the space is dropped. A
                    // token that is not numeric makes toFloat throw NumberFormatException, which
                    // is not caught here.
                    val availableFree = inAvailableStorage.split(" ").toTypedArray()[0]
                    var totalStorage: String = DeviceInfo3.getTotalStorage(AppSession.getInstance().appContext)
                    totalStorage = totalStorage.split(" ").toTypedArray()[0]

                    val diskBean = ReportDiskInfo(
                        totalStorage.toFloat(),
                        availableFree.toFloat(),
                        null,
                        DateHelper.getDate()
                    )
                    list.add(diskBean)
                    currentLogData = ReportLogRequest(
                        agentId, DeviceInfo.getIpAddress(), devUid, null,null
                        ,null, null, list, policy.pid!!.toString()
                    )
                }
               "SecAccess" -> {
                    // Both JSON strings are written by the save methods below. An empty one means
                    // that side was cleared or never saved.
                    mobileSdpJson = ServiceConfig.sdpConnectedJson
                    wifiAccessJson = ServiceConfig.accessSucJson
                    // The three conditions are mutually exclusive, so at most one bean is built.
                    // When both strings are empty none of them runs, and currentLogData keeps the
                    // request of any earlier policy.
                    if (!TextUtils.isEmpty(mobileSdpJson) && !TextUtils.isEmpty(wifiAccessJson)) {
                        sdpEntity = Gson().fromJson(mobileSdpJson, SdpAccessLogBean::class.java)
                        accessEntity = Gson().fromJson(wifiAccessJson, WifiAccessBeanLog::class.java)
                        // Full case: Wi-Fi fields come from accessEntity and office fields from
                        // sdpEntity. The sixth slot gets an empty string, where the single-side
                        // cases pass null.
                        val accessBean = ReportAccessSecurity(
                            accessEntity.accessStatus, accessEntity.accessWireless,
                            accessEntity.accessNetcard, accessEntity.accessSsid,
                            accessEntity.accessIp, "",
                            sdpEntity.officeStatus, sdpEntity.officePoint,
                            sdpEntity.officeIp, sdpEntity.officeGateway,
                            sdpEntity.officeDns, DateHelper.getDate()
                        )
                        list.add(accessBean)
                        currentLogData = ReportLogRequest(
                            agentId, DeviceInfo.getIpAddress(), devUid, null, null,null
                            ,null, list, policy.pid!!.toString()
                        )
                    }
                    // SDP only: all six Wi-Fi slots are null and the office fields are filled.
                    if (TextUtils.isEmpty(wifiAccessJson) && !TextUtils.isEmpty(mobileSdpJson)) {
                        sdpEntity = Gson().fromJson(mobileSdpJson, SdpAccessLogBean::class.java)
                        val accessBean1 = ReportAccessSecurity(
                           null, null,
                            null, null,
                            null, null,
                            sdpEntity.officeStatus, sdpEntity.officePoint,
                            sdpEntity.officeIp, sdpEntity.officeGateway,
                            sdpEntity.officeDns, DateHelper.getDate()
                        )
                        list.add(accessBean1)
                        currentLogData = ReportLogRequest(
                            agentId, DeviceInfo.getIpAddress(), devUid, null, null,null
                            ,null, list, policy.pid!!.toString()
                        )
                    }
                    // Wi-Fi only: the office slots are null while the date is still set.
                    if (!TextUtils.isEmpty(wifiAccessJson) && TextUtils.isEmpty(mobileSdpJson)) {
                        accessEntity = Gson().fromJson(wifiAccessJson, WifiAccessBeanLog::class.java)
                        val accessBean2 = ReportAccessSecurity(
                            accessEntity.accessStatus, accessEntity.accessWireless,
                            accessEntity.accessNetcard, accessEntity.accessSsid,
                            accessEntity.accessIp, null,
                            null, null,
                            null, null,
                             null, DateHelper.getDate()
                        )
                        list.add(accessBean2)
                        currentLogData = ReportLogRequest(
                            agentId, DeviceInfo.getIpAddress(), devUid, null, null,null
                            ,null, list, policy.pid!!.toString()
                        )
                    }
                }
            }
        }
        // Logs the final request, which can be null when the last policies matched no branch and
        // nothing earlier set it.
        AppLogger.log(AppSession.getInstance().core, TAG, "构造上报的参数为：\n" + currentLogData)
        return currentLogData
    }

    /**
     * Builds the request for a single policy chosen by the caller, who also supplies policySetId
     * and devUid. Unlike combineLogData, it never reads the stored policy JSON and skips the cycle
     * and enable checks. Returns null when no agent id is stored, when pname matches no branch, or
     * for SecAccess when both stored JSON strings are empty.
     */
    fun combineReportLogData(
        policy: PoliciesBean,
        policySetId: Int,
        devUid: String
    ): ReportLogRequest? {
        val agentId = ServiceConfig.agentId
        if (TextUtils.isEmpty(agentId)) {
            return null
        }
        val list: ArrayList<Any> = ArrayList()
        val accessBean: ReportAccessSecurity
        var request: ReportLogRequest? = null
        AppLogger.log(AppSession.getInstance().core, "ServiceForLogReport3", policy.pname + ": ====== start to report log to server")
        when (policy.pname) {
            "CPU" -> {
                // This differs from the CPU branch of combineLogData in three ways: there is no
                // usage value, the current date replaces policyUpdated, and the fixed text
                // "Android" replaces Build.HARDWARE.
                val date = DateHelper.getDate()
                val cpuBean =
                    ReportCpuBean(null, date, CpuHelper.getCpuInfo())
                list.add(cpuBean)
                request = ReportLogRequest(
                    agentId, DeviceInfo.getIpAddress(), devUid, policy.pid,
                    policySetId, null, "Android", list, policy.pid!!.toString()
                )
            }
            "MobileBaseLine" -> {
                // Same 1/0 encoding as in combineLogData. The hotspot flag needs both access-point
                // checks to be true.
                val mobileBaseInfo = ReportBaseInfo(
                    if (DeviceInfo3.isRooted()) 1 else 0,
                    if (DeviceInfo3.isDevelopmentEnabled(AppSession.getInstance().appContext)) 1 else 0,
                    if (DeviceInfo3.isDeviceSecure()) 1 else 0,
                    if (BluetoothAdapter.getDefaultAdapter()?.isEnabled == true) 1 else 0,
                    if (DeviceInfo3.isWifiApStateEnabled(AppSession.getInstance().appContext) && DeviceInfo3.isWifiApEnabled(AppSession.getInstance().appContext)) 1 else 0, DateHelper.getDate()
                )
                list.add(mobileBaseInfo)
                request = ReportLogRequest(
                    agentId, DeviceInfo.getIpAddress(), devUid, null, null,null
                    ,null, list, policy.pid!!.toString()
                )
            }
            "Os" -> {
                // Same sign-only mapping as in combineLogData: "+" gives 8, "-" gives -8, and
                // neither gives 0.
                val timeZone = CpuHelper.getTimeZone()
                // Only the sign of the zone is reported: east gives 8, west gives -8
                var timeZoneHours = 0
                if (!TextUtils.isEmpty(timeZone)) {
                    if (timeZone.contains("+")) {
                        timeZoneHours = 8
                    } else if (timeZone.contains("-")) {
                        timeZoneHours = -8
                    }
                }
                val infoBean = ReportSystemInfo(
                    DeviceInfo2.getModel(),
                    DeviceInfo3.getAndroidVersion(),
                    DeviceInfo3.getCpuBits(),
                    DateHelper.getDate(),
                    null,
                    Build.MODEL, 0,
                    timeZoneHours,
                    DeviceInfo.getBootTimeString()
                )
                list.add(infoBean)
                request = ReportLogRequest(
                    agentId, DeviceInfo.getIpAddress(), devUid, null, null,null
                    ,null, list, policy.pid!!.toString()
                )
            }
            "Disk" -> {
                val inAvailableStorage: String = DeviceInfo3.getExternalAvailableSize(AppSession.getInstance().appContext)
                // Same parsing as in combineLogData. The first token of each size string must be
                // numeric, or toFloat throws.
                val availableFree = inAvailableStorage.split(" ").toTypedArray()[0]
                var totalStorage: String = DeviceInfo3.getTotalStorage(AppSession.getInstance().appContext)
                totalStorage = totalStorage.split(" ").toTypedArray()[0]
                val diskBean = ReportDiskInfo(
                    totalStorage.toFloat(),
                    availableFree.toFloat(),
                    null,
                    DateHelper.getDate()
                )
                list.add(diskBean)
                request = ReportLogRequest(
                    agentId, DeviceInfo.getIpAddress(), devUid, null, null,null
                    ,null, list, policy.pid!!.toString()
                )
            }
            "SecAccess" -> {
                val mobileSdpJson = ServiceConfig.sdpConnectedJson
                val wifiAccessJson = ServiceConfig.accessSucJson
                // Logs whether each stored JSON is empty, SDP first and then Wi-Fi, for example
                // "true: ====== false:".
                AppLogger.log(
                    AppSession.getInstance().core, "ServiceForLogReport3", TextUtils.isEmpty(
                        mobileSdpJson
                    ).toString() + ": ====== " + TextUtils.isEmpty(wifiAccessJson) + ":"
                )
                // An else-if chain covering the same three exclusive cases as combineLogData. With
                // both strings empty, request stays null and null is returned.
                if (!TextUtils.isEmpty(mobileSdpJson) && !TextUtils.isEmpty(wifiAccessJson)) {
                    val sdpEntity: SdpAccessLogBean =
                        Gson().fromJson(mobileSdpJson, SdpAccessLogBean::class.java)
                    val accessEntity: WifiAccessBeanLog =
                        Gson().fromJson(wifiAccessJson, WifiAccessBeanLog::class.java)
                    accessBean = ReportAccessSecurity(
                        accessEntity.accessStatus, accessEntity.accessWireless,
                        accessEntity.accessNetcard, accessEntity.accessSsid,
                        accessEntity.accessIp, "",
                        sdpEntity.officeStatus, sdpEntity.officePoint,
                        sdpEntity.officeIp, sdpEntity.officeGateway,
                        sdpEntity.officeDns, DateHelper.getDate()
                    )
                    list.add(accessBean)
                    request = ReportLogRequest(
                        agentId, DeviceInfo.getIpAddress(), devUid, null, null,null
                        ,null, list, policy.pid!!.toString()
                    )
                }else if(TextUtils.isEmpty(wifiAccessJson) && !TextUtils.isEmpty(mobileSdpJson)){
                    val sdpEntity: SdpAccessLogBean =
                        Gson().fromJson(mobileSdpJson, SdpAccessLogBean::class.java)
                    val accessBean1 = ReportAccessSecurity(
                        null, null,
                        null, null,
                        null, null,
                        sdpEntity.officeStatus, sdpEntity.officePoint,
                        sdpEntity.officeIp, sdpEntity.officeGateway,
                        sdpEntity.officeDns, DateHelper.getDate()
                    )
                    list.add(accessBean1)
                    request = ReportLogRequest(
                        agentId, DeviceInfo.getIpAddress(), devUid, null, null,null
                        ,null, list, policy.pid!!.toString()
                    )
                }else if(!TextUtils.isEmpty(wifiAccessJson) && TextUtils.isEmpty(mobileSdpJson)) {
                    val accessEntity: WifiAccessBeanLog =
                        Gson().fromJson(wifiAccessJson, WifiAccessBeanLog::class.java)
                    val accessBean2 = ReportAccessSecurity(
                        accessEntity.accessStatus, accessEntity.accessWireless,
                        accessEntity.accessNetcard, accessEntity.accessSsid,
                        accessEntity.accessIp, null,
                        null, null,
                        null, null,
                        null, DateHelper.getDate()
                    )
                    list.add(accessBean2)
                    request = ReportLogRequest(
                        agentId, DeviceInfo.getIpAddress(), devUid, null, null,null
                        ,null, list, policy.pid!!.toString()
                    )
                }
            }
        }
        AppLogger.log(AppSession.getInstance().core, TAG, "构造上报的参数为(" + policy.pname + ")：\n" + request)
        return request
    }

    /**
     * Stores the SDP connection state for later SecAccess reports and overwrites any earlier
     * value. Type 1 serializes the type and the four values into JSON. Type 0 and any other value
     * save an empty string, which both builders treat as no SDP data.
     */
    fun getSdpConnectdReportJson(type:Int,officestatus :String?, officepoint :String?,
                                 officeip:String?,officegateway :String?){
        when(type){
            0->{
                ServiceConfig.saveSdpConnectJson("")

            }
            1->{
                val entity =
                    SdpAccessLogBean(type,officestatus, officepoint, officeip,officegateway)
                val json: String = Gson().toJson(entity)
                ServiceConfig.saveSdpConnectJson(json)
            }
            else->{
                ServiceConfig.saveSdpConnectJson("")

            }
        }

    }

    /**
     * Stores the Wi-Fi access state for later SecAccess reports. For type 1 the entity gets the
     * type, a fixed 1, the first network interface name, the SSID, the IP and an empty string.
     * Type 0 or any other value saves an empty string, so later reports leave the Wi-Fi slots
     * null.
     */
    fun getWifiAccessReportJson(type:Int,accessIp:String?, accessSsid:String?){
        when(type){
            0->{
                ServiceConfig.saveAccessSucJson("")

            }
            1->{
                val allNetCardName: Array<String> = DeviceInfo.getAllNetInterface()
                var accessNetcard = ""
                // When no interface is listed, the net card stays an empty string instead of
                // reading index 0 of an empty array.
                if (allNetCardName.isNotEmpty()) {
                    accessNetcard = allNetCardName[0]

                }
                val entity = WifiAccessBeanLog(
                    type,
                    1,
                    accessNetcard,
                    accessSsid,
                    accessIp,""
                )
                val json: String = Gson().toJson(entity)
                ServiceConfig.saveAccessSucJson(json)
            }
            else->{
                ServiceConfig.saveAccessSucJson("")

            }
        }

    }
}

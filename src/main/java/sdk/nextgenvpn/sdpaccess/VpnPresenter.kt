/*
 * Fetches the VPN node list and VPN session through the account controller and turns them into an
 * SDP connection config string. getVpnNodeInfo stores the node list with an MD5 fingerprint and
 * reports one of three status strings to the registered IGetVpnInfoListener. With notify set and
 * the list unchanged, it re-requests the session and re-saves only when the routes fingerprint
 * differs. checkTicketAndGetSession checks or renews the user ticket, then getVpnSession fetches a
 * session; composeSdpParams picks the chosen connect entry and hands its nodes to a
 * ConnectNodeThread, which builds one client per usable node and calls combineData to save the
 * final config and notify the reconnect listener. The three listeners are lateinit and must be
 * registered before the calls that use them.
 */
package sdk.nextgenvpn.sdpaccess

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.valvimex.velnoria.api.http.beans.response.ConnectNodeList
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.NodeListBean
import com.valvimex.velnoria.api.http.beans.response.ProtocolConfBean
import com.valvimex.velnoria.api.http.beans.response.VPNSessionRes
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.controller.CaAccountController
import com.dalletec.velnoria.storage.database.entity.Account
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import sdk.nextgenvpn.bean.AssemblePingData
import sdk.nextgenvpn.bean.ConstructorParam
import com.dalletec.token.main.bean.DNSBean
import sdk.nextgenvpn.bean.DnsServersDetector
import com.dalletec.token.main.bean.MeasureSpeedCategory
import com.dalletec.token.main.bean.PingConfigBean
import sdk.nextgenvpn.bean.ServerAndIpReflect
import sdk.nextgenvpn.bean.VpnConfigData
import com.dalletec.token.main.bean.VpnConstantEnum
import app.util.Base64Utils
import app.util.ErrorCodes
import app.util.HashUtils
import utils.SdkVersion
import app.util.SpUtils
import app.notify.SdpStatusListener
import app.notify.SdpStorageKeys
import app.format.AppLogger
import app.format.SdkConfigHolder

/**
 * VPN 信息获取与 sdk 参数组装
 */
class VpnPresenter(val mContext: Context) {
    /**
     * Created fresh in composeSdpParams and read later in combineData on the ConnectNodeThread, so
     * combineData relies on composeSdpParams having run first in this presenter.
     */
    private lateinit var dnsGestureDector: DnsServersDetector
    /**
     * Holds only the latest speed test; each startManualSpeedTest or startScheduledSpeedTest call
     * replaces it before calling start().
     */
    private var assemblePingData: AssemblePingData? = null
    /**
     * Must be set through setVpnInfoListener before getVpnNodeInfo results arrive or
     * handleVpnInfoList runs, since every node-list outcome is reported through it.
     */
    internal lateinit var igetVpnInfoListener: IGetVpnInfoListener
    /**
     * Set through setNeedReconnectListener; combineData calls it last, on the ConnectNodeThread,
     * with the same string it has just saved.
     */
    private lateinit var iNeedReConnecVpnListener: INeedReConnecVpnListener

    /**
     * 请求vpn节点列表失败
     */
    val failedStatus = "vpnReqFailed"

    /**
     * 请求vpn节点列表成功
     */
    val successStatus = "vpnReqSucc"

    /**
     * 请求vpn节点列表成功-没有vpn节点
     */
    val noDataStatus = "vpnReqSucNoData"
    /**
     * Receives every session failure: the server codes forwarded by handleSessionResult and the
     * local "-1024" code used when an exception is caught.
     */
    private lateinit var iGetVpnSessionFailureListener: IGetVpnSessionFailureListener

    /**
     * 由外部注册 当sdp参数组装完后 需要重新连接sdp vpn时
     */
    interface INeedReConnecVpnListener{
        /**
         * newSdpConfigParams is the output of ConstructorParam.fitConfigStyle, which is also
         * stored under SdpStorageKeys.vpnInitParamKey before this is called.
         */
        fun onNeedReconnectedVpn(newSdpConfigParams:String)
    }

    /**
     * 由外部来注册 设置vpnInfo的监听器
     */
    interface IGetVpnInfoListener{
        /**
         *status:vpnReqFailed（vpn列表表请求失败）vpnReqSucc（vpn列表请求成功）vpnReqSucNoData（vpn列表成功，无数据）
         */
        fun setVpnReqInfo(status:String?, vpnNode: VpnNodesRes?)
    }

    /**
     * sdp session请求失败后的所有请求错误都需要进行的上报操作的监听器 （通用接口）
     */
    interface IGetVpnSessionFailureListener {
        /**
         * code is either a code taken from the session response or "-1024" for exceptions caught
         * in getVpnSession and handleSessionResult; msg may be null in the exception path.
         */
        fun onGetSessionFailed(code: String?, msg: String?, sysId: String?)
    }

    /**
     * 重新请求vpn session，routers变化时通知调用方
     */
    private fun requestVpnSession(
        account: Account,
        chooseServOrIp: String,
        callback: SdpStatusListener
    ) {
        // raService starts empty, so the first branch runs and the address always comes from
        // ServiceConfig.getRaService().
        var raService = "";
        if( raService =="" ){
            raService = ServiceConfig.getRaService();
        }else{
            raService = "";
        }
        // Needs a session saved by an earlier getVpnSession success; with none saved, the method
        // returns and the SdpStatusListener is never called.
        val sessionInfo = ServiceConfig.vpnSessionInfo
        if (TextUtils.isEmpty(sessionInfo)) return
        AppLogger.log(logger, TAG, "开始请求requestVpnSession")
        val mVpnSession = Gson().fromJson(sessionInfo, VPNSessionRes::class.java)
        try {
            // The saved sessionId is passed back as the third argument; if it is null, the !!
            // throws inside the try, the catch only logs, and no callback fires.
            CaAccountController.getInstance()?.getVpnSessionReq(raService, chooseServOrIp, mVpnSession.sessionId!!, account, object : RequestServiceCallback.HeartBeatOffCallBack<DataResponse<VPNSessionRes>> {
                override fun onSuccess(res: DataResponse<VPNSessionRes>) {
                    // Routes are fingerprinted as MD5 of the Base64 of their JSON, so any change
                    // in route content or order gives a different string to compare.
                    val oldMdCode = HashUtils.md5(Base64Utils.encode(Gson().toJson(mVpnSession.routers).toByteArray()))
                    val newMdCode = HashUtils.md5(Base64Utils.encode(Gson().toJson(res.data.routers).toByteArray()))
                    //对比新老md5值
                    if (oldMdCode != newMdCode) {
                        AppLogger.log(logger, TAG, "dealVpnNodes====" + " 两次SessionInfo 不同")
                        //更新session信息
                        ServiceConfig.saveVpnSessionInfo(res.data)
                        // Called only when the routes differ; an equal fingerprint leaves the
                        // caller's listener uncalled, so dealVpnNodes saves nothing in that case.
                        callback.onStatusChanged(true)
                    }
                }

                // Failure is only logged: the status listener is not called and
                // IGetVpnInfoListener gets no report for this round.
                override fun onFailed(code: String?, message: String?, sysId: String?) {
                    AppLogger.log(logger, TAG, "onFailed: ====Session获取失败--==code=$code  msg=$message  sysId=$sysId")
                }
            })
        } catch (e: Exception) {
            AppLogger.log(logger, TAG, "getVpnSession: ============获取session接口捕获异常，异常信息为 cause=" + e.cause + "  msg=" + e.message)
        }
    }

    /**
     * 启动手动测速功能 获取ping测速JavaBean对象
     */
    fun startManualSpeedTest(newVpnINfo: String?, context: Context, currentMode: String, onGetPingConfigListener: OnGetPingConfigListener) {
        // Manual tests pass an empty connect id and the MANULSPEED category; the result reaches
        // the caller through onGetPingConfigListener.
        assemblePingData = AssemblePingData(newVpnINfo, "", null,
                currentMode, context, MeasureSpeedCategory.MANULSPEED.name,
                object : AssemblePingData.IGetPingConfigListener {
                    override fun onGetPingConfig(mPingConfigBean: PingConfigBean?) {
                        AppLogger.log(logger, TAG, "onGetPingConfig: ---获取全部测速后的数据为==$mPingConfigBean")
                        onGetPingConfigListener?.onGetPingConfigListener(mPingConfigBean)
                    }
                })
        assemblePingData?.start()
    }

    /**
     * 启动定时测速功能 获取ping测速JavaBean对象
     */
    fun startScheduledSpeedTest(newVpnINfo: String?, connectId: Int?, currentMode: String, mActivity: Activity, onGetPingConfigListener: OnGetPingConfigListener) {
        // connectId is an Int?, so a null id reaches AssemblePingData as the text "null" through
        // Kotlin's nullable toString.
        assemblePingData = AssemblePingData(newVpnINfo, connectId.toString(), null,
                currentMode, mActivity, MeasureSpeedCategory.SCHEDULESPEED.name,
                object : AssemblePingData.IGetPingConfigListener {
                    override fun onGetPingConfig(mPingConfigBean: PingConfigBean?) {
                        AppLogger.log(logger, TAG, "onGetPingConfig: ---获取定时测速后的数据为==$mPingConfigBean")
                        onGetPingConfigListener.onGetPingConfigListener(mPingConfigBean)
                    }
                })
        assemblePingData?.start()
    }

    /**
     * 检查用户ticket
     */
    fun verifyUserTicket(account: Account, notify: Boolean = false, connectId: String="") {
        AppLogger.log(logger, TAG, "开始请求checkUserTicket")
        // UserTicketCallback receives this presenter along with notify and connectId; the defaults
        // false and "" are what handleVpnInfoList uses.
        CaAccountController.getInstance()?.checkUserTicket(account, UserTicketCallback(account, this,notify,connectId))
    }

    /**
     * 通过请求vpn列表 信息 来与保存在本地的md5值进行对比 若不相等 则更新本地保存的vpn列表md5值，并通知外部刷新界面
     */
    fun getVpnNodeInfo(url:String,account:Account,notify: Boolean,connectId:String) {
        // url is a non-null String here, so the check only rejects the empty string; nothing is
        // reported to the listener in that case.
        if(url.isNullOrEmpty()){
            AppLogger.log(logger, TAG, "getVpnNodeInfo: =======请求vpn列表的url是空的，无法请求===");
            return ;
        }
        AppLogger.log(logger, TAG, "开始请求getVpnNodeInfo")
        // Every outcome ends in one of failedStatus, noDataStatus or successStatus on
        // igetVpnInfoListener, except the notify path with unchanged data, which may end silently.
        CaAccountController.getInstance()?.getVpnNodes(url, account, object : RequestServiceCallback.HeartBeatOffCallBack<DataResponse<VpnNodesRes>> {
            override fun onFailed(code: String?, message: String?, systemId: String?) {
                //vpn列表获取失败 外部需进行数据处理
                AppLogger.log(logger, TAG, "getVpnNodes: =======请求vpn列表失败，code="+code+"  msg="+message+"  ")
                igetVpnInfoListener.setVpnReqInfo(failedStatus,null)
            }

            override fun onSuccess(res: DataResponse<VpnNodesRes>) {
                // A null body, a null connectList or an empty connectList all count as "no nodes"
                // and report noDataStatus with a null payload.
                if(null== res.data || null== res.data.connectList || 0==res.data.connectList.size ){
                    AppLogger.log(logger, TAG, "null == data.data || data.data.connectList==null || data.data.connectList.size ==0 ")
                    igetVpnInfoListener.setVpnReqInfo(noDataStatus,null)
                }else{
                    //vpn列表获取成功 外部需进行刷新
                    AppLogger.log(logger, TAG, "dealVpnNodes====" + "isNotify=$notify connectId=$connectId")
                    // connectId goes on as chooseServOrIp, the node selector used if the session
                    // has to be re-requested.
                    dealVpnNodes(notify,res,account,connectId)
                }
            }
        })
    }

    /**
     * 根据isNotify 来判断下一步操作
     */
    private fun dealVpnNodes(isNotify: Boolean, res: DataResponse<VpnNodesRes>, account: Account, chooseServOrIp: String) {
        // Without notify the new list is always saved and reported; with notify it is first
        // compared with the stored fingerprint.
        if (isNotify) {
            val oldVpnInfoMD5 = ServiceConfig.getVpnInfoMD5()
            // Uses the same MD5-of-Base64-of-JSON recipe as saveVpnInfoAndNotify, so the two
            // fingerprints are comparable.
            val newVpnInfoMD5 = HashUtils.md5(Base64Utils.encode(Gson().toJson(res.data).toByteArray()))
            AppLogger.log(logger, TAG, "dealVpnNodes====oldMdCode=$oldVpnInfoMD5  newMdCode=$newVpnInfoMD5")
            //对比新老md5值
            if (oldVpnInfoMD5 != newVpnInfoMD5) {
                AppLogger.log(logger, TAG, "dealVpnNodes====" + " 两次VpnInfo 不同")
                //更新vpnInfoMd5参数  vpnINfo
                //保存vpnInfoMd5参数,更新最新的vpnInfo,通知界面刷新vpn列表
                saveVpnInfoAndNotify(res)
                // A changed list has already been saved and reported, so the session check below
                // is skipped.
                return
            }
            //vpnInfo md5信息 没有变化的情况下 才会请求session接口 主要为了获取route信息，并与之前的route信息进行对比
            requestVpnSession(account, chooseServOrIp, object : SdpStatusListener {
                override fun onStatusChanged(resetConect: Boolean) {
                    if (resetConect) {//只有resetConect 为true的情况下，才可以修改vpnInfo信息
                        saveVpnInfoAndNotify(res)
                    }
                }
            })
        } else {
            saveVpnInfoAndNotify(res)
        }
    }

    /**
     * 保存VpnInfo及md5值 并通知界面数据更新
     * @param res data数据
     */
    private fun saveVpnInfoAndNotify(res: DataResponse<VpnNodesRes>) {
        //将vpn节点信息保存
        ServiceConfig.saveVpnInfo(res.data)
        //更新vpninfoMd5参数
        val newVpnInfoMD5 =HashUtils.md5(Base64Utils.encode(Gson().toJson(res.data).toByteArray()))
        // This stored fingerprint is what the next notify-mode dealVpnNodes compares against.
        ServiceConfig.saveVpnInfoMD5(newVpnInfoMD5)
        //通过接口回调通知外部  vpn列表获取成功
        igetVpnInfoListener.setVpnReqInfo(successStatus,res.data)
    }

    /**
     * 处理vpn列表数据 数据为空或没有connectList时重新检查userTicket
     */
    fun handleVpnInfoList(newVpnINfo: String?) {
        // Only non-blank text is parsed; null, empty or whitespace-only input falls through to the
        // ticket check below.
        if (!newVpnINfo.isNullOrEmpty() && !newVpnINfo.isNullOrBlank()) {
            // isNull is true when connectList is absent or JSON null; text that is not a JSON
            // object makes the JSONObject constructor throw JSONException to the caller.
            if (JSONObject(newVpnINfo).isNull("connectList")) {
                val currentAccount = AppSp.getCurrentAccount()
                if (currentAccount != null) {
                    verifyUserTicket(currentAccount)
                }
            } else {
                // Saves the parsed list and reports success without updating the stored MD5,
                // unlike saveVpnInfoAndNotify.
                val vpnNodesRes: VpnNodesRes = Gson().fromJson(newVpnINfo, VpnNodesRes::class.java)
                ServiceConfig.saveVpnInfo(vpnNodesRes)
                igetVpnInfoListener.setVpnReqInfo(successStatus, vpnNodesRes)
            }
            return
        }
        // Blank input leads to verifyUserTicket with notify false and an empty connect id; with no
        // current account nothing happens.
        AppLogger.log(logger, TAG, "handleVpnInfoList: =========请求sdp列表前检测userTicket时，获取的用户账号为=" + AppSp.getCurrentAccount())
        val currentAccount = AppSp.getCurrentAccount()
        if (currentAccount != null) {
            verifyUserTicket(currentAccount)
        }
    }

    /**
     * 外界注册 当需要重新连接VPN的回调函数
     */
    fun setNeedReconnectListener(mINeedReConnecVpnListener: INeedReConnecVpnListener) {
        this.iNeedReConnecVpnListener = mINeedReConnecVpnListener
    }

    /**
     * 外界注册 vpn列表请求结果的回调函数
     */
    fun setVpnInfoListener(infoListener: IGetVpnInfoListener) {
        this.igetVpnInfoListener = infoListener
    }

    /**
     * 外界注册 session请求失败的回调函数
     */
    fun setSessionFailureListener(iGetVpnSessionFailureListener: IGetVpnSessionFailureListener) {
        this.iGetVpnSessionFailureListener = iGetVpnSessionFailureListener
    }

    /**
     * 获取session
     */
    fun getVpnSession(url: String, account: Account, i: Int ,modelParam:String) {
        // Shadows the parameter so an empty url can be replaced by the RA service address.
        var url =url;
        if( url.isNullOrEmpty() ){
            url = ServiceConfig.getRaService()
        }
        try {
            // Fills the same slots requestVpnSession uses for node id and session id: here the id
            // is i as text and the session id slot is empty.
            CaAccountController.getInstance()?.getVpnSessionReq(url, i.toString(), "", account, object : RequestServiceCallback.HeartBeatOffCallBack<DataResponse<VPNSessionRes>> {
                override fun onFailed(code: String?, message: String?, sysId: String?) {
                    AppLogger.log(logger, TAG, "onFailed: ====Session获取失败--==code=$code  msg=$message  sysId=$sysId")
                    iGetVpnSessionFailureListener.onGetSessionFailed(code, message, sysId)
                }

                override fun onSuccess(res: DataResponse<VPNSessionRes>) {
                    //在这里将 session保存起来
                    if (res.code != "40012" && res.code != "40013") {
                        ServiceConfig.saveVpnSessionInfo(res.data)
                    }
                    handleSessionResult(res, i,modelParam)
                }
            })
        } catch (e: Exception) {
            AppLogger.log(logger, TAG, "getVpnSession: ============获取session接口捕获异常，异常信息为 cause=" + e.cause + "  msg=" + e.message)
            // Only the cause's message is reported, so an exception without a cause gives a null
            // msg with code "-1024".
            val msg = e.cause?.message
            iGetVpnSessionFailureListener.onGetSessionFailed("-1024", msg, "")
        }
    }

    /**
     * Turns a session response into either a failure report or a config build. Codes "40012" and
     * "40013" are forwarded with a null or empty message replaced by "" (for example code "40012"
     * with message null gives onGetSessionFailed("40012", "", sysId)). Any other code builds the
     * config, and an exception thrown synchronously by composeSdpParams is reported as "-1024"
     * with "NetErrorCauseSessionFailed". Work done later on the ConnectNodeThread is outside this
     * try.
     */
    private fun handleSessionResult(res: DataResponse<VPNSessionRes>, connectId:Int,modelParam:String) {
        if (res.code == "40012") {
            var msg = res.message
            if (null == msg || 0 == msg.length) {
                msg = ""
            }
            iGetVpnSessionFailureListener.onGetSessionFailed("40012", msg, res.sysId)
        } else if (res.code == "40013") {
            var msg = res.message
            if (null == msg || 0 == msg.length) {
                msg = ""
            }
            iGetVpnSessionFailureListener.onGetSessionFailed("40013", msg, res.sysId)
        } else {//session接口请求成功
            try {
                composeSdpParams(res.data, connectId,modelParam)
            } catch (e: Exception) {
                val localizedMessage = e.message
                if (null != localizedMessage) {
                    AppLogger.log(logger, TAG, "onSuccess: ========将域名解析成ip异常的的message=====$localizedMessage")
                }
                val localizedCause = e.cause
                if (null != localizedCause) {
                    AppLogger.log(logger, TAG, "onSuccess: ========将域名解析成ip异常的的cause=====$localizedCause")
                }
                AppLogger.log(logger, TAG, "onFailed: ======handleCodeCase 捕获了异常=====cause=" + e.cause + "  message=" + e.message)
                val s = "NetErrorCauseSessionFailed"
                iGetVpnSessionFailureListener.onGetSessionFailed("-1024", s, "")
            }
        }
    }

    /**
     * 组装sdp的各类参数
     */
    private fun composeSdpParams(vpnSession: VPNSessionRes, chooseServOrIp: Int,modelParam:String) {
        // A new detector is made on each build, before the thread that reads it in combineData
        // starts.
        dnsGestureDector = DnsServersDetector(mContext)
        val voteNode = ArrayList<VpnConfigData.Client>()
        //解析vpn列表的返回值  res
        val vpnInfoStr = ServiceConfig.getNewVpnINfo()
        // Without a saved node list there is nothing to match the connect id against, so no config
        // is built and no listener is called.
        if (null == vpnInfoStr || vpnInfoStr.isEmpty()) {
            AppLogger.log(logger, TAG, "dnsPareIp: =============获取sdp列表的数据为空，无法组装参数==无法连接sdp========")
            return
        }
        val mVpnInfo: VpnNodesRes = Gson().fromJson(vpnInfoStr, VpnNodesRes::class.java)
        if (vpnSession == null) {
            AppLogger.log(logger, TAG, "dnsPareIp: =============获取sdp session的数据为空，无法组装参数==无法连接sdp========")
            return
        }
        val connectNodeList = mVpnInfo.connectList

        //根据connectId 去connectNodeList中查询当前节点
        val curConntedBean = connectNodeList.find { it.connectId == chooseServOrIp }

        val nodeList = curConntedBean?.nodeList
        if (nodeList == null || nodeList.isEmpty()) {
            AppLogger.log(logger, TAG, "dnsPareIp: =============获取sdp的session后判断nodeList 为空，无法组装参数==无法连接sdp========")
            return
        }
        //在子线程中构建VpnConfig组件
        val th = ConnectNodeThread(
                nodeList, this, chooseServOrIp, vpnSession,
                modelParam, mVpnInfo, curConntedBean, voteNode)
        th.start()
    }

    /**
     * Runs the per-node client building off the calling thread and then calls combineData on this
     * thread, so the reconnect listener is also invoked here. The constructor's extra parameters
     * are copied into private fields for run().
     */
    class ConnectNodeThread(val mNodeList: MutableList<NodeListBean>, val mVpnPresenter: VpnPresenter, val mConnectId: Int, vpnSession: VPNSessionRes?, modelParam: String, mVpnInfo: VpnNodesRes?, curConntedBean: ConnectNodeList?, client: ArrayList<VpnConfigData.Client>) : Thread(){

        private val vpnSession = vpnSession
        private val modelParam = modelParam
        private val mVpnInfo= mVpnInfo
        private val curConntedBean = curConntedBean
        private val client = client

        override fun run() {
            // sessionKey, sessionId and encryptionMethod are shared by every client built below.
            val sessionKey = vpnSession!!.sessionKey
            val sessionId = vpnSession!!.sessionId!!
            val encr = vpnSession!!.encryptionMethod
            for (nodeBean in mNodeList) {
                var mRouters = nodeBean.routes
                val ipv4 = nodeBean.ipv4
                val ipv6 = nodeBean.ipv6
                // A node is skipped when it has no routes or has neither address; for example
                // routes "" or ipv4 and ipv6 both empty adds no client.
                if (TextUtils.isEmpty(mRouters) || (TextUtils.isEmpty(ipv4) && TextUtils.isEmpty(ipv6))) {
                    AppLogger.log(logger, mVpnPresenter.TAG, "onSuccess: ========某节点的 mRouters ipv4 ipv6 都为空==跳过不会添加到节点列表===")
                    continue
                }
                var serviceIPS = ""
                //优先使用ipv4 没有时使用ipv6
                if (null == ipv4 || 0 == ipv4.length) {
                    if (!TextUtils.isEmpty(ipv6)) {
                        serviceIPS = ipv6
                    }
                } else {
                    serviceIPS = ipv4
                }

                // Routes are split on commas with no trimming, so "a,b" gives the two entries "a"
                // and "b".
                client.add(mVpnPresenter.
                buildVpnClient(encr, sessionKey, listOf(*mRouters!!.split(",".toRegex()).toTypedArray()), serviceIPS, sessionId, nodeBean, modelParam))
            }
            // DNSBean only carries the session into combineData, which reads the virtual IPs and
            // range from it.
            val dnsBean = DNSBean()
            dnsBean.vpnSessionRes = vpnSession
            // Runs even when every node was skipped, so combineData may receive an empty client
            // list.
            mVpnPresenter.combineData(mVpnInfo!!, dnsBean, client)
        }
    }


    /**
     * 组装连接sdp的参数 保存到本地并通知外部重新连接vpn
     */
    fun combineData(vpnInfo: VpnNodesRes, dnsBean: DNSBean, clientsList: List<VpnConfigData.Client>) {
        // Expects the session set by ConnectNodeThread; a null vpnSessionRes throws here.
        val vpnSessionRes = dnsBean.vpnSessionRes!!
        val configData = VpnConfigData()

        val sBuffer = StringBuffer()

        //拿到手机本地的dns server 服务
        val servers = dnsGestureDector.servers
        // Each local DNS server is followed by a comma, so servers "a" and "b" give "a,b," with
        // the trailing comma kept.
        if (servers.size > 0) {
            for (i in servers.indices) {
                AppLogger.log(logger, TAG, "compBineData: ==========本地的localDnsserver为==" + servers[i] + "\n========")
                sBuffer.append(servers[i]).append(",")
            }
        } else { //本地没有dns服务，就用vpn列表接口返回的dns服务串
            // Used only when the device reports no DNS servers; the default string is appended as
            // given.
            if (!vpnInfo.dnsDefaultServers.isNullOrEmpty()) {
                sBuffer.append(vpnInfo.dnsDefaultServers)
            }
        }
        var sdpdnsNameServer: String = ""
        // Ends up empty when neither local servers nor dnsDefaultServers supplied anything.
        sdpdnsNameServer = if (sBuffer.toString() == "") {
            ""
        } else {
            sBuffer.toString()
        }
        val delegateIpSubnet = vpnInfo.delegateIpSubnet
        val peerVirtualIp = vpnSessionRes.peerVirtualIp
        val clientVirtualIp = vpnSessionRes.clientVirtualIp
        val serverIpRange = vpnSessionRes.serverIpRange
        // tunDevMtu is required; a missing value throws here before any config is saved.
        val vpnconfig_tun_mtu = vpnInfo.tunDevMtu!!
        val manager = VpnConfigData.Manager(
                sdpdnsNameServer, delegateIpSubnet, peerVirtualIp,
                clientVirtualIp, serverIpRange, vpnconfig_tun_mtu
        )

        //网关版本为空时按1处理
        val curConnectGatewayVersion = vpnInfo.sdpGatewayVersion?.toInt() ?: 1
        // The route merge limit and DNS delegate interval and timeout are applied only when both
        // the SDK and the gateway are version 2, and each only when the list provides it.
        if (SdkVersion.version == "2" && curConnectGatewayVersion == 2) { // 路由合并数量限制及dns委托参数
            val generatedRouteCountLimit = vpnInfo.routerMergeLimit
            if (null != generatedRouteCountLimit) {
                manager.setGenerated_route_count_limit(generatedRouteCountLimit.toInt())
            }
            val dnsDelegateResendInterval = vpnInfo.dnsResolveInterval
            if (null != dnsDelegateResendInterval) {
                manager.setDns_delegate_target_resend_interval_ms(dnsDelegateResendInterval.toInt())
            }
            val dnsDelegateResponseTimeout = vpnInfo.dnsResolveTimeout
            if (null != dnsDelegateResponseTimeout) {
                manager.setDns_delegate_target_response_timeout_ms(dnsDelegateResponseTimeout.toInt())
            }
        }
        //nat空闲时长
        if (!TextUtils.isEmpty(vpnInfo.natLruDuration)) {
            manager.setNatLruDuration(vpnInfo.natLruDuration)
        }
        configData.clients = clientsList
        configData.manager = manager
        val gson = Gson()
        val newSdpconfigStr = gson.toJson(configData)
        //检测下组装的参数是否合法
        if (null == newSdpconfigStr || newSdpconfigStr.isEmpty() || !newSdpconfigStr.contains("manager")
                || !newSdpconfigStr.contains("clients")) {
            AppLogger.log(logger, TAG, "compBineData: ======组装连接sdp的参数异常，manager或者clients为空=====")
            return
        }
        // The gateway version is passed along with the JSON so the final string matches that
        // gateway.
        val newParams = ConstructorParam().fitConfigStyle(newSdpconfigStr, curConnectGatewayVersion)
        // Saved before the listener call, so code that reads vpnInitParamKey during reconnection
        // sees the new parameters.
        SpUtils.getDefaultInstance().putString2(SdpStorageKeys.vpnInitParamKey, newParams, true)
        //将新的参数保存到本地 并通知外部重连vpn
        iNeedReConnecVpnListener.onNeedReconnectedVpn(newParams)
    }

    /**
     * 组装sdp参数的 各个客户端参数对象client
     */
    fun buildVpnClient(encr: Int, secret: String, routers: List<String>, serverIp: String, sessionId: String, mNodeListBean: NodeListBean, modelParam: String): VpnConfigData.Client {
        //encr的值为1时使用aes128加密，其他时候使用sm4加密
        val sdpClientCipher = if (encr == 1) "aes128" else "sm4"

        // TCP mode uses "ngv-proxy", "tun" and the node's tcpPort; any other mode uses "ngv-vpn",
        // an empty device value and the udpPort.
        val client =  VpnConfigData.Client(	4,0,0,
                if(modelParam== VpnConstantEnum.tcp.name) "ngv-proxy" else "ngv-vpn",
                sdpClientCipher,
                secret,
                if(modelParam== VpnConstantEnum.tcp.name) "tun" else "",
                routers,
                serverIp,
                if(modelParam== VpnConstantEnum.tcp.name) mNodeListBean.tcpPort else mNodeListBean.udpPort,
                sessionId)

        return client
    }

    /**
     * Sends the key under ErrorCodes.casdkEventKey with this fixed action; requestUserTicket uses
     * it for the logout event.
     */
    internal fun sendInteractiveBroadcast(key: String) {
        val mIntent = Intent()
        mIntent.putExtra(ErrorCodes.casdkEventKey, key)
        mIntent.action = "sdk.nextgenvpn.event.sdkinteractive"
        mContext.sendBroadcast(mIntent)
    }

    /**
     * 解析 protocolConf
     */
    fun parseProtocolConf(curConntedBean: ConnectNodeList): List<ProtocolConfBean>? {
        var list: List<ProtocolConfBean>? = null
        val protocolConf = curConntedBean.protocolConf
        // A null or empty protocolConf gives null rather than an empty list.
        if (null == protocolConf || 0 == protocolConf.length) {
            return null
        }
        val gson = Gson()
        // The TypeToken keeps the List element type through erasure so Gson builds
        // ProtocolConfBean items; malformed JSON makes Gson throw to the caller.
        list = gson.fromJson<List<ProtocolConfBean>>(protocolConf, object : TypeToken<List<ProtocolConfBean?>?>() {}.type)
        return list
    }

    /**
     * 在请求session之前 检查user ticket
     */
    fun checkTicketAndGetSession(account: Account, chooseServOrip: Int, modelParam: String) {
        // A valid ticket leads straight to getVpnSession on the RA service; an overdue ticket is
        // renewed first; any other failure code ends here with no report.
        CaAccountController.getInstance()?.checkUserTicket(account, object : RequestServiceCallback  {
            override fun onSuccess(account: Account) {
                AppLogger.log(logger, TAG, "onSuccess: =====请求userTicket没有过期，直接请求 session接口")
                getVpnSession(ServiceConfig.getRaService(), account, chooseServOrip, modelParam)
            }

            override fun onFailed(code: Int, message: String?) {
                if (code == RequestServiceCallback.ERROR_USETICKET_OVERDUE) {
                    AppLogger.log(logger, TAG, "onFailed: =======请求userTicket过期，重新请求=====code=$code  message=$message")
                    requestUserTicket(account, chooseServOrip, modelParam)
                }
            }
        })
    }

    /**
     * 请求user Ticket
     */
    private fun requestUserTicket(account: Account, chooseServOrip: Int, modelParam: String) {
        // Only after a new ticket is issued is the session requested again; the trailing true is
        // passed through to getUserTicket.
        CaAccountController.getInstance()?.getUserTicket(account, object : RequestServiceCallback  {
            override fun onSuccess(account: Account) {
                AppLogger.log(logger, TAG, "onSuccess: ====check userTicket success before get sdp list==")
                //获取到新的user ticket后才会再次请求session接口
                getVpnSession(ServiceConfig.getRaService(), account, chooseServOrip, modelParam)
            }

            /**
             * 获取user ticket失败
             */
            override fun onFailed(code: Int, message: String?) {
                AppLogger.log(logger, TAG, "onFailed: =======请求userTicket失败===code =$code== message=$message=")
                // Only this code triggers the logout broadcast; other failures are just logged.
                if (code == RequestServiceCallback.ERROR_JWTTOKEN_APPLY_FAILED) {//只要大token过期了,就发送退出登录的广播
                    AppLogger.log(logger, TAG, "onFailed: =======大token过期了,退出登录了==code=$code")
                    sendInteractiveBroadcast(ErrorCodes.logoutEvent)
                }
            }
        }, true)
    }

    companion object {
        /**
         * One logger shared by all presenters and by ConnectNodeThread.
         */
        internal var logger: SdkConfigHolder = SdkConfigHolder.getInstance()
        /**
         * Shared across all presenters as one mutable list; ServerIpHolder hands out this same
         * instance.
         */
        var serverAndIpList: MutableList<ServerAndIpReflect> = ArrayList()

        /** The resolved server addresses, as the SDK's other parts read them. */
        val serverIpHolder = ServerIpHolder

        object ServerIpHolder {
            /**
             * Both getters return the live list itself, so later changes show through and clear()
             * empties it for every holder.
             */
            fun getServerAndIpList() = serverAndIpList

            fun getLastvalue(): List<ServerAndIpReflect> = serverAndIpList

            fun clear() = serverAndIpList.clear()
        }
    }

    /**
     * Also read by ConnectNodeThread through mVpnPresenter.TAG, which is why it is internal rather
     * than private.
     */
    internal val TAG = VpnPresenter::class.java.simpleName
}

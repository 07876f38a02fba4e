/*
 * A bound Android service that pings on a repeating schedule through a shared ping manager, on the
 * main thread. When ServiceConfig.spaswitchState equals 1, each round also starts an async
 * node-list fetch using the stored account, device and knock details. Clients bind, get the
 * instance from LocalBinder, then call setPingConfig or startPing, which post pingRunnable to the
 * main-looper handler. The runnable reposts itself until stopPing, onUnbind (when pingEnabled is
 * true) or onDestroy clears the handler queue. mode, knockCode, account and deviceId are lateinit,
 * so setPingConfig or applyNodeConfig must run before a round reads them while the switch is 1.
 */
package sdk.nextgenvpn.core

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import app.vpn.util.SpeedAllUtils
import com.valvimex.velnoria.api.http.beans.response.ConnectNodeList
import com.valvimex.velnoria.main.config.ServiceConfig
import com.dalletec.velnoria.storage.database.entity.Account
import java.lang.ref.WeakReference
import sdk.nextgenvpn.NgvClientManager
import sdk.nextgenvpn.NgvPingManager
import sdk.nextgenvpn.bean.VpnStatePingRe

class ServiceForMeasureNetSpeed : Service() {
    private val tag = ServiceForMeasureNetSpeed::class.java.simpleName

    lateinit var account: Account
    private var newVpnInfo:String? =null
    lateinit var mode:String
    private lateinit var deviceId: String
    lateinit var knockCode: String
    private var pingType = 0
    private var pingConfig:String?=null
    var pingEnabled:Boolean =false
   private set
    private var pingIntervalMs:Long = 10000
    private var clientManager: NgvClientManager? = null
    private val mainHandler: MainHandler by lazy {
        MainHandler(this)
    }

    lateinit var connectNodeList:ConnectNodeList



    companion object {
        val TAG: String = "serviceforMeasureSpeed"
    }

    /**
     * Each round copies newVpnInfo from ServiceConfig, fetches nodes only when the switch is 1 and
     * that info is non-null, pings, then reposts itself. With the default 10000 ms interval,
     * rounds run at 0 s, 10 s, 20 s and so on. If pingConfig is null, the !! throws before the
     * repost, so the chain stops.
     */
    private val pingRunnable = object : Runnable {
        override fun run() {
            newVpnInfo = ServiceConfig.newVpnINfo
            pingEnabled = pingEnabled

            if (ServiceConfig.spaswitchState==1){

                if (account != null && newVpnInfo != null) {
                    Log.d(tag, "run: =============当前敲门的mode=$mode")
                    SpeedAllUtils.fetchNodeListAsync(
                        newVpnInfo!!,
                        account,
                        deviceId,
                        knockCode,
                       mode
                    )
                }

            }



            sendPing(pingConfig!!)

            mainHandler.postDelayed(this, pingIntervalMs)
        }
    }


    /**
     * Clearing every pending callback first leaves a single loop chain, and the zero delay runs
     * the first round on the next main-loop pass.
     */
    fun startPing(vpnPingConfigBean: VpnStatePingRe, enabled: Boolean) {
        mainHandler.removeCallbacksAndMessages(null)
        pingConfig = vpnPingConfigBean.pingConfigParam
        pingEnabled = enabled
        mainHandler.postDelayed(pingRunnable, 0)
    }

    override fun onCreate() {
        super.onCreate()
        clientManager = NgvClientManager.getNgvClientManager()
        // initialized is a per-instance field, so init runs once for each service instance on the
        // manager taken from NgvPingInstance.
        if (!initialized) {
            pingManager.init(3, 4, 1000)

            initialized = true
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Returning true asks the system to call onRebind, not onBind, for later binds.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        if (pingEnabled) {
            stopPing()
        }
        return true
    }


    /**
     * Sends one ping at once. When reQuest is true it stops there and leaves any running loop
     * alone; otherwise it restarts the loop at zero delay.
     */
    fun setPingConfig(
        vpnPingConfigBean: VpnStatePingRe,
        mode: String,
        knockCode: String,
        account: Account,
        devieId: String,
        reQuest: Boolean,
        pingType: Int,
    ) {
        pingConfig = vpnPingConfigBean.pingConfigParam
        pingEnabled = pingEnabled
        this.mode = mode
        this.knockCode = knockCode
        this.account = account
        this.deviceId = devieId
        this.pingType = pingType

        if (ServiceConfig.spaswitchState==1){
            Log.d(tag, "setPingConfig: ==================打印account=$account \n deviceId=$devieId \n newVpnINfo=$newVpnInfo \n mode=$mode")
            // newVpnInfo is only copied inside pingRunnable, so on a call made before any round it
            // is still null and no fetch happens.
            if (newVpnInfo!=null){
                // Refreshes the node list for the current VPN info.
                SpeedAllUtils.fetchNodeListAsync(newVpnInfo!!,account, deviceId,knockCode,mode)
            }

        }


        sendPing(pingConfig!!)
        if (reQuest) return
        mainHandler.removeCallbacks(pingRunnable)
        mainHandler.postDelayed(pingRunnable, 0)

    }

    /**
     * removeCallbacksAndMessages(null) alone already drops the runnable and every other queued
     * item.
     */
    fun stopPing() {
        mainHandler.removeCallbacks(pingRunnable)
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Stores the connection details the runnable's fetch reads, without pinging or scheduling.
     */
    fun applyNodeConfig(connectNodeList: ConnectNodeList,
                         mode: String,
                        knockCode: String,
                         account: Account,
                         devieId: String){
        this.connectNodeList=connectNodeList
        this.mode = mode
        this.knockCode=knockCode
        this.account = account
        this.deviceId = devieId

    }

    fun resetPingEnabled(enabled: Boolean) {
        pingEnabled = enabled
    }

    fun sendPing(pingConfig: String) {
        pingManager.pingMulti(pingConfig)

    }

    var pingManager: NgvPingManager = NgvPingInstance.pingManager

    private var initialized = false



    /**
     * Gives in-process clients a direct reference to the running service.
     */
    inner class LocalBinder : Binder() {
        fun createService(): ServiceForMeasureNetSpeed {
            return this@ServiceForMeasureNetSpeed
        }
    }

    private var binder: LocalBinder = LocalBinder()

    /**
     * Bound to the main looper, so every posted round runs on the main thread; it keeps the
     * service only weakly and just runs posted runnables.
     */
    class MainHandler(service: ServiceForMeasureNetSpeed?) :
        Handler(Looper.getMainLooper()) {
        val serviceRef: WeakReference<ServiceForMeasureNetSpeed> =
            WeakReference<ServiceForMeasureNetSpeed>(service)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

}

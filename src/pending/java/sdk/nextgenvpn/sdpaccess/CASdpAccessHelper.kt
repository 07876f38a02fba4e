/*
 * Process-wide singleton that builds and wires the VPN helpers and exposes connect, disconnect,
 * node-list refresh, speed measurement and logout as thin delegations to them. The constructor
 * reads the context that the companion factory stores, so getAccessSdpHelperInstance is the only
 * way in. Construction shares one VpnPresenter between the speed and connect helpers, binds the
 * speed service, and registers the auth helper as the login-check listener of the
 * CaConfigController singleton.
 */
package sdk.nextgenvpn.sdpaccess

import android.content.Context
import android.util.Log
import com.valvimex.velnoria.api.http.beans.response.ConnectNodeList
import com.valvimex.velnoria.main.businessre.AppLogoutUtils
import com.valvimex.velnoria.main.businessre.SdpAuthHelper
import com.valvimex.velnoria.main.controller.CaConfigController
import s.WeakContextHolder

class CASdpAccessHelper private constructor() {

    private val TAG = "AccessSdpHelper"
    var connectSdpHelper: ConnectSdpHelper
    val sdpPingHelper: SdpSpeedHelper
    var sdpAutherHelper: SdpAuthHelper

    private var mPresenter: VpnPresenter

    var caConfigController: CaConfigController
        private set

    /**
     * Every helper gets the context held by the companion at first construction; later factory
     * calls update the companion fields but not these helpers. Each !! throws if that context is
     * unavailable.
     */
    init {
        weakActivityRefrence = WeakContextHolder { context }
        mPresenter = VpnPresenter(weakActivityRefrence?.weakReference?.get()!!)
        sdpPingHelper = SdpSpeedHelper(weakActivityRefrence?.weakReference?.get()!!, mPresenter)
        // Created after sdpPingHelper because it takes both the presenter and the speed helper.
        connectSdpHelper = ConnectSdpHelper(weakActivityRefrence?.weakReference?.get()!!, mPresenter, sdpPingHelper)
        sdpAutherHelper = SdpAuthHelper(weakActivityRefrence?.weakReference?.get()!!)
        sdpPingHelper.bindeSpeedservice()
        val configController: CaConfigController = CaConfigController.getInstance()
        this.caConfigController = configController
        // Runs only after caConfigController and sdpAutherHelper are assigned, since it links the
        // two.
        onAuthListener()
        connectSdpHelper?.initGetSessionFailuredListener()

        Log.d("companionSdp", "init: ====222===context=$context \n weakActivityRefrence =${weakActivityRefrence?.weakReference?.get()}")
    }

    private fun onAuthListener() {
        caConfigController?.setOnCheckUserLoginListener(sdpAutherHelper)
    }

    fun clientLogoutNotify(){
        AppLogoutUtils.logoutAppWhenExpire()
    }

    fun startNetPing(mode:String,isForce:Boolean,knockCode:String,count:Int) {
        sdpPingHelper.measureAllAccessSpeed(mode,isForce,knockCode,count)
    }

    fun connectSdp(currentConId:String,mode:String,list:ConnectNodeList?,isAuto:Boolean){
        connectSdpHelper?.clickReqSession(currentConId,mode,list,isAuto)
    }

    fun disConnectSdp(){
        connectSdpHelper?.stopVpn()
    }

    fun fetchVpnNodeInfoWithFinish() {
        connectSdpHelper?.refreshSdpList()
    }

    fun setNewConBean(list:ConnectNodeList?){
        connectSdpHelper?.getNewConBeanFromClient(list)
    }

    companion object{

        internal var context : Context? = null
        private var weakActivityRefrence: WeakContextHolder<Context>? = null
        // volatile 禁止进行指令重排序的优化，保证了instance变量被设置后对其他线程可见性。
        @Volatile
        private var instance: CASdpAccessHelper? = null

        fun getAccessSdpHelperInstance(mContext: Context): CASdpAccessHelper {
            context = mContext
            this.weakActivityRefrence = WeakContextHolder { mContext }
            Log.d("companionSdp", "getAccessSdpHelperInstance: ===11====context=$mContext \n weakActivityRefrence =${weakActivityRefrence?.weakReference?.get()}")
            // Double-checked locking: the volatile read skips the lock once built, and the second
            // check inside synchronized stops two threads from each constructing an instance.
            return instance ?: synchronized(CASdpAccessHelper::class.java) {
                instance ?: CASdpAccessHelper().also { instance = it }
            }
        }

    }
}

package sdk.nextgenvpn.sdpaccess

import android.content.Context
import com.valvimex.velnoria.main.callback.OnConfigInitCallback
import com.dalletec.velnoria.storage.database.entity.Account

interface SdkCommonInterface{

     /**
     *- 全局初始化方法
     *@param context
     */
    public fun initSdk(context: Context)

    /**
    *- 一键连接的方法
    */
    public fun connectVpn(conId:String,flag:Int,mode:String)

    /**
     *- 断开连接的方法
     */
    public fun disconnectVpn()

    /**
     *-获取资源配置
     *@param context 上下文
     *@param idMenu 本地菜单Id
     *@param idMailList 邮箱动物图片ID
     *@param callback 获取结果回调
     */
    public fun getLocalConfig(context: Context, idMenu:String, idMailList:String, callback:OnConfigInitCallback)

    /**
     * - 点击刷新的方法
     */
    public fun fetchVpnNodeInfoWithFinish()

    /**
     * errinfo and validinfo may be null. errcode and validcode carry the numeric result.
     */
    interface ILoginListener {
        fun onStartLogin()
        fun onLoginSuccess(account: Account)
        fun onLoginError(errcode: Int, errinfo: String?)
        fun onLoginValid(validcode: Int, validinfo: String?)
    }
}

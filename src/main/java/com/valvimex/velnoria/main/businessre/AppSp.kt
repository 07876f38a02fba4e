/*
 * Keeps app flags for login, config init and net speed in the SpUtils store "app_sp", and a user
 * path in the store "sdp_logpath_name". The current account is saved by user name only. On read,
 * the full Account is looked up in the list from CaAccountController. Each property access fetches
 * the named SpUtils instance again, so this object caches nothing.
 */
package com.valvimex.velnoria.main.businessre

import app.util.SpUtils
import collection.AccountListUtils
import com.valvimex.velnoria.main.controller.CaAccountController
import com.dalletec.velnoria.storage.database.entity.Account

object AppSp {
    private val SP_NAME = "app_sp"
    private val SDP_LOGPATH_NAME = "sdp_logpath_name"
    private val IS_CONFIG_INIT = "IS_CONFIG_INIT"
    private val IS_ACCOUNT_LOGIN = "IS_NEED_LOGIN"
    const val CURRENT_ACCOUNT_NAME = "CURRENT_ACCOUNT_NAME"

    private val IS_NET_SPEED = "IS_NET_SPEED"

    private val USER_SDP_LOGPATH = "userSdpLogpath"
    const val ACCOUNT_TAG = "account"


    /**
     * The JvmName annotations keep the JVM accessor names from clashing with getCurrentAccount and
     * setCurrentAccount. Assigning null throws from the !! before anything is stored.
     */
    @get:JvmName("currentAccountProperty")
    @set:JvmName("currentAccountProperty")
    var currentAccount: Account?
        set(value) = setCurrentAccount(value!!)
        get() {
            // If the stored name matches no account, for example after that account was removed,
            // the first account chosen by AccountListUtils.firstAccount is returned. The result is
            // null only when the list is empty.
            val currentAccountName = sp.getString(CURRENT_ACCOUNT_NAME)
            val accountList =
                CaAccountController.getInstance()!!.getSdkAllAccount()
            for (account in accountList) {
                if (currentAccountName == account.getUserName()) {
                    return account
                }
            }
            if (accountList.isNotEmpty()) {
                return AccountListUtils.firstAccount(accountList)
            }
            return null

        }
    fun getCurrentAccount(): Account? = currentAccount

    private val sp: SpUtils
        get() = SpUtils.getNamedInstance(SP_NAME)

    val sdpSp: SpUtils
        get() = SpUtils.getNamedInstance(SDP_LOGPATH_NAME)

    fun getUserAppId(): String {
        val stringOrEmpty = sdpSp.getString(USER_SDP_LOGPATH)
        return stringOrEmpty
    }

    fun isAccountLogin(): Boolean {
        return sp.getBoolean(IS_ACCOUNT_LOGIN, false)
    }

    /**
     * The JvmName is needed because this getter would otherwise have the same JVM signature as
     * isAccountLogin().
     */
    val isAccountLogin: Boolean
        @JvmName("isAccountLoginProperty") get() = isAccountLogin()

    fun isInitConfig(): Boolean = sp.getBoolean(IS_CONFIG_INIT, false)

    /**
     * The JvmName is needed because this getter would otherwise have the same JVM signature as
     * isInitConfig().
     */
    val isInitConfig: Boolean
        @JvmName("isInitConfigProperty") get() = isInitConfig()

    val isNeedNetSpeed: Boolean
        get() {
            return sp.getBoolean(IS_NET_SPEED, false)
        }

    fun setAccountLogin(isAccountLogin: Boolean) {
        sp.putBoolean2(IS_ACCOUNT_LOGIN, isAccountLogin, true)
    }

    /***
     * 设置一个当前的登录用户
     */
    fun setCurrentAccount(account: Account) {
        // Only the user name is persisted; the getter maps it back to an Account object.
        sp.putString2(CURRENT_ACCOUNT_NAME, account.userName, true)

    }

    fun setInitConfig(isInitConfig: Boolean) {
        sp.putBoolean2(IS_CONFIG_INIT, isInitConfig, true)
    }

    fun setIsNeedNetSpeed(isNeedNetSpeed: Boolean) {
        sp.putBoolean2(IS_NET_SPEED, isNeedNetSpeed, true)
    }


    fun setUserAppId(appId: String) {
        sdpSp.putString2(USER_SDP_LOGPATH, appId, true)
    }

}

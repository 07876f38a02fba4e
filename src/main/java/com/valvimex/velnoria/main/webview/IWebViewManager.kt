/*
 * Declares the operations for driving a WebView through login and workbench pages, scheme launches
 * and downloads, with nested callback interfaces for results. Each set method registers one of the
 * nested listener types, and the load methods start page loads. IAccountListener runs the other
 * way: its implementer is asked for an Account and may return null.
 */
package com.valvimex.velnoria.main.webview

import android.content.Context
import com.dalletec.velnoria.storage.database.entity.Account

interface IWebViewManager {

    // 登录页面Url
    fun getLoginUrl(): String

    // 工作台WebView页面Url
    fun getWorkbenchUrl(): String

    // 自动监测用户之前认证的账号
    fun bindAccount(listener: IAccountListener)

    /**
     * Takes an account id rather than an Account and returns a Boolean.
     */
    fun refreshCookie(accountId: Long): Boolean

    // 主动加载登录界面
    fun loadLogin()

    // 主动加载工作台
    fun loadWorkbench()

    // 主动加载工作台
    fun loadWorkbench(account: Account)

    // 处理scheme启动应用
    fun getLaunchAppData(url: String?)

    // 下载WebView资源
    fun startWebDownLoad(url: String)

    // webview登录信息回调设置
    fun setLoginListener(loginListener: ILoginListener)

    // Webview统一认证信息回调设置
    fun setOnUserAuthListener(listener: OnUserAccountListener)

    // webview第三方登录信息设置
    fun setThirdLoginListener(listener: IEWXLoginListener)

    // webview工作台信息回调设置
    fun setLoadWorkbenchListener(listener: ILoadWorkbenchListener)

    // webview处理Scheme启动应用
    fun setWebSchemeStartAppListener(listener: IWebSchemeStartAppListener)

    // webview下载回调设置
    fun setWebViewDownLoadListener(listener: IWebDownLoadListener)

    /**
     * Unlike the other load methods, this one needs a Context and accepts a null platform name.
     */
    fun loadThirdLogin(mContext: Context, platform: String?)

    interface OnUserAccountListener {
        fun onUserAccount(account: Account?)
    }

    /**
     * Success, cancel and failure each carry one nullable string.
     */
    interface IEWXLoginListener {
        fun onLoginSuccess(s: String?)
        fun onCancel(msg: String?)
        fun onLoginFailed(s: String?)
    }

    interface ILoadWorkbenchListener {
        // 工作台页面开始加载
        fun onStartLoadWorkbench()

        fun onLoadWorkbenchSuccess()

        /**
         * Failure carries a numeric code and a nullable message.
         */
        fun onLoadWorkbenchFailed(code: Int, error: String?)
    }

    interface IWebDownLoadListener {
        fun onWebDownLoad(url: String)
    }

    interface ILoginListener {
        // 登录页面开始加载
        fun onStartLogin()

        // 用户登录成功
        fun onLoginSuccess(account: Account)

        // 用户未登录或登录失败错误消息回调
        fun onLoginError(code: Int, error: String?, host: String?)
    }

    /**
     * Keeps failure apart from expiry; only failure carries a host.
     */
    interface OnAuthListener {
        fun onAuthSuccess(account: Account)

        fun onAuthFailed(code: Int, error: String?, host: String?)

        fun onAuthExpire(code: Int, error: String?)
    }

    interface IWebSchemeStartAppListener {
        fun onWebSchemeStartApp(url: String?)
    }

    interface IAccountListener {
        /**
         * The nullable return lets an implementer report that no account exists.
         */
        fun bindAccount(): Account?
    }
}

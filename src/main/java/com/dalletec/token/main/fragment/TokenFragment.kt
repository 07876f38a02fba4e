/*
 * Hosts one child page in R.id.container and switches it between the token, inactive and key-input
 * pages. At startup the stored "isPwdActive" flag picks the page; after that, bus events pick it.
 * Activation reads the scanned config JSON from preferences, activates OTP through CaOtpHelper and
 * saves the account as JSON. It then posts identityToken, which onNavigation turns into the token
 * page. A "logout" message resets OTP and posts inactive, and that event clears the scan result
 * and flags. Key events go to the current child first.
 */
package com.dalletec.token.main.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.valvimex.velnoria.main.helper.CaOtpHelper
import com.dalletec.token.base.component.BaseMvpFragment
import com.dalletec.token.identity.data.AuthorityInfo
import com.dalletec.token.identity.fragment.IdentityTokenFragment
import com.dalletec.token.identity.fragment.InactiveFragment
import com.dalletec.token.identity.fragment.InputKeyFragment
import com.dalletec.token.main.bean.NavTab
import com.dalletec.velnoria.storage.database.entity.Account
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import config.R
import bus.EventTracker
import identity.IDENTITY_R
import login.LoginR
import app.model.AccountChangeEvent
import app.model.MessageWrapper
import app.mvp3.NoOpPresenter
import app.mvp3.ViewMarkerB
import app.mvp3.ViewModelPresenterB
import navigation.NavigationEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import prefs.SharedPrefsHelper
import app.notify.SdpStorageKeys
import toast.ToastUtil
import app.util.UuidUtils

class TokenFragment : BasePagerFragment<ViewModelPresenterB>(), ViewMarkerB {

    override val tabId: Int get() = NavTab.TOKEN_FRAGMENT_ID

    override val tabName: String get() = NavTab.TOKEN_FRAGMENT_NAME

    /**
     * Set only by replaceFragment; the key handlers forward to it and fall back to super while it
     * is null.
     */
    var currentFragment: BaseMvpFragment<*>? = null

    override fun onVisible() {

    }


    override fun createPresenter(): ViewModelPresenterB {
        return ViewModelPresenterB(this, NoOpPresenter())
    }

    override fun showError(error: Exception) {
    }

    override fun onAccountChange(accountChange: AccountChangeEvent) {
        super.onAccountChange(accountChange)

    }

    override fun onDestroy() {
        super.onDestroy()


    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Cleared in onDestroyView, so views from a destroyed hierarchy are never returned after the
     * view is recreated.
     */
    private val viewCache3: MutableMap<Int, View> = mutableMapOf()

    override fun clearViewCache() {
        viewCache3.clear()
    }

    /**
     * Only hits are cached, so a missing id is looked up again on the next call; the result is
     * null once the fragment has no view.
     */
    override fun findCachedView(id: Int): View? {
        val cached = viewCache3[id] ?: view?.findViewById<View>(id)
        cached?.let { viewCache3[id] = it }
        return cached
    }


    /**
     * Returns silently when no scan result is stored, and shows a parse-error toast when cdk, uid
     * or alg is missing or empty.
     */
    fun activateFromConfig() {
        val json = SharedPrefsHelper.getInstance().getString(SdpStorageKeys.scanResultKey, "")
        if (json.isNullOrEmpty()) return


        val info = Gson().fromJson(json, AuthorityInfo::class.java)

        if (info == null || info.cdk.isNullOrEmpty() ||
            info.uid.isNullOrEmpty() || info.alg.isNullOrEmpty()) {
            ToastUtil.show(getString(LoginR.StringRes.login_string_parsing_config_error_tips))
            return
        }

        val account = Account()
        // alg must be a decimal string: "1" gives 1, and toInt throws for non-numeric text.
        val alg = if(info.alg.isNullOrEmpty()) 0 else info.alg!!.toInt()
        val cdk = info.cdk
        val uuid = info.uid
        // The device short id is set before activeOtp so that the call receives it.
        account.uuid = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        // 激活成功
        if (CaOtpHelper.activeOtp(
                alg,
                cdk,
                uuid,
                account
            )
        ) {

            // The posted event reaches onNavigation and shows the token page. "isPwdActive" makes
            // initData pick that page on later launches.
            EventTracker.getInstance().post(NavigationEvent(NavigationEvent.actions.identityToken, null))
            SharedPrefsHelper.getInstance().putBoolean("isPwdActive",true)
            // The saved account is what onLogout later reads back from activeUserAccountKey.
            account.activeTime = System.currentTimeMillis()
            account.alg = info.alg!!.toInt()
            account.uid = info.uid
            account.uuid = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
            account.genOtpCount = 0
            account.cdk = info.cdk
            account.isActive = true
            var activeAccountStr=  Gson().toJson(account)

            SharedPrefsHelper.getInstance().putString(SdpStorageKeys.activeUserAccountKey, activeAccountStr)

            // The active user count restarts at 0 for the newly activated account.
            SharedPrefsHelper.getInstance().putInt(SdpStorageKeys.activeUserCountKey, 0)
        } else {
            ToastUtil.show(getString(IDENTITY_R.StringRes.identity_string_active_error))
        }
    }


    fun showIdentityTokenFragment() {
        val identityTokenFragment = IdentityTokenFragment()
        val args = Bundle()

        identityTokenFragment.arguments = args

        replaceFragment(identityTokenFragment)
    }

    fun showInactiveFragment() {
        val inactiveFragment = InactiveFragment()
        val args = Bundle()

        inactiveFragment.arguments = args

        replaceFragment(inactiveFragment)
    }

    /**
     * The config travels under the key "info" as a Serializable for InputKeyFragment to read.
     */
    fun showInputKeyFragment(authorityInfo: AuthorityInfo) {
        val inputKeyFragment = InputKeyFragment()
        val args = Bundle()
        args.putSerializable("info", authorityInfo)
        inputKeyFragment.arguments = args

        replaceFragment(inputKeyFragment)
    }

    /**
     * The account must be non-null with isActive set, because the !! throws otherwise.
     */
    fun showFragmentForAccount(account: Account?) {
        if (account?.isActive!!)
            showIdentityTokenFragment()
        else
            showInactiveFragment()
    }

    /**
     * commitAllowingStateLoss lets a bus event swap pages even after the state is saved, at the
     * risk of the change being lost on restore.
     */
    fun replaceFragment(fragment: BaseMvpFragment<*>) {
        currentFragment = fragment
        childFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .commitAllowingStateLoss()
    }

    /**
     * Shows the token page only when "isPwdActive" reads true; otherwise, including when it was
     * never set, it shows the inactive page.
     */
    override fun initData() {


        if (SharedPrefsHelper.getInstance().getBoolean("isPwdActive")) {
            showIdentityTokenFragment()
        } else {
            showInactiveFragment()
        }

    }



    /**
     * Acts only when a positive status bar height was stored. The view height is then set to that
     * stored height.
     */
    override fun initView() {
        val statusHeight: Int = SharedPrefsHelper.getInstance().getInt("statusBarHeight")
        if (statusHeight > 0) {
            // The layout must contain R.id.my_view, or the !! throws.
            findCachedView(R.id.my_view)!!.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                this.height =statusHeight
            }

        }
    }

    override fun getLayoutId(): Int = R.layout.main_fragment_token

    /**
     * Handles bus messages on the main thread. It acts only on "logout", and only when both
     * "logOff" and "isPwdActive" are true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(logoutEvent: MessageWrapper){


        if(logoutEvent.msg == "logout"){
            if(SharedPrefsHelper.getInstance().getBoolean("logOff") &&  SharedPrefsHelper.getInstance().getBoolean("isPwdActive")){

                val activeUserAccount = SharedPrefsHelper.getInstance().getString(SdpStorageKeys.activeUserAccountKey)
                // With no stored account there is nothing to reset, so no inactive event is posted
                // either.
                if (activeUserAccount.isNullOrEmpty() || activeUserAccount.isBlank()) return

                val account = Gson().fromJson(activeUserAccount, Account::class.java)
                // Falls back to the inherited currentAccount when Gson yields null.
                CaOtpHelper.resetOtp(account ?: currentAccount)
                EventTracker.getInstance().post(NavigationEvent(NavigationEvent.actions.inactive, null))
            }

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNavigation(msg: NavigationEvent) {

        when(msg.action){
            NavigationEvent.actions.identityToken -> showIdentityTokenFragment()
            // A scanned config without its key opens the key page, where the user types it.
            NavigationEvent.actions.activateConfig-> if (msg.info != null && msg.info.cdk.isNullOrEmpty()) showInputKeyFragment(msg.info) else activateFromConfig()
            // Besides showing the inactive page, this clears the scan result and both flags, so
            // initData picks the inactive page on the next launch.
            NavigationEvent.actions.inactive ->{
                showInactiveFragment()
                SharedPrefsHelper.getInstance().putString(SdpStorageKeys.scanResultKey,"",true)
                SharedPrefsHelper.getInstance().putBoolean("isPwdActive",false,true)
                SharedPrefsHelper.getInstance().putBoolean("logOff",false,true)
            }
        }

    }

    /**
     * On non-pad devices this sets white status and navigation bars with dark status-bar text
     * before super.onResume runs.
     */
    override fun onResume() {
        if(!isPadDevice){
            ImmersionBar.with(this, false)
                .statusBarColor(R.color.colorWhite)
                .navigationBarColor(R.color.colorWhite)
                .statusBarDarkFont(true).init()
        }
        super.onResume()
    }

    /**
     * The child's answer is used whenever a child is shown; only a null currentFragment reaches
     * the base handling.
     */
    override fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return currentFragment?.handleKeyDown(keyCode, event) ?: super.handleKeyDown(keyCode, event)
    }

    override fun handleKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return currentFragment?.handleKeyUp(keyCode, event) ?: super.handleKeyUp(keyCode, event)
    }


}

/*
 * Hosts the app's main screen: a ViewPager2 of tab fragments with swiping turned off, steered by a
 * bottom RecyclerView grid, with both lists filled by MainPresenter through setBottomNavData and
 * setFragments. A nav tap stores the tab text under "selectedDefaultTab". onTabSelected then moves
 * the pager to the fragment whose tabName matches, and the page callback runs setTabIndex to
 * highlight the item and refresh attached tabs. A privacy dialog gates the heartbeat service and
 * the notification prompt, tracked in the "hasPoped" and "sysNotifyReq" preferences. Receivers and
 * an event-bus subscription turn heartbeat codes and locale changes into logout, tab rebuilds,
 * policy broadcasts or process exit.
 */
package com.dalletec.token.main.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import app.base.BaseActivityView
import app.language.LanguageReceiver

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valvimex.velnoria.main.RenvoTecInitialize
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.businessre.SdkInteractiveReceiver
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.controller.CaAccountController
import com.dalletec.token.base.component.BaseMvpActivity
import com.dalletec.token.identity.fragment.InactiveFragment
import com.dalletec.token.main.adapter.BottomNavAdapter
import com.dalletec.token.main.adapter.MainFragmentPageAdapter
import com.dalletec.token.main.bean.BottomNavData
import com.dalletec.token.main.bean.NavTab
import com.dalletec.token.main.fragment.BasePagerFragment
import com.dalletec.token.main.fragment.SettingFragment
import com.dalletec.token.main.fragment.TokenFragment
import com.dalletec.token.main.fragment.VpnFragment
import com.dalletec.token.main.fragment.WorkbenchFragment
import com.dalletec.token.update.service.DownLoadService

import dialog.ButtonListener
import dialog.ConfirmDialog

import prefs.SharedPrefsHelper
import download.DownloadConfig
import app.notify.NotifyUtils
import com.valvimex.velnoria.main.businessre.AppLogoutUtils
import core.AppContext
import app.security.SessionUtils
import bus.EventTracker
import app.model.MessageWrapper
import app.login.LoginR
import app.config3.AppResources as R
import toast.ToastUtil
import app.util.ErrorCodes
import app.util.NetworkUtils
import app.mvp3.MainTabView
import app.mvp3.MainPresenter
import app.mvp3.BlankPresenterE
import app.miberix.PrivacyDialog

import java.util.TreeMap

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * description：App的主页面
 **/
@Route(path = "/main/main")
class MainActivity : BaseMvpActivity<MainPresenter>(), MainTabView, BaseActivityView {

    override fun getLayoutId(): Int {
        return R.layout.main_activity
    }

    override fun initViews() {
        // getIdentifier returns 0 when the platform dimen is not found, so a height is stored only
        // when the lookup succeeds; the stored value is the pixel size, not the resource id.
        val statusBarHeight = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (statusBarHeight > 0) {
            SharedPrefsHelper.getInstance().putInt("statusBarHeight",resources.getDimensionPixelSize(statusBarHeight), true)
        }
        // registerLocaleReceiver reads the lateinit languageReceiver, which is created in
        // setupLayout, so setupLayout must have run before initViews; both receivers are
        // unregistered in onDestroy.
        registerSdkReceiver()
        registerLocaleReceiver()
        //初始化fragment
        privacyDialogShown = SharedPrefsHelper.getInstance().getBoolean("hasPoped")
        // The heartbeat service starts only once the privacy dialog has been answered. Until then,
        // showPrivacyDialog's onAgree path sets hasPoped instead.
        if (privacyDialogShown)
            RenvoTecInitialize.startHeartService(AppContext.context)//启动心跳
        (findCachedView(R.id.viewPager) as ViewPager2).isUserInputEnabled = false
        // The page adapter is built only while the weak activity reference still resolves; the
        // pager adapter assignment below reads pageAdapter, so this reference must resolve here.
        activityProvider.getActivityRef().get()?.let {
            // fragmentList is passed to the adapter, and setFragments later refills that same list
            // before calling notifyDataSetChanged.
            pageAdapter = MainFragmentPageAdapter(fragmentList, it as FragmentActivity)
        }
        (findCachedView(R.id.viewPager) as ViewPager2).adapter = pageAdapter
        (findCachedView(R.id.viewPager) as ViewPager2).registerOnPageChangeCallback(pageChangeCallback)

        // navList is passed in the same way; setBottomNavData refills it before notifying this
        // adapter.
        bottomNavAdapter = BottomNavAdapter(navList)
        (findCachedView(R.id.rv_nav) as RecyclerView).adapter = bottomNavAdapter
        // The activity itself is the click listener, so taps arrive in onItemClick below.
        bottomNavAdapter.setOnItemClickListener(this)
        // refreshTabs is also called again from onTabRefresh and refreshNavTabs whenever the tab
        // set must be rebuilt.
        presenter?.refreshTabs()
        presenter?.checkFirstLaunch()

    }

    override fun createPresenter() = MainPresenter(this, BlankPresenterE())

    /**
     * 底部导航栏数据适配实现
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun setBottomNavData(tabs: List<BottomNavData>) {
        // The list is cleared and refilled in place rather than replaced, so adapters holding
        // navList see the new tabs.
        navList.clear()
        val defTab = SharedPrefsHelper.getInstance().getString("selectedDefaultTab")
        // Every tab whose text equals the stored "selectedDefaultTab" is marked selected and all
        // others are cleared, so two tabs with the same text would both be marked.
        tabs.forEach { it.selected = (it.text == defTab) }
        // The grid gets one span per tab so all tabs share one row, for example 4 tabs give a span
        // count of 4; a fresh layout manager is set on every call.
        navList.addAll(tabs)

        (findCachedView(R.id.rv_nav) as RecyclerView).layoutManager =
            GridLayoutManager(activityProvider.getActivityRef().get(), navList.size)
        bottomNavAdapter.notifyDataSetChanged()
    }

    /**
     * The position is only used for onTabSelected's index; the pager page is chosen by matching
     * the stored text, so nav text and fragment tabName must agree.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItem(position)
        val navItem = item as BottomNavData // 类型断言
        SharedPrefsHelper.getInstance().putString("selectedDefaultTab", navItem.text)
        onTabSelected(position)
    }

    /**
     * bottomView的点击事件
     */
    override fun onTabSelected(index: Int) {
        // selectedTabIndex is a nav position; onConfigurationChanged saves it as "curIndex" and
        // later uses it as a pager index, so both lists must share one order.
        selectedTabIndex = index //记忆当前选中页面，方便旋转时处理
        currentTag = SharedPrefsHelper.getInstance()
            .getString("selectedDefaultTab") //设置当前选中的bottomTab
        // Each fragment whose tabName equals the stored text triggers a jump without animation;
        // with duplicates the last match wins, and with no match the pager stays where it is.
        for (i in fragmentList.indices) {
            if (fragmentList[i].tabName == currentTag) {
                (findCachedView(R.id.viewPager) as ViewPager2).setCurrentItem(i, false)
            }
        }
    }

    /**
     * The entries are copied into the existing accessMap, which stays sorted by integer key
     * because it is a TreeMap.
     */
    override fun showTitles(sdpOrAccessMap: TreeMap<Int, String>) {
        accessMap.clear()
        for ((key, value) in sdpOrAccessMap.entries) {
            accessMap[key] = value
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun setFragments(fragments: List<BasePagerFragment<*>>) {
        // offscreenPageLimit equal to the fragment count keeps every page alive on each side of
        // the current one, so switching tabs does not recreate fragments.
        fragmentList.clear()
        fragmentList.addAll(fragments)
        pageAdapter.notifyDataSetChanged()
        (findCachedView(R.id.viewPager) as ViewPager2).offscreenPageLimit = fragmentList.size
    }

    override fun setTabsVisible(hasPopedFlag: Boolean) {
        // Only fragments that report isAdded are touched; when the flag is false nothing is
        // refreshed at all.
        if (hasPopedFlag) {//true,表示已经弹出过弹窗，可以刷新其他页面的数据
            fragmentList.filter { it.isAdded }.forEach {
                when (it.tabName) {
                    NavTab.TOKEN_FRAGMENT_NAME -> {
                        // While "isPwdActive" is false the token tab's current child is cast to
                        // InactiveFragment, so that tab must be showing that child in this state.
                        val tokenFragment = it as TokenFragment
                        if (!SharedPrefsHelper.getInstance().getBoolean("isPwdActive")
                        ) { //没激活要刷新下，展示设备标识
                            (tokenFragment.currentFragment as InactiveFragment).showDeviceTag()
                        }
                    }

                    NavTab.SETTING_FRAGMENT_NAME -> {
                        (it as SettingFragment).updateDeviceTag()
                    }

                    // The when has no else branch, so tabs other than token, setting and workbench
                    // are left alone.
                    NavTab.WORKBENCH_FRAGMENT_NAME -> {
                        // The workbench web view is reloaded only when isLoggedIn reports a login.
                        if (isLoggedIn())
                            (it as WorkbenchFragment).reloadWebView()
                    }
                }
            }
        }
    }

    /**
     * Reached from the page callback with the pager position, so navList must have at least as
     * many entries as pages and in the same order.
     */
    override fun setTabIndex(index: Int) {
        bottomNavAdapter.selectItem(navList[index])
        // The offline toast needs both the account-login flag and no network, and only for the
        // workbench, token and VPN positions; those NavTab ids are compared with a pager position,
        // so they must equal page indexes.
        if (AppSp.isAccountLogin() && !NetworkUtils.isNetworkConnected(activityProvider.getActivityRef().get())
        ) {
            if (index == NavTab.WORKBENCH_FRAGMENT_ID ||
                index == NavTab.TOKEN_FRAGMENT_ID || index == NavTab.VPN_FRAGMENT_ID) {
                ToastUtil.showToast(getString(R.string.main_string_net_error))
            }
        }
        // Each page change refreshes attached tabs again, but only after the privacy dialog has
        // been answered.
        setTabsVisible(privacyDialogShown)
    }

    /**
     * After the base layout, the pad or phone layout is chosen, then languageReceiver is created
     * for initViews to register and initListeners to wire up.
     */
    override fun setupLayout() {
        super.setupLayout()
        if (isPadDevice()) {
            initPadLayout()
        } else {
            initPhoneLayout()
        }
        languageReceiver = LanguageReceiver()
    }

    override fun initListeners() {
        // The handler attached here ends the whole process when the receiver reports a non-empty
        // language.
        registerLanguageListener()
    }

    override fun initialize() {
    }


    /**
     * The prompt is skipped once "sysNotifyReq" holds "openNotifyAllow" or "sysNotifyRefuse"; any
     * other value, including none, goes on to the permission check.
     */
    override fun showLoading4() {
        //弹出系统通知请求
        if (SharedPrefsHelper.getInstance().getString("sysNotifyReq") == "openNotifyAllow"
            || SharedPrefsHelper.getInstance().getString("sysNotifyReq") == "sysNotifyRefuse"
        ) {
        } else {
            showNotifyDialog(activityProvider.getActivityRef()?.get())
        }
    }

    @SuppressLint("SuspiciousIndentation")
    private fun showNotifyDialog(activity: Activity?) {
        SharedPrefsHelper.getInstance().getString("sysNotifyReq")
        //系统通知请求弹出dialog
        if (!NotifyUtils.isNotificationEnabled(activity)) {
            val currentActivity = activityProvider.getActivityRef().get() ?: return
            presenter?.showConfirmDialog(
                currentActivity,
                dialogCallback, getString(R.string.main_string_notify_content),
                getString(R.string.main_string_notify_negative),
                getString(R.string.main_string_notify_positive)
            )
        }
    }

    override fun showError(error: Exception) {
    }

    /**
     * Each call builds a new dialog and overwrites privacyDialog; onConfigurationChanged relies on
     * this to rebuild a dialog that was showing.
     */
    override fun showPrivacyDialog() {
        privacyDialog = PrivacyDialog(this, object : PrivacyDialog.PrivacyListener {
            override fun onAgree() {
                // onAgree stores hasPoped and continues into the app; onRefuse exits the process.
                SharedPrefsHelper.getInstance().putBoolean("hasPoped", true, true)
                // Setting privacyDialogShown lets later setTabIndex calls refresh tabs, and
                // setTabsVisible(true) refreshes them right away.
                privacyDialogShown = true
                RenvoTecInitialize.startHeartService(AppContext.context)//启动心跳
                setTabsVisible(true)
                // Same answered-value check as showLoading4, so agreeing leads straight into the
                // notification prompt unless it was already answered.
                if (SharedPrefsHelper.getInstance().getString("sysNotifyReq") == "openNotifyAllow"
                    || SharedPrefsHelper.getInstance().getString("sysNotifyReq") == "sysNotifyRefuse"
                ) {
                } else {
                    showNotifyDialog(activityProvider.getActivityRef()?.get())
                }

            }

            override fun onPrivacyClick() {
                openPrivacyPolicy()
            }

            override fun onProtocolClick() {
                openUserAgreement()
            }

            override fun onRefuse() {//关闭App
                // System.exit(0) ends the process immediately instead of finishing the activity.
                System.exit(0)
            }
        })
        privacyDialog?.show()
    }

    private var privacyDialog: PrivacyDialog? = null
    /**
     * currentTag is assigned only in onTabSelected, so reading it earlier throws.
     */
    lateinit var currentTag: String

    /**
     * In-memory copy of the "hasPoped" preference, loaded in initViews and set on agreement;
     * setTabIndex passes it to setTabsVisible.
     */
    var privacyDialogShown: Boolean = false
    private var selectedTabIndex = 0

    private lateinit var bottomNavAdapter: BottomNavAdapter
    /**
     * Set from outside this class and read by startApkDownload, where null or empty means no
     * download starts.
     */
    var downloadUrl: String? = null
    private lateinit var pageAdapter: MainFragmentPageAdapter

    /**
     * Cache of views by id for findCachedView.
     */
    private val viewCache = mutableMapOf<Int, View>()
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        // Only hits are cached; a null lookup is retried on the next call, and cached views stay
        // in place until clearViewCache is called.
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    private val logTag = "MainActivity"
    private val navList = ArrayList<BottomNavData>()
    private val fragmentList = ArrayList<BasePagerFragment<*>>()
    /**
     * Filled by showTitles and public, so other classes can read the copied entries.
     */
    val accessMap = TreeMap<Int, String>()
    /**
     * Stays null until registerSdkReceiver runs, which is why onDestroy unregisters it only when
     * set.
     */
    private var sdkReceiver: SdkInteractiveReceiver? = null
    lateinit var languageReceiver: LanguageReceiver


    /**
     * RegisterForActivityResult是一个再封装的包装，简化回调流程
     */
    val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (NotifyUtils.isNotificationEnabled(this)) {
            // On return from settings, enabled notifications always store "openNotifyAllow", which
            // showLoading4 treats as answered.
            SharedPrefsHelper.getInstance().putString("sysNotifyReq", "openNotifyAllow")
        } else {
            // An earlier "openNotifyAllow" is kept even if notifications are now off.
            if (SharedPrefsHelper.getInstance().getString("sysNotifyReq") == "openNotifyAllow") return@registerForActivityResult
            // "openNotifyRefuse" is neither value that showLoading4 and onAgree check for, so the
            // prompt can appear again later.
            SharedPrefsHelper.getInstance().putString("sysNotifyReq", "openNotifyRefuse")
        }
    }

    private val dialogCallback = object : ButtonListener {
        override fun onNegative(dialog: ConfirmDialog) {
            // "sysNotifyRefuse" is one of the two answered values, so declining stops future
            // prompts.
            SharedPrefsHelper.getInstance().putString("sysNotifyReq", "sysNotifyRefuse")
            dialog.cancel()
        }

        override fun onPositive(dialog: ConfirmDialog) {
            dialog.cancel()
            val intent = Intent()
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
            // The package name goes under two keys and the uid under a third, so settings screens
            // that read any of these keys can find the app.
            intent.putExtra("app_package", activityProvider.getActivityRef().get()?.packageName)
            intent.putExtra("app_uid", activityProvider.getActivityRef().get()?.applicationInfo?.uid)
            intent.putExtra("android.provider.extra.APP_PACKAGE",
                activityProvider.getActivityRef().get()?.packageName
            )
            // Launching through activityResultLauncher makes the return from settings re-check the
            // permission in its callback.
            activityResultLauncher.launch(intent)
        }
    }
    /**
     * Starting at 0 makes the first back press always show the exit toast.
     */
    private var lastBackPressTime: Long = 0

    /**
     * 当屏幕状态变化时（页面变化），判断当前页的id是哪一个
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        // This also fires for setCurrentItem calls made in code, so every jump passes through
        // setTabIndex.
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            setTabIndex(position)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The current tab is saved to preferences, the pager is moved to page 0 if needed, and
        // then it is set back to the saved index without animation.
        SharedPrefsHelper.getInstance().putInt("curIndex", selectedTabIndex)
        if (selectedTabIndex != 0) {
            (findCachedView(R.id.viewPager) as ViewPager2).setCurrentItem(0, false)
        }
        val curIndex = SharedPrefsHelper.getInstance().getInt("curIndex")
        (findCachedView(R.id.viewPager) as ViewPager2).setCurrentItem(curIndex, false)
        // While the privacy dialog is unanswered and showing, it is dismissed and rebuilt through
        // showPrivacyDialog so it fits the new configuration.
        if (!SharedPrefsHelper.getInstance().getBoolean("hasPoped")) {
            if (privacyDialog != null && privacyDialog!!.isShowing) {
                privacyDialog?.dismiss()
                showPrivacyDialog()
            }
        }
    }

    /**
     * 权限请求回调得到结果后，需要调用下面的活动结果合并 api 回调，只接受 requestCode 的结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == installRequestCode) {
            // The download starts on RESULT_OK, on releases before Android O where no per-app
            // install permission exists, or when canRequestPackageInstalls already reports
            // permission.
            if (resultCode == RESULT_OK || Build.VERSION.SDK_INT < Build.VERSION_CODES.O || packageManager.canRequestPackageInstalls()) startApkDownload()
            else ToastUtil.showErrorToast(getString(R.string.main_string_no_install_permission))
        } else if (requestCode == 123) {
            // Request code 123 is only logged here.
            Log.d(logTag, "onActivityResult: =======导出日志操作被执行的回调结果=resultCode=$resultCode==")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lets onTabRefresh receive String events posted on the bus.
        EventTracker.getInstance().register(this)
    }

    override fun onDestroy() {
        (findCachedView(R.id.viewPager) as ViewPager2).unregisterOnPageChangeCallback(
            pageChangeCallback
        )
        // languageReceiver was registered in initViews via registerLocaleReceiver.
        unregisterReceiver(languageReceiver)
        sdkReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 将按键事件传递给当前显示的Fragment，让其有机会处理该事件，在fragment中重新构建此接口
        val currentItem = (findCachedView(R.id.viewPager) as ViewPager2).getCurrentItem()
        if (currentItem >= 0) {
            // The fragment at the pager position gets the key first; if it handles key down, its
            // handleKeyUp result becomes the return value.
            val currentFragment = fragmentList[currentItem]
            // 如果Fragment处理了该按键事件，则不再向上传播
            if (currentFragment.handleKeyDown(keyCode, event)) {
                return currentFragment.handleKeyUp(keyCode, event)
            }
        }

        // Back is consumed by the double-press logic and returns false instead of reaching the
        // default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * Request code shared by requestUnknownSourcesPermission and onActivityResult.
     */
    private val installRequestCode = 1

    /**
     * Receives every String posted on the bus on the main thread; only "localConfigChange" and
     * "reInit" are acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabRefresh(change: String) {
        if (change == "localConfigChange") {//const code：1016
            // With no VPN tab the tabs are rebuilt; with one, a "yes" policy broadcast is sent
            // instead.
            if (findVpnFragment(fragmentList) == null) {
                presenter?.refreshTabs()
            } else {
                sendPolicyChanged("yes")
            }
        } else if (change == "reInit") {
            // 发送EventBus通知退出登录
            EventTracker.getInstance().post(MessageWrapper("logout"))
            // The !! throws if CaAccountController has no instance.
            CaAccountController.getInstance()!!.clearAccount()
            AppLogoutUtils.logoutAppWhenExpire()

            AppSp.setAccountLogin(false)//标记没有账号登陆
            // Clears the whole "account" preferences file, not just a single key.
            SharedPrefsHelper.getInstance("account").clear(true)
            //需要激活账号
            val onBorading = SharedPrefsHelper.getInstance().getBoolean("isPwdActive")
            SharedPrefsHelper.getInstance().putBoolean("isPwdActive", onBorading, true)
            //不需要弹框，主界面入口
            SharedPrefsHelper.getInstance().putBoolean("hasPoped", true, true)
            ServiceConfig.getPolicySpUtils().clear(true)
            SharedPrefsHelper.getInstance().putString("selectedWifi", "", true)
            SessionUtils.clearLocalCache()
            // Any VPN tab drops its connection as part of the reset.
            fragmentList.forEach { if (it.tabId == NavTab.VPN_FRAGMENT_ID) (it as VpnFragment).disconnectVpnIfActive() }
        }
    }

    /**
     * The receiver is registered RECEIVER_NOT_EXPORTED, so apps outside this one cannot deliver to
     * it; its heartbeat listener is attached right after.
     */
    private fun registerSdkReceiver() {
        sdkReceiver = SdkInteractiveReceiver()
        val filter = IntentFilter()
        filter.addAction("sdk.nextgenvpn.event.sdkinteractive")
        ContextCompat.registerReceiver(this, sdkReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        bindSdkHeartBeatListener()
    }

    /**
     * The parameter shadows the field of the same name; the first fragment with the VPN tab id is
     * returned, or null if none.
     */
    private fun findVpnFragment(fragmentList: ArrayList<BasePagerFragment<*>>): VpnFragment? { //vpn的fragment
        for (index in fragmentList.indices) {
            if (index < fragmentList.size && fragmentList[index].tabId == NavTab.VPN_FRAGMENT_ID) {
                return fragmentList[index] as VpnFragment
            }
        }
        return null
    }

    fun bindSdkHeartBeatListener() {
        sdkReceiver?.setOnHeartBeatEventListener(object : SdkInteractiveReceiver.OnHeartBeatEventListener {
            override fun onHeartBeatEvent(code: String?) {
                Log.d(logTag, "onHeartBeatEvent: ======收到心跳code=$code")
                // Three of the codes end the session through SessionUtils.logout, and only the
                // first also sets "logOff"; code1016 reposts "localConfigChange" to onTabRefresh.
                if (code == ErrorCodes.catch) {
                    Log.d(logTag, "onHeartBeatEvent: ======注销退出===收到退出信息退出了====")
                    SharedPrefsHelper.getInstance().putBoolean("logOff", true)
                    SessionUtils.logout()
                } else if (code == ErrorCodes.code10122) {
                    Log.d(logTag, "onHeartBeatEvent: ======大token过期退出了===收到退出信息退出了====")
                    SessionUtils.logout()
                } else if (code == ErrorCodes.code1016) {
                    EventTracker.getInstance().post("localConfigChange")
                } else if (code == ErrorCodes.code1008) {
                    Log.d(logTag, "onHeartBeatEvent: =====coll_list发生变化====收到退出信息退出了====")
                    SessionUtils.logout()
                } else if (code == ErrorCodes.code1018) {
                    // The two Wi-Fi codes are forwarded as policy broadcasts with different
                    // messages.
                    sendPolicyChanged("emptyWifi")
                } else if (code == ErrorCodes.code1019) {
                    sendPolicyChanged("wifiChanged")
                }
            }
        })
    }

    fun sendPolicyChanged(msg: String) {
        // Broadcast by action only, with the message in the "policyChanged" extra.
        val intent = Intent("com.server.policychanged")
        intent.putExtra("policyChanged", msg)
        sendBroadcast(intent)
    }

    fun refreshNavTabs() {
        presenter?.refreshTabs()
    }


    /**
     * 请求未知应用权限
     */
    fun requestUnknownSourcesPermission() {
        // Opens the unknown-sources settings screen for this package; the result comes back to
        // onActivityResult under installRequestCode.
        val intent = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:${packageName}")
        )
        startActivityForResult(intent, installRequestCode)
    }

    @SuppressLint("CheckResult")
    fun startApkDownload() {
        // 确保 downloadUrl 不为空
        val url = downloadUrl
        if (url.isNullOrEmpty()) {
            return
        }

        // The service receives the URL, the cache directory as save path and a fixed file name
        // inside a DownloadConfig extra.
        val intent = Intent(this, DownLoadService::class.java)
        intent.putExtra("TAG_ACTION", 1)
        val config = DownloadConfig()
        config.url = url
        config.savePath = cacheDir.absolutePath
        config.fileName = "/vendor/token.apk"
        intent.putExtra("TAG_DOWNLOAD_CONFIG", config)
        startService(intent)
        ToastUtil.showToast(getString(R.string.main_string_background_download))

    }

    /**
     * 处理返回事件
     */
    fun handleBackPress() {
        //杀死后台进程
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(
                applicationContext, getString(R.string.main_string_press_logout), Toast.LENGTH_SHORT
            ).show()
            lastBackPressTime = System.currentTimeMillis()
        } else {
            // All activities are finished before the process is killed.
            SessionUtils.finishAllActivities(AppContext.context)
            System.exit(0)
        }
    }

    /**
     * 打开隐私协议
     */
    fun openPrivacyPolicy() {
        // The current time is appended to the URL, so each opening requests a different address.
        ARouter.getInstance().build("/web/generalWeb")
            .withString("WEB_TITLE", getString(LoginR.string.login_string_app_privacy_policy))
            .withString("WEB_URL", "https://www.vendor.example/app-privacy.html?_t=${System.currentTimeMillis()}")
            .navigation(activityProvider.getActivityRef().get() as? Context)
    }

    /**
     * 打开用户协议
     */
    fun openUserAgreement() {
        ARouter.getInstance().build("/web/generalWeb")
            .withString("WEB_TITLE", getString(LoginR.string.login_string_app_user_policy))
            .withString("WEB_URL", "https://www.vendor.example/user-agreement.html?_t=${System.currentTimeMillis()}")
            .navigation(activityProvider.getActivityRef().get() as? Context)
    }


    /**
     * 注册全局语言监听
     */
    private fun registerLanguageListener() {
        // The handler is set on the receiver created in setupLayout, so this must run after it.
        languageReceiver.onSystemLanguageChangeListener = LanguageChangeHandler()
    }

    private fun registerLocaleReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_LOCALE_CHANGED)
        // The receiver is registered for the locale-change action only.
        registerReceiver(languageReceiver, filter)
    }

    /**
     * A nested class with no reference to the activity, so it acts only through SessionUtils and
     * AppContext.
     */
    class LanguageChangeHandler : LanguageReceiver.LanguageChangeListener {
        override fun onLanguageChanged(currentLanguage: String) {
            // An empty language string is ignored; any other value finishes every activity and
            // ends the process.
            if (currentLanguage.isNotEmpty()) {
                SessionUtils.finishAllActivities(AppContext.context)
                System.exit(0)
            }
        }
    }
}

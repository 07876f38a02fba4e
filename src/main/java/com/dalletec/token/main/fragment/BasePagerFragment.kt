package com.dalletec.token.main.fragment

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import core.AppContext
import com.valvimex.velnoria.main.businessre.AppSp
import com.dalletec.token.base.component.BaseMvpFragment
import com.dalletec.velnoria.storage.database.entity.Account
import app.util.DeviceUtils
import bus.EventTracker
import app.model.AccountChangeEvent
import app.mvp.BasePresenter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import prefs.SharedPrefsHelper
import repository.AccountRepository
import app.security.SessionUtils
import app.util.UuidUtils
import weakcache.WeakValueDelegate

/**
 * 各 Tab 页 Fragment 的父类
 */
abstract class BasePagerFragment<P : BasePresenter<*, *>> : BaseMvpFragment<P>() {
    var pagerTag: String? = null
    var currentAccount: Account? = null
    var padDevice = false
    lateinit var mActivity: WeakValueDelegate<Activity>
    var hasPopped: Boolean = false

    //Fragment 对应的 ID
   abstract fun getTabId(): Int

   //Fragment 对应的名称
    abstract fun getTabName(): String


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        padDevice = DeviceUtils.isPad(AppContext.context.getApplicationContext())
        Log.d("testTab", "onAttach: " + "==========是不是pad=" + padDevice)
        mActivity = WeakValueDelegate { activity }
        hasPopped = SharedPrefsHelper.getInstance().getBoolean("hasPoped")
        if (hasPopped) {
            // pagerTag is only ever set, never cleared, so once set it keeps the short device id
            // even if the flag later reads false.
            pagerTag = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventTracker.getInstance().unregister(this)
        clearViewCache() //清空 viewCache，避免视图泄漏
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registered here and unregistered in onDestroyView, so account events only arrive while
        // the view exists.
        EventTracker.getInstance().register(this)
        hasPopped = SharedPrefsHelper.getInstance().getBoolean("hasPoped")
        if (hasPopped) {
            pagerTag = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        }
        if (AppSp.isAccountLogin)
        {
            currentAccount = AppSp.getCurrentAccount()
            val accounts: List<Account> = AccountRepository.instance.getAccounts()
            // Swaps the AppSp account for the repository entry with the same userName; the last
            // match wins, and with no match the AppSp value stays.
            for (i in accounts.indices) {
                if (accounts[i].userName.equals(currentAccount?.userName)) {
                    currentAccount = accounts[i]
                }
            }
            // Logs out only when AppSp gives no account while marked as logged in.
            if (currentAccount == null) SessionUtils.logout()
        }
        // super runs last, so anything it triggers already sees currentAccount.
        super.onViewCreated(view, savedInstanceState)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onAccountChange(accountChange: AccountChangeEvent) {
        // Throws if the event carries no account.
        this.currentAccount = accountChange.account!!
    }

    override fun onResume() {
        super.onResume()
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    private val viewCache: MutableMap<Int, View?> = LinkedHashMap()



    /**
     * computeIfAbsent stores nothing when the lookup gives null, so a view not found yet is
     * searched again on the next call.
     */
    open fun findCachedView(id: Int): View? {
        // 先从缓存中查找，没有则从当前视图中查找并存入缓存
        return viewCache.computeIfAbsent(id) { view?.findViewById(id) }
    }
}

/*
 * Lists the SDK's accounts with a footer row for adding one, marks the selected account and
 * switches to another on tap. setupLayout reads the stored current account and builds an adapter
 * over the shared `accounts` list, whose chooser returns `currentAccount` at call time. onResume
 * refills that list from CaAccountController. A tap on another account stores it in AppSp, redraws
 * the list and posts an AccountChangeEvent. The footer opens the login route unless five accounts
 * already exist.
 */
package com.dalletec.token.setting.activity

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.cert.DefaultModel
import app.cert.Presenter
import app.cert.Screen
import app.model.AccountChangeEvent
import listener.MainModel
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.controller.CaAccountController
import com.dalletec.token.base.component.BaseMvpActivity
import com.dalletec.token.component.replaceaccount.adapter.AccountAdapter
import com.dalletec.velnoria.storage.database.entity.Account
import resource.R
import chooser.AccountChooser
import titlebar.TitleBarListener
import java.util.ArrayList
import kotlinx.android.synthetic.main.setting_activity_account.*
import bus.EventTracker
import toast.ToastUtil

@Route(path = "/setting/account")
class AccountActivity : BaseMvpActivity<Presenter>(),
    Screen, MainModel {

    /**
     * Inflated with rv as parent but not attached, so only the adapter's footer slot holds it; its
     * click handler is set in initListeners.
     */
    private lateinit var footerView: View

    /**
     * Selection is compared by user name, and the chooser reads this field live, so changing it
     * and notifying the adapter moves the highlight.
     */
    private var currentAccount: Account? = null

    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than reassigned.
     */
    private val accounts = ArrayList<Account>()

    private lateinit var adapter: AccountAdapter

    override fun createPresenter(): Presenter {
        return Presenter(this, DefaultModel())
    }

    override fun getLayoutId(): Int {
        return R.layout.setting_activity_account
    }

    /**
     * Reloads from the controller each time the screen comes back, so an account added through the
     * login page shows up. setupLayout (before the listeners) creates the adapter.
     */
    override fun onResume() {
        super.onResume()
        accounts.clear()
        accounts.addAll(CaAccountController.getInstance()!!.getSdkAllAccount())
        adapter.notifyDataSetChanged()
    }

    override fun showError(error: Exception) {
    }

    override fun onEmptyHook() {
    }

    override fun initListeners() {
        titleBar.setTitleBarListener(object : TitleBarListener {

            override fun onBackClick() {
                finish()
            }

            override fun onRightClick() {
            }
        })
        adapter.setOnItemClickListener(this)
        footerView.setOnClickListener {
            // The count comes fresh from the controller, not from `accounts`. With 4 accounts
            // navigation goes ahead, and with 5 a toast is shown and nothing opens.
            if (CaAccountController.getInstance()!!.getSdkAllAccount().size >= 5) {
                val toast = getString(R.string.setting_max_five_account)
                ToastUtil.showToast(toast)
                return@setOnClickListener
            }
            // After the login route returns, onResume reloads the list, so a newly added account
            // appears.
            ARouter.getInstance().build("/login/h5login")
                .withInt("TYPE", 1).navigation(this)
        }
    }

    override fun setupLayout() {
        currentAccount = AppSp.currentAccount

        adapter = AccountAdapter(accounts, object : AccountChooser {
            override fun choose(): Account? {
                return currentAccount
            }
        })
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        footerView =
            LayoutInflater.from(this).inflate(R.layout.setting_account_footer, rv, false)
        adapter.addFooterView(footerView)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Tapping the account that is already selected does nothing: nothing is stored, redrawn or
        // posted.
        if (accounts?.get(position)?.getUserName() == currentAccount?.getUserName()) {
            return
        }
        currentAccount = accounts!![position]
        // Stored before the event is posted, so AppSp already holds the new account when the event
        // goes out.
        AppSp.currentAccount = currentAccount!!
        this.adapter.notifyDataSetChanged()
        EventTracker.instance().post(AccountChangeEvent(currentAccount))
    }
}

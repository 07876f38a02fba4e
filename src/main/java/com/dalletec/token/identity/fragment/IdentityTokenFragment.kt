/*
 * Shows a one-time code for an account and lets the user refresh it, copy it or reset it. The
 * account comes from JSON stored in shared preferences, or from the logged-in account held in
 * AppSp. Pressing refresh starts the TimerPresenter, builds a code through CaOtpHelper and adds
 * one to a counter kept in preferences. The presenter gets this fragment as its CountdownListener,
 * so onTick, onCountdownEnd and onFinish set the button's state and whether the code is visible.
 * Account-change events arrive through EventTracker, which is registered in onViewCreated and
 * unregistered in onDestroyView.
 */
package com.dalletec.token.identity.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import res.R
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.helper.CaOtpHelper
import com.dalletec.token.base.component.BaseMvpFragment
import com.dalletec.token.ui.titile.TitleBar
import com.dalletec.token.ui.widget.TokenView
import com.dalletec.velnoria.storage.database.entity.Account
import com.google.gson.Gson
import dialog.ButtonListener
import dialog.ButtonMode
import dialog.ConfirmDialog
import dialog.ConfirmDialogBuilder
import dialog.DialogStyle
import titlebar.TitleBarListener
import menu.TitleBarMenu
import java.util.concurrent.TimeUnit
import app.mvp2.CountdownListener
import app.mvp2.LifecycleHook
import app.mvp2.TimerPresenter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.RxViewUtils
import prefs.SharedPrefsHelper
import bus.EventTracker
import app.notify.SdpStorageKeys
import app.util.DeviceUtils
import app.model.AccountChangeEvent
import feature.FeatureFlags
import navigation.NavigationEvent
import core.AppContext
import app.util.DateHelper as DateUtil
import toast.ToastUtil

class IdentityTokenFragment : BaseMvpFragment<TimerPresenter?>(), CountdownListener {

    override fun getLayoutId(): Int {
        return R.layout.identity_fragment_token
    }

    override fun initView() {

        // Any positive stored statusBarHeight swaps the spacer's params for a fixed 20-pixel
        // height; the stored value itself is not used.
        if (SharedPrefsHelper.instance.getInt(
                "statusBarHeight"
            ) > 0
        ) {
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.height = 20
            requireView().findViewById<View>(R.id.my_view1).layoutParams = layoutParams
        }
        Log.d(
            "testScre",
            "initView: ============当前的屏幕方向是=" + requireActivity().getRequestedOrientation()
        )
        // Picks the background by orientation, which is read from the application context.
        if (DeviceUtils.isPortrait(AppContext.context.getApplicationContext())) {
            requireView().findViewById<LinearLayout>(R.id.token_active_bg)
                .setBackgroundResource(R.mipmap.token_portrait)
        } else {
            requireView().findViewById<LinearLayout>(R.id.token_active_bg)
                .setBackgroundResource(R.mipmap.ic_identity_token_bg)
        }

        if (FeatureFlags.isShowLeftButton) {
            requireView().findViewById<TitleBar>(R.id.titleBar).setLeftButtonVisibility(
                View.VISIBLE
            )
        } else {
            requireView().findViewById<TitleBar>(R.id.titleBar).setLeftButtonVisibility(
                View.GONE
            )
        }
        requireView().findViewById<TokenView>(R.id.tokenView)?.setShowCode(false)
        // currentAccount is set only when logged in; the !! throws if AppSp reports a login but
        // returns no account.
        if (AppSp.isAccountLogin) {
            currentAccount = AppSp.getCurrentAccount()!!
        }
        val accountInfo = SharedPrefsHelper.instance.getString(
            SdpStorageKeys.activeUserAccountKey
        )
        // isBlank already covers the empty case. If nothing is stored, nothing below runs,
        // including wiring the refresh button.
        if (accountInfo != null && !accountInfo.isEmpty() && !accountInfo.isBlank()) {
            activeAccount = Gson().fromJson(accountInfo, Account::class.java)
            // The stored account wins when it is active or no current account exists. For example,
            // an inactive stored account plus a logged-in user shows that user's name and active
            // time.
            if (activeAccount.isActive() || !::currentAccount.isInitialized) {
                requireView().findViewById<TextView>(R.id.tv_acount_name).setText(
                    activeAccount.getUid()
                )
            } else {
                requireView().findViewById<TextView>(R.id.tv_acount_name).setText(
                    currentAccount.userName
                )
            }
            requireView().findViewById<TextView>(R.id.tv_active_time).setText(
                String.format(
                    resources.getString(R.string.identity_string_active_time),
                    DateUtil.formatTime(
                        if (activeAccount.isActive() || !::currentAccount.isInitialized) activeAccount.getActiveTime()
                        else currentAccount.getActiveTime(),
                        DateUtil.defaultPattern
                    )
                )
            )
            // Starts with refresh enabled and the code hidden, the same state as after a finished
            // countdown.
            onCountdownEnd()
            onFinish()

            // throttleFirst drops any further taps within one second of an accepted tap, so double
            // taps do not start the timer twice or bump the counter twice.
            RxViewUtils.clicks(requireView().findViewById(R.id.tv_refresh_token))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { refreshOtp() }
        }
    }

    /**
     * Must run after initView has set activeAccount. It restarts the countdown, then sets otpCode
     * before showing it, so the copy handler only finds a visible code once otpCode holds a value.
     */
    fun refreshOtp() {
        presenter?.start()
        presenter?.scheduleTimeout()
        // Only an active account is given the stored counter before the code is built. If the
        // stored count is 4, the code is built with 4 and the count then becomes 5.
        if (activeAccount.isActive()) {
            activeAccount.setGenOtpCount(
                SharedPrefsHelper.instance.getInt(
                    SdpStorageKeys.activeUserCountKey
                )
            )
            otpCode = CaOtpHelper.getOtpCode(activeAccount)
            Log.d(
                "sggg",
                "genOtpCode: ====刷新的次数为==" + activeAccount.getGenOtpCount()
            )
        } else {
            // Inactive path: the logged-in account is preferred if there is one, and no counter is
            // applied, but the stored count still goes up below.
            otpCode = CaOtpHelper.getOtpCode(if (::currentAccount.isInitialized) currentAccount else activeAccount)
        }
        requireView().findViewById<TokenView>(R.id.tokenView).setContent(otpCode)
        // 用SP记录TOKEN生成的数量
        otpRefreshCount = SharedPrefsHelper.instance.getInt(
            SdpStorageKeys.activeUserCountKey
        ) + 1
        // The new count is saved even when the account is inactive, so every refresh moves the
        // shared counter forward.
        SharedPrefsHelper.instance.putInt(
            SdpStorageKeys.activeUserCountKey, otpRefreshCount
        )
        requireView().findViewById<TokenView>(R.id.tokenView)?.setShowCode(true)
    }

    /**
     * Runs on the main thread. A null account is ignored, and on-screen labels are not redrawn
     * here; only later refreshes use the new account.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountChange(accountChange: AccountChangeEvent) {
        val account = accountChange.account
        if (account != null) {
            currentAccount = account
        }
    }

    /**
     * May never be set, so each use checks ::currentAccount.isInitialized first.
     */
    private lateinit var currentAccount: Account
    lateinit var activeAccount: Account


    /**
     * Holds the stored counter value written by the latest refresh.
     */
    var otpRefreshCount: Int = 0
    lateinit var otpCode: String
    override fun initData() {
    }

    override fun setupListeners() {
        requireView().findViewById<TitleBar>(R.id.titleBar).setTitleBarListener(titleBarListener)
        // Tapping copies the code only while it is visible; a hidden code is never copied.
        requireView().findViewById<TokenView>(R.id.tokenView)
            .setOnClickListener {
                val cm: ClipboardManager =
                    requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                requireView().findViewById<TokenView>(R.id.tokenView).let {
                    if (it.isShowCode) {
                        val mClipData: ClipData = ClipData.newPlainText("粘贴", otpCode)
                        cm.setPrimaryClip(mClipData)
                        // The success toast appears only if the clipboard reports that it now
                        // holds a clip.
                        if (cm.hasPrimaryClip() && cm.getPrimaryClip() !== null) {
                            ToastUtil.showSuccess(
                                getString(R.string.identity_string_clip_board)
                            )
                        }
                    }
                }
            }
    }

    private val titleBarListener: TitleBarListener = object : TitleBarListener {
        /**
         * 展示重置TOKEN的DIALOG
         */
        override fun onRightClick() {
            // Asks for confirmation before resetting; the !! throws if the fragment is detached.
            ConfirmDialogBuilder(getActivity()!!)
                .setTitle(resources.getString(R.string.identity_string_reset_token))
                .setContent(resources.getString(R.string.identity_string_reset_token_tips))
                .setNegativeText(resources.getString(R.string.ui_string_cancel))
                .setPositiveText(resources.getString(R.string.ui_string_determine))
                .setButtonMode(ButtonMode.POSITIVE_AND_NEGATIVE)
                .setStyle(DialogStyle.WARNING)
                .setButtonListener(dialogListener).getDialog().show()
        }

        override fun onLeftClick() {
            TitleBarMenu(requireActivity()).showAsDropDown(
                requireView()
                    .findViewById<TitleBar>(R.id.titleBar)
            )
        }


    }

    private val dialogListener: ButtonListener = object : ButtonListener {
        // The dialog is closed first. Any exception from the reset or from posting the inactive
        // navigation event shows the failure toast instead of the success toast.
        override fun onPositive(dialog: ConfirmDialog) {
            dialog.cancel()
            try {
                CaOtpHelper.resetOtp(activeAccount)
                EventTracker.getInstance().track(
                    NavigationEvent(
                        NavigationEvent.actions.inactive,
                        null
                    )
                )
                ToastUtil.showSuccess(
                    getString(R.string.identity_string_reset_token_success)
                )
            } catch (e: Exception) {
                ToastUtil.showError(
                    getString(R.string.identity_string_reset_token_failed)
                )
            }
        }

        /**
         * 用户点取消
         */
        override fun onNegative(dialog: ConfirmDialog) {
            dialog.cancel()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onViewCreated, so events stop reaching a fragment whose
        // view is gone.
        EventTracker.getInstance().unregister(this)
    }

    /**
     * Registers before super runs, so events posted during the base class setup already reach
     * onAccountChange.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 监听账号变更事件
        EventTracker.getInstance()
            .register(this)
        super.onViewCreated(view, savedInstanceState)
    }


    override fun createPresenter(): TimerPresenter {
        // Passes this fragment as the listener that receives the countdown callbacks below.
        return TimerPresenter(this, LifecycleHook())
    }

    /**
     * Each tick disables refresh, greys it out and shows the remaining value in the button label.
     */
    override fun onTick(remaining: Long) {
        requireView().findViewById<Button>(R.id.tv_refresh_token).setEnabled(false)

        requireView().findViewById<Button>(R.id.tv_refresh_token)
            .setBackgroundResource(R.drawable.drawable_unclick)

        requireView().findViewById<Button>(R.id.tv_refresh_token)
            .setText(
                String.format(
                    resources.getString(R.string.identity_string_refresh_time),
                    remaining
                )
            )
    }

    /**
     * Makes refresh clickable again and restores its label and background.
     */
    override fun onCountdownEnd() {
        requireView().findViewById<Button>(R.id.tv_refresh_token).setEnabled(true)
        requireView().findViewById<Button>(R.id.tv_refresh_token)
            .setText(
                resources
                    .getString(R.string.identity_string_click_refresh)
            )

        requireView().findViewById<Button>(R.id.tv_refresh_token)
            .setBackgroundResource(R.drawable.drawable_click)
    }

    /**
     * Hides the code when the presenter reports the end; until the next refresh it can be neither
     * seen nor copied.
     */
    override fun onFinish() {
        requireView().findViewById<TokenView>(R.id.tokenView)
            ?.setShowCode(false)
    }

    /**
     * Presenter errors are ignored here.
     */
    override fun showError(error: Exception) {
    }
}

/*
 * Drives a one-time-password token: it scans a QR payload into AuthorityInfo, activates it through
 * CaOtpHelper, keeps the activated Account as JSON in shared preferences, and then generates codes
 * on request. activateToken asks for camera permission and launches CaptureActivity.
 * handleScanResult hands the parsed AuthorityInfo to onActivated, and initTokenInfo takes an
 * AuthorityInfo to activate it. refreshOtp then produces codes and starts the two timer chains,
 * whose progress goes to RefreshListener. Several methods treat the token as active when the
 * "isPwdActive" key is present. The shared instance comes from getInstance, which also records the
 * application context that getRefreshTimeText and copyOtpToClipboard need.
 */
package app.mvp2

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.config.R
import app.notify.SdpStorageKeys
import app.util.UuidUtils
import app.util.WeakRefDelegate
import com.cazerotrust.zxing.CaptureActivity
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.helper.CaOtpHelper
import com.dalletec.token.identity.data.AuthorityInfo
import com.dalletec.token.ui.widget.TokenView
import com.dalletec.velnoria.storage.database.entity.Account
import com.google.gson.Gson
import date.DateFormatter
import dialog.ButtonListener
import dialog.ButtonMode
import dialog.ConfirmDialog
import dialog.ConfirmDialogBuilder
import dialog.DialogStyle
import permission.PermissionSettingsHelper
import prefs.SharedPrefsHelper
import q6.finally__2
import t6.while__2
import toast.ToastUtil
import v5.do__2
import v6.protected__2
import w8.continue__2
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class OtpTokenManager {
    /**
     * Only refreshOtp assigns this, and only when the stored account is active. Reading it earlier
     * throws, so refreshOtp checks isInitialized and copyOtpToClipboard relies on an earlier
     * refresh.
     */
    lateinit var otpCode: String

    /**
     * Mirrors the last counter value that refreshOtp wrote under activeUserCountKey.
     */
    private var refreshCount = 0
    /**
     * Set while a tick chain is in progress so startTickTimer returns early. It is cleared when
     * the tick reaches alertSeconds.
     */
    private val running = AtomicBoolean(false)
    private var tokenStateListener: TokenStateListener? = null

    /**     * 定时器   */
    private var tickDisposable: protected__2? = null

    /**  * 过期刷新定时器  */
    private var refreshDisposable: protected__2? = null

    /**  * 过期刷新监听  */
    private var refreshListener: RefreshListener? = null
    /**
     * Replaces any earlier listener; only the latest one receives countdown callbacks.
     */
    fun setRefreshListener(onRefreshTokenListener: RefreshListener) {
        refreshListener = onRefreshTokenListener
    }

    /**
     * Used as the base for tick values and as the delay passed to c6 in startRefreshTimer.
     */
    private val countdownSeconds: Long = 10
    /**
     * The tick value aLong at which the tick chain ends and onRefreshRequested fires.
     */
    private val alertSeconds: Long = 5
    /**
     * Returns "" and reports -1087 when the activation key is absent. Returns "" without an error
     * when no account can be loaded. Otherwise formats the account's activeTime with the default
     * date pattern into the resource string.
     */
    fun getActiveTimeText(context: Context): String {
        val isActive = SharedPrefsHelper.getInstance().contains("isPwdActive")
        if (!isActive) {
            tokenStateListener?.onError("-1087", "没有激活的令牌")
            return ""
        }
        val resources = context.resources
        val timeText = resources.getString(R.string.identity_string_active_time)
        val account = getActiveAccount()

        if (account != null) {
            val activeTime = account.getActiveTime()
            return String.format(timeText, DateFormatter.format(activeTime, DateFormatter.getDefaultPattern()))
        }
        return ""
    }

    /**
     * The getter returns false on every call.
     */
    val isAutoRefreshEnabled: Boolean
        /**     * 获取是否启用自动刷新     *     * @return 是否启用自动刷新     */
        get() {
            return false
        }

    /**  * 开启计算计算器--停留倒计时  */
    @SuppressLint("CheckResult")
    fun startTickTimer() {
        // A call made while a chain is running is ignored, so repeated refreshOtp calls do not
        // stack tick chains.
        if (running.get()) return
        running.set(true)

        // The handle is stored before ticks arrive so the tick callback can call else__4 on it.
        tickDisposable = finally__2.t2(1, TimeUnit.SECONDS)
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .m1 {
                // The m1 block reports the full countdownSeconds (10) before any tick value.
                refreshListener?.onCountdownStart(countdownSeconds)
            }
            .S4({ aLong: Long? ->
                refreshListener?.onCountdownTick(countdownSeconds - 1 - (aLong ?: 0L))
                //上滑到5秒进入下一步
                if (aLong == alertSeconds) {
                    // Each tick reports countdownSeconds - 1 - aLong, reading a null aLong as 0:
                    // aLong 0 gives 9 and aLong 5 gives 4. When aLong equals alertSeconds (5), the
                    // chain calls else__4 on its own handle and asks for a refresh.
                    tickDisposable?.else__4()
                    // Without this reset, every later startTickTimer call would return at the
                    // running check.
                    running.set(false)
                    refreshListener?.onRefreshRequested()
                }
            }) { throwable: Throwable? ->
                tickDisposable?.else__4()
            }
    }

    /**  * 开启过期刷新定时器  */
    @SuppressLint("CheckResult")
    fun startRefreshTimer() {
        // Calls else__4 on the previous handle before replacing it, so only the newest refresh
        // chain's handle is kept.
        refreshDisposable?.else__4()
        // When c6 emits after countdownSeconds, onCountdownEnd fires; errors from this chain are
        // ignored.
        refreshDisposable = finally__2.c6(countdownSeconds, TimeUnit.SECONDS)
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .S4({ aLong: Long? ->
                refreshDisposable?.else__4()
                refreshListener?.onCountdownEnd()
            }) { throwable: Throwable? -> }
    }


    /**     * 激活授权令牌     *     * @param context                  当前上下文     * @param cameraPermissionLauncher 激活令牌Activity的Result Launcher     */
    fun activateToken(context: Context, cameraPermissionLauncher: ActivityResultLauncher<Intent>) {
        // The do__2 constructor is chosen by host type, with an Activity host cast to
        // FragmentActivity.
        val permissionRequester: do__2?
        if ((context as Any) is Fragment) {
            permissionRequester = do__2(context as Fragment)
        } else if (context is Activity) {
            permissionRequester = do__2(context as FragmentActivity)
        } else {
            permissionRequester = null
        }
        // Requests CAMERA. The boolean result goes to onCameraPermissionResult, and any error goes
        // to onActivateError.
        permissionRequester!!.final__3(Manifest.permission.CAMERA)
            .B5({ granted: Boolean ->
                this.onCameraPermissionResult(
                    context,
                    cameraPermissionLauncher,
                    granted
                )
            },
                { throwable: Throwable ->
                    this.onActivateError(throwable)
                })
    }

    /**
     * If permission is granted, launches the scanner through the caller's launcher. If it is
     * denied, shows a warning dialog whose positive button opens the app settings.
     */
    private fun onCameraPermissionResult(
        context: Context,
        cameraPermissionLauncher: ActivityResultLauncher<Intent>,
        granted: Boolean
    ) {
        if (granted) {
            val intent = Intent(context, CaptureActivity::class.java)
            // The scanner receives its hint text under the "labelText" extra.
            intent.putExtra("labelText", context.getString(R.string.identity_string_scan_tips))
            cameraPermissionLauncher.launch(intent)
        } else {
            ConfirmDialogBuilder(context).setTitle(context.getString(R.string.identity_string_tips))
                .setContent(context.getString(R.string.identity_string_lack_camera_permission))
                .setButtonMode(ButtonMode.POSITIVE_AND_NEGATIVE)
                .setStyle(DialogStyle.WARNING)
                .setNegativeText(context.getString(R.string.ui_string_cancel))
                .setPositiveText(context.getString(R.string.identity_string_go_granted))
                .setButtonListener(object : ButtonListener() {
                    // Opens the app settings, then dismisses the dialog; the negative button only
                    // dismisses.
                    override fun onPositive(confirmDialog: ConfirmDialog) {
                        PermissionSettingsHelper.openAppSettings(context)
                        confirmDialog.dismiss()
                    }

                    override fun onNegative(confirmDialog: ConfirmDialog) {
                        confirmDialog.dismiss()
                    }
                })
                .getDialog()
                .show()
        }
    }

    /**
     * Reports code 1099 with the throwable's cause as text; a null cause becomes the string
     * "null".
     */
    private fun onActivateError(throwable: Throwable) {
        tokenStateListener?.onError("1099", throwable.cause.toString())
    }

    /**     * 初始化令牌信息     *     * @param activeContext 当前上下文     * @param authorityInfo 当前授权信息     */
    @Throws(Exception::class)
    fun initTokenInfo(activeContext: Context, authorityInfo: AuthorityInfo) {
        // A fresh Account is built on each call, so a failed activation leaves no stored state
        // behind.
        val account = Account()
        val algString = authorityInfo.getAlg()
        // A null or empty alg becomes 0 and "3" becomes 3. Non-numeric text throws
        // NumberFormatException, which the declared @Throws passes on.
        val alg = if (algString.isNullOrEmpty()) 0 else algString.toInt()

        // The uuid is set before activeOtp because that call receives this account.
        account.setUuid(UuidUtils.toShortId(UuidUtils.getDeviceUuid()))
        val activeResult = CaOtpHelper.activeOtp(alg, authorityInfo.getCdk(), authorityInfo.getUid(), account)
        // On success, the method notifies the listener, sets the activation key, fills in the
        // account, saves it as JSON and zeroes the generation counter, in that order.
        if (activeResult) {
            tokenStateListener?.onActiveChanged(true)
            SharedPrefsHelper.getInstance()
                .putBoolean("isPwdActive", true)
            account.setActiveTime(System.currentTimeMillis())
            account.setAlg(alg)
            account.setUid(authorityInfo.getUid())
            account.setUuid(UuidUtils.toShortId(UuidUtils.getDeviceUuid()))
            account.setGenOtpCount(0)
            account.setCdk(authorityInfo.getCdk())
            account.setActive(true)
            /*保存当前激活的用户信息*/
            val userJson = Gson().toJson(account)
            SharedPrefsHelper.getInstance().putString(
                SdpStorageKeys.activeUserAccountKey,
                userJson
            )
            // With the counter at 0, the next refreshOtp uses 0 as genOtpCount and then writes 1.
            SharedPrefsHelper.getInstance().putInt( //重置次数
                SdpStorageKeys.activeUserCountKey,
                0
            )
        } else {
            // On failure, the method shows a toast and reports onActiveChanged(false); nothing is
            // written to preferences.
            val error = activeContext.getString(R.string.identity_string_active_error)
            ToastUtil.showError(error)
            tokenStateListener?.onActiveChanged(false)
        }
    }

    /**
     * The parameter shadows the field, so the caller's value is formatted. appContext exists only
     * after getInstance has been called.
     */
    fun getRefreshTimeText(countdownSeconds: Long): String {
        val pattern = appContext!!.getString(R.string.identity_string_refresh_time)
        return String.format(pattern, countdownSeconds)
    }

    fun setTokenStateListener(onTokenActiveListener: TokenStateListener) {
        tokenStateListener = onTokenActiveListener
    }

    /**
     * Copies only while the view is showing the code. The success toast appears only when the
     * clipboard reports a primary clip.
     */
    fun copyOtpToClipboard(mOtpCodeView: TokenView) {
        val context = appContext
        val clipboard = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val isShowCode = mOtpCodeView.isShowCode
        if (isShowCode) {
            val clip = ClipData.newPlainText("粘贴", otpCode)
            clipboard.setPrimaryClip(clip)
            if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClip() != null) {
                ToastUtil.showSuccess(context.getString(R.string.identity_string_clip_board))
            }
        }
    }

    /**     * 重置令牌     * 重置后需要通知前端状态     */
    fun resetToken(resetContext: Context) {
        // Without the activation key, the reset does nothing and shows no message.
        val isActive = SharedPrefsHelper.getInstance().contains("isPwdActive")
        if (isActive) {
            val account = getActiveAccount()
            if (account == null) {
                val error = resetContext.getString(R.string.identity_string_reset_token_failed)
                ToastUtil.showError(error)
                return
            }
            try {
                // An exception from resetOtp shows the failure toast and skips onReset.
                CaOtpHelper.resetOtp(account)
                val success = resetContext.getString(R.string.identity_string_reset_token_success)
                ToastUtil.showSuccess(success)
                tokenStateListener?.onReset()
            } catch (e: Exception) {
                val error = resetContext.getString(R.string.identity_string_reset_token_failed)
                ToastUtil.showError(error)
            }
        }
    }

    @Throws(Exception::class)
    fun refreshOtp(view: TokenView) {
        // With no resolvable account, the method reports -1290 and leaves the view untouched.
        val account = getActiveAccount()
        if (account == null) {
            tokenStateListener?.onError("-1290", "刷新令牌的用户为空，不能刷新")
            return
        }
        // For an active account, it starts the tick chain (ignored if one is running) and restarts
        // the refresh chain. genOtpCount is loaded from the stored counter before the code is
        // generated.
        if (account.isActive) {
            startTickTimer()
            startRefreshTimer()
            account.setGenOtpCount(
                SharedPrefsHelper.getInstance().getInt(
                    SdpStorageKeys.activeUserCountKey
                )
            )
            otpCode = CaOtpHelper.getOtpCode(account)
            Log.d("sggg", "genOtpCode: ====刷新的次数为==" + account.getGenOtpCount())
        }
        // For an inactive account, a code from an earlier call is still shown; if no code exists
        // yet, the method returns here.
        if (!this::otpCode.isInitialized) return
        view.setContent(otpCode)
        // A stored counter of 0 becomes 1 after this call, then 2 after the next, and so on.
        refreshCount = SharedPrefsHelper.getInstance().getInt(
            SdpStorageKeys.activeUserCountKey
        ) + 1/*生成计数数据*/
        SharedPrefsHelper.getInstance().putInt(
            SdpStorageKeys.activeUserCountKey,
            refreshCount
        )

        // The code is revealed only after the new content has been set.
        view.setShowCode(true)
    }

    /**
     * A null view is ignored.
     */
    fun hideOtpCode(view: TokenView?) {
        if (view != null) {
            view.setShowCode(false)
        }
    }

    /**
     * Blank or null text shows the activation-error toast without calling the listener.
     */
    fun handleScanResult(resultScanContext: Context, scanResult: String?) {
        if (scanResult == null || scanResult.isEmpty() || scanResult.isBlank()) {
            val error = resultScanContext.getString(R.string.identity_string_active_error)
            ToastUtil.showError(error)
        } else {
            try {
                // Malformed JSON makes Gson throw, which leads to the scan-error toast below.
                val authorityInfo = Gson().fromJson(scanResult, AuthorityInfo::class.java)
                if (authorityInfo == null) {
                    tokenStateListener?.onError("-1098", "激活token参数错误，请检查")
                    return
                }
                // The raw payload is saved under scanResultKey before the listener is told about
                // the activation.
                SharedPrefsHelper.getInstance().putString(
                    SdpStorageKeys.scanResultKey,
                    scanResult
                )
                tokenStateListener?.onActivated(authorityInfo)
            } catch (e: Exception) {
                val qrcodeParseError = resultScanContext.getString(R.string.identity_string_scan_error)
                ToastUtil.showError(qrcodeParseError)
            }
        }
    }

    /**
     * Looks up the account in this order: activation key, then stored account JSON, then AppSp's
     * logged-in account.
     */
    fun getActiveAccount(): Account? {
        val isActive = SharedPrefsHelper.getInstance().contains("isPwdActive")
        if (isActive) {
            val userJson = SharedPrefsHelper.getInstance().getString(
                SdpStorageKeys.activeUserAccountKey
            )
            // Stored JSON that is missing or blank falls back to the logged-in account; if no one
            // is logged in, the method reports -909.
            if (userJson == null || userJson.isEmpty() || userJson.isBlank()) {
                //如果为空尝试获取当前用户信息
                if (AppSp.isAccountLogin()) {
                    return AppSp.getCurrentAccount()
                } else {
                    tokenStateListener?.onError("-909", "获取当前激活用户为空")
                    return null
                }
            }
            //获取当前激活用户信息
            return Gson().fromJson(userJson, Account::class.java)
        } else {
            // When the activation key is absent, the method returns null without reporting an
            // error.
            return null
        }
    }


    /**
     * onError receives the string codes used above: -1087, -1290, -909, -1098 and 1099.
     */
    interface TokenStateListener {
        fun onActiveChanged(active: Boolean)
        fun onReset()
        fun onActivated(authorityInfo: AuthorityInfo)
        fun onError(s: String, error: String?)
    }

    /**
     * The tick chain calls onCountdownStart, then onCountdownTick, then onRefreshRequested at
     * alertSeconds. onCountdownEnd comes separately from the refresh chain.
     */
    interface RefreshListener {
        //接管状态更新
        fun onCountdownStart(seconds: Long)
        fun onCountdownTick(seconds: Long)
        fun onCountdownEnd()
        fun onRefreshRequested()
    }

    companion object {
        /**
         * Overwritten with the application context on every getInstance call.
         */
        private var appContext: Context? = null
        private var contextProvider: WeakRefDelegate<Context>? = null
        @Volatile private var INSTANCE: OtpTokenManager? = null

        /**
         * Uses double-checked locking; INSTANCE is volatile so other threads see a fully
         * constructed object. Later calls return the same instance.
         */
        fun getInstance(activity: Context): OtpTokenManager {
            val context = activity.applicationContext
            appContext = context
            contextProvider = WeakRefDelegate { context }

            if (INSTANCE == null) {
                synchronized(OtpTokenManager::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE = OtpTokenManager()
                    }
                }
            }
            return INSTANCE!!
        }
    }
}

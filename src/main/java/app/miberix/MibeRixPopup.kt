/*
 * Shows a full-screen popup where a signed-in account can ask for the current device to be
 * trusted, and shows the server's record of that request. On construction it fetches the record
 * through DeviceTrustManager, and updateStatus switches between the request form, the pending view
 * and the refused view. Submitting the typed reason calls awaitDeviceApply and, on success,
 * showRequested swaps in the submitted view. Both requests run in one main-thread coroutine scope
 * that dismiss cancels, and callers must call setOnFinishLoginListener before the cancel or back
 * button can be tapped.
 */
package app.miberix

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.valvimex.velnoria.api.http.beans.response.MibeRixStatusBean
import com.dalletec.velnoria.storage.database.entity.Account
import app.util.UuidUtils as IDUtils
import app.renvotec.presenter.DeviceTrustManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import login.LoginR
import com.alibaba.android.arouter.launcher.ARouter as RouteNavigator
import toast.ToastUtil

@SuppressLint("ClickableViewAccessibility", "InflateParams")
class MibeRixPopup(context: Context, account: Account) :
    PopupWindow(), View.OnClickListener {
    private val TAG = "MibeRix"
    /**
     * Coroutines here run on the main thread, so their results can touch views directly;
     * SupervisorJob keeps one failed child from cancelling the other.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * The constructor parameters shadow these lateinit fields; init copies them in, and all later
     * reads go through the fields.
     */
    private lateinit var context: Context
    private lateinit var reqDeviceId: String
    /**
     * Holds the character count of the reason box from its last edit; it drives both the submit
     * button state and the counter text.
     */
    private var inputLength = 0
    private lateinit var account: Account
    private lateinit var mibeRixContract: DeviceTrustManager
    /**
     * Stays uninitialized until setOnFinishLoginListener runs; the cancel and back handlers read
     * it, so tapping them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var finishLoginListener: OnFinishLoginListener

    private lateinit var textendImg: ImageView
    private lateinit var logoutDeviceDesLayout: LinearLayout
    private lateinit var textendDiaLayout: LinearLayout
    private lateinit var feedbackContent: EditText
    private lateinit var commitApplyButton: Button
    private lateinit var trustCancel: TextView
    private lateinit var describeText: TextView
    private lateinit var applyPersonValue: TextView
    private lateinit var applyAccountValue: TextView
    private lateinit var applyDeviceValue: TextView
    private lateinit var committedLayout: RelativeLayout
    private lateinit var commitRequestIcon: ImageView
    private lateinit var trustTitleReqed: TextView
    private lateinit var applyBackButton: Button
    private lateinit var deviceDesContent: TextView


    /**
     * Every view and the listeners are bound here, so updateStatus and showRequested can be called
     * once construction returns.
     */
    init {
        fetchRecordStatus()
        this.context = context
        this.account = account
        this.mibeRixContract = DeviceTrustManager(context, account)
        initView()
        setListeners()
    }

    private fun initView() {
        val contentView: View =
            LayoutInflater.from(context).inflate(LoginR.LayoutRes.trust_device_dilaog, null)
        // Computed once per popup; the same value is shown in the device row for as long as the
        // popup lives.
        reqDeviceId = IDUtils.handelID(IDUtils.getUUID())
        setContentView(contentView)
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.MATCH_PARENT
        // Focusable is needed so the EditText can take keyboard input inside the PopupWindow.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
        textendImg = contentView.findViewById(LoginR.IdRes.textend_img)
        logoutDeviceDesLayout = contentView.findViewById(LoginR.IdRes.logout_device_des_layout)
        textendDiaLayout = contentView.findViewById(LoginR.IdRes.textend_dia_layout)
        feedbackContent = contentView.findViewById(LoginR.IdRes.tet_feedback_content)
        commitApplyButton = contentView.findViewById(LoginR.IdRes.tv_commit_apply)
        trustCancel = contentView.findViewById(LoginR.IdRes.trust_cancel)
        describeText = contentView.findViewById(LoginR.IdRes.tv_decripe)
        applyPersonValue = contentView.findViewById(LoginR.IdRes.apply_person_value)
        applyAccountValue = contentView.findViewById(LoginR.IdRes.apply_account_value)
        applyDeviceValue = contentView.findViewById(LoginR.IdRes.apply_device_value)
        // Both the person row and the account row are filled from userName.
        applyPersonValue.text = account.userName
        applyAccountValue.text = account.userName
        // Prefixed with "@" for display only; the stored reqDeviceId has no prefix.
        applyDeviceValue.text = "@$reqDeviceId"
        committedLayout = contentView.findViewById(LoginR.IdRes.textend_dia_layout_commited)
        commitRequestIcon = contentView.findViewById(LoginR.IdRes.commit_request_icon)
        trustTitleReqed = contentView.findViewById(LoginR.IdRes.trust_title_reqed)
        applyBackButton = contentView.findViewById(LoginR.IdRes.tv_commit_apply_back)
        deviceDesContent = contentView.findViewById(LoginR.IdRes.trust_device_des_content)
        addTextWatcher()
    }

    /**
     * Paired with disableCommit: the enabled flag and the background drawable always change
     * together, so the button's look matches whether it accepts taps.
     */
    private fun enableCommit() {
        commitApplyButton.isEnabled = true
        commitApplyButton.setBackgroundResource(LoginR.DrawableRes.drawable_click)
    }

    private fun disableCommit() {
        commitApplyButton.isEnabled = false
        commitApplyButton.setBackgroundResource(LoginR.DrawableRes.drawable_unclick)
    }

    /**
     * Cancelling the scope stops any request still in flight; a coroutine launched into a
     * cancelled scope never starts, so submitting again after dismiss does nothing.
     */
    override fun dismiss() {
        super.dismiss()
        coroutineScope.cancel()
    }

    /**
     * view may be null; a null id matches no branch, so the click is ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            LoginR.IdRes.tv_commit_apply -> {
                submitApply()
            }

            // Dismisses only if still showing, but tells the listener in either case.
            LoginR.IdRes.trust_cancel -> {
                if (isShowing) {
                    dismiss()
                }
                finishLoginListener.onFinishLogin()
            }

            // The back button appears only in the submitted or pending view; it closes the popup,
            // tells the listener and then routes to the "/login/h5login" page.
            LoginR.IdRes.tv_commit_apply_back -> {
                if (isShowing) {
                    dismiss()
                }
                finishLoginListener.onFinishLogin()
                RouteNavigator.getInstance()
                    .build("/login/h5login")
                    .navigation(context)
            }
        }
    }

    /**
     * A status outside the three handled values leaves every view as it is; status 1 leaves
     * logoutDeviceDesLayout unchanged.
     */
    fun updateStatus(mibeRixBean: MibeRixStatusBean) {
        val deviceStatus = mibeRixBean.status
        when (deviceStatus) { // 0:未申请 1:待申请 2:拒绝
            0 -> {
                textendDiaLayout.visibility = View.VISIBLE
                committedLayout.visibility = View.GONE
                logoutDeviceDesLayout.visibility = View.GONE
            }

            1 -> {
                textendDiaLayout.visibility = View.GONE
                committedLayout.visibility = View.VISIBLE
                commitRequestIcon.setImageResource(LoginR.ImageRes.wait_apply)
                trustTitleReqed.text =
                    context.resources.getString(LoginR.StringRes.main_string_apply_trust_current)
                applyBackButton.text =
                    context.resources.getString(LoginR.StringRes.main_string_commit_apply_back)
            }

            2 -> {
                textendDiaLayout.visibility = View.VISIBLE
                committedLayout.visibility = View.GONE
                logoutDeviceDesLayout.visibility = View.VISIBLE
                // The refusal reason fills the format argument of main_string_refused_desc, and
                // the form stays visible so the user can send another request.
                deviceDesContent.text = String.format(
                    context.resources
                        .getString(LoginR.StringRes.main_string_refused_desc),
                    mibeRixBean.refuse_reason
                )
                commitApplyButton.text =
                    context.getString(LoginR.StringRes.login_main_string_reapply)
            }
        }
    }

    private fun setListeners() {
        commitApplyButton.setOnClickListener(this)
        trustCancel.setOnClickListener(this)
        applyBackButton.setOnClickListener(this)
    }

    /**
     * Shares the committed layout with status 1 of updateStatus but uses a different icon and
     * texts, marking a request this popup has just sent.
     */
    fun showRequested() {
        textendDiaLayout.visibility = View.GONE
        committedLayout.visibility = View.VISIBLE
        commitRequestIcon.setImageResource(LoginR.ImageRes.req_commited)
        trustTitleReqed.text =
            context.resources.getString(LoginR.StringRes.main_string_apply_trust_reqed)
        applyBackButton.text =
            context.resources.getString(LoginR.StringRes.main_string_commit_apply_ok)
    }

    /**
     * 设置下一个登录页面监听
     *
     * @param onFinishLoginPagerListener
     */
    fun setOnFinishLoginListener(onFinishLoginPagerListener: OnFinishLoginListener) {
        this.finishLoginListener = onFinishLoginPagerListener
    }

    interface OnFinishLoginListener {
        fun onFinishLogin()
    }

    /**
     * 查询可信资产请求记录
     */
    private fun fetchRecordStatus() {
        // Reads mibeRixContract inside the launched block, and on success passes response.data
        // straight to updateStatus.
        coroutineScope.launch {
            try {
                mibeRixContract.awaitApplyRecord().let { response ->
                    if (response.isSuccess()) {
                        updateStatus(response.data)
                    } else {
                        Log.d(
                            TAG, "fetchRecordStatus: ==获取可信资产的记录失败"
                        )
                    }
                }
            } catch (exception: CancellationException) {
                // Rethrown so a cancel from dismiss ends the coroutine quietly instead of reaching
                // the generic catch and showing the failure toast.
                throw exception
            } catch (exception: Exception) {
                ToastUtil.showToast("获取可信资产的状态失败")
            }
        }
    }

    /**
     * 提交可信设备请求
     */
    private fun submitApply() {
        coroutineScope.launch {
            try {
                // The reason text is read inside the coroutine, at the moment it runs, not when
                // the button was tapped.
                val feedBackDesContent = feedbackContent.text.toString()
                mibeRixContract.awaitDeviceApply(feedBackDesContent).let {
                    // Only a successful response changes the UI; a failure code is logged and the
                    // form remains for another try.
                    if (it.isSuccess()) {
                        showRequested()
                    } else {
                        Log.d(
                            TAG, "submitReqforApply: 申请可信资产请求失败，code=${it.code}"
                        )
                    }
                }
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                // Network or parsing errors end up here as a toast, while cancellation is let
                // through by the catch above.
                ToastUtil.showToast("申请可信资产请求失败")
            }
        }
    }

    /**
     * 文本输入监听
     */
    private fun addTextWatcher() {
        feedbackContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?, i: Int, i1: Int, i2: Int
            ) {
                // 输入检测前
            }

            override fun onTextChanged(
                charSequence: CharSequence?, i: Int, i1: Int, i2: Int
            ) {
                // 输入过程中
            }


            override fun afterTextChanged(editable: Editable?) {
                // 输入完成后
                val allInputtedContent = editable.toString()
                // The button changes state only from the first edit on; until the user types, it
                // keeps whatever state the layout inflated.
                inputLength = allInputtedContent.length
                if (inputLength > 0 && !TextUtils.isEmpty(allInputtedContent)) {
                    enableCommit()
                } else {
                    disableCommit()
                }
                // The counter shows the current length over 200, for example "57/200" after 57
                // characters.
                describeText.setText("$inputLength/200")
                // The toast shows on every edit while the length is 200 or more: typing the 200th
                // character gives "200/200" and one toast, and each later edit shows it again.
                if (inputLength >= 200) {
                    ToastUtil.showToast(context.getString(LoginR.StringRes.login_main_string_commited_edit))
                }
            }
        })
    }
}

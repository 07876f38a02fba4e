/*
 * Lets the user activate an OTP token by entering a key, which is pre-filled from the cdk of the
 * AuthorityInfo passed as the "info" argument. The activate button is enabled only while the key
 * field is non-empty. A click parses the algorithm from AuthorityInfo and calls
 * CaOtpHelper.activeOtp with the key and the current account. On success it posts the
 * identityToken navigation event and saves an activation flag, a JSON copy of the token and a
 * zeroed counter in shared preferences. The back key and the title bar's left button both post the
 * inactive navigation event.
 */
package com.dalletec.token.identity.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.helper.CaOtpHelper
import com.dalletec.token.R
import com.dalletec.token.base.component.BaseMvpFragment
import com.dalletec.token.identity.data.AuthorityInfo
import com.dalletec.token.ui.titile.TitleBar
import com.dalletec.token.ui.widget.UnderLineEditText
import com.dalletec.velnoria.storage.database.entity.Account
import app.mvp2.NoOpModel
import app.mvp2.PagePresenter
import app.mvp2.PageView
import titlebar.TitleBarListener
import navigation.NavigationEvent
import prefs.SharedPrefsHelper
import rx.RxViewUtils
import app.util.UuidUtils
import app.notify.SdpStorageKeys
import com.google.gson.Gson
import toast.ToastUtil
import bus.EventTracker
import java.util.concurrent.TimeUnit
import com.trello.rxlifecycle2.LifecycleTransformer

class InputKeyFragment: BaseMvpFragment<PagePresenter>(), PageView {

    /**
     * Set from the "info" argument in initData. Its cdk fills the key field and its alg selects
     * the OTP algorithm.
     */
    private lateinit var mAuthorityInfo :AuthorityInfo
    /**
     * Assigned only when AppSp reports a logged-in account. Otherwise it stays unset, and the
     * first read throws.
     */
    private lateinit var mAccount : Account
    override fun createPresenter() = PagePresenter(this, NoOpModel())

    override fun showError(error: Exception) {

    }

    override fun getLayoutId(): Int {
        return  R.layout.identity_fragment_input_key
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun <T> requestData(): LifecycleTransformer<T> {
        return bindToLifecycle()
    }

    override fun initData() {
        if(AppSp.isAccountLogin){
            mAccount = AppSp.currentAccount!!
        }
        // The label string is followed by the short form of the device UUID.
        requireView().findViewById<TextView>(R.id.tv_device_tag).text = getString(R.string.identity_string_device_tag) + (UuidUtils.toShortId(UuidUtils.getDeviceUuid()))
        // A missing "info" argument makes this cast throw, because null cannot be cast to the
        // non-null type.
        mAuthorityInfo = arguments?.getSerializable("info") as AuthorityInfo
        requireView().findViewById<EditText>(R.id.et_key).setText(mAuthorityInfo.cdk)
    }

    override fun initView() {
        requireView().findViewById<UnderLineEditText>(R.id.et_key).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The field is read again instead of using s. Empty text disables the activate
                // button, and any other text enables it.
                if (requireView().findViewById<UnderLineEditText>(R.id.et_key).text.toString().isEmpty()) {
                    disableActiveButton()
                } else {
                    enableActiveButton()
                }
            }

        })

        val titleBar = requireView().findViewById<TitleBar>(R.id.titleBar)
        titleBar.setRightButtonVisibility(View.GONE)
        titleBar.setTitleBarListener(TitleBarCallback())

        // throttleFirst handles only the first click in each one-second window, so a quick double
        // tap runs activation once. The empty error consumer drops any stream error.
        RxViewUtils.clicks(requireView().findViewById<TextView>(R.id.tv_active_token)).throttleFirst(1, TimeUnit.SECONDS).subscribe({
            try {
            val alg = mAuthorityInfo.alg
            var algType = 0;
            // A null or empty alg leaves algType at 0, and "2" gives 2. A non-numeric value throws
            // NumberFormatException, which the catch below turns into the error toast.
            alg?.run {
                if(alg.isNotEmpty()){
                    algType = mAuthorityInfo.alg!!.toInt()
                }
            }
            val key = requireView().findViewById<EditText>(R.id.et_key).text.toString()
            // The navigation event is posted before the state is saved, so the token page receives
            // the event ahead of the writes below.
            if(CaOtpHelper.activeOtp(algType, key,mAccount.userName,mAccount)){
              EventTracker.instance().post(NavigationEvent(NavigationEvent.actions.identityToken,null))
                //添加了激活状态
                SharedPrefsHelper.getInstance().putBoolean("isPwdActive",true)
                // The token page reads the activated token (not the account's credentials) and its counter from here.
                val token = Account().apply { uid = mAccount.uid; uuid = mAccount.uuid; this.alg = mAccount.alg; cdk = mAccount.cdk; cdkKey = mAccount.cdkKey; isActive = true; activeTime = mAccount.activeTime }
                SharedPrefsHelper.getInstance().putString(SdpStorageKeys.activeUserAccountKey, Gson().toJson(token))
                // Each newly activated token starts with its counter at 0.
                SharedPrefsHelper.getInstance().putInt(SdpStorageKeys.activeUserCountKey, 0)

            }else{
                ToastUtil.show(getString(R.string.identity_string_active_error))
            }
            } catch (e: Exception) {
                ToastUtil.show(getString(R.string.identity_string_active_error))
            }

        },{})

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?) = when(keyCode) {
        KeyEvent.KEYCODE_BACK -> {
            // The inactive event is posted first, then default back handling runs. It is the same
            // event the title bar's left button sends.
            EventTracker.instance().post(NavigationEvent(NavigationEvent.actions.inactive, null))
            super.onKeyDown(keyCode, event)
        }
        else -> super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?) = when(keyCode) {
        // Returning true marks a back key-up as handled, and every other key-up is left unhandled.
        KeyEvent.KEYCODE_BACK -> true
        else -> false
    }

    private fun enableActiveButton() {
        requireView().findViewById<TextView>(R.id.tv_active_token).isEnabled = true
        requireView().findViewById<TextView>(R.id.tv_active_token).setBackgroundResource(R.drawable.drawable_click)
    }

    private fun disableActiveButton() {
        requireView().findViewById<TextView>(R.id.tv_active_token).isEnabled = false
        requireView().findViewById<TextView>(R.id.tv_active_token).setBackgroundResource(R.drawable.drawable_unclick)
    }

    /**
     * A nested class with no reference to the fragment. Only the left button does anything, since
     * initView hides the right one.
     */
    class TitleBarCallback : TitleBarListener {
        override fun onRightClick() {

        }

        override fun onLeftClick() {
            EventTracker.instance().post(NavigationEvent(NavigationEvent.actions.inactive, null))
        }

    }
}

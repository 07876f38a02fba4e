/*
 * Shows the security settings screen with a gesture-unlock row and a fingerprint-unlock row. Both
 * rows are redrawn by refreshSettings, which reads gesture state from GestureHelper and
 * fingerprint availability and enrollment from fingerprintManager. It runs on every resume and
 * after fingerprint success, cancel or error. Taps on either row are throttled to one per second.
 * The activity registers with EventTracker in initView and unregisters in onDestroy, so
 * TextWrapper events reach onModifyFailed only between those two calls.
 */
package com.dalletec.token.main.activity

import android.view.View
import bus.EventTracker
import com.dalletec.token.base.component.BaseMvpActivity
import com.dalletec.token.security.unlock.fingerprint.IFingerprintManager
import com.dalletec.token.ui.titile.TitleBar
import com.dalletec.token.ui.widget.SettingItemView
import app.mvp3.HomeModel
import app.mvp3.HomePresenter
import app.mvp3.HomeView
import app.fingerprint.fingerprintManager
import gesture.GestureHelper
import main.R
import app.model.TextWrapper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.alibaba.android.arouter.launcher.ARouter as Router
import rx.RxViewUtils
import titlebar.TitleBarListener
import toast.ToastUtil
import java.util.concurrent.TimeUnit

class SafetyActivity : BaseMvpActivity<HomePresenter>(), HomeView {
    override fun createPresenter(): HomePresenter {
        return HomePresenter(this, HomeModel())
    }

    override fun getLayoutId(): Int {
        return R.layout.main_setting_safe
    }

    override fun initData() {
    }

    override fun initView() {
        // This registration is paired with the unregister in onDestroy; without it onModifyFailed
        // never receives events.
        EventTracker.instance().register(this)
    }

    override fun initListeners() {
        findViewById<TitleBar>(R.id.safe_titlebar).setTitleBarListener(object : TitleBarListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {
            }
        })
        // throttleFirst keeps only the first click in each one-second window, so a double tap
        // opens one screen, not two; the empty error handler drops any stream error.
        RxViewUtils.clicks(findViewById<SettingItemView>(R.id.item_gestures_unlock)).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe({
                // When gesture unlock is already enabled, the row goes to the management route;
                // otherwise it goes to the setup route.
                if (GestureHelper.getInstance().isGestureEnabled(1)) {
                    Router.getInstance().build("/security/gestureManger").navigation()
                } else {
                    Router.getInstance().build("/security/gesture").navigation()
                }

            }, {})

        // Only the inner switch_view is observed, so tapping elsewhere on the fingerprint row does
        // not start verification.
        RxViewUtils.clicks(findViewById<SettingItemView>(R.id.item_fingerprint_unlock).findViewById<View>(R.id.switch_view))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe({
                verifyFingerprint()
            }, {})
    }

    private fun verifyFingerprint() {
        // Verification starts only when prints are enrolled; without enrollment the same set of
        // callbacks goes to stopListening instead.
        if (fingerprintManager.hasEnrolledFingerprints(this)) {
            fingerprintManager.startVerify(this, object : IFingerprintManager.FingerprintCallback {
                // Success, cancel and error each call refreshSettings, so the switch is reset to
                // the real enrollment state; onFailed and onHelp leave the screen unchanged while
                // the attempt continues.
                override fun onSuccess() {
                    ToastUtil.showSuccess(getString(R.string.gl_str_check_success))
                    refreshSettings()
                }

                override fun onFailed() {}

                override fun onCancel() {
                    ToastUtil.showTip(getString(R.string.security_string_has_cancel))
                    refreshSettings()
                }

                override fun onError() {
                    refreshSettings()
                }

                override fun onHelp() {}
            })
        } else {
            fingerprintManager.stopListening(this, object : IFingerprintManager.FingerprintCallback {
                override fun onSuccess() {
                    ToastUtil.showSuccess(getString(R.string.gl_str_check_success))
                    refreshSettings()
                }

                override fun onFailed() {}

                override fun onCancel() {
                    ToastUtil.showTip(getString(R.string.security_string_has_cancel))
                    refreshSettings()
                }

                override fun onError() {
                    refreshSettings()
                }

                override fun onHelp() {}
            })
        }
    }

    /**
     * State is read fresh on each call rather than cached, so the labels always match
     * GestureHelper and fingerprintManager at that moment.
     */
    private fun refreshSettings() {
        if (GestureHelper.getInstance().isGestureEnabled(1))
            findViewById<SettingItemView>(R.id.item_gestures_unlock).setRightLabel(resources.getString(R.string.main_string_has_open))
        else
            findViewById<SettingItemView>(R.id.item_gestures_unlock).setRightLabel(resources.getString(R.string.main_string_not_open))

        // When fingerprints are unavailable the row is GONE, not just INVISIBLE, so it takes no
        // space in the layout.
        if (fingerprintManager.isFingerprintAvailable(this)) {
            findViewById<SettingItemView>(R.id.item_fingerprint_unlock).visibility = View.VISIBLE
        } else
            findViewById<SettingItemView>(R.id.item_fingerprint_unlock).visibility = View.GONE
        // The switch mirrors enrollment, so a toggle tap that does not change enrollment snaps
        // back on the next refresh; it is set even while the row is hidden.
        findViewById<SettingItemView>(R.id.item_fingerprint_unlock).setSwitch(fingerprintManager.hasEnrolledFingerprints(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        EventTracker.instance().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on resume picks up changes made on the gesture screens this activity opened.
        refreshSettings()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onModifyFailed(modifyEvent: TextWrapper) {

        val tag = modifyEvent.getText()
        // Only the exact text "modifyFailed" is handled, and the label is set to "open" without
        // asking GestureHelper again.
        if (tag == "modifyFailed") {
            val tponTime: String = resources.getString(R.string.main_string_has_open)
            findViewById<SettingItemView>(R.id.item_gestures_unlock).setRightLabel(tponTime)
        }
    }

    override fun showError(error: Exception) {

    }
}

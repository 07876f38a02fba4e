/*
 * Blocking check screen that closes only when a drawn gesture matches or a fingerprint
 * authentication succeeds. init decides what is offered: the gesture area appears only when
 * GestureStore has state 1, and the fingerprint button appears and authentication starts at once
 * when fingerprints are enrolled. Both back paths call moveTaskToBack instead of finishing, so the
 * screen stays on top of the task and is still showing when the app returns.
 */
package com.dalletec.token.security.unlock.validation.activity

import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalletec.token.base.component.BaseMvpActivity
import com.dalletec.token.security.unlock.fingerprint.IFingerprintManager
import app.fingerprint.fingerprintManager
import kotlinx.android.synthetic.main.security_activity_validation.*
import lockstate.GestureStore
import rx.RxViewUtils
import security.R
import titlebar.TitleBarListener
import validation.SecurityValidationModel
import validation.SecurityValidationPresenter
import validation.SecurityValidationView
import java.util.concurrent.TimeUnit

@Route(path = "/security/validation")
class SecurityValidationActivity : BaseMvpActivity<SecurityValidationPresenter>(), SecurityValidationView {

    override fun createPresenter(): SecurityValidationPresenter {
        return SecurityValidationPresenter(this, SecurityValidationModel())
    }

    override fun getLayoutId(): Int {
        return R.layout.security_activity_validation
    }

    override fun initListeners() {
        titleBar.setTitleBarListener(object : TitleBarListener {
            override fun onBackClick() {
                moveTaskToBack(true)
            }

            override fun onTextClick() {
            }
        })

        // A wrong gesture clears the drawing for another try; only a match finishes.
        gestureLocker.setGestureEventListener { matched ->
            if (matched) {
                finish()
            } else {
                gestureLocker.clearGesture()
            }
        }

        RxViewUtils.clicks(fingerprint_login)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe({
                    startFingerprintAuth()
                }, {

                })
    }

    override fun initData() {
        updateView()
    }

    /**
     * Sends the whole task to the background rather than closing this screen, so back cannot skip
     * the check.
     */
    override fun onBackPressed() {
        moveTaskToBack(true)
    }

    override fun updateView() {
        init()
    }

    /**
     * Checks enrollment again because the button also calls this; only onSuccess finishes, and
     * every other callback leaves the screen open.
     */
    fun startFingerprintAuth() {
        if (fingerprintManager.hasEnrolledFingerprints(this)) {
            fingerprintManager.startListening(this, object : IFingerprintManager.FingerprintCallback {
                override fun onSuccess() {
                    finish()
                }

                override fun onFailed() {
                }

                override fun onHelp() {
                }

                override fun onError() {
                }

                override fun onCancel() {
                }
            })
        }
    }

    fun init() {
        if (!GestureStore.getInstance().hasState(1)) {
            // INVISIBLE keeps the gesture area's layout space, while the fingerprint button uses
            // GONE and gives up its space.
            gestureLocker.visibility = View.INVISIBLE
            text.visibility = View.INVISIBLE
        } else {
            gestureLocker.visibility = View.VISIBLE
            text.visibility = View.VISIBLE
        }
        if (fingerprintManager.hasEnrolledFingerprints(this)) {
            fingerprint_login.visibility = View.VISIBLE
            startFingerprintAuth()
        } else {
            fingerprint_login.visibility = View.GONE
        }

        text.text = resources.getString(R.string.gl_str_unlock)
    }

    override fun onError(error: Exception) {
    }
}

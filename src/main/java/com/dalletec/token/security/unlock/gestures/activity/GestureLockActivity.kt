/*
 * Gesture screen behind the "/security/gesture" route that either checks a drawn gesture or walks
 * through replacing it, depending on the routed mode. After initData injects mode, updateView
 * picks the prompt, and the gesture locker sends match results to handleUnlockResult (mode 1) or
 * handleModifyResult (mode 2). Its setting listener checks and confirms a newly drawn gesture.
 * modifySucceeded is shared by that listener and the title-bar back handler, which puts the stored
 * old gesture back when a mode 2 change is left before onSuccess.
 */
package com.dalletec.token.security.unlock.gestures.activity

import android.util.Log
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dalletec.token.base.component.BaseMvpActivity
import bus.EventTracker
import gesturelock.GestureLockModel
import gesturelock.GestureLockPresenter
import gesturelock.GestureLockView
import kotlin.jvm.JvmField
import kotlinx.android.synthetic.main.security_activity_gesture_lock.*
import app.callback.Action
import app.callback.ResultCallback
import lockstate.GestureStore
import app.model.TextWrapper
import prefs.SharedPrefsHelper
import security.R
import titlebar.TitleBarListener

@Route(path = "/security/gesture")
class GestureLockActivity : BaseMvpActivity<GestureLockPresenter>(), GestureLockView {
    private val TAG = "GestureLockActivity"

    /**
     * Filled from the "action" extra by ARouter injection; it stays -1 without the extra, so
     * updateView shows the unlock prompt and the gesture listener ignores match results.
     */
    @Autowired(name = "action")
    @JvmField
    var mode = -1 // 1=关闭 2=修改
    /**
     * Set only in the setting listener's onSuccess; while false in mode 2, back restores the old
     * gesture.
     */
    private var modifySucceeded = false
    private lateinit var firstModifyPwd: String

    companion object {
        /**
         * Fewest points a new gesture needs: a 3-point drawing is refused, a 4-point one accepted.
         */
        const val MIN_PASSWORD_LENGTH: Int = 4
        const val MAX_UNMATCHED_TIMES: Int = 3
        const val MAX_PATTERN_LENGTH: Int = 5
        var lastAction : Int = 0
    }
    override fun createPresenter(): GestureLockPresenter {
        return GestureLockPresenter(this, GestureLockModel())
    }

    override fun getLayoutId(): Int {
        return R.layout.security_activity_gesture_lock
    }

    override fun initData() {
        // Injection must come before updateView, or mode is still -1 and every route shows the
        // unlock prompt.
        ARouter.getInstance().inject(this)
        updateView()
    }

    override fun updateView() {
        if (mode == 1 || mode == 2) {
            text.text = resources.getString(R.string.gl_str_old_pwd)
        } else {
            text.text = resources.getString(R.string.gl_str_unlock)
        }
    }

    /**
     * A match records state 1 in GestureStore and closes the screen; a miss wipes the drawing for
     * another try.
     */
    fun handleUnlockResult(matched: Boolean) {
        if (matched) {
            GestureStore.getInstance().setState(1)
            finish()
        } else {
            gestureLocker.clearGesture()
        }
    }

    /**
     * clearGesture runs in both branches, so after a match it follows startNewGesture.
     */
    fun handleModifyResult(matched: Boolean) {
        if (matched) {
            text.text = resources.getString(R.string.gl_str_enter_new_pwd)
            GestureStore.getInstance().setMode(1)
            gestureLocker.startNewGesture()
        }
        gestureLocker.clearGesture()
    }

    override fun initListeners() {
        titleBar.setTitleBarListener(object : TitleBarListener {
            override fun onBackClick() {
                // leaving an unfinished modification restores the old gesture
                if (mode == 2 && !modifySucceeded){
                    val oldKey = SharedPrefsHelper.getInstance().getString("oldKey")
                    gestureLocker.setPassword(oldKey)
                    EventTracker.getInstance().track(TextWrapper("modifyFailed"))
                }
                finish()
            }

            override fun onTextClick() {
            }
        })

        gestureLocker.setGesturePasswordSettingListener(object : ResultCallback {
            override fun accept(value: Int): Boolean {
                // value is the drawn length; a short drawing gets a toast and false.
                if (value < MIN_PASSWORD_LENGTH) {
                    Toast.makeText(this@GestureLockActivity, getString(R.string.sec_str_connect_point), Toast.LENGTH_LONG).show()
                    return false
                }

                text.text = resources.getString(R.string.gl_str_redraw_pwd)
                if (mode == 2) {
                    firstModifyPwd = gestureLocker.password
                    Log.d(TAG, "onFirstInputComplete")
                }
                return true
            }

            // Marking success before finish stops the back handler from restoring the old gesture.
            override fun onSuccess() {
                modifySucceeded = true
                Log.d(TAG, "onSuccess")
                finish()
            }

            override fun onError() {
                text.text = getString(R.string.gl_str_different_input)
            }
        })
        gestureLocker.setGestureEventListener { matched ->
            when (mode){
                1 -> handleUnlockResult(matched)
                2 -> handleModifyResult(matched)
            }
        }
    }

    fun onUnmatchedExceedBoundary() {
        gestureLocker.setUnmatchedExceedListener(MAX_UNMATCHED_TIMES, object : Action {
            override fun perform() {
                Log.d(TAG, "onUnmatchedExceedBoundary: ===========次数不匹配走了吗=====")
            }
        })
    }

    override fun onError(error: Exception) {
    }
}

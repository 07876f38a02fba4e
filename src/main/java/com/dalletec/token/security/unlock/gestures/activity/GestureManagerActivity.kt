/*
 * Settings menu whose two items both open the "/security/gesture" route with an "action" extra: 2
 * for updating the gesture and 1 for disabling it, matching GestureLockActivity's modes. After
 * navigating, the menu finishes, so back from the gesture screen does not return here.
 */
package com.dalletec.token.security.unlock.gestures.activity

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dalletec.token.base.component.BaseMvpActivity
import gesturelock.GestureManagerModel
import gesturelock.GestureManagerPresenter
import gesturelock.GestureManagerView
import kotlinx.android.synthetic.main.security_activity_gesture_manager.*
import rx.RxViewUtils
import security.R
import titlebar.TitleBarListener
import java.util.concurrent.TimeUnit

@Route(path = "/security/gestureManger")
class GestureManagerActivity : BaseMvpActivity<GestureManagerPresenter>(), GestureManagerView {

    override fun initListeners() {
        titleBar.setTitleBarListener(object : TitleBarListener {
            override fun onBackClick() {
                finish()
            }

            override fun onTextClick() {
            }
        })
        // throttleFirst passes the first tap and drops further taps for one second, so a double
        // tap opens only one gesture screen; errors go to the empty handler.
        RxViewUtils.clicks(item_update_gesture)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe({
                    ARouter.getInstance().build("/security/gesture")
                            .withInt("action", 2).navigation()
                    finish()
                }, {

                })
        // Same throttling as above; action 1 sends GestureLockActivity's match results to
        // handleUnlockResult.
        RxViewUtils.clicks(item_disable_gesture)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe({
                    ARouter.getInstance().build("/security/gesture")
                            .withInt("action", 1).navigation()
                    finish()
                }, {

                })
    }

    override fun createPresenter(): GestureManagerPresenter {
        return GestureManagerPresenter(this, GestureManagerModel())
    }

    override fun getLayoutId(): Int {
        return R.layout.security_activity_gesture_manager
    }

    override fun initData() {
    }

    override fun updateView() {
    }

    override fun onError(error: Exception) {
    }
}

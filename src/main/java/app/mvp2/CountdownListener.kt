package app.mvp2

import app.mvp.MvpView

/**
 * Countdown callbacks: start, each tick with its seconds value, then finish.
 */
interface CountdownListener  : MvpView{
    fun onStart()
    fun onTick(seconds: Long)
    fun onFinish()
}

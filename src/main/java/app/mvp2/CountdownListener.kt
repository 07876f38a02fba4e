package app.mvp2

import app.mvp.MvpView

/**
 * Countdown callbacks: each tick with its seconds value, the end of the countdown, then finish.
 * (Not onStart: a Fragment view would clash with Fragment.onStart.)
 */
interface CountdownListener  : MvpView{
    fun onCountdownEnd()
    fun onTick(seconds: Long)
    fun onFinish()
}

/*
 * Runs two RxJava timers for a CountdownListener view: start() counts down once per second,
 * reporting each remaining value through onTick and calling onCountdownEnd at zero, while
 * scheduleTimeout() calls onFinish once after the timeout. Both pipelines pass through a
 * transformer that the view supplies from requestData, and neither one subscribes when the view is
 * absent. Each Disposable is kept in a field so the timer can be disposed later.
 */
package app.mvp2

import android.annotation.SuppressLint
import app.mvp.BasePresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class TimerPresenter(view: CountdownListener, model: LifecycleHook) : BasePresenter<CountdownListener, LifecycleHook>(view, model) {
    
    private var tickSubscription: Disposable? = null
    /**
     * Holds the interval created by start(), while tickSubscription holds the single timer created
     * by scheduleTimeout().
     */
    private var timeoutSubscription: Disposable? = null
    private val tickInterval: Long = 5
    private val timeout: Long = 10
    /**
     * Set while a start() countdown is running, so a second call returns early instead of starting
     * a parallel countdown.
     */
    private val running: AtomicBoolean = AtomicBoolean(false)
    
    
    @SuppressLint("CheckResult")
    fun start() {
        if (running.get()) return
        running.set(true)
        // Without a transformer nothing is subscribed, so the flag is cleared again to let a later
        // start() run.
        val transformer = view?.requestData<Long>() ?: run { running.set(false); return }
        timeoutSubscription = Observable.interval(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .compose(transformer)
            .doOnSubscribe(Consumer {
                view?.onTick(tickInterval)
            })
            .subscribe(
                Consumer { t ->
                    view?.onTick(tickInterval - t)
                    // Interval emits 0, 1, 2, and so on, so the view shows 5, 5, 4 … 0, and
                    // onCountdownEnd fires about 6 s after subscribing.
                    if (t == tickInterval) {
                        // Disposing after the final tick stops the interval, so no values below
                        // zero reach the view.
                        timeoutSubscription?.dispose()
                        running.set(false)
                        view?.onCountdownEnd()
                    }
                },
                Consumer {
                    timeoutSubscription?.dispose()
                }
            )
    }
    
    @SuppressLint("CheckResult")
    fun scheduleTimeout() {
        // Cancelling any pending timer first means that a repeated call restarts the 10-second
        // wait rather than queueing a second onFinish.
        tickSubscription?.dispose()
        val transformer = view?.requestData<Long>() ?: return
        tickSubscription = Observable.timer(timeout, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .compose(transformer)
            .subscribe(
                Consumer {
                    tickSubscription?.dispose()
                    view?.onFinish()
                },
                Consumer {
                
                }
            )
    }
}

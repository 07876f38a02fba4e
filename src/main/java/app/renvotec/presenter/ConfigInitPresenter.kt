/*
 * Checks a server address and port, then starts configuration through CaConfigController, which
 * reports back through onSuccess or onFailed. The success path, the failure path and
 * startDelayedInit all end the same way. createDelayedObservable emits one item after the given
 * number of seconds and passes it through the view's transformer. The subscriber then calls
 * navigateToNext on the main thread. If the view is gone, the observable is empty and completes
 * without navigating. Errors from the chain go to an empty handler.
 */
package app.renvotec.presenter

import android.annotation.SuppressLint
import android.content.Context
import com.valvimex.velnoria.main.callback.OnConfigInitCallback
import com.valvimex.velnoria.main.controller.CaConfigController
import app.mvp.BasePresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import network.UrlValidator
import java.util.concurrent.TimeUnit

class ConfigInitPresenter(view: LoginView, model: StubDestroyableOne) :
    BasePresenter<LoginView, StubDestroyableOne>(view, model), OnConfigInitCallback {

    override fun onExecuting() {}

    /**
     * Returns silently when either argument is null or empty, when no host can be taken from p1,
     * or when "host:p2" fails validation. Only then does init start.
     */
    fun initConfig(context: Context,p1:String?,p2:String?) {
        if(p1.isNullOrEmpty())
        {
            return
        }
        if(p2.isNullOrEmpty())
        {
            return
        }
        val p1Host = UrlValidator.getHost(p1)
        if(p1Host.isNullOrEmpty())
        {
            return
        }
        // The validated value is only tested for null. The controller receives the extracted host
        // and the raw p2, not this result.
        val url = UrlValidator.validate("$p1Host:$p2")
        if (url == null) {
            return
        }
        CaConfigController.getInstance().init(context, p1Host, p2, this)
    }

    @SuppressLint("CheckResult")
    override fun onSuccess() {
        // Success and failure both navigate after one second, so the next screen opens whatever
        // the config result.
        createDelayedObservable(1)
            .subscribe({
                view?.navigateToNext()
            }, {})
    }

    @SuppressLint("CheckResult")
    override fun onFailed(e: Throwable?) {
        createDelayedObservable(1)
            .subscribe({
                view?.navigateToNext()
            }, {})
    }

    @SuppressLint("CheckResult")
    fun startDelayedInit(context: Context, delaySeconds: Long) {
        createDelayedObservable(delaySeconds)
            .subscribe({
                view?.navigateToNext()
            }, {})
    }

    @SuppressLint("CheckResult")
    fun createDelayedObservable(sec: Long): Observable<String> {
        // Without a view there is no transformer, so the empty observable completes and neither
        // subscriber lambda runs.
        val transformer = view?.requestData<String>() ?: return Observable.empty()
        return Observable.just("")
            .delay(sec, TimeUnit.SECONDS)
            .compose(transformer)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }
}

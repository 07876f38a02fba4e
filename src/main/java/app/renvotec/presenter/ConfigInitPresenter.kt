package app.renvotec.presenter

import android.annotation.SuppressLint
import android.content.Context
import com.valvimex.velnoria.main.callback.OnConfigInitCallback
import com.valvimex.velnoria.main.controller.CaConfigController
import app.mvp.BasePresenter
import q6.finally__2
import t6.while__2
import url.UrlParser
import validator.UrlValidator
import w8.continue__2
import java.util.concurrent.TimeUnit

class ConfigInitPresenter(view: LoginView, model: StubDestroyableOne) :
    BasePresenter<LoginView, StubDestroyableOne>(view, model), OnConfigInitCallback {

    override fun onExecuting() {}

    /**
     * Each early return leaves init unstarted and sends no callback, so the view is not moved on.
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
        val p1Host = UrlParser.getHost(p1)
        if(p1Host.isNullOrEmpty())
        {
            return
        }
        // Validates the "host:port" pair built from p1's host and p2 before init.
        val url = UrlValidator.validate("$p1Host:$p2")
        if (url == null) {
            return
        }
        CaConfigController.getInstance().init(context, p1Host, p2, this)
    }

    /**
     * Success and failure both move on to the next screen after one second.
     */
    @SuppressLint("CheckResult")
    override fun onSuccess() {
        createDelayedObservable(1)
            .S4({
                view?.navigateToNext()
            }, {})
    }

    @SuppressLint("CheckResult")
    override fun onFailed(e: Throwable?) {
        createDelayedObservable(1)
            .S4({
                view?.navigateToNext()
            }, {})
    }

    @SuppressLint("CheckResult")
    fun startDelayedInit(context: Context, delaySeconds: Long) {
        createDelayedObservable(delaySeconds)
            .S4({
                view?.navigateToNext()
            }, {})
    }

    /**
     * sec is given with TimeUnit.SECONDS, so it counts seconds; the error handlers passed to S4
     * are empty.
     */
    @SuppressLint("CheckResult")
    fun createDelayedObservable(sec: Long): finally__2<String> {
        return finally__2.z2("")
            .K0(sec, TimeUnit.SECONDS)
            .F(view?.requestData())
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
    }
}

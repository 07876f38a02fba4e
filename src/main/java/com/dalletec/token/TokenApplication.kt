package com.dalletec.token

import android.app.Application
import app.format.AppLogger
import app.session.AppSession
import com.alibaba.android.arouter.launcher.ARouter
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.config.CertificateConfig
import repository.AccountRepository

/**
 * The app's start: the router, then the SDK set-up that RenvoTecInitialize.initCASdk spells out
 * (session context, app id, account store, certificates).
 */
class TokenApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ARouter.init(this)
        AppSession.getInstance().setContext(this)
        AppSp.setUserAppId(packageName)
        AppLogger.instance.setAppId(packageName)
        AppLogger.instance.setTag(packageName)
        AccountRepository.manager.init(this)
        CertificateConfig.clearAllCert()
    }
}

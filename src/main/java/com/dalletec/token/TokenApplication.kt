package com.dalletec.token

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter
import com.valvimex.velnoria.main.RenvoTecInitialize

/**
 * The app's start: the router, then the SDK set-up (RenvoTecInitialize.initCASdk: session context,
 * app id, account store, network monitor, auth helper, certificates).
 */
class TokenApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ARouter.init(this)
        RenvoTecInitialize.initCASdk(this, packageName)
    }
}

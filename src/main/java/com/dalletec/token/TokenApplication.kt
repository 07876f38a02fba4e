package com.dalletec.token

import android.app.Application
import app.security.SecurityInitializer
import com.alibaba.android.arouter.launcher.ARouter
import com.valvimex.velnoria.main.RenvoTecInitialize

/**
 * The app's start: the router, then the SDK set-up (RenvoTecInitialize.initCASdk: session context,
 * app id, account store, network monitor, auth helper, certificates), then the lock check on the
 * app's screens (SecurityInitializer).
 */
class TokenApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ARouter.init(this)
        RenvoTecInitialize.initCASdk(this, packageName)
        SecurityInitializer.register(this)
    }
}

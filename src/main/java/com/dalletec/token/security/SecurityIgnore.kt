package com.dalletec.token.security

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalletec.token.login.activities.SplashActivity
import com.dalletec.token.main.activity.MainActivity
import com.dalletec.token.security.unlock.validation.activity.SecurityValidationActivity

/**
 * Which screens the lock check treats apart: the main screen checks when it is created; the splash
 * (the main screen after it checks) and the unlock screen itself are not checked when the app
 * comes back with them.
 */
@Route(path = "/security/ignore")
class SecurityIgnore : ISecurityIgnore {
    override fun init(context: Context?) {
    }

    override fun isIgnore(clz: Class<*>): Boolean =
        clz == SplashActivity::class.java || clz == SecurityValidationActivity::class.java

    override fun isMain(clz: Class<*>): Boolean = clz == MainActivity::class.java
}

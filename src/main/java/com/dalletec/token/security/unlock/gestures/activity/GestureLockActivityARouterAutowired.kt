/*
 * Copies the "action" integer extra from the launching intent into GestureLockActivity.mode; when
 * the extra is absent, getIntExtra returns the field's current value, so mode stays unchanged.
 */
package com.dalletec.token.security.unlock.gestures.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `GestureLockActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService : SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute: GestureLockActivity = target as GestureLockActivity
        substitute.mode = substitute.intent.getIntExtra("action", substitute.mode)
    }
}

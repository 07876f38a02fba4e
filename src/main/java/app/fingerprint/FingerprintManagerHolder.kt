/*
 * Looks up the fingerprint manager once through ARouter navigation and holds it in a singleton.
 */
package app.fingerprint

import com.alibaba.android.arouter.launcher.ARouter
import com.dalletec.token.security.unlock.fingerprint.IFingerprintManager

/**
 * 指纹管理类单例
 */
object FingerprintManagerHolder {
    val manager: IFingerprintManager = ARouter.getInstance().navigation(IFingerprintManager::class.java)
}

package app.fingerprint

import com.dalletec.token.security.unlock.fingerprint.IFingerprintManager

// 获取指纹管理器
val fingerprintManager: IFingerprintManager get() = FingerprintManagerHolder.manager

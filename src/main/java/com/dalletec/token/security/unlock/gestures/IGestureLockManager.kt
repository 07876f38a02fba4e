/*
 * Declares a gesture-lock contract that is exposed as an ARouter provider; every operation takes
 * an Int type selector, and verification takes an Int listener argument.
 */
package com.dalletec.token.security.unlock.gestures

import com.alibaba.android.arouter.facade.template.IProvider

interface IGestureLockManager : IProvider {
    /**
     * 是否开启了手势解锁
     */
    fun isGestureLockEnabled(type: Int): Boolean

    /**
     * 设置解锁模式
     */
    fun setLockType(type: Int)

    /**
     * 清除手势密码
     */
    fun clearLock(type: Int)

    /**
     * 验证解锁手势
     */
    fun verifyGesture(listener: Int)

}

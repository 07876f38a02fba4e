/*
 * ARouter provider contract that answers two yes-or-no checks per class: isIgnore and isMain.
 */
package com.dalletec.token.security

import com.alibaba.android.arouter.facade.template.IProvider

interface ISecurityIgnore : IProvider {
    fun isIgnore(clz: Class<*>): Boolean
    fun isMain(clz: Class<*>): Boolean
}

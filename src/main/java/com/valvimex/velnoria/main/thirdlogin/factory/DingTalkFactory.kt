/*
 * Concrete AbstractFactory that returns a new DingTalkLogin as an IThirdLoginInter on each produce
 * call.
 */
package com.valvimex.velnoria.main.thirdlogin.factory

import com.valvimex.velnoria.main.thirdlogin.IThirdLoginInter

class DingTalkFactory : AbstractFactory() {
    override fun produce(): IThirdLoginInter {
        return DingTalkLogin()
    }
}

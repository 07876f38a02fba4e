/*
 * Concrete AbstractFactory that returns a new EWXLogin as an IThirdLoginInter on each produce
 * call.
 */
package com.valvimex.velnoria.main.thirdlogin.factory

import com.valvimex.velnoria.main.thirdlogin.IThirdLoginInter

class EWXLoginFactory : AbstractFactory() {
    override fun produce(): IThirdLoginInter {
        return EWXLogin()
    }
}

/*
 * Concrete AbstractFactory that returns a new FeiShuLogin as an IThirdLoginInter on each produce
 * call.
 */
package com.valvimex.velnoria.main.thirdlogin.factory

import com.valvimex.velnoria.main.thirdlogin.IThirdLoginInter

class FeiShuFactory : AbstractFactory(){
    override fun produce(): IThirdLoginInter {
        return FeiShuLogin()
    }
}

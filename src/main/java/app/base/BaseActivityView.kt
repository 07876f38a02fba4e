package app.base

import com.chad.library.adapter.base.listener.OnItemClickListener
import com.valvimex.velnoria.main.businessre.AppSp

/**
 * A screen with a bottom navigation list: it takes the list's item clicks, tells whether an account
 * is logged in, and lays itself out for a pad or a phone (the same layout serves both by default).
 */
interface BaseActivityView : OnItemClickListener {
    fun isLoggedIn(): Boolean = AppSp.isAccountLogin()

    fun initPadLayout() {}

    fun initPhoneLayout() {}
}

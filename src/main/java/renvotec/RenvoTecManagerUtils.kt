package renvotec

import app.security.SessionUtils
import com.valvimex.velnoria.main.businessre.AppSp

/**
 * The zero-trust (RenvoTec) client's local state.
 */
object RenvoTecManagerUtils {
    /** Once no account is left: not logged in any more, and the session's local cache (VPN nodes, modes, scan result) is gone. */
    @JvmStatic
    fun clearRenvoTecData() {
        AppSp.setAccountLogin(false)
        SessionUtils.clearLocalCache()
    }
}

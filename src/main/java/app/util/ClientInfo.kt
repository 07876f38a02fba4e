package app.util

import app.session.AppSession
import appinfo.PackageUtils

/**
 * The client's own tag sent with the VPN node request (its "version" field).
 */
object ClientInfo {

    /** The app's version name. */
    fun token(): String = PackageUtils.getVersionName(AppSession.getInstance().getContext())
}

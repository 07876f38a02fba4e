/*
 * Collects route paths as compile-time constants shaped /group/name, such as /login/login. Callers
 * name a screen by constant rather than by literal, and because they are const val they may also
 * appear in annotation arguments.
 */
package app.route

object RoutePaths {

    // 在线服务
    const val WEB_GENERAL = "/web/generalWeb"

    // 去证书界面
    const val CERTIFICATE = "/setting/certificate"

    // 注销设备
    const val LOG_OFF_DEVICE = "/login/logOffDevice"

    const val WIFI_GUIDE = "/main/wifiGuideActivity"

    // 切换企业
    const val LINK_MANAGER = "/main/linkManagerActivity"

    // 微信登录
    const val WXE_LOGIN = "/login/wxelogin"

    // 应用启动页 or 广告页.
    const val SPLASH = "/login/splash"

    const val GESTURE = "/security/gesture"

    const val FEEDBACK = "/main/feedBackActivity"

    const val SERVICE_CONFIG = "/login/serviceconfig"

    const val GESTURE_MANAGER = "/security/gestureManger"

    const val LOGIN = "/login/login"

    const val H5_LOGIN = "/login/h5login"
    const val MAIN = "/main/main"
    const val UNREGISTER = "/main/UnRegisterActivity"
    const val VALIDATION = "/security/validation"
    const val ACCOUNT = "/setting/account"


}

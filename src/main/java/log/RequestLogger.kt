package log

import app.format.AppLogger
import app.session.AppSession
import com.fenvobex.utils.spa
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.config.ServiceConfig

/**
 * Sends the single-packet-authorisation knock (native spa) to a host and port before a request,
 * with the current account's knock code.
 */
object RequestLogger {
    @JvmStatic
    fun knock(url: String, host: String, port: Int) {
        val account = AppSp.getCurrentAccount()
        val result = spa.getSpaInstance().portknocking(
            0, port, host, account?.portknockCode ?: "", "", account?.uid ?: "", url, ServiceConfig.agentId
        )
        AppLogger.log(AppSession.getInstance().core, "RequestLogger", "spa knock $host:$port result=$result")
    }
}

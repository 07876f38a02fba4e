package log

import app.format.AppLogger
import app.session.AppSession
import com.fenvobex.utils.spa
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.config.ServiceConfig
import com.dalletec.velnoria.storage.database.entity.Account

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

    /**
     * Knocks an access node before the VPN connects or measures it: the node's address [ip] and
     * its tcp or udp [port] as [mode] says, with the device id and the knock code.
     */
    @JvmStatic
    fun sendRequest(ip: String, mode: String, port: String, deviceId: String, knockCode: String, account: Account): Int {
        val result = spa.getSpaInstance().portknocking(
            if (mode == "udp") 1 else 0, port.toIntOrNull() ?: 0, ip, knockCode, "", account.uid ?: "", deviceId, ServiceConfig.agentId
        )
        AppLogger.log(AppSession.getInstance().core, "RequestLogger", "spa node knock $ip:$port ($mode) result=$result")
        return result
    }
}

/*
 * Adds an https scheme to bare host strings, and turns null or empty input into null.
 */
package app.util

class UrlUtils {
    //规范URL http/https的问题
    companion object UrlNormalizer {
        /** 接受 IP，返回形如 "https://x.x.x.x" 的字符串；已有协议则保持原样 */
        fun normalize(ip: String?): String? {
            if (ip.isNullOrEmpty()) return null
            return if (!ip.startsWith("https") && !ip.startsWith("http")) "https://$ip" else ip
        }
    }

}

/*
 * Holds log-level strings, each "sdp:" followed by the level name, plus two result strings, on a
 * named companion object so they are read as LogLevels.NAME without an instance; each lower-case
 * alias holds the same string as its upper-case constant.
 */
package app.common

class LogLevels {
    companion object LogLevelsAccessor {
        /**
         *公共类型
         */
        val UNKNOWN_LEVEL = "sdp:unknown"
        val TRACE_LEVEL = "sdp:trace"
        val DEBUG_LEVEL = "sdp:debug"
        val INFO_LEVEL = "sdp:info"
        val WARN_LEVEL = "sdp:warn"
        val ERROR_LEVEL = "sdp:error"
        /**
         * success and fail differ in capitalisation and carry no prefix, so they must be compared
         * exactly as written.
         */
        val success = "Success"
        val fail = "fail"
        // the lower-case names the feedback screen compares with
        val unknown = UNKNOWN_LEVEL
        val trace = TRACE_LEVEL
        val debug = DEBUG_LEVEL
        val info = INFO_LEVEL
        val warn = WARN_LEVEL
        val error = ERROR_LEVEL
    }

}

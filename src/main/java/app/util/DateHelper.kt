package app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Times sent to the server. The agent time is the device clock corrected by the offset in seconds
 * that the server returned for the time sync (ServiceConfig.heartBeatOffTime).
 */
object DateHelper {
    private const val PATTERN = "yyyy-MM-dd HH:mm:ss"

    /** [millis] as "yyyy-MM-dd HH:mm:ss" in the device's time zone. */
    fun format(millis: Long): String = SimpleDateFormat(PATTERN, Locale.US).format(Date(millis))

    /** The current device time, formatted. */
    fun getDate(): String = format(System.currentTimeMillis())

    /** The current time plus [offsetSeconds], formatted: the agent time of the requests. */
    fun getAgentTimeWithOffset(offsetSeconds: Number): String =
        format(System.currentTimeMillis() + offsetSeconds.toLong() * 1000)

    /** The heartbeat's agent time; same as getAgentTimeWithOffset. */
    fun getOffsetTimestamp(offsetSeconds: Number): String = getAgentTimeWithOffset(offsetSeconds)

    /** The agent registration's agent time; same as getAgentTimeWithOffset. */
    fun toDateString(offsetSeconds: Number): String = getAgentTimeWithOffset(offsetSeconds)

    /** The device's time zone id, e.g. "Asia/Shanghai". */
    fun getDeviceTimeZone(): String = TimeZone.getDefault().id

    /** The pattern the token page shows its activation time in. */
    val defaultPattern: String = PATTERN

    /** [millis] in [pattern], in the device's time zone. */
    fun formatTime(millis: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.US).format(Date(millis))
}

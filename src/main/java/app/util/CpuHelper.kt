package app.util

import android.os.Build
import java.io.File
import java.util.TimeZone

/**
 * CPU and time-zone facts for the device log reports.
 */
object CpuHelper {
    /**
     * The share of CPU time spent busy (0..100) over a short sample of /proc/stat, or null where the
     * file cannot be read (apps on Android 8+ are denied it).
     */
    @JvmStatic
    fun getCpuUsage(): Float? {
        fun sample(): Pair<Long, Long>? = runCatching {
            val fields = File("/proc/stat").useLines { it.first() }.trim().split(Regex("\\s+")).drop(1).map { it.toLong() }
            val idle = fields[3] + fields.getOrElse(4) { 0L }
            Pair(fields.sum(), idle)
        }.getOrNull()
        val first = sample() ?: return null
        Thread.sleep(200)
        val second = sample() ?: return null
        val total = second.first - first.first
        if (total <= 0) return 0f
        return (total - (second.second - first.second)) * 100f / total
    }

    /** The CPU's name from /proc/cpuinfo ("Hardware" or "model name"), else Build.HARDWARE. */
    @JvmStatic
    fun getCpuInfo(): String {
        val line = runCatching {
            File("/proc/cpuinfo").readLines().firstOrNull { it.startsWith("Hardware") || it.startsWith("model name") }
        }.getOrNull()
        return line?.substringAfter(':')?.trim()?.takeIf { it.isNotEmpty() } ?: Build.HARDWARE
    }

    /** The default time zone's offset as "GMT+08:00" / "GMT-05:00". */
    @JvmStatic
    fun getTimeZone(): String = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT).let {
        if (it.startsWith("GMT")) it else {
            val minutes = TimeZone.getDefault().rawOffset / 60000
            String.format(java.util.Locale.US, "GMT%s%02d:%02d", if (minutes < 0) "-" else "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60)
        }
    }
}

package download

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * One download of DownloadConfig.url into savePath + fileName.
 */
interface DownloadTask {
    fun start(config: DownloadConfig, callback: DownloadCallback)

    fun cancel()
}

/**
 * Downloads with OkHttp on its own thread, writing straight to the target file and reporting
 * progress (total is -1 when the server gives no length) on the main thread.
 */
class HttpDownloadTask : DownloadTask {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val client = OkHttpClient()

    @Volatile
    private var call: Call? = null

    override fun start(config: DownloadConfig, callback: DownloadCallback) {
        val url = config.url
        if (url.isNullOrEmpty()) {
            callback.onFailure(IllegalArgumentException("no download url"))
            return
        }
        val target = File(config.savePath, config.fileName ?: url.substringAfterLast('/'))
        callback.onStart()
        val newCall = try {
            client.newCall(Request.Builder().url(url).build())
        } catch (e: IllegalArgumentException) {
            mainHandler.post { callback.onFailure(e) }
            return
        }
        call = newCall
        Thread {
            try {
                newCall.execute().use { response ->
                    if (!response.isSuccessful) {
                        throw IOException("HTTP ${response.code}")
                    }
                    val body = response.body ?: throw IOException("empty body")
                    val total = body.contentLength()
                    target.parentFile?.mkdirs()
                    body.byteStream().use { input ->
                        target.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            var current = 0L
                            var lastReported = 0L
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                current += read
                                // about once per 64 KiB, so the notification is not flooded
                                if (current - lastReported >= 65536) {
                                    lastReported = current
                                    val now = current
                                    mainHandler.post { callback.onProgress(now, total) }
                                }
                            }
                            val done = current
                            mainHandler.post {
                                callback.onProgress(done, if (total < 0) done else total)
                                callback.onSuccess(url)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                target.delete()
                mainHandler.post { callback.onFailure(e) }
            }
        }.start()
    }

    override fun cancel() {
        call?.cancel()
    }
}

object DownloadTaskFactory {
    /** A download task; every type downloads over HTTP(S). */
    @JvmStatic
    fun create(context: android.content.Context, type: Int): DownloadTask = HttpDownloadTask()
}

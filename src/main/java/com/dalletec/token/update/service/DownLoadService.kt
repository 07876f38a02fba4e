/*
 * Runs an APK download as a service driven either by start intents carrying an action code and a
 * serialized config, or by a bound DownloadBinder that forwards to the same private start and
 * cancel logic. An isDownloading flag blocks a second start until a cancel, a failure or a
 * progress report reaching the total clears it. All status goes through one notification id, so
 * each notification replaces the last. On success the downloaded file, located from the stored
 * config, goes to the installer.
 */
package com.dalletec.token.update.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import java.io.File
import k3.R
import download.DownloadCallback
import download.DownloadTask
import download.DownloadTaskFactory
import download.DownloadConfig
import download.ApkInstaller
import toast.ToastUtil

class DownLoadService : Service(), DownloadCallback {
    private val TAG: String = "DownLoadService"

    /**
     * Shared by every notify call below, so each new notification replaces the previous one.
     */
    private val notificationId = 1
    private val channelId = "UPDATE_CHANNEL_ID"
    private val channelName = "UPDATE_CHANNEL_NAME"

    private lateinit var binder: DownloadBinder
    private var downloadTask: DownloadTask? = null
    private var downloadConfig: DownloadConfig? = null
    private var isDownloading = false


    /**
     * Called before each notify; channels are required from Android 8, and creating an existing
     * channel id again leaves it in place.
     */
    private fun createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            getNotificationManager()?.createNotificationChannel(channel)
        }
    }

    /**
     * start download apk task
     */
    private fun startDownload(downLoadConfig: DownloadConfig, callback: DownloadCallback) {
        // A start while one is running only shows a toast; the new config and callback are
        // dropped.
        if (isDownloading) {
            ToastUtil.showToast(getString(R.string.update_string_is_downloading))
            return
        }
        this.downloadConfig = downLoadConfig
        isDownloading = true
        // Posted before the task starts, so this plain notification appears before the first
        // progress update replaces it.
        showDownloadingNotification()
        downloadTask = DownloadTaskFactory.create(this, 1)
        downloadTask?.start(downLoadConfig, callback)
    }


    /**
     * cancel download
     */
    private fun cancelDownload() {
        downloadTask?.cancel()
        isDownloading = false
    }

    inner class DownloadBinder : Binder() {
        fun startDownload(downLoadConfig: DownloadConfig, callback: DownloadCallback) {
            this@DownLoadService.startDownload(downLoadConfig, callback)
        }

        fun cancel() {
            this@DownLoadService.cancelDownload()
        }
    }

    override fun onBind(intent: Intent?): DownloadBinder {
        // A fresh binder on each bind; it holds no state and forwards to the service.
        binder = DownloadBinder()
        return binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing extra reads as 0, which matches neither action, so such an intent does nothing
        // here.
        when (intent?.getIntExtra(ACTION_EXTRA, 0)) {
            // This path passes the service itself as the callback, so the overrides below drive
            // the notifications and the install.
            ACTION_START -> startDownload(
                intent?.getSerializableExtra(CONFIG_EXTRA) as DownloadConfig,
                this
            )

            ACTION_CANCEL -> cancelDownload()
        }
        return super.onStartCommand(intent, flags, startId)
    }


    /**
     * Nothing to do: the downloading notification was already posted in startDownload.
     */
    override fun onStart() {
    }

    override fun onProgress(current: Long, total: Long) {
        // Reaching the total, e.g. 5000 of 5000, clears the flag so a new download may start.
        if (current >= total) {
            isDownloading = false
        }
        Log.e(TAG, "$current / $total")
        showProgressNotification(total, current)
    }

    override fun onSuccess(url: String) {
        showFullNotification()
        // Builds the file from the directory and name stored by startDownload and passes it with
        // the package name plus a fixed suffix and the URL.
        ApkInstaller.install(
            this,
            packageName + ".DalletecTokenUpdateFileProvider",
            File(downloadConfig?.directory, downloadConfig?.fileName),
            url
        )
    }

    override fun onFailure(exception: Exception) {
        isDownloading = false
        showErrorNotification()
    }

    private fun getNotificationManager(): NotificationManager {
        return getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }

    private fun buildNotification(title: String, content: String): Notification {
        return NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.icon_start)
            .setContentTitle(title)
            .setContentText(content)
            .build()
    }

    private fun buildProgressNotification(
        total: Long,
        current: Long,
        title: String,
        content: String
    ): Notification {
        return NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.icon_start)
            .setContentTitle(title)
            .setContentText(content)
            .setProgress(total.toInt(), current.toInt(), false)
            .build()
    }

    /**
     * show progress
     */
    private fun showProgressNotification(total: Long, current: Long) {
        createChannel()
        getNotificationManager()?.let {
            val notification = buildProgressNotification(
                total,
                current,
                getString(R.string.update_string_download_apk),
                ""
            )
            // Only-alert-once keeps repeated progress updates from alerting again, and no-clear
            // keeps the user from swiping the notification away.
            notification.flags = Notification.FLAG_ONLY_ALERT_ONCE or Notification.FLAG_NO_CLEAR
            it.notify(notificationId, notification)
        }

    }

    /**
     *  show downloading default notification
     */
    private fun showDownloadingNotification() {
        createChannel()
        getNotificationManager()?.let {
            it.notify(
                notificationId,
                buildNotification(getString(R.string.update_string_download_apk), "")
            )
        }
    }

    /**
     *  show download error notification
     */
    private fun showErrorNotification() {
        createChannel()
        getNotificationManager()?.let {
            it.notify(
                notificationId,
                buildNotification(getString(R.string.update_string_download_error), "")
            )
        }
    }

    /**
     *  show downloaded  full notification
     */
    private fun showFullNotification() {
        createChannel()
        getNotificationManager()?.let {
            it.notify(
                notificationId,
                buildNotification(getString(R.string.update_string_download_full), "")
            )
        }

    }

    companion object {
        const val ACTION_EXTRA = "TAG_ACTION"
        const val CONFIG_EXTRA = "TAG_DOWNLOAD_CONFIG"
        /**
         * Values for ACTION_EXTRA, read in onStartCommand.
         */
        const val ACTION_START = 0X1
        const val ACTION_CANCEL = 0X2
    }
}

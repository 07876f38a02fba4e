/*
 * Starts Android share flows: a chooser for one existing file, a ShareKit share of a URI, a
 * log-file share that falls back to sdp_log.txt in the cache directory, and a JPEG share of a
 * bitmap. For an in-app target list, queryShareTargets rebuilds shareIntent and refills
 * resolveInfos. shareToTarget then copies that intent and sends it to resolveInfos[position]. So
 * queryShareTargets must run first, and a position refers to the order of the list it returned.
 */
package app.common

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.util.Log
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import app.resources.R
import app.share.FileUtils
import app.share.ShareKit
import com.dalletec.token.main.bean.ShareItem
import toast.ToastUtil
import java.io.File
import java.io.FileOutputStream

/**
 * 分享的工具类
 */
class ShareHelper(var mContext: Context) {

    private val TAG = "ShareHelper"

    /**
     * Recreated by each queryShareTargets call and copied by shareToTarget.
     */
    private var shareIntent = Intent(Intent.ACTION_SEND)
    /**
     * Filled by queryShareTargets in the same order as the ShareItem list it returns, so a
     * position in that list picks the matching activity here.
     */
    private val resolveInfos: MutableList<ResolveInfo> = mutableListOf()

    fun shareFile(context: Context, path: String?) {
        // A null path gives an empty file name, which does not exist.
        val file = File(path ?: "")
        Log.d(TAG, "shareFile: ==sgsggggggggg======" + file.absolutePath)
        if (file.exists()) {
            val intent = Intent(Intent.ACTION_SEND)
            try {
                // getUriForFile throws IllegalArgumentException when the file is outside the paths
                // configured for this authority; the catch below logs it.
                val uri = FileProvider.getUriForFile(
                    context, context.packageName + ".DalletecTokenUpdateFileProvider", file
                )
                Log.d(TAG, "shareFile: ======分享文件的路径=$uri===")
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                // 设置分享行为
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // 设置分享内容的类型
                intent.type = "application/vnd.ms-excel"
                // Assigning flags replaces the read grant added above, which is why the next
                // statement adds the read and write grants again.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(Intent.createChooser(intent, "分享文件"))
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d(
                    TAG, "shareFile: ===========分享异常日志为==========${Unit}" + "  message=" + e.message + "  cause=" + e.cause
                )
            }
        } else {
            // A null path or a missing file only shows the collect-log message; no chooser opens.
            val message = context.getString(R.string.main_string_collect_log)
            ToastUtil.show(message)
        }
    }

    /**
     * 千篇一律的uri分享
     */
    fun shareUri(activity: Activity, uri: Uri) {
        ShareKit.ShareIntentBuilder(activity)
            .setType("*/*").setStream(uri).setChooserTitle("Share File") // 设置选择器标题
            .setRequestCode(123) // 设置请求码
            .build().share() // 执行分享
    }

    /**
     * 分享log日志文件
     */
    fun shareLogFile(context: Context, path: String?,  activity: FragmentActivity) {
        // 传进来的路径如果为空或者路径文件不存在，就判断分享缓存中的日志生成的文件是否存在，如果存在就分享缓存中的日志
        val uri = if (path == null || !File(path).exists()) {
            // The fallback is <cacheDir>/sdp_log.txt. When the given path is null or missing and
            // this file is also absent, the method toasts and returns before sharing.
            val buffer = StringBuffer()
            buffer.append(context.cacheDir)
            buffer.append(File.separator)
            buffer.append("sdp_log.txt")
            if (!File(buffer.toString()).exists()) {
                val message = context.getString(R.string.main_string_collect_log)
                ToastUtil.show(message)
                return
            } else {
                FileUtils.getUri(context, buffer.toString())
            }
        } else{
            FileUtils.getUri(context, path)
        }

        try {
            // Runs before shareUri so the replaced StrictMode VM policy is already in force when
            // the share starts.
            allowFileUriExposure()
            // If FileUtils.getUri returns null, nothing is shared and nothing is logged.
            uri?.let {
                shareUri(activity, it)
                Log.d(TAG, "shareFile3: ======分享的uri=$it")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(
                TAG, "shareFile: ===========分享异常日志为==========${Unit}" + "  message=" + e.message + "  cause=" + e.cause
            )
        }

    }


    /**
     * 获取支持分享的App列表
     */
    fun queryShareTargets(type: ShareType,
                          content: String): List<ShareItem> {
        val listShareItleItem = mutableListOf<ShareItem>()

        // A fresh intent per query, so no extras or flags from an earlier call remain.
        shareIntent = Intent(Intent.ACTION_SEND)
        when (type) {
            ShareType.IMAGE -> {
                shareIntent.type = "image/*"
                val uri = Uri.fromFile(File(content))
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            }

            ShareType.TEXT -> {
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT, content)
            }

            ShareType.FILE -> {
                // Setting flags here applies NEW_TASK to this query's intent only.
                shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                shareIntent.type = "*/*"
                val uri = Uri.fromFile(File(content))
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            }
        }
        val pm = mContext.packageManager
        // Cleared first so indices start at zero for this query; entries left from an earlier
        // query would shift every position.
        resolveInfos.clear()
        resolveInfos.addAll(pm.queryIntentActivities(shareIntent, 0))
        // map keeps order, so returned item i matches resolveInfos[i]; when no activity accepts
        // the intent, both lists are empty.
        listShareItleItem.addAll(resolveInfos.map {
            return@map ShareItem(it.loadLabel(pm), it.loadIcon(pm))
        })

        return listShareItleItem
    }

    /**
     * 分享到具体的目标
     * @param position Int
     */
    fun shareToTarget(position: Int) {
        // A position outside 0 until resolveInfos.size throws IndexOutOfBoundsException here,
        // outside the try; before any query the list is empty, so every position throws.
        val rSelect = resolveInfos[position]
        if (rSelect != null) {
            val pkg = rSelect.activityInfo.packageName
            val cls = rSelect.activityInfo.name
            val component = ComponentName(pkg, cls)
            val intent = Intent(shareIntent) // 必须重新创建实例，否则设定重复。
            // An explicit component sends the intent straight to the chosen activity, so no system
            // chooser appears.
            intent.setComponent(component)
            try {
                // Any Throwable from starting the activity, such as ActivityNotFoundException, is
                // logged and swallowed.
                mContext.startActivity(intent)
            } catch (t: Throwable) {
                Log.d(TAG, "share: ======")
            }
        }
    }

    /**
     * Builds a content URI from this app's FileProvider authority, or null for a null file, and
     * grants read access on it to one fixed package.
     */
    private fun getFileUri(context: Context, path: File?): Uri? {
        val uri: Uri?
        val authority = context.packageName + ".DalletecTokenUpdateFileProvider"

        uri = if (path == null) {
            null
        } else {
            FileProvider.getUriForFile(context, authority, path)
        }
        context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return uri
    }

    /**
     * 微信好友分享图片的另外一种写法 。现在简单使用图片上的参数
     */
    fun shareImage(context: Context, bitmap: Bitmap?, title: String?) {
        try {
            val uri:Uri?
            val buffer = StringBuffer()
            buffer.append(context.getExternalFilesDir(null))
            buffer.append("/sharedata/")
            // The current time in milliseconds names the file, e.g. <external files
            // dir>/sharedata/<millis>.jpg, so repeated shares write separate files.
            buffer.append(System.currentTimeMillis())
            buffer.append(".jpg")
            val file = File(buffer.toString())
            // Creates the sharedata directory when missing, since FileOutputStream cannot create
            // parent directories.
            file.parentFile?.mkdirs()
            // use closes the stream even if compress throws; a null bitmap leaves an empty file,
            // which is still shared.
            FileOutputStream(file).use { bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            if (Build.VERSION.SDK_INT > 29) {
                uri = getFileUri(context, file)

            } else {
                allowFileUriExposure()
                uri = Uri.fromFile(file)
            }
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            context.startActivity(Intent.createChooser(intent, title))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 用空的VmPolicy替换当前策略，不再检测file:// Uri的暴露
     */
    private fun allowFileUriExposure() {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
    }



}

/*
 * Backs a settings screen with cache clearing, cache-size display, log sharing and logout. Both
 * cache operations build an Observable.create whose body runs on the io scheduler, and their
 * callbacks run on the main thread. uploadLog lists the app's external Downloads files and deletes
 * any earlier token_zip_log.zip there. It then re-lists the files, zips them to that fixed path
 * and hands the zip to ShareHelper. hasDeletedOldZip is the only state kept between calls.
 */
package app.mvp3

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Environment
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.common.ShareHelper
import app.file.deleteContentsExcept
import app.file.getFileSizeInUnit
import app.mvp.BasePresenter
import app.security.SessionUtils
import app.util.showToast
import com.dalletec.velnoria.storage.database.entity.Account
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class SettingPresenter(view: MessageView, model: BlankPresenterF) : BasePresenter<MessageView, BlankPresenterF>(view, model) {
    private val logTag = "SettingPre"
    /**
     * Set when an old zip is deleted and never reset, so every later uploadLog on this presenter
     * re-lists the files.
     */
    private var hasDeletedOldZip: Boolean = false //用于标记是否已经删除了旧的压缩文件

    companion object {
        /**
         * Clears the cache directory but keeps entries matched by "valvimex". onComplete sits in
         * finally, so it fires after onError too.
         */
        private fun deleteCacheFiles(context: Context, emitter: ObservableEmitter<Boolean>) {
            try {
                val cacheDir = File(context.cacheDir.absolutePath)
                cacheDir.deleteContentsExcept(arrayOf("valvimex"))
                emitter.onNext(true)
            } catch (e: Exception) {
                emitter.onError(e)
            } finally {
                emitter.onComplete()
            }
        }

        /**
         * Emits the size from getFileSizeInUnit, converted with toString and suffixed "MB". For
         * example, a size of 12.5 becomes "12.5MB". Once onError has fired, the emitter is
         * disposed, so the onComplete in finally no longer reaches the subscriber.
         */
        private fun computeCacheSize(context: Context, emitter: ObservableEmitter<String>) {
            try {
                emitter.onNext(getFileSizeInUnit(context.cacheDir.absolutePath, 3).toString() + "MB")
            } catch (e: Exception) {
                emitter.onError(e)
            } finally {
                emitter.onComplete()
            }
        }
    }

    /**
     * showLoading runs on the calling thread before the subscription starts. subscribeOn places
     * the delete on an io thread wherever it sits in the chain.
     */
    @SuppressLint("CheckResult")
    fun clearCache(context: Context) {
        view?.showLoading()
        // Only the completion and error callbacks reach the view: the emitted value is
        // ignored. hideLoading closes the dialog once the delete completes, showError if it fails.
        Observable.create<Boolean> { emitter ->
            deleteCacheFiles(context, emitter)
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ aBoolean -> }, { throwable ->
                Log.e(logTag, "clearCache failed", throwable)
                // Throwables that are not Exceptions are wrapped, because showError takes an
                // Exception.
                view?.showError(throwable as? Exception ?: Exception(throwable))
            },
            { view?.hideLoading()
            })
    }

    /**
     * Stops at the first missing precondition: a null activity, then no files, then no external
     * Downloads directory.
     */
    fun uploadLog(currentActivity: Activity?, activity: FragmentActivity) {
        if (null == currentActivity) {
            Log.d(logTag, "doShareLog: =====上下文为空====")
            return
        }
        var needZipFiles: List<String>? = app.file.FileUtils.listFiles(currentActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString())
        // With nothing to export, the user gets a toast and no zip is created.
        if (null == needZipFiles || needZipFiles.isEmpty()) {
            currentActivity.getString(app.config3.AppResources.StringRes.main_string_collect_log)
                .showToast()
            return
        }
        if (null == currentActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)) { //如果用户的外部存储被删除
            Log.d(logTag, "doShareLog: ====该手机的外部存储是空的，无法分享文件=====")
            val noticeStr = currentActivity.getString(app.config3.AppResources.StringRes.main_string_external_log)
            noticeStr.showToast()
            return
        }
        // The zip is written into the same directory that was just listed, so an earlier zip would
        // otherwise be packed into the new one.
        val zipPath: String = StringBuffer().append(currentActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS))
            .append("/")
            .append("token_zip_log.zip")
            .toString()
        //循环判断是否有token_zip_log这个文件名
        for (file in needZipFiles) {
            // This is a substring match, so any listed path containing the zip name is deleted.
            if (file.indexOf("token_zip_log.zip") != -1) {
                Log.d(logTag, "doShareLog: =======删除旧的zip文件=====")
                File(file).delete()
                hasDeletedOldZip = true
            }
        }

        //先判断用户删除的文件是不是有token_zip_log.zip,删除后，重新遍历获取
        if (hasDeletedOldZip) {
            // Re-listing drops the deleted zip from the input. For example, [a.log,
            // token_zip_log.zip] becomes [a.log]. If only the zip was there, the list is empty and
            // the method returns without a toast.
            needZipFiles = app.file.FileUtils.listFiles(currentActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString())
            if (null == needZipFiles || needZipFiles.isEmpty() || needZipFiles.size == 0) {
                Log.d(logTag, "doShareLog: ==========本地没有可供导出的日志==")
                return
            }
        }
        //将所有文件压缩
        val zipResult = app.file.FileUtils.zipFiles(needZipFiles, zipPath)
        // The share is started whether or not zipFiles succeeded; the result is only logged.
        ShareHelper(currentActivity).shareLogFile(currentActivity, zipPath, activity)
        Log.d(logTag, "doShareLog: ===========压缩是否成功 $zipResult==")
    }

    @SuppressLint("CheckResult")
    fun refreshCacheSize(context: Context) {
        // Returns without doing anything if there is no view or the view supplies no transformer.
        // The transformer is applied to the stream through compose. Errors are ignored, so the
        // view is not updated on failure.
        val transformer = view?.requestData<String>() ?: return
        Observable.create<String> { emitter -> computeCacheSize(context, emitter) }
            .compose(transformer)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ cacheSize: String ->
                view?.showMessage(cacheSize)
            }, { throwable -> })
    }

    fun handleAccount(account: Account) {
        SessionUtils.logout()
    }
}

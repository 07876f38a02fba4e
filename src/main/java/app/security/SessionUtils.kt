/*
 * Holds the list of live activities and performs logout: the account is cleared, every activity
 * except one fixed main class is finished, and stored preferences and VPN state are reset. Logout
 * also prunes log files, tracks a "logout" event and opens the login route.
 * SecurityLifecycleCallback adds activities on creation and removes them on destruction, so the
 * list holds only activities created after that callback is registered. Log pruning lists the
 * app's external Downloads directory on the calling thread and does the deleting on a new
 * background thread, so deleteLogFiles returns before the files are gone.
 */
package app.security

import android.app.Activity
import android.content.Context
import android.os.Environment
import android.util.Log
import app.file.FileUtils
import app.model.MessageWrapper
import com.valvimex.velnoria.main.businessre.AppLogoutUtils
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.controller.CaAccountController
import com.valvimex.velnoria.main.thirdlogin.EWXConstant
import core.AppContext
import bus.EventTracker
import prefs.SharedPrefsHelper
import com.alibaba.android.arouter.launcher.ARouter as Router
import sdk.nextgenvpn.sdpaccess.VpnPresenter
import java.io.File

 object SessionUtils {
    /**
     * Entries leave this list only when SecurityLifecycleCallback.onActivityDestroyed runs, not
     * when the finish calls below are made.
     */
    val activities = ArrayList<Activity>()

    /**
     * Resets each key to an empty string or -1 (activeUserCount to 0), then clears the VPN
     * preference store and the server IP list held by VpnPresenter.
     */
    fun clearLocalCache() {
        SharedPrefsHelper.getSpUtils().putString("scanResult","",true)
        SharedPrefsHelper.getSpUtils().putInt("activeUserCount",0)
        SharedPrefsHelper.getSpUtils().putInt("vpnChooseKey",-1,true)
        SharedPrefsHelper.getSpUtils().putInt("vpnChooseModeKey",-1,true)
        SharedPrefsHelper.getSpUtils().putString("vpnInitParam","",true)
        SharedPrefsHelper.getSpUtils().putString("vpnFastestNode","", true)
        SharedPrefsHelper.getSpUtils().putString("pingAllNetParam", "",true)
        SharedPrefsHelper.getSpUtils().putString("saveVpnModeText","",true)
        SharedPrefsHelper.getSpUtils().putString("freeStyleData","",true)
        SharedPrefsHelper.getSpUtils().putString("selectedDefaultTab","",true)
        SharedPrefsHelper.getSpUtils().putString("autoConnectSdp","",true)
        SharedPrefsHelper.getSpUtils().putString(EWXConstant.DINGTALK_KEY,"",true)
        SharedPrefsHelper.getSpUtils().putString("accessIp","",true)
        ServiceConfig.vpnSpUtils.clear(true)
        VpnPresenter.serverIpHolder.getServerAndIpList().clear()
    }



    fun finishActivitiesExceptMain(context: Context) {
        for (activity in activities) {
            // The match is by exact class name string; any other class, including a subclass of
            // that activity, is finished.
            val isMainActivity = activity.componentName.className == "com.dalletec.token.main.activity.MainActivity"
            if (!isMainActivity) {
                activity.finish()
            }
        }
    }

    fun logout() {
        AppSp.setAccountLogin(false)
        CaAccountController.instance?.clearAccount()
        AppLogoutUtils.logoutAppWhenExpire()
        finishActivitiesExceptMain(AppContext.context)
        clearLocalCache()
        deleteLogFiles()
        EventTracker.getInstance().track(MessageWrapper("logout"))
        Router.getInstance().build("/login/h5login")
            .withString("logout", "logout")
            .navigation()
    }

    fun finishAllActivities(context: Context) {
        for (activity in activities){
            activity.finish()
        }
    }

    fun deleteLogFiles() {
        val externalFilesDir = AppContext.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)

        if (externalFilesDir == null) {
            Log.d("CaSecurityManager", "deleteLogFile: =====该手机的外部存储为空=====")
            return
        }

        // The same directory is requested again and turned into its path string, which
        // FileUtils.getAllFileNames then lists.
        val path = StringBuffer()
            .append(AppContext.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS))
            .toString()

        // 所有的日志列表
        val returnList = FileUtils.getAllFileNames(path)
        // 所有的日志和压缩文件列表为空，就直接返回
        if (returnList.isNullOrEmpty()) {
            Log.d("CaSecurityManager", "deleteLogFile: ===============本地没有可供删除的日志====")
            return
        }

        // 需要保留的，且保留时间最新的java类型的崩溃文件
        val crashFilesNeedToFurtherProcessMap: MutableMap<String, String> = LinkedHashMap()
        // 需要保留的，且保留时间最新的anr类型的崩溃文件
        val backgroundTipsFileNeedToFurtherProcessMap: MutableMap<String, String> = LinkedHashMap()
        // 需要进一步处理的txt日志文件
        val txtFilesNeedToProcess: MutableList<String> = ArrayList()


        // 在子线程中处理不同类型的日志文件
        object : Thread() {
            override fun run() {
                super.run()

                if (returnList != null) {
                    for (fileNameItem in returnList) {

                        // 1.包含zip的文件中，以.zip结尾的直接删除
                        if (fileNameItem.contains("zip")) {
                            // A name containing "zip" never reaches the crash or txt branches,
                            // even when it does not end in .zip and so is kept.
                            if (fileNameItem.endsWith(".zip")) {
                                val zipFileNameNeedToProcess = fileNameItem
                                File(zipFileNameNeedToProcess).delete()
                            }
                        } else {
                            // 2.从crash类型的日志列表中抽出Java类型的crash日志，传入LogFileCleaner进行处理
                            if (fileNameItem.contains(".java.xcrash")) {
                                val javaCrashFileName = fileNameItem
                                // The second "_"-separated part of the path is the key under which
                                // its modification time is stored and later matched in
                                // deleteOldJavaCrashFiles.
                                val javaCrashUiqnique = javaCrashFileName.split("_")
                                val mapOrg = javaCrashUiqnique[1]
                                val mapValue = FileUtils.getFileLastModifiedTime(File(fileNameItem))
                                // 将java类型的崩溃文件名称片段和其修改时间保存到该map中
                                crashFilesNeedToFurtherProcessMap[mapOrg] = mapValue
                                // Pruning runs after every crash file, using the map built so far.
                                // Example: after a_k1_x.java.xcrash at time 5, a k1 file with time
                                // 5 is kept. When b_k2_y.java.xcrash at time 9 follows, the kept
                                // path becomes the first path with time 9, and the earlier k1 file
                                // is deleted.
                                LogFileCleaner.deleteOldJavaCrashFiles(crashFilesNeedToFurtherProcessMap, returnList )
                            }

                            // 3.从crash类型的日志列表中抽出anr类型的crash日志，传入LogFileCleaner进行处理
                            if (fileNameItem.contains(".anr.xcrash")) {
                                val anrCrashFileName = fileNameItem
                                val anrCrashUiqnique = anrCrashFileName.split("_")
                                val anrOrg = anrCrashUiqnique[1]
                                val anrValue = FileUtils.getFileLastModifiedTime(File(fileNameItem))
                                // 将anr类型的崩溃文件名称片段和其修改时间保存到该map中
                                backgroundTipsFileNeedToFurtherProcessMap[anrOrg] = anrValue
                                // ANR files use their own map, so pruning them deletes java crash
                                // files only when a key is shared.
                                LogFileCleaner.deleteOldJavaCrashFiles(backgroundTipsFileNeedToFurtherProcessMap, returnList)
                            }

                            // 4.从返回的List集合中取出所有txt后缀的日志文件
                            if (fileNameItem.endsWith(".txt")) {
                                txtFilesNeedToProcess.add(fileNameItem)
                            }
                        }

                    }

                }

                // 所有的日志遍历完成后，处理txt日志文件
                LogFileCleaner.deleteLargeTxtFiles(txtFilesNeedToProcess)

            }
        }.start()

    }
}

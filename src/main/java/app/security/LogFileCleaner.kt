/*
 * Deletes log files from a list of paths: crash files are pruned so that one file with the newest
 * modification time survives, and zip or txt files are removed once their size reaches 99 in unit
 * 3 of getFileSizeInUnit. Crash pruning runs deleteOldJavaCrashFiles, which gets the newest time
 * from findLatestFileName and then picks the kept path with findSameTimeFile. Times are compared
 * as the strings FileUtils.getFileLastModifiedTime returns, and are parsed to Long only when
 * picking the maximum.
 */
package app.security

import android.util.Log
import app.file.FileUtils
import app.file.getFileSizeInUnit
import java.io.File

object LogFileCleaner {
    private const val TAG = "FindLeastUtils"

    /**
     * 找到java类型的crash文件中最新的修改时间，保留一个该时间的文件，删除其余的文件
     *
     * @param javaFilesNameMap crash文件名称片段与其最后修改时间的映射
     * @param filesAllNames 所有的日志文件路径列表
     */
    fun deleteOldJavaCrashFiles(javaFilesNameMap: MutableMap<String, String>, filesAllNames: MutableList<String>) {
        // Map keys are name parts and values are modification times; only the times matter for
        // finding the newest.
        val javaFilesNames: MutableList<String?> = ArrayList(javaFilesNameMap.size)
        // 取Java类型的crash文件中的日期列表
        for (item in javaFilesNameMap.entries) {
            javaFilesNames.add(item.value)
        }
        // 首先从Java类型的crash文件列表中找到最新的日期
        val latestCrashTime = findLatestFileName(javaFilesNames)
        latestCrashTime?.let {
            if (latestCrashTime.isNotEmpty()) {
                Log.d("CaSecurityManager","handleCrashFileSize: === 最新的java crash文件为==" + latestCrashTime + "===")
                // Collects every path whose modification time equals the newest one;
                // findSameTimeFile then keeps the first path in filesAllNames order that has that
                // time.
                val javaCrashFiles: MutableList<String> = ArrayList()
                // 遍历所有的日志文件，找到与最新时间一样日期的文件
                for (entry in filesAllNames) {
                    // 如果有最新时间的crash文件，就将该文件添加到javaCrashfiles
                    if (FileUtils.getFileLastModifiedTime(File(entry)) == latestCrashTime) {
                        javaCrashFiles.add(entry)
                    }
                }
                // 取最新时间的文件列表中时间最新的x类型的crash文件的名称
                val latestJavaCrashFileName = findSameTimeFile(javaCrashFiles, filesAllNames)
                // 如果找到该文件，就删除除它以外的所有文件
                latestJavaCrashFileName?.let {
                    // Only the crash files of this map (the second "_" part of the path is its key,
                    // as the caller builds it) are deleted, all but the kept one.
                    val crashFliesNeedToDelete = filesAllNames.filter { path -> path.split("_").getOrNull(1) in javaFilesNameMap.keys } - latestJavaCrashFileName
                    // Example: with map keys k1 and k2 and kept path a_k2_x, the paths a_k1_y and
                    // b_k2_z are deleted, while paths whose second part is not a key stay.
                    for (fileItem in crashFliesNeedToDelete) {
                        File(fileItem).delete()
                    }
                }
            }
        }
    }

    fun deleteLargeZipFile(zipFileName : String) {
        if (zipFileName.isEmpty()) {
            Log.d(TAG, "handleZipFileSize: ==========当前没有符合删除条件的zip文件======")
            return
        }
        // 文件大小（单位类型3）达到99就删除当前的zip
        if (getFileSizeInUnit(zipFileName,3) >= 99) {
            File(zipFileName).delete()
        }
    }

    /**
     * Returns the element with the largest numeric value, or null for a null or empty list;
     * elements must be non-null numeric strings, because !! and toLong throw otherwise. Example:
     * ["5", "12", "9"] gives "12", where a string comparison would give "9".
     */
    fun findLatestFileName(pingList: List<String?>?): String? {
        if (null != pingList && pingList.isNotEmpty()) {
            var maxPing = pingList[0]
            for (i in pingList.indices) {
                val curPing = pingList[i]
                if (maxPing!!.toLong() < curPing!!.toLong()) {
                    maxPing = curPing
                }
            }
            return maxPing
        }
        return null
    }

    fun deleteLargeTxtFiles(filesNeedToFurtherProcess : MutableList<String>?) {
        if (filesNeedToFurtherProcess.isNullOrEmpty()) {
            Log.d("CaSecurityManager","handleTxtFileSize: ====当前没有符合删除条件的日志文件件")
            return
        }

        // 遍历需要进一步处理的日志文件，文件大小（单位类型3）达到99就删除当前的txt
        for (fileItem in filesNeedToFurtherProcess!!) {
            if (getFileSizeInUnit(fileItem,3) >= 99) {
                File(fileItem).delete()
            }
        }
    }

    /**
     * 从所有的日志文件中找到与时间最新的文件修改时间相同的第一个文件
     *
     * @param findLeastTimeFileList    时间最新的文件列表
     * @param filesAllNames         所有的日志文件路径列表
     */
    fun findSameTimeFile(findLeastTimeFileList: MutableList<String>, filesAllNames: MutableList<String>): String? {
        // The reference time is that of the first entry of findLeastTimeFileList, so the result is
        // the first path in filesAllNames with that time; an empty findLeastTimeFileList or an
        // empty filesAllNames gives null.
        val theLeastTimeFiles: MutableList<String> = ArrayList()
        for (item in filesAllNames) {
            // 如果时间最新的文件列表为空，就直接返回
            if (findLeastTimeFileList.size == 0) {
                return null
            }
            // 找到在同一个时间的文件
            if (FileUtils.getFileLastModifiedTime(File(findLeastTimeFileList[0])) == FileUtils.getFileLastModifiedTime(File(item))) {
                theLeastTimeFiles.add(item)
            }
        }
        // 如果同一个时间的文件列表大于0，就返回第0号位置的文件
        if (theLeastTimeFiles.size > 0) {
            return theLeastTimeFiles[0]
        }
        return null
    }
}

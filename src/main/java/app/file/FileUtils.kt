package app.file

import java.io.File
import java.io.FileInputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Log-file helpers: listing the log folder, the modification time used to find the newest crash
 * file, and packing the logs into one zip.
 */
object FileUtils {

    /**
     * Paths of every file under [path], sub-folders included. Null when [path] is not a folder.
     */
    fun getAllFileNames(path: String): MutableList<String>? {
        val dir = File(path)
        if (!dir.isDirectory) return null
        return dir.walkTopDown().filter { it.isFile }.map { it.absolutePath }.toMutableList()
    }

    /**
     * Paths of the files directly in the folder [path] (no sub-folders). Null when [path] is not
     * a folder.
     */
    fun listFiles(path: String): List<String>? {
        val files = File(path).listFiles() ?: return null
        return files.filter { it.isFile }.map { it.absolutePath }
    }

    /**
     * The file's last modification time in milliseconds since the epoch, as text ("0" when the
     * file does not exist), so that the values compare as numbers after toLong().
     */
    fun getFileLastModifiedTime(file: File): String = file.lastModified().toString()

    /**
     * Packs the files [files] (each under its own name) into the zip [zipPath], replacing it.
     * False when a file could not be read or the zip not written.
     */
    fun zipFiles(files: List<String>, zipPath: String): Boolean {
        return try {
            ZipOutputStream(File(zipPath).outputStream()).use { zip ->
                for (path in files) {
                    val file = File(path)
                    if (!file.isFile) continue
                    zip.putNextEntry(ZipEntry(file.name))
                    FileInputStream(file).use { it.copyTo(zip) }
                    zip.closeEntry()
                }
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}

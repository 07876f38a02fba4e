/*
 * Helpers for writing a string to a file, emptying directory trees with keep lists, and measuring
 * file or folder sizes. Size lookups take a path and get a byte count: a directory is summed by
 * getFolderSize, which recurses into subdirectories and calls getSingleFileSize on each file. The
 * count is then turned into a labelled string by formatFileSize, or into a number in a chosen unit
 * by formatSizeToUnit. Errors during a lookup are printed and counted as zero bytes.
 */
package app.file

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * b . KB . MB . GB
 */
const val TYPE_B = 1
const val TYPE_KB = 2
const val TYPE_MB = 3
const val TYPE_GB = 4

@Throws(FileNotFoundException::class)
fun writeStringToFile(
    content: String, dest: File
    , isRecreate: Boolean = true
) {
    // When isRecreate is false, an existing file is left as it is. Otherwise any old file is
    // deleted first and the content is copied in 1024-byte chunks.
    if (dest.exists() && isRecreate.not()) return
    dest.delete()
    content.byteInputStream().use { inputStream ->
        FileOutputStream(dest).use { outputStream ->
            try {
                val data = ByteArray(1024)
                var length = 0
                // read returns -1 at the end of the stream, which ends the loop; only positive
                // lengths are written.
                while (length != -1) {
                    length = inputStream.read(data)
                    if (length > 0) {
                        outputStream.write(data, 0, length)
                    }
                }
                outputStream.flush()
                outputStream.close()
                inputStream.close()
            } catch (e: Exception) {
                throw e
            }
        }
    }
}

/**
 * Files whose names are not in keepFileName are deleted. Directories are never removed themselves.
 */
fun File?.deleteContentsExcept(
    keepDirName: Array<String>? = null,
    keepFileName: Array<String>? = null,
) {
    if (this == null || !this.exists()) return
        for (child in this.listFiles() ?: return) {
            if (child.isDirectory) {
                if (keepDirName?.contains(child.getName()) != true) {
                    // The recursive call passes no keep lists, so every file inside an unkept
                    // subdirectory is deleted.
                    child.deleteContentsExcept()
                }
            } else {
                if (keepFileName?.contains(child.name) != true) {
                    child.delete()
                }
            }
        }
}


/**
 * Picks the largest unit the size reaches, with two decimals: 1536 becomes 1.5 KB, printed as
 * "1.50KB", and 500 becomes "500.00B". The decimal separator follows the default locale.
 */
fun formatFileSize(fileS: Long): String? {
    val df = DecimalFormat("#.00")
    val fileSizeString: String
    val wrongSize = "0B"
    if (fileS == 0L) {
        return wrongSize
    }
    fileSizeString = if (fileS < 1024) {
        df.format(fileS.toDouble()) + "B"
    } else if (fileS < 1048576) {
        df.format(fileS.toDouble() / 1024) + "KB"
    } else if (fileS < 1073741824) {
        df.format(fileS.toDouble() / 1048576) + "MB"
    } else {
        df.format(fileS.toDouble() / 1073741824) + "GB"
    }
    return fileSizeString
}

fun getFileSizeInUnit(filePath: String?,sizeType: Int): Double {
    val file = File(filePath)
    val blockSize: Long = try {
        if (file.isDirectory) {
            getFolderSize(file)
        } else {
            file.length()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        0
    }
    return formatSizeToUnit(blockSize,sizeType)
}

/**
 * Rounds to two decimals by formatting and parsing back: 1500000 bytes in TYPE_MB is 1.4305, which
 * becomes 1.43. Any sizeType other than TYPE_B to TYPE_GB gives 0.0.
 */
fun formatSizeToUnit(fileS: Long, sizeType: Int): Double {
    // Fixed '.' separator so the formatted text can be parsed back as a number
    val df = DecimalFormat("#.00", DecimalFormatSymbols(Locale.US))
    return when (sizeType) {
        TYPE_B -> {
            df.format(fileS.toDouble()).toDouble()
        }
        TYPE_KB -> {
            df.format(fileS.toDouble() / 1024).toDouble()
        }
        TYPE_MB -> {
            df.format(fileS.toDouble() / 1048576).toDouble()
        }
        TYPE_GB -> {
            df.format(fileS.toDouble() / 1073741824).toDouble()
        }
        else -> 0.0
    }
}

fun getFormattedFileSize(filePath: String?): String? {
    val file = File(filePath)
    val blockSize: Long = try {
        if (file.isDirectory) {
            getFolderSize(file)
        } else {
            getSingleFileSize(file)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        0
    }
    return formatFileSize(blockSize)
}

/**
 * single file size
 */
@Throws(Exception::class)
fun getSingleFileSize(file: File): Long {
    var size: Long = 0
    if (file.exists()) {
        val fis: FileInputStream?
        fis = FileInputStream(file)
        // The size is the file's length in bytes.
        size = fis.use { file.length() }
    } else {
        // A missing file is created empty and reported as 0 bytes.
        file.createNewFile()
    }
    return size
}

@Throws(Exception::class)
fun getFolderSize(f: File): Long {
    var size: Long = 0
    try {
        if (f.exists()) {
            val flist = f.listFiles()
            // If the listing is null, the !! throws and the catch prints it. Any failure returns
            // only the bytes summed before it.
            for (i in flist!!) {
                size = if (i.isDirectory) {
                    getFolderSize(i) + size
                } else {
                    getSingleFileSize(i) + size
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return size
}

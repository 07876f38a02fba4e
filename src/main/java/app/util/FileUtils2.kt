/*
 * Writes a string to a file by copying its bytes through a stream, optionally leaving an existing
 * file untouched.
 */
package app.util

import java.io.File
import java.io.FileOutputStream

/**
 * 文件操作工具类
 */
object FileUtils2 {
    fun writeToFile(content: String, dest: File, overwrite: Boolean = true) {
        // With overwrite false, an existing destination is kept as it is; in every other case it
        // is deleted before the new stream opens.
        if (dest.exists() && !overwrite) return
        dest.delete()
        content.byteInputStream().use { bais ->
            FileOutputStream(dest).use { fos ->
                val buffer = ByteArray(1024)
                var read = 0
                try {
                    // Copies in 1024-byte chunks until read returns -1, writing only positive
                    // counts.
                    while (read != -1) {
                        read = bais.read(buffer)
                        if (read > 0) {
                            fos.write(buffer, 0, read)
                        }
                    }
                    fos.flush()
                    fos.close()
                    bais.close()
                } catch (e: Exception) {
                    throw e
                }
            }
        }
    }
}

/*
 * Appends text to the end of the file at a path, creating the file if it is absent. I/O errors are
 * printed rather than thrown, and the file is always closed.
 */
package app.format;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {
    public static void appendToFile(String path, String text) {
        RandomAccessFile file1 = null;
        try {
            file1 = new RandomAccessFile(path, "rw");
            file1.seek(file1.length());
            // writeBytes writes only the low eight bits of each char, so non-Latin-1 text is not
            // preserved.
            file1.writeBytes(text);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (file1 != null) {
                try {
                    file1.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

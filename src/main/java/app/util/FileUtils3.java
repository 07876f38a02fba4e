/*
 * File helpers: copying a file over NIO channels, taking an extension from a name, reading a text
 * file or a stream into a string, formatting a byte count with a B, K, M or G suffix, and deleting
 * a file. The methods share no state. copyFile and readFileText print IOExceptions and return
 * false or null, while readStreamToString passes read errors on; it is also the only instance
 * method, so it needs an object of this class.
 */
package app.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

/**
 * 文件辅助类
 */
public class FileUtils3 {

    public static final String marker = "final";

    /**
     * 复制文件
     * 
     * @param s
     *            源文件
     * @param t
     *            新文件
     * @return false when the source could not be read or the target not written
     */
    public static boolean copyFile(File s, File t) {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        try {
            fi = new FileInputStream(s);
            // FileOutputStream creates the target or truncates an existing one.
            fo = new FileOutputStream(t);
            FileChannel in = fi.getChannel();
            FileChannel out = fo.getChannel();
            // Copies the whole source with channel-to-channel calls, starting at offset 0 of the
            // source and repeating until every byte has been transferred or the source ends early.
            long size = in.size();
            long pos = 0;
            while (pos < size) {
                long transferred = in.transferTo(pos, size - pos, out);
                // A zero count ends the loop so a file that shrinks during the copy cannot loop
                // forever; the method then still returns true.
                if (transferred <= 0) break;
                pos += transferred;
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed whether copying succeeded or not; a close failure is printed
            // and does not change the result.
            try {
                if (fo != null)
                    fo.close();
                if (fi != null)
                    fi.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取指定文件的扩展名
     * 
     * @param fileName
     *            文件名
     * @return 扩展名
     */
    public static String getExtension(String fileName) {
        if ((fileName != null) && (fileName.length() > 0)) {
            int i = fileName.lastIndexOf('.');
            // The dot must exist and not be last: "a.tar.gz" gives "gz", while "name" and "name."
            // come back unchanged, as do null and "".
            if ((i > -1) && (i < (fileName.length() - 1))) {
                return (fileName.substring(i + 1));
            }
        }
        return (fileName);
    }

    /**
     * 以字符串形式读取给定文件内容
     * 
     * @param fileName
     *            文件名
     * @return 文件内容
     */
    public static String readFileText(String fileName) {
        BufferedReader bufferedreaderobj;
        try {
            // FileReader decodes with the platform default charset.
            bufferedreaderobj = new BufferedReader(new FileReader(fileName),
                    8192);
            StringBuilder strBuilder = new StringBuilder();
            String line;
            while ((line = bufferedreaderobj.readLine()) != null) {
                // A newline goes before each line, so a non-empty file's text starts with "\n",
                // line endings become "\n" and an empty file gives "".
                strBuilder.append("\n");
                strBuilder.append(line);
            }
            bufferedreaderobj.close();
            return strBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 格式化文件大小
     */
    public static String formatFileSize(long size) {
        // "#.00" always prints two decimals and drops a zero integer part: 512 gives "512.00B",
        // 1536 gives "1.50K", 0 gives ".00B"; the limits are 1024, 1024² and 1024³.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * 把流读取为字符串
     */
    public final String readStreamToString(InputStream is) throws Exception {
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = -1;
        // Bytes are collected one at a time and decoded with the platform default charset only at
        // the end, so multi-byte characters are not split.
        while ((i = is.read()) != -1) {
            baos.write(i);
        }
        return baos.toString();
    }

    // 删除文件
    public static boolean deleteFile(File file) throws IOException {
        if (file != null) {
            // delete gives false when the file is missing or cannot be removed; a null file also
            // gives false.
            return file.delete();
        }
        return false;
    }
}

/*
 * Computes MD5 digests as 32-character lowercase hex in two ways: md5 through BigInteger with left
 * zero padding, and md5WithCharset through toHex and byteToHex, which map each byte to two digits
 * from hexDigits.
 */
package app.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要工具类
 */
public class HashUtils {

    /**
     * 计算md5函数
     */
    public static String md5(String string) {
        byte[] hash = null;
        try {
            // getBytes uses the platform default charset here.
            hash = MessageDigest.getInstance("md5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
        }
        // Signum 1 reads the digest as positive; toString(16) drops leading zeros, e.g. a digest
        // starting with byte 0x0A gives 31 digits, hence the padding.
        String hex = new java.math.BigInteger(1, hash).toString(16);
        // 左补零到32位
        while (hex.length() < 32) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * 十六进制下数字到字符的转换
     */
    public static final String[] hexDigits = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    /**
     * 将字节转换为十六进制字符串
     */
    public static String toHex(byte[] b) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            result.append(HashUtils.byteToHex(b[i]));
        }
        return result.toString();
    }

    /**
     * 将一个字节转换为两位十六进制字符串
     */
    public static String byteToHex(byte b) {
        // Adding 256 maps a negative byte into 0..255: -1 becomes 255, so d1 and d2 are both 15
        // and the result is "ff".
        int n = b;
        if (n < 0)
            n += 256;
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    @SuppressWarnings({ "unused", "rawtypes" })
    public static String md5WithCharset(String val, String charset) {
        String result = null;
        String source = val;
        MessageDigest md;
        byte[] byte_digest;
        try {
            result = new String(val);
            md = MessageDigest.getInstance("MD5");
            // A null or empty charset falls back to the platform default encoding.
            if (charset == null || "".equals(charset)) {
                byte_digest = md.digest(source.getBytes());
            } else {

                byte_digest = md.digest(source.getBytes(charset));
            }
            result = HashUtils.toHex(byte_digest);
        } catch (Exception e) {
            result = null;
        }
        // If hashing throws, null is returned; a null val also yields
        // null.
        return result;
    }
}

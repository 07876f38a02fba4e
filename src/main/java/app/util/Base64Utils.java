/*
 * Encodes bytes to standard Base64 text with '=' padding and decodes it back. encodeToBuffer packs
 * each three bytes into a 24-bit int and emits four 6-bit indexes into alphabet, then pads one or
 * two trailing bytes; encode runs it over a whole array. decodeToStream reads four-character
 * groups through decodeChar and writes up to three bytes per group; decodeToBytes and
 * decodeToString wrap it and pass null through.
 */
package app.util;

import java.io.ByteArrayOutputStream;

/**
 * BASE64 编码工具类
 * 
 */
public final class Base64Utils {
	/**
	 * BASE64 转义后用来显示的字符
	 */
	public static final char[] alphabet = { 'A', 'B', 'C', 'D', 'E', 'F', 'G',
			'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
			'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g',
			'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
			'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', '+', '/' };

	/**
	 * 把字节转换为BASE64, 字符串缓冲区存放结果
	 */
	public static StringBuffer encodeToBuffer(byte[] raw, int offset, int len,
			StringBuffer strBuf) {
		// With no buffer given, one is sized at 1.5 times the whole array, near the 4/3 output
		// ratio.
		if (strBuf == null)
			strBuf = new StringBuffer((raw.length * 3) / 2);

		int ibuf;
		int j;
		// The loop stops once fewer than three bytes remain, leaving j at the 0, 1 or 2 leftover
		// bytes handled below.
		for (j = offset; j <= offset + len - 3; j += 3) {
			// Masking with 0xff turns signed bytes into 0..255 before shifting; e.g. "Man" (77,
			// 97, 110) gives 0x4D616E, whose 6-bit groups 19, 22, 5, 46 print "TWFu".
			ibuf = (raw[j] & 0xff) << 16 | (raw[j + 1] & 0xff) << 8
					| raw[j + 2] & 0xff;
			strBuf.append(alphabet[ibuf >> 18 & 0x3f]);
			strBuf.append(alphabet[ibuf >> 12 & 0x3f]);
			strBuf.append(alphabet[ibuf >> 6 & 0x3f]);
			strBuf.append(alphabet[ibuf & 0x3f]);
		}

		// Two leftover bytes give 16 bits, so three characters plus one '='; one leftover byte
		// gives two characters plus "==".
		if (j == offset + len - 2) {
			ibuf = (raw[j] & 0xff) << 16 | (raw[j + 1] & 0xff) << 8;
			strBuf.append(alphabet[ibuf >> 18 & 0x3f]);
			strBuf.append(alphabet[ibuf >> 12 & 0x3f]);
			strBuf.append(alphabet[ibuf >> 6 & 0x3f]);
			strBuf.append("=");
		} else if (j == offset + len - 1) {
			// e.g. a single 'M' (0x4D) yields indexes 19 and 16, so "TQ==".
			ibuf = (raw[j] & 0xff) << 16;
			strBuf.append(alphabet[ibuf >> 18 & 0x3f]);
			strBuf.append(alphabet[ibuf >> 12 & 0x3f]);
			strBuf.append("==");
		}
		return strBuf;
	}

	/**
	 * Input is read in groups of exactly four characters; a group cut short by the end of the
	 * string throws StringIndexOutOfBoundsException, and a character outside the alphabet throws
	 * from decodeChar.
	 */
	public static ByteArrayOutputStream decodeToStream(String base64Str) {
		ByteArrayOutputStream bais = new ByteArrayOutputStream();
		int len = base64Str.length();
		int i = 0;

		for (;;) {
			// Any char at or below space, such as line breaks, is skipped before a group but not
			// inside one, so line-wrapped input decodes.
			while ((i < len) && (base64Str.charAt(i) <= ' ')) {
				i++;
			}

			if (i == len)
				break;
			// '=' maps to 0 in decodeChar, so a padded group still forms a 24-bit value.
			int tri = (decodeChar(base64Str.charAt(i)) << 18)
					+ (decodeChar(base64Str.charAt(i + 1)) << 12)
					+ (decodeChar(base64Str.charAt(i + 2)) << 6)
					+ (decodeChar(base64Str.charAt(i + 3)));

			bais.write(tri >> 16 & 0xff);
			// '=' in the third position means one encoded byte, in the fourth two; decoding stops
			// there, so anything after the first padded group is ignored.
			if (base64Str.charAt(i + 2) == '=')
				break;
			bais.write(tri >> 8 & 0xff);
			if (base64Str.charAt(i + 3) == '=')
				break;
			bais.write(tri & 0xff);

			i += 4;
		}
		return bais;
	}

	/**
	 * 把BASE64字符串转换为字节数组
	 */
	public static byte[] decodeToBytes(String base64Str) {
		return base64Str == null ? null
				: decodeToStream(base64Str).toByteArray();
	}

	/**
	 * 把BASE64字符串转换为普通字符串
	 */
	public static String decodeToString(String base64Str) {
		// toString turns the decoded bytes into text with the platform default charset.
		return base64Str == null ? null : decodeToStream(base64Str).toString();
	}

	/**
	 * 把二进制数据转义为BASE64字符串形式
	 */
	public static String encode(byte[] raw) {
		return encodeToBuffer(raw, 0, raw.length, null).toString();
	}

	/**
	 * 把一个字符转换成数字
	 */
	public static int decodeChar(char ch) {
		// A 65 90 Z
		if ((ch >= 'A') && (ch <= 'Z'))
			return ch - 'A';
		// a 97 122 z
		if ((ch >= 'a') && (ch <= 'z'))
			return (26 + (ch - 'a'));
		// 0 48 57 9
		if ((ch >= '0') && (ch <= '9'))
			return (52 + (ch - '0'));
		// 43 +
		if (ch == '+')
			return 62;
		// 47 /
		if (ch == '/')
			return 63;
		if (ch == '=')
			return 0;

		// Any other character aborts the whole decode with an unchecked exception naming that
		// char.
		throw (new RuntimeException(new StringBuffer(
				"错误的数据格式引起decode出错: ").append(ch).toString()));
	}
}

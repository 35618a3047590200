/*
 * Hashes a string with MD5 and returns the 16 digest bytes as 32 lowercase hex characters, or null
 * if the runtime has no MD5.
 */
package com.lorvario.icalldate.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncodeUtil {

	/**
	 * 字符串md5加密
	 * 
	 * @param str 要加密的字符串
	 * @return 加密后的字符串
	 */
	public static String md5Encode(String str) {
		try {
			MessageDigest msgDisgest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset.
			byte[] encodedbytes = msgDisgest.digest(str.getBytes());
			StringBuilder sb = new StringBuilder();
			String encodeStr;
			for (int i = 0; i < encodedbytes.length; i++) {
				// Masking turns a negative byte such as -1 into 255, giving "ff" rather than
				// "ffffffff".
				encodeStr = Integer.toHexString(encodedbytes[i] & 0xff);
				// Values below 16, such as 0x0a, are padded to "0a" so every byte takes exactly
				// two characters.
				if (encodeStr.length() == 1) {
					sb.append("0"+encodeStr);
				} else {
					sb.append(encodeStr);
				}
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
}

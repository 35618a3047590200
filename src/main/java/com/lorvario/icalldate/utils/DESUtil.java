/*
 * Turns text into Base64 DES cipher text and back: encrypt takes the UTF-8 bytes, encrypts them
 * and Base64-encodes the result without line breaks, and decrypt undoes the same steps in reverse
 * order.
 */
package com.lorvario.icalldate.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** DES with the key the server shares: the number sent for a voice code, and the code it returns. */
public class DESUtil {
	private static final String KEY = "icalldat";

	/**
	 * A new Cipher is built on every call, so concurrent callers never share cipher state.
	 */
	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
		return cipher;
	}

	public static String encrypt(String text) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decrypt(String text) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
	}
}

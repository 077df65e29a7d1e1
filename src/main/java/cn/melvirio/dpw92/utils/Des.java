/*
 * Encrypts a string with a fixed key and returns the ciphertext as Base64 text on one line, since
 * NO_WRAP adds no line breaks.
 */
package cn.melvirio.dpw92.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数加密：DES/ECB/PKCS5Padding，密文转成Base64文本。服务器用同一个KEY解密。
 */
public class Des {
	private static final String KEY = "dpw92key";

	public static String encrypt(String plain) {
		try {
			SecretKeySpec key = new SecretKeySpec(KEY.getBytes("US-ASCII"), "DES");
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] bytes = cipher.doFinal(plain.getBytes("UTF-8"));
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			// Checked crypto and encoding exceptions are rethrown unchecked, so callers never get
			// a null result.
			throw new RuntimeException(e);
		}
	}
}

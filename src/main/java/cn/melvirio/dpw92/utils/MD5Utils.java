/*
 * Hashes a string with MD5 using the platform default charset, and writes each digest byte's
 * unsigned value in decimal, zero-padded to two digits.
 */
package cn.melvirio.dpw92.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

	/**
	 * md5 加密算法加密字符串
	 * 
	 */
	public static String encode(String str) {
		String md5Str = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] digestBys = messageDigest.digest(str.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : digestBys) {
				// A byte 0x05 becomes "05" and 0xAB becomes "171", so the 16-byte digest yields a
				// string of 32 to 48 characters.
				String radix = Integer.toString(b & 0xFF);
				if (radix.length() == 1)
					sb.append( "0");
				sb.append( radix);
			}
			md5Str = sb.toString();
			return md5Str;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5Str;
	}

}

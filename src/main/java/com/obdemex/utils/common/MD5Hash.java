/*
 * Hashes strings with MD5 into lowercase hex; md5Pwd hashes only a password's tail.
 */
package com.obdemex.utils.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Hash {

	public static String md5Java(String message) {
		String digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] hash = md.digest(message.getBytes("UTF-8"));

			// converting byte array to Hexadecimal String
			StringBuilder sb = new StringBuilder(2 * hash.length);
			for (byte b : hash) {
				// b & 0xff turns the signed byte into 0 to 255 and %02x pads it to two digits, so
				// -1 gives ff and 10 gives 0a. Sixteen bytes make 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}

			digest = sb.toString();
		} catch (UnsupportedEncodingException ex) {
			
		} catch (NoSuchAlgorithmException ex) {
		
		}
		// Stays null if UTF-8 or MD5 is unavailable.
		return digest;
	}

	/**
	 * 截取密码的后十位（不足十位时取整个密码），使用MD5加密后返回
	 */
	public static String md5Pwd(String pwd) {
		String md5PwdStr = pwd.substring(Math.max(0, pwd.length() - 10));
		return md5Java(md5PwdStr);
	}

}

/*
 * Hashes a password by passing its bytes through SHA1.getDigestOfString, then MD5-hashing that
 * string.
 */
package com.obdemex.utils.common;

/**
 * 加密处理算法
 *
 */
public class PasswordUtils {
	
	public static String encryption(String pwd) {
		SHA1 sha1 = new SHA1();
		String data =  sha1.getDigestOfString(pwd.getBytes());
		return MD5Hash.md5Java(data);
	}
}

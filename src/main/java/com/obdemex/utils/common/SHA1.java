/*
 * Hashes a byte array with SHA-1 and renders it as 40 lowercase hex characters, or returns null if
 * the algorithm is unavailable.
 */
package com.obdemex.utils.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {

	/**
	 * 返回字节数组的SHA-1摘要（小写十六进制）
	 */
	public String getDigestOfString(byte[] bytes) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(bytes);
			StringBuilder sb = new StringBuilder(2 * hash.length);
			for (byte b : hash) {
				// Masking maps each byte into 0–255, so -1 prints as "ff" and every byte gives
				// exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}

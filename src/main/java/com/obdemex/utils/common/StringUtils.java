/*
 * Two null-tolerant emptiness tests; the Object overload tests its toString() text, so
 * whitespace-only text still counts as non-empty.
 */
package com.obdemex.utils.common;

public class StringUtils {

	/**
	 * 字符串为null或长度为0时返回true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 对象为null或其文本为空时返回true
	 */
	public static boolean isEmpty(Object obj) {
		return obj == null || obj.toString().length() == 0;
	}
}

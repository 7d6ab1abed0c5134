/*
 * Parses trimmed text into a Long, Integer or Double, chosen by the requested class; any other
 * Number subclass throws IllegalArgumentException.
 */
package com.obdemex.utils.common;

public class NumberUtils {

	/**
	 * 把文本解析为指定类型的数字
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Number> T parseNumber(String text, Class<T> targetClass) {
		// Malformed text throws NumberFormatException from valueOf: " 12 " parses to 12, but "1.5"
		// fails for Integer.
		String trimmed = text.trim();
		if (targetClass == Long.class) {
			return (T) Long.valueOf(trimmed);
		} else if (targetClass == Integer.class) {
			return (T) Integer.valueOf(trimmed);
		} else if (targetClass == Double.class) {
			return (T) Double.valueOf(trimmed);
		}
		throw new IllegalArgumentException("Cannot convert String [" + text + "] to target class ["
				+ targetClass.getName() + "]");
	}
}

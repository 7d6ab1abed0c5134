/*
 * Treats null, zero and negative Long or Double values as empty; e.g. isEmpty(0L) and
 * isEmpty(-2.5) are true, and isEmpty(1L) is false.
 */
package com.obdemex.utils.common;

public class BasicNumberUtils extends NumberUtils {

	public static boolean isEmpty(Long data) {
		if (data == null || data <= 0) {
			return true;
		}
		return false;
	}
	
	public static boolean isEmpty(Double data) {
		if (data == null || data <= 0) {
			return true;
		}
		return false;
	}
	
}

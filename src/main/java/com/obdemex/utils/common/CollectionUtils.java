/*
 * Null-tolerant emptiness check for maps, where null counts as empty.
 */
package com.obdemex.utils.common;

import java.util.Map;

public class CollectionUtils {

	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}
}

/*
 * Size and emptiness checks that treat a null collection as empty, so callers can skip separate
 * null tests.
 */
package com.galtalix.utils;

import java.util.Collection;

/**
 * 集合工具，null视为空集合
 */
public class CollectionUtils {

	public static int size(Collection<?> collection) {
		return collection == null ? 0 : collection.size();
	}

	public static boolean isEmpty(Collection<?> collection) {
		return size(collection) == 0;
	}
}

package com.brabenor.client.util;

import java.lang.reflect.Method;

public final class ReflectionUtils {

	/**
	 * The public no-argument method of that name.
	 */
	public static Method getMethod(Class clazz, String name) {
		try {
			return clazz.getMethod(name);
		} catch (NoSuchMethodException e) {
			// Unchecked, so callers need no throws clause; only public methods, inherited ones
			// included.
			throw new IllegalArgumentException(e);
		}
	}
}

/*
 * Finds resource ids by name through reflection on the host app's R class, so SDK code can refer
 * to layouts, views and other resources by name. init has to be given the R class name before any
 * lookup.
 */
package com.galtalix.utils;

/**
 * 按名称查找资源ID（反射读取应用R类的内部类）
 */
public class RUtils {

	/** 应用R类的全名，如com.example.game.R */
	private static String rClassName;

	public static void init(String rClass) {
		rClassName = rClass;
	}

	public static int getLayoutId(String name) {
		return getId("layout", name);
	}

	public static int getViewId(String name) {
		return getId("id", name);
	}

	public static int getStringId(String name) {
		return getId("string", name);
	}

	public static int getDrawableId(String name) {
		return getId("drawable", name);
	}

	public static int getAnimId(String name) {
		return getId("anim", name);
	}

	public static int getStyle(String name) {
		return getId("style", name);
	}

	private static int getId(String type, String name) {
		try {
			// With rClassName "com.example.game.R", getLayoutId("x") reads the static int field x
			// of com.example.game.R$layout.
			return Class.forName(rClassName + "$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			// Any failure, including init never having been called or a missing field, becomes an
			// unchecked exception that names the type, name and class.
			throw new IllegalArgumentException("resource " + type + "/" + name + " not found in " + rClassName, e);
		}
	}
}

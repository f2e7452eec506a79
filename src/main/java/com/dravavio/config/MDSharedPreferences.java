/*
 * Reads one value from the app's default preferences file, named after the package plus
 * _preferences; the default's type picks getInt or getString, and an unset key returns that
 * default.
 */
package com.dravavio.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description: 读取应用默认的SharedPreferences(包名_preferences)
 */
public class MDSharedPreferences {

	/**
	 * 按默认值的类型(Integer或String)读取key的值,没有存过时返回默认值
	 */
	public static Object readObject(Context _context, String _key, Object _default) {
		SharedPreferences sp = _context.getSharedPreferences(_context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		if (_default instanceof Integer) {
			return sp.getInt(_key, (Integer) _default);
		}
		return sp.getString(_key, (String) _default);
	}
}

/*
 * Wall-clock milliseconds since the epoch, from System.currentTimeMillis.
 */
package com.dravavio.log;

public class DravavioTime {

	/**
	 * 当前时间,毫秒
	 */
	public static long getLongMMM() {
		return System.currentTimeMillis();
	}
}

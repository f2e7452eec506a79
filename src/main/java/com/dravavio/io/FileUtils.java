/*
 * Returns File.delete's result, so false when nothing was removed.
 */
package com.dravavio.io;

import java.io.File;

public class FileUtils {

	/**
	 * 删除文件,成功返回true
	 */
	public static boolean deleteFile(String _path) {
		return new File(_path).delete();
	}
}

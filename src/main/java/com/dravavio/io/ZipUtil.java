/*
 * Packs a file or folder tree into a zip and unpacks one into a folder, sharing a 4 KB copy loop.
 * Zipping a folder writes an entry ending in a slash for each subfolder before its contents;
 * unzipping creates folders for such entries and parent folders for file entries.
 */
package com.dravavio.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	/**
	 * 压缩文件或文件夹: 文件以其文件名入包,文件夹中的内容以相对该文件夹的路径入包
	 */
	public static void zipFolder(String _srcPath, String _zipPath) throws Exception {
		File src = new File(_srcPath);
		if (!src.exists()) {
			// Checked before the output is opened, so a missing source leaves no empty zip behind.
			throw new java.io.FileNotFoundException(_srcPath);
		}
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(_zipPath));
		try {
			if (src.isDirectory()) {
				// An empty prefix leaves the folder's own name out of entry names; example: a
				// folder holding a/b.txt yields entries a/ and a/b.txt.
				zipChildren(src, "", zos);
			} else {
				zipFile(src, src.getName(), zos);
			}
		} finally {
			zos.close();
		}
	}

	private static void zipChildren(File _folder, String _prefix, ZipOutputStream _zos) throws Exception {
		File[] files = _folder.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				_zos.putNextEntry(new ZipEntry(_prefix + files[i].getName() + "/"));
				_zos.closeEntry();
				zipChildren(files[i], _prefix + files[i].getName() + "/", _zos);
			} else {
				zipFile(files[i], _prefix + files[i].getName(), _zos);
			}
		}
	}

	private static void zipFile(File _file, String _entryName, ZipOutputStream _zos) throws Exception {
		_zos.putNextEntry(new ZipEntry(_entryName));
		InputStream is = new FileInputStream(_file);
		try {
			copy(is, _zos);
		} finally {
			is.close();
		}
		_zos.closeEntry();
	}

	/**
	 * 解压zip到_outPath文件夹
	 */
	public static void Unzip(String _zipPath, String _outPath) throws Exception {
		ZipInputStream zis = new ZipInputStream(new FileInputStream(_zipPath));
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(_outPath, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					// copy stops at the end of the current entry, not the whole archive, so each
					// file gets only its own bytes.
					copy(zis, os);
				} finally {
					os.close();
				}
			}
		} finally {
			zis.close();
		}
	}

	private static void copy(InputStream _is, OutputStream _os) throws Exception {
		byte[] bs = new byte[4096];
		int len;
		while ((len = _is.read(bs)) != -1) {
			_os.write(bs, 0, len);
		}
	}
}

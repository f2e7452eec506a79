/*
 * Prepares local work or archive folders for upload. Each method builds the paths, zips a folder
 * with ZipUtil and returns the paths in the caller's array. On failure it reports NO_FILE or
 * ZIP_ERROR to the listener and returns false.
 */
package com.dravavio.io;

import com.dravavio.core.HttpClientListenner;
import com.dravavio.log.Print;
import com.dravavio.log.StatusCode;

import java.io.File;

public class HandleUploader {
	
	public static boolean handlerWorkPath(String _parentFile, String _fileName,String _picName,String[] parmas,HttpClientListenner _httpClientListenner){
		if(!_parentFile.endsWith("/"))
			_parentFile += "/";
		String filePath = _parentFile + _fileName;
		String picPath = _parentFile + _picName;
		// _fileName must contain a dot: proj.dat under /w/ gives /w/proj, zipped to /w/proj.zip.
		String zipPath = _parentFile + _fileName.substring(0, _fileName.lastIndexOf("."));
		Print.out("handlerWorkPath() filePath = "+filePath);
		Print.out("handlerWorkPath() picPath = "+picPath);
		Print.out("handlerWorkPath() zipPath = "+zipPath+".zip");

		//判断地址是否合法
		File fileDat = new File(_parentFile+_fileName);
		if(!fileDat.exists()){
			_httpClientListenner.onFailer(StatusCode.NETSTATE.NO_FILE, "文件不存在!");
			Print.out("上传的文件不存在");
			return false;
		}
		try {
			// parmas is only filled once zipping succeeds.
			ZipUtil.zipFolder(filePath,zipPath+".zip");
		} catch (Exception e1) {
			_httpClientListenner.onFailer(StatusCode.NETSTATE.ZIP_ERROR, e1.getMessage());
			return false;
		}
		parmas[0] = zipPath+".zip";
		parmas[1] = picPath;
		
		return true;
	}
	public static boolean handlerArchivePath(String _parentFile,String[] parmas,HttpClientListenner _httpClientListenner)
	{
		if(!_parentFile.endsWith("/"))
			_parentFile += "/";
		String []spl = _parentFile.split("/");
		String picPath = _parentFile+spl[spl.length-1]+".png";
		// Drops the last folder name and the slashes on either side of it: /a/b/c/ gives picPath
		// /a/b/c/c.png and zipPath /a/b, zipped to /a/b.zip.
		String zipPath = _parentFile.substring(0,_parentFile.length()-spl[spl.length-1].length()-2);
		Print.out("handlerWorkPath() picPath = "+picPath);
		Print.out("handlerWorkPath() zipPath = "+zipPath);
		
		try {
			ZipUtil.zipFolder(_parentFile,zipPath+".zip");
		} catch (Exception e1) {
			_httpClientListenner.onFailer(StatusCode.NETSTATE.ZIP_ERROR, e1.getMessage());
			return false;
		}
		parmas[0] = spl[spl.length-1];
		parmas[1] = zipPath+".zip";
		parmas[2] = picPath;
		// This is the parent folder's name, b in the example above; parmas needs at least four
		// slots.
		parmas[3] = spl[spl.length-2];
		return true;
	}
}

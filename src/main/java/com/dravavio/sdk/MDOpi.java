/*
 * Holds process-wide SDK state in static fields and forwards each network request to HttpClient.
 * createOpi fills that state: it stores the context and picks the external-storage root. It then
 * reads the user id, name, grade and class from the com.dravavio.factory package's shared
 * preferences and builds a per-app, per-user data path and a cache path. Until createOpi runs, the
 * getters return the fields' initial values. Each request method first passes the caller's
 * listener to setNetListenner and then starts the matching call, both on getInstance with the same
 * string argument.
 */
package com.dravavio.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.dravavio.config.MDSharedPreferences;
import com.dravavio.core.HttpClient;
import com.dravavio.core.HttpClientListenner;
import com.dravavio.log.Print;

import java.util.HashMap;

/**
 * Silences the lint check on hard-coded storage paths, which the literal /sdcard default below
 * would trigger.
 */
@SuppressLint("SdCardPath")
public class MDOpi {

	/**
	 * Null until createOpi runs; getContext returns it, and the user-info lookup depends on it.
	 */
	private static Context context = null;
	private static MDOpi mOpi = null;
	/**
	 * Public and mutable; createOpi replaces /sdcard with the external-storage directory only when
	 * that storage is mounted.
	 */
	public static String SdcardPath = "/sdcard";
	/**
	 * createOpi overwrites this initial value, first with the base .dravavio directory and then
	 * with the per-app, per-user path.
	 */
	private static String mdPath = SdcardPath+"/.dravavio/default/ime/alluser/0/";
	/**
	 * Null until createOpi sets it; getCachePath returns it as is.
	 */
	private static String cachePath ;
	
	/**
	 * createOpi sets this even when the user lookup fails, so it only shows that createOpi has
	 * run.
	 */
	private static boolean bInitialStatus = false;//是否初始化成功了
	private static int appId = -1;
	private static int userId = -1;
	private static String gradeId = "";
	private static String classId = "";
	private static String userName = "";
	private static String appName = "";
	
	
	/**
	 * 方法(模型)初始化
	 */
	public static void createOpi(Context _context,String _appKey,int _appId,String _appName){
		// Stored first because the package-context lookup below calls through it; a null _context
		// makes that call throw NullPointerException.
		context = _context;
		if (mOpi != null) {
			mOpi.onDestroy();
			mOpi = null;
		}
		// Any state other than MEDIA_MOUNTED, including read-only, leaves SdcardPath at its
		// earlier value.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			 SdcardPath = Environment.getExternalStorageDirectory()
					.toString();
		}
		// Rebuilt from SdcardPath on every call, so calling createOpi again does not stack
		// segments onto the previous per-user path.
		mdPath = SdcardPath+"/.dravavio/";
		// Derived before appName and userId are appended, so every app and user shares the cache
		// directory, e.g. /storage/emulated/0/.dravavio/.tmp/.
		cachePath = mdPath+".tmp/";
		appId = _appId;
		appName = _appName;
		bInitialStatus = true;
		Context dravavio_context;
		try {
			// If com.dravavio.factory is not installed, the catch below leaves userId, userName,
			// gradeId and classId at their previous values, which are -1 and empty strings on a
			// first call.
			dravavio_context = context.createPackageContext("com.dravavio.factory", Context.CONTEXT_IGNORE_SECURITY);
			// The casts assume the stored types. A mismatch throws ClassCastException, which
			// escapes createOpi because only NameNotFoundException is caught.
			userId = (Integer)MDSharedPreferences.readObject(dravavio_context,"user_id",-1);
			userName = (String)MDSharedPreferences.readObject(dravavio_context,"user_name","");
			gradeId = (String)MDSharedPreferences.readObject(dravavio_context,"grade_id","");
			classId = (String)MDSharedPreferences.readObject(dravavio_context,"class_id","");
		} catch (PackageManager.NameNotFoundException e) {
			// Printed only while logging is on; createOpi still goes on to build the data path
			// with whatever userId it holds.
			Print.out("获取用户信息失败");
		}
		Print.out("createOpi() --- userId["+ userId +"]appId["+appId+"]");
		
		//构建userId路径
		StringBuilder sBuilder = new StringBuilder();
		// Example: SdcardPath /storage/emulated/0, appName demo and userId 42 give
		// /storage/emulated/0/.dravavio/demo/ime/alluser/42/; without user info the segment is -1.
		sBuilder.append(mdPath).append(appName).append("/ime/alluser/").append(userId).append("/");
		mdPath = sBuilder.toString();
	}
	
	/**
	 * 设置日志开关状态
	 * @param _bSwitch
	 */
	public static void setOpenLog(boolean _bSwitch){
		// Flips the switch that Print.out reads, so it turns all Print.out output in the process
		// on or off.
		Print.setSwitch(_bSwitch);
	}
	

	
	/**
	 * 上传作品接口
	 */
	public static void upLoaderMyWork(String _parentFile,String _fileName,String _picName,HttpClientListenner _httpClientListenner){
		// Joins the three arguments with no separator, so dir/, a.zip and a.png print as
		// dir/a.zipa.png.
		Print.out("test upLoaderMyWork:"+_parentFile+_fileName+_picName);
		// The listener is set before the request call starts, and every wrapper below keeps this
		// same order.
		HttpClient.getInstance("~!@#$%^&*(").setNetListenner(_httpClientListenner);
		HttpClient.getInstance("~!@#$%^&*(").upLoader(_parentFile, _fileName, _picName);
	}
	
	/**
	 * 根据aliurl获取url接口
	 * 
	 * @param _aliPath
	 * @param _httpClientListenner
	 */
	public static void getUrlByAliPath(String _aliPath,HttpClientListenner _httpClientListenner){
		HttpClient.getInstance("~!@#$%^&*(").setNetListenner(_httpClientListenner);
		HttpClient.getInstance("~!@#$%^&*(").getUrlByAliPath(_aliPath);
	}
	
	/**
	 * 上传作品完成通知服务器接口
	 */
	public static void notifyUpLoaderMyWork(String _fileName,String _fileUrl,String _picUrl,HttpClientListenner _httpClientListenner){
		HttpClient.getInstance("~!@#$%^&*(").setNetListenner(_httpClientListenner);
		HttpClient.getInstance("~!@#$%^&*(").notifyUpLoaderMyWork(_fileName, _fileUrl, _picUrl);
	}
	
	/**
	 * 上传存档
	 * _parentFile 压缩包父目录
	 * _fileName 压缩包名称
	 * _picName 图片名称
	 * _archiveMode 模式
	 * _httpClientListenner
	 */
	public static void uploadArchive(String _parentFile,String _fileName,String _picName,String _archiveMode,HttpClientListenner _httpClientListenner){
		HttpClient.getInstance("~!@#$%^&*(").setNetListenner(_httpClientListenner);
		// Differs from uploadArchiveWithPicPath only in passing a picture name rather than a
		// picture path, and in the HttpClient method it calls.
		HttpClient.getInstance("~!@#$%^&*(").upLoaderArchive(_parentFile, _fileName, _picName,_archiveMode);
	}
	
	/**
	 * 上传存档_图片使用绝对路径
	 * _parentFile 压缩包父目录
	 * _fileName 压缩包名称
	 * _picNamePath 图片路径
	 * _archiveMode 模式
	 * _httpClientListenner
	 */
	public static void uploadArchiveWithPicPath(String _parentFile,String _fileName,String _picNamePath,String _archiveMode,HttpClientListenner _httpClientListenner){
		HttpClient.getInstance("~!@#$%^&*(").setNetListenner(_httpClientListenner);
		HttpClient.getInstance("~!@#$%^&*(").uploadArchiveWithPicPath(_parentFile, _fileName, _picNamePath,_archiveMode);
	}
	
	/**
	 * 上传存档完成通知服务器接口
	 */
	public static void notifyUpLoaderArchive(String _fileName,String _fileUrl,String _picUrl,String _archiveModel,HttpClientListenner _httpClientListenner){
		HttpClient.getInstance("~!@#$%^&*(").setNetListenner(_httpClientListenner);
		// Works like notifyUpLoaderMyWork but also passes the archive mode as a fourth argument.
		HttpClient.getInstance("~!@#$%^&*(").notifyUpLoaderArchive(_fileName, _fileUrl, _picUrl,_archiveModel);
	}
	
	/**
	 * 获取存档信息分页
	 */
	public static void getArchiveInfo(int _appId, int _pageId,int _pageSize, String _status,HttpClientListenner _httpClientListenner){
		HttpClient.getInstance("~!@#$%^&*(").setNetListenner(_httpClientListenner);
		// Uses the _appId argument, not the appId stored by createOpi; the caller supplies the
		// paging as a page id and a page size.
		HttpClient.getInstance("~!@#$%^&*(").getArchiveInfo(_appId, _pageId,_pageSize, _status);
	}
	
	/**
	 * 获取所有存档信息(非分页)
	 */
	public static void getAllArchiveInfo(int _appId, int _userId, String _status,HttpClientListenner _httpClientListenner){
		HttpClient.getInstance("~!@#$%^&*(").setNetListenner(_httpClientListenner);
		// Both ids come from the arguments rather than from the fields that createOpi filled.
		HttpClient.getInstance("~!@#$%^&*(").getAllArchiveInfo(_appId, _userId, _status);
	}
	
	/**
	 * 下载zip接口
	 * 
	 * @param _fromUrl
	 * @param _toPath
	 * @param _serial
	 * @param _fileName
	 * @param _httpClientListenner
	 */
	public static void downloadZip(String _fromUrl, String _toPath,String _serial, String _fileName,HttpClientListenner _httpClientListenner){
		HttpClient.getInstance("~!@#$%^&*(").setNetListenner(_httpClientListenner);
		HttpClient.getInstance("~!@#$%^&*(").downloadZip(_fromUrl, _toPath, _serial, _fileName);
	}
	
	/**
	 * 删除云存档
	 * 
	 * @param _ids
	 * @param _httpClientListenner
	 */
	public static void deleteCloudArchiveItem(String _ids,HttpClientListenner _httpClientListenner){
		HttpClient.getInstance("~!@#$%^&*(").setNetListenner(_httpClientListenner);
		// _ids is a single string handed over as is; this method does no splitting or checking.
		HttpClient.getInstance("~!@#$%^&*(").deleteCloudArchiveItem(_ids);
	}
	
	/**
	 * 获取所有预览图分类
	 * @param _appId
	 * @param _httpClientListenner
	 */
	public static void getPrePicCatagory(int _appId,HttpClientListenner _httpClientListenner){
		HttpClient.getInstance("~!@#$%^&*(").setNetListenner(_httpClientListenner);
		HttpClient.getInstance("~!@#$%^&*(").getPrePicCatagory(_appId);
	}
	
	/**
	 * 检测版本更新接口
	 * @param _appId
	 * @param _httpClientListenner
	 */
	public static void checkVersion(int _appId,HttpClientListenner _httpClientListenner){
		HttpClient.getInstance("~!@#$%^&*(").setNetListenner(_httpClientListenner);
		// Takes _appId as an argument instead of reading the stored appId.
		HttpClient.getInstance("~!@#$%^&*(").checkVersion(_appId);
	}
	
	/**
	 * 根据预览图分类id获取所有预览图url地址
	 * @param _httpClientListenner
	 * @param _catagoryId
	 */
	public static void getPrePicUrlByCatagory(int _catagoryId,HttpClientListenner _httpClientListenner){
		HttpClient.getInstance("~!@#$%^&*(").setNetListenner(_httpClientListenner);
		HttpClient.getInstance("~!@#$%^&*(").getPrePicUrlByCatagory(_catagoryId);
	}
	
	public static Context getContext(){
		return context;
	}

	public static boolean getInitialStatus() {
		return bInitialStatus;
	}
	
	public static int getAppid() {
		return appId;
	}
	
	public static int getUserid() {
		return userId;
	}
	
	public static String getUserName(){
		return userName;
	}
	
	public static String getGradeId(){
		return gradeId;
	}
	public static String getClassId(){
		return classId;
	}
	
	public static String getAppname(){
		return appName;
	}
	
	public static String getCachePath(){
		return cachePath;
	}
	
	/**
	 * 提交错误日志
	 * @param _parmalist
	 * @param _httpClientListenner
	 */
	public static void submitCrashLog(HashMap<String, String> _parmalist,HttpClientListenner _httpClientListenner){
		HttpClient.getInstance("~!@#$%^&*(").setNetListenner(_httpClientListenner);
		HttpClient.getInstance("~!@#$%^&*(").submitCrashLog(_parmalist);
	}
	
	/**
	 * Clears only mOpi; the context, ids and paths keep the values createOpi left.
	 */
	public void onDestroy(){
		mOpi = null;
	}
	
}

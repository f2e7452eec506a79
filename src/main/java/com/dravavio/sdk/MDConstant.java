/*
 * Collects the server endpoints and object-storage settings as static constants computed once,
 * when the class is initialised. SERVER_URL and OSS_HOST read the system properties
 * dravavio.server and dravavio.oss and fall back to built-in defaults. Each endpoint appends a
 * fixed path to SERVER_URL. Because the values are fixed on first use of the class, setting a
 * property after that changes nothing.
 */
package com.dravavio.sdk;

/**
 * Has no instance state; for example, DELETE_ARCHIVE_URL is SERVER_URL followed by
 * /archive/delete.
 */
public class MDConstant {

//----------------------	接口地址	--------------------------------------------------
	/**
	 * 接口地址最外层; 系统属性dravavio.server可以把它指向别的服务器,如本机的StandInServer
	 */
	public static final String SERVER_URL = System.getProperty("dravavio.server", "http://.......");

	/** 检测版本,后面直接接appId */
	public static final String CHECK_VERSION_URL = SERVER_URL + "/app/version/";
	/** 预览图分类 */
	public static final String PREPIC_CATAGORY_URL = SERVER_URL + "/prepic/category";
	/** 某分类的预览图 */
	public static final String PREPIC_URL_BY_CATAGORY_URL = SERVER_URL + "/prepic/list";
	/** 存档信息(分页) */
	public static final String ARCHIVE_INFO_URL = SERVER_URL + "/archive/page";
	/** 全部存档信息 */
	public static final String ALL_ARCHIVE_INFO_URL = SERVER_URL + "/archive/all";
	/** 删除云存档 */
	public static final String DELETE_ARCHIVE_URL = SERVER_URL + "/archive/delete";
	/** 通知服务器作品已上传 */
	public static final String NOTIFY_WORK_URL = SERVER_URL + "/work/add";
	/** 通知服务器存档已上传 */
	public static final String NOTIFY_ARCHIVE_URL = SERVER_URL + "/archive/add";
	/** 提交错误日志 */
	public static final String SUBMIT_CRASHLOG_URL = SERVER_URL + "/crashlog/add";

//----------------------	阿里OSS	--------------------------------------------------
	/** OSS地址; 系统属性dravavio.oss可以把它指向别的对象存储 */
	public static final String OSS_HOST = System.getProperty("dravavio.oss", "http://storage.example");
	/** OSS bucket */
	public static final String OSS_BUCKET = "dravavio";
}

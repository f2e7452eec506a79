/*
 * Routes each MDOpi request to a service object built fresh for that call, handing it the listener
 * current at that moment; upload and URL lookup services also get the storage service and bucket
 * that the single instance builds once. MDOpi sets the listener before each call, and each request
 * keeps the one it captured, so a later setNetListenner does not redirect it. The notify methods
 * and submitCrashLog post form fields themselves through startPostService, which checks permission
 * and network through NetUtils, then login when required, and sends on a background thread with a
 * 60-second limit.
 */
package com.dravavio.core;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dravavio.log.StatusCode;
import com.dravavio.sdk.MDConstant;
import com.dravavio.sdk.MDOpi;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: SDK唯一的请求入口,把MDOpi的每个调用交给对应的服务,回调给当前设置的监听
 */
public class HttpClient {

	private static HttpClient mHttpClient = null;

	/**
	 * 当前请求的回调,每次调用前由MDOpi设置
	 */
	private HttpClientListenner httpLis = null;

	/**
	 * Built once in the private constructor from MDConstant's host and bucket, and shared by every
	 * Uploader and AliToos call.
	 */
	private final OSSService ossService;
	private final OSSBucket dravavioBucket;

	private HttpClient() {
		ossService = new OSSService(MDConstant.OSS_HOST);
		dravavioBucket = ossService.getOssBucket(MDConstant.OSS_BUCKET);
	}

	/**
	 * 全局唯一的HttpClient; _key是MDOpi传入的调用标识
	 */
	public static synchronized HttpClient getInstance(String _key) {
		// synchronized makes concurrent first calls build a single client; _key is not read.
		if (mHttpClient == null) {
			mHttpClient = new HttpClient();
		}
		return mHttpClient;
	}

	/**
	 * Replaces the listener that the next request method captures; requests already started keep
	 * theirs.
	 */
	public void setNetListenner(HttpClientListenner _httpClientListenner) {
		httpLis = _httpClientListenner;
	}

	public void upLoader(String _parentFile, String _fileName, String _picName) {
		new Uploader(httpLis).startUploadWork(ossService, dravavioBucket, _parentFile, _fileName, _picName);
	}

	public void getUrlByAliPath(String _aliPath) {
		new AliToos(httpLis).getUrlByAliPathService(ossService, dravavioBucket, _aliPath);
	}

	public void upLoaderArchive(String _parentFile, String _fileName, String _picName, String _archiveMode) {
		new Uploader(httpLis).startUploadArchive(ossService, dravavioBucket, _parentFile, _fileName, _picName, _archiveMode);
	}

	public void uploadArchiveWithPicPath(String _parentFile, String _fileName, String _picNamePath, String _archiveMode) {
		new Uploader(httpLis).startUploadArchiveWithPicPath(ossService, dravavioBucket, _parentFile, _fileName, _picNamePath, _archiveMode);
	}

	public void getArchiveInfo(int _appId, int _pageId, int _pageSize, String _status) {
		new ArchiveInfo(httpLis).startArchiveService(MDConstant.ARCHIVE_INFO_URL, _appId, _pageId, _pageSize, _status);
	}

	public void getAllArchiveInfo(int _appId, int _userId, String _status) {
		new ArchiveInfo(httpLis).startAllArchiveService(MDConstant.ALL_ARCHIVE_INFO_URL, _appId, _userId, _status);
	}

	public void downloadZip(String _fromUrl, String _toPath, String _serial, String _fileName) {
		new Downloader(httpLis).startDownloadService(_fromUrl, _toPath, _serial, _fileName);
	}

	public void deleteCloudArchiveItem(String _ids) {
		new DeleteCloud(httpLis).startDeleteArchiveService(MDConstant.DELETE_ARCHIVE_URL, _ids);
	}

	public void getPrePicCatagory(int _appId) {
		new PrePicManager(httpLis).startPrePicCatagoryService(MDConstant.PREPIC_CATAGORY_URL, _appId);
	}

	public void getPrePicUrlByCatagory(int _catagoryId) {
		new PrePicManager(httpLis).startPrePicUrlService(MDConstant.SERVER_URL, MDConstant.PREPIC_URL_BY_CATAGORY_URL, _catagoryId);
	}

	public void checkVersion(int _appId) {
		new AppManager(httpLis).startCheckVersionService(MDConstant.CHECK_VERSION_URL, _appId);
	}

	/**
	 * Description: 通知服务器作品已上传,服务器登记作品
	 */
	public void notifyUpLoaderMyWork(String _fileName, String _fileUrl, String _picUrl) {
		// Needs login, since uploadedParams sends MDOpi's current appid and userid.
		startPostService(MDConstant.NOTIFY_WORK_URL, uploadedParams(_fileName, _fileUrl, _picUrl), true,
				StatusCode.NETSTATE.NOTYFY_WORKUPLOAD_SUCCESS, StatusCode.NETSTATE.NOTYFY_WORKUPLOAD_ERROR);
	}

	/**
	 * Description: 通知服务器存档已上传,服务器登记存档
	 */
	public void notifyUpLoaderArchive(String _fileName, String _fileUrl, String _picUrl, String _archiveMode) {
		RequestParams params = uploadedParams(_fileName, _fileUrl, _picUrl);
		params.addBodyParameter("archiveMode", _archiveMode);
		startPostService(MDConstant.NOTIFY_ARCHIVE_URL, params, true,
				StatusCode.NETSTATE.NOTYFY_ARCHIVEUPLOAD_SUCCESS, StatusCode.NETSTATE.NOTYFY_ARCHIVEUPLOAD_ERROR);
	}

	/**
	 * 已上传文件的名称、地址,以及当前应用和用户
	 */
	private RequestParams uploadedParams(String _fileName, String _fileUrl, String _picUrl) {
		// Ids become strings with + "", so an unset id would go out as "-1"; startPostService
		// stops that case first whenever login is required.
		RequestParams params = new RequestParams();
		params.addBodyParameter("fileName", _fileName);
		params.addBodyParameter("fileUrl", _fileUrl);
		params.addBodyParameter("picUrl", _picUrl);
		params.addBodyParameter("appid", MDOpi.getAppid() + "");
		params.addBodyParameter("userid", MDOpi.getUserid() + "");
		return params;
	}

	/**
	 * Description: 提交错误日志,每一项作为一个参数;未登录也可以提交
	 */
	public void submitCrashLog(HashMap<String, String> _parmalist) {
		// Each map entry becomes one body field; an empty map still posts an empty form.
		RequestParams params = new RequestParams();
		for (Map.Entry<String, String> entry : _parmalist.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		startPostService(MDConstant.SUBMIT_CRASHLOG_URL, params, false,
				StatusCode.NETSTATE.SUBMITLOG_SUCCESS, StatusCode.NETSTATE.SUBMITLOG_ERROR);
	}

	/**
	 * Description: 与ArchiveInfo相同的请求流程: 检查网络和登录,POST,60秒超时
	 */
	private void startPostService(final String _url, final RequestParams _params, final boolean _needLogin,
								  final StatusCode.NETSTATE _success, final StatusCode.NETSTATE _error) {
		// Captured so this request's callbacks keep reporting to its own listener even if httpLis
		// changes before they run.
		final HttpClientListenner lis = httpLis;
		NetUtils netUtil = new NetUtils(){
			public void onSuccess(){
				// Runs after the permission and network checks, so those failures are reported
				// ahead of NO_LOGIN; -1 in either id means no login.
				if(_needLogin&&(-1==MDOpi.getUserid()||-1==MDOpi.getAppid())){
					lis.onFailer(StatusCode.NETSTATE.NO_LOGIN, "用户未登录");
					return;
				}
				// HttpUtils is built with 60 * 1000 ms as its timeout; the Timer adds a 60-second
				// limit on the whole request.
				HttpUtils httpUtils = new HttpUtils(60 * 1000);

				// Cancelled when the request ends or times out, so its thread ends too.
				final Timer timer = new Timer();
				// send returns a handler at once; each callback cancels the timer first so a
				// pending timeout task is dropped.
				final HttpHandler handler = httpUtils.send(HttpRequest.HttpMethod.POST, _url, _params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						timer.cancel();
						if (lis == null || lis.equals("")) {
						} else {
							lis.onFailer(_error, exception.getMessage());
						}
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						timer.cancel();
						if (lis == null || lis.equals("")) {
						} else {
							lis.onSuccess(_success, responseInfo.result);
						}
					}
				});
				// 设置请求过期时间
				try {
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							timer.cancel();
							// Only a request still pending or running is cancelled; a finished or
							// cancelled one has already reported through its own callback.
							// Example: a request with no answer after 60 s is cancelled here and
							// the listener gets TIME_OUT.
							if (handler != null && handler.getState() != HttpHandler.State.FAILURE && handler.getState() != HttpHandler.State.SUCCESS && handler.getState() != HttpHandler.State.CANCELLED) {
								handler.cancel();
								lis.onFailer(StatusCode.NETSTATE.TIME_OUT, "超时");
							}
						}
					}, 60000L);
				} catch (IllegalStateException e) {
					// the request has already ended and cancelled the timer
				}
			}
			public void onFailer(){
				if (lis == null || lis.equals("")) {
				} else {
					lis.noNet(StatusCode.NETSTATE.NO_NET, "没网");
				}
			}
			public void noPermission(){
				if (lis == null || lis.equals("")) {
				} else {
					lis.onFailer(StatusCode.NETSTATE.NO_PERMISSION, "没有获取应用权限!");
				}
			}
		};
		// The checks run on the caller's thread; only the request itself runs on a new thread.
		netUtil.start(MDOpi.getContext());
	}
}

/*
 * Deletes archived works on the server with an HTTP DELETE and reports the result to the
 * HttpClientListenner held from construction. startDeleteArchiveService runs inside a NetUtils
 * subclass started with the SDK context. Its onSuccess hook stops with NO_LOGIN when MDOpi holds
 * -1 for the user or app id; otherwise it sends the request and races it against a 60-second
 * Timer. The other hooks report NO_NET and NO_PERMISSION.
 */
package com.dravavio.core;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dravavio.log.StatusCode;
import com.dravavio.sdk.MDOpi;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 云端删除存档服务
 */
public class DeleteCloud{

	/**
	 * HttpClientListenner,由外部实现接口，获得请求结果的回调
	 */
	private HttpClientListenner httpLis = null;

	/**
	 * Description: 构造函数
	 *
	 * @param _httpClientListenner 请求回调接口
	 */
	public DeleteCloud(HttpClientListenner _httpClientListenner) {
		httpLis = _httpClientListenner;
	}


    /**
     * Description: 删除存档服务
     */
	public void startDeleteArchiveService(String _deleteArchive_URL,String _ids){
		NetUtils netUtil = new NetUtils(){
			public void onSuccess(){
				if(-1==MDOpi.getUserid()||-1==MDOpi.getAppid()){
					httpLis.onFailer(StatusCode.NETSTATE.NO_LOGIN, "用户未登录");
					return;
				}
				RequestParams params = new RequestParams();
				// _ids goes into the listString query parameter as given, and the id list is not
				// split or checked here.
				params.addQueryStringParameter("listString", _ids);

				// No cache expiry is set here, unlike the GET requests of the other services.
				HttpUtils httpUtils = new HttpUtils(60 * 1000);

				// Cancelled when the request ends or times out, so its thread ends too.
				final Timer timer = new Timer();
				// Results use the ARCHIVEINFO codes, and both callbacks cancel the timer first. If
				// the request ends before schedule runs, schedule throws IllegalStateException,
				// which is caught below.
				final HttpHandler handler = httpUtils.send(HttpRequest.HttpMethod.DELETE, _deleteArchive_URL, params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						timer.cancel();
						if (httpLis == null || httpLis.equals("")) {
						} else {
							httpLis.onFailer(StatusCode.NETSTATE.ARCHIVEINFO_ERROR, exception.getMessage());
						}
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						timer.cancel();
						if (httpLis == null || httpLis.equals("")) {
						} else {
							httpLis.onSuccess(StatusCode.NETSTATE.ARCHIVEINFO_SUCCESS, responseInfo.result);
						}
					}
				});

				// 设置请求过期时间
				try {
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							timer.cancel();
							if (handler != null && handler.getState() != HttpHandler.State.FAILURE && handler.getState() != HttpHandler.State.SUCCESS && handler.getState() != HttpHandler.State.CANCELLED) {
								handler.cancel();
								httpLis.onFailer(StatusCode.NETSTATE.TIME_OUT, "超时");
							}
						}
					}, 60000L);
				} catch (IllegalStateException e) {
					// the request has already ended and cancelled the timer
				}
			}
			public void onFailer(){
				if (httpLis == null || httpLis.equals("")) {
				} else {
					httpLis.noNet(StatusCode.NETSTATE.NO_NET, "没网");
				}
			}
			public void noPermission(){
				if (httpLis == null || httpLis.equals("")) {
				} else {
					httpLis.onFailer(StatusCode.NETSTATE.NO_PERMISSION, "没有获取应用权限!");
				}
			}
		};
		netUtil.start(MDOpi.getContext());
	}
}

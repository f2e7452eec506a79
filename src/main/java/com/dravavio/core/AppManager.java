/*
 * Fetches version information for one app with a GET request and reports the outcome to the
 * HttpClientListenner held from construction. startCheckVersionService runs inside a NetUtils
 * subclass: onSuccess sends the request, while onFailer and noPermission report NO_NET and
 * NO_PERMISSION. A one-shot Timer races the request: whichever ends first cancels the timer, and
 * the timer task reports TIME_OUT only while the handler is still running.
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
 * Description: 应用管理服务
 */
public class AppManager{

	/**
	 * HttpClientListenner,由外部实现接口，获得请求结果的回调
	 */
	private HttpClientListenner httpLis = null;

	/**
	 * Description: 构造函数
	 *
	 * @param _httpClientListenner 请求回调接口
	 */
	public AppManager(HttpClientListenner _httpClientListenner) {
		httpLis = _httpClientListenner;
	}

    /**
     * Description: 启动检测版本服务
     */
	public void startCheckVersionService(String _requestCheckVersoin_URL,int _appId){
		NetUtils netUtil = new NetUtils(){
			public void onSuccess(){
				RequestParams params = new RequestParams();

				// A timeout of 60000 ms is passed to HttpUtils, and the Timer below adds a
				// separate 60-second limit on the whole request.
				HttpUtils httpUtils = new HttpUtils(60 * 1000);

				// 设置当前请求的缓存时间
				httpUtils.configDefaultHttpCacheExpiry(0);

				// Cancelled when the request ends or times out, so its thread ends too.
				final Timer timer = new Timer();
				// The app id is appended directly to the URL, so a base ending in "/ver/" and id 7
				// request "/ver/7"; params carries nothing. Success and failure are reported with
				// the PrePic codes.
				final HttpHandler handler = httpUtils.send(HttpRequest.HttpMethod.GET, _requestCheckVersoin_URL + _appId, params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						timer.cancel();
						if (httpLis == null || httpLis.equals("")) {
						} else {
							httpLis.onFailer(StatusCode.NETSTATE.PrePic_ERROR, exception.getMessage());
						}
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						timer.cancel();
						if (httpLis == null || httpLis.equals("")) {
						} else {
							httpLis.onSuccess(StatusCode.NETSTATE.PrePic_SUCCESS, responseInfo.result);
						}
					}
				});
				// 设置请求过期时间
				try {
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							timer.cancel();
							// Reports TIME_OUT only while the request is still in progress,
							// because a request that already failed, succeeded or was cancelled
							// has reported through its own callback.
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

/*
 * Queries the server for a user's archived works and reports the raw response text to the
 * HttpClientListenner held from construction. Each of the two methods builds a NetUtils subclass
 * and starts it with the SDK context. Its onSuccess hook checks the login state, sends a GET with
 * query parameters and races it against a 60-second Timer, while onFailer and noPermission report
 * NO_NET and NO_PERMISSION. The first method sends the user id it is given and no paging; the
 * second takes the user id from MDOpi and adds page number and size.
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
 *Description: 查询存档服务
 */
public class ArchiveInfo {

	/**
	 *httpLis,由外部实现接口，获得请求结果的回调
	 */
	private HttpClientListenner httpLis = null;

	/**
	 *Description: 构造函数
	 *@param _httpClientListenner 请求回调接口
	 */
	public ArchiveInfo(HttpClientListenner _httpClientListenner) {
		httpLis = _httpClientListenner;
	}

    /**
     * Description: 启动查询全部作品服务
     */
    public void startAllArchiveService(String requestAllArchiveInf_URL,int _appId ,int _userId,String _status){
		NetUtils netUtil = new NetUtils(){
			public void onSuccess(){
				// A user or app id of -1 in MDOpi is treated as not logged in and ends the call
				// with NO_LOGIN before any request is built.
				if(-1==MDOpi.getUserid()||-1==MDOpi.getAppid()){
					httpLis.onFailer(StatusCode.NETSTATE.NO_LOGIN, "用户未登录");
					return;
				}
				RequestParams params = new RequestParams();

				params.addQueryStringParameter("appid", _appId+"");
				// The login check reads MDOpi, but the query sends _userId and _appId as passed
				// in, so they need not match the ids held by MDOpi.
				params.addQueryStringParameter("userid", _userId+"");
				params.addQueryStringParameter("status", _status);

				HttpUtils httpUtils = new HttpUtils(60 * 1000);

				// 设置当前请求的缓存时间
				httpUtils.configDefaultHttpCacheExpiry(0);

				// Cancelled when the request ends or times out, so its thread ends too.
				final Timer timer = new Timer();
				// Whichever of this callback or the timer fires first cancels the timer, and the
				// callback passes the response body unchanged as the ARCHIVEINFO_SUCCESS payload.
				final HttpHandler handler = httpUtils.send(HttpRequest.HttpMethod.GET, requestAllArchiveInf_URL, params, new RequestCallBack<String>() {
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
					// If the request has already finished, its callback has cancelled the timer,
					// so schedule throws IllegalStateException, which is caught and ignored.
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

    /**
     * Description: 启动查询作品服务
     */
	public void startArchiveService(String _requestArchiveInf_URL,
									int _appId ,int _pageId, int _pageSize, String _status){
		NetUtils netUtil = new NetUtils(){
			public void onSuccess(){
				if(-1==MDOpi.getUserid()||-1==MDOpi.getAppid()){
					httpLis.onFailer(StatusCode.NETSTATE.NO_LOGIN, "用户未登录");
					return;
				}
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("appid", _appId+"");
				// Unlike the query for all works, the user id comes from MDOpi rather than from a
				// parameter. For appid 3, status "1", page 2 and size 10 the query is
				// appid=3&userid=<MDOpi id>&status=1&pageNum=2&pageSize=10.
				params.addQueryStringParameter("userid", MDOpi.getUserid()+"");
				params.addQueryStringParameter("status", _status);
				params.addQueryStringParameter("pageNum", _pageId+"");
				params.addQueryStringParameter("pageSize", _pageSize+"");

				HttpUtils httpUtils = new HttpUtils(60 * 1000);

				// 设置当前请求的缓存时间
				httpUtils.configDefaultHttpCacheExpiry(0);

				// Cancelled when the request ends or times out, so its thread ends too.
				final Timer timer = new Timer();
				final HttpHandler handler = httpUtils.send(HttpRequest.HttpMethod.GET, _requestArchiveInf_URL, params, new RequestCallBack<String>(){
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
							// TIME_OUT is reported only when the request has not failed, succeeded
							// or been cancelled within 60 seconds, and the request is cancelled
							// before the report.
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
			// NetUtils failures other than a missing permission are forwarded as NO_NET through
			// noNet, not through onFailer.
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

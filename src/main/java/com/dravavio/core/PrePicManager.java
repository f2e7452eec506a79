/*
 * Fetches preview-picture data over HTTP and passes the outcome to the single HttpClientListenner
 * given to the constructor. Each start method wraps a GET request in a NetUtils subclass started
 * with the MDOpi context. Its onSuccess override sends the request, while onFailer and
 * noPermission report NO_NET or NO_PERMISSION without sending anything. Each request has a
 * 60-second HttpUtils timeout and its own Timer. If the request is still running 60 seconds later,
 * the Timer cancels it and reports TIME_OUT, and whichever callback or timer task runs first
 * cancels the Timer.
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

public class PrePicManager {
	
	/**
	 * May stay null: every reporting path checks it for null first and then drops the result
	 * without a report.
	 */
	private HttpClientListenner httpLis = null;
	public PrePicManager(HttpClientListenner _httpClientListenner) {
		httpLis = _httpClientListenner;
	}

	/**
	 * Asks the given URL for the category list, with _appId sent as the appid query parameter; on
	 * success the raw response text goes to the listener with PrePic_SUCCESS.
	 */
	public void startPrePicCatagoryService(final String _requestPrePicCatagory_URL,final int _appId){
		NetUtils netUtils = new NetUtils(){

			@Override
			public void onSuccess() {
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("appid", _appId+"");
				// 60000 is in milliseconds, and the Timer below waits the same 60000 as a second
				// guard that reports TIME_OUT instead of PrePic_ERROR.
				HttpUtils executor = new HttpUtils(60000);
				// Cancelled when the request ends or times out, so its thread ends too.
				final Timer m_timer = new Timer();
				// The handler is kept so the timer task can read its state and cancel it; a
				// failure reports PrePic_ERROR with the exception's message.
				final HttpHandler handler = executor.send(HttpRequest.HttpMethod.GET, _requestPrePicCatagory_URL,params,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						m_timer.cancel();
						if(httpLis == null||httpLis.equals(""))return;
						httpLis.onFailer(StatusCode.NETSTATE.PrePic_ERROR,exception.getMessage());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						m_timer.cancel();
						if(httpLis == null||httpLis.equals(""))return;
						httpLis.onSuccess(StatusCode.NETSTATE.PrePic_SUCCESS, responseInfo.result);

					}
				});

				// cancel the request if it is still running after the timeout
				// Finished requests are skipped, so a completed call never also gets a TIME_OUT
				// report.
				TimerTask task = new TimerTask(){           
					public void run() {
						m_timer.cancel();
						if(handler != null){
							if (!(handler.getState() == HttpHandler.State.FAILURE ||
									handler.getState() == HttpHandler.State.SUCCESS ||
									handler.getState() == HttpHandler.State.CANCELLED )) {
								handler.cancel();
								if (httpLis != null) {
									httpLis.onFailer(StatusCode.NETSTATE.TIME_OUT, "超时");
								}
							}
						}
					}
				};
				try {
					m_timer.schedule(task, 60000);
				} catch (IllegalStateException e) {
					// the request has already ended and cancelled the timer
				}
			}

			@Override
			public void onFailer() {
				// Reached when the network check fails; the listener hears noNet, not onFailer,
				// with NO_NET.
				if(httpLis == null||httpLis.equals(""))return;
				httpLis.noNet(StatusCode.NETSTATE.NO_NET, "没网");
			}

			@Override
			public void noPermission() {
				if(httpLis == null||httpLis.equals(""))return;
				httpLis.onFailer(StatusCode.NETSTATE.NO_PERMISSION, "没有获取应用权限!");
			}
		};
		// The request only runs from the onSuccess override above, so nothing is sent unless the
		// check started here reports success.
		netUtils.start(MDOpi.getContext());
	}
	/**
	 * _serverUrl is not sent. It only prefixes the result.
	 */
	public void startPrePicUrlService(final String _serverUrl,final String _requestPrePicUrlByCatagory,final int _catagoryId){
		NetUtils netUtils = new NetUtils(){
			@Override
			public void onSuccess() {
				RequestParams params = new RequestParams();
				// Same flow as the category request, but keyed by the categoryId query parameter,
				// and the success text is prefixed.
				params.addQueryStringParameter("categoryId", _catagoryId+"");
				HttpUtils executor = new HttpUtils(60000);
				// Cancelled when the request ends or times out, so its thread ends too.
				final Timer m_timer = new Timer();
				final HttpHandler handler = executor.send(HttpRequest.HttpMethod.GET, _requestPrePicUrlByCatagory,params,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						m_timer.cancel();
						if (httpLis != null&&!httpLis.equals("")) {
							httpLis.onFailer(StatusCode.NETSTATE.PrePic_ERROR,exception.getMessage());
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						m_timer.cancel();
						if (httpLis != null&&!httpLis.equals("")) {
							// The listener gets _serverUrl, a '#', then the body: server URL S and
							// body R give S#R.
							httpLis.onSuccess(StatusCode.NETSTATE.PrePic_SUCCESS, _serverUrl+"#"+responseInfo.result);
						}
					}
				});

				// cancel the request if it is still running after the timeout
				TimerTask task = new TimerTask(){           
					public void run() {
						// Only a request that has not yet succeeded, failed or been cancelled is
						// cancelled and reported, so a finished call gets no extra TIME_OUT.
						m_timer.cancel();
						if(handler != null){
							if (!(handler.getState() == HttpHandler.State.FAILURE ||
									handler.getState() == HttpHandler.State.SUCCESS ||
									handler.getState() == HttpHandler.State.CANCELLED )) {
								handler.cancel();
								if (httpLis != null) {
									httpLis.onFailer(StatusCode.NETSTATE.TIME_OUT, "超时");
								}
							}
						}
					}
				};
				try {
					m_timer.schedule(task, 60000);
				} catch (IllegalStateException e) {
					// the request has already ended and cancelled the timer
				}
			}

			@Override
			public void onFailer() {
				if (httpLis != null&&!httpLis.equals("")) {
					httpLis.noNet(StatusCode.NETSTATE.NO_NET, "没网");
				}
			}
			@Override
			public void noPermission() {
				if (httpLis != null&&!httpLis.equals("")) {
					httpLis.onFailer(StatusCode.NETSTATE.NO_PERMISSION, "没有获取应用权限!");
				}
			}
		};
		netUtils.start(MDOpi.getContext());
	}
}

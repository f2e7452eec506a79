// Stand-in for xUtils 2's HttpUtils (no registry serves xUtils 2): sends a request with the JDK's
// HttpURLConnection on a worker thread and calls back the RequestCallBack there. GET answers are
// kept for the cache expiry (60 s unless configDefaultHttpCacheExpiry sets another).
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpUtils {

	private static final Map<String, Object[]> GET_CACHE = new ConcurrentHashMap<String, Object[]>();

	private final int timeout;
	private long cacheExpiry = 60 * 1000;

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
		this.cacheExpiry = expiry;
		return this;
	}

	@SuppressWarnings("unchecked")
	public <T> HttpHandler send(final HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack) {
		String query = params.getQueryString();
		final String fullUrl = query.isEmpty() ? url : url + "?" + query;
		final String body = params.getBody();
		final HttpHandler handler = new HttpHandler();
		new Thread(new Runnable() {
			public void run() {
				handler.setState(HttpHandler.State.STARTED);
				Object[] cached = method == HttpMethod.GET ? GET_CACHE.get(fullUrl) : null;
				Object result;
				if (cached != null && (Long) cached[0] > System.currentTimeMillis()) {
					result = cached[1];
				} else {
					try {
						result = request(handler, method, fullUrl, body);
					} catch (HttpException e) {
						if (handler.setState(HttpHandler.State.FAILURE)) {
							callBack.onFailure(e, e.getMessage());
						}
						return;
					}
					if (method == HttpMethod.GET && cacheExpiry > 0) {
						GET_CACHE.put(fullUrl, new Object[] { System.currentTimeMillis() + cacheExpiry, result });
					}
				}
				if (handler.setState(HttpHandler.State.SUCCESS)) {
					callBack.onSuccess(new ResponseInfo<T>((T) result));
				}
			}
		}).start();
		return handler;
	}

	private String request(HttpHandler handler, HttpMethod method, String url, String body) throws HttpException {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			handler.setConnection(con);
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setRequestMethod(method.name());
			handler.setState(HttpHandler.State.LOADING);
			if (body != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = con.getOutputStream();
				os.write(body.getBytes(StandardCharsets.UTF_8));
				os.close();
			}
			int code = con.getResponseCode();
			InputStream is = code < 400 ? con.getInputStream() : con.getErrorStream();
			String text = "";
			if (is != null) {
				text = new String(is.readAllBytes(), StandardCharsets.UTF_8);
				is.close();
			}
			if (code >= 300) {
				throw new HttpException(code + " " + con.getResponseMessage() + (text.isEmpty() ? "" : ": " + text));
			}
			return text;
		} catch (IOException e) {
			throw new HttpException(e.toString());
		} finally {
			handler.setConnection(null);
		}
	}
}

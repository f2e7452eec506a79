// Stand-in for xUtils 2's HttpRequest (no registry serves xUtils 2): the HTTP methods.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST, DELETE
	}
}

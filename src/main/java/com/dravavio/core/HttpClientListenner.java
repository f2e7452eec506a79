/*
 * Callbacks for a request's outcome, each given a NETSTATE result code and the response or error
 * text.
 */
package com.dravavio.core;

import com.dravavio.log.StatusCode.NETSTATE;

/**
 * Description: 请求结果回调,由调用方实现
 */
public interface HttpClientListenner {

	void onSuccess(NETSTATE rstType, String responseInf);

	void onFailer(NETSTATE rstType, String responseInf);

	void noNet(NETSTATE rstType, String responseInf);
}

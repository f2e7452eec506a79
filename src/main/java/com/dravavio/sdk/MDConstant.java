package com.dravavio.sdk;

public class MDConstant {

//----------------------	接口地址	--------------------------------------------------
	/**
	 * 接口地址最外层
	 */
	public static final String APPID = "http://.......";

}

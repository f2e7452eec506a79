/*
 * Looks up the download URL of one OSS object and reports it through the HttpClientListenner given
 * to the constructor. getUrlByAliPathService wraps the lookup in a NetUtils subclass and starts it
 * with the SDK context. Its onSuccess hook does the lookup, while the other two hooks report no
 * network or no permission instead.
 */
package com.dravavio.core;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.dravavio.log.Print;
import com.dravavio.log.StatusCode;
import com.dravavio.sdk.MDOpi;

/**
 * Description: 阿里服务
 */
public class AliToos{
	/**
	 * HttpClientListenner,由外部实现接口，获得请求结果的回调
	 */
	private HttpClientListenner httpLis = null;

	/**
	 * Description: 构造函数
	 *
	 * @param _httpClientListenner 请求回调接口
	 */
	public AliToos(HttpClientListenner _httpClientListenner) {
		httpLis = _httpClientListenner;
	}

    /**
     * Description: 通过阿里云路径获取下载地址
     */
	public void getUrlByAliPathService(OSSService _ossService, OSSBucket _dravavioBucket,String _aliPath){
		NetUtils netUtil = new NetUtils(){
			public void onSuccess(){
				OSSData ossData = _ossService.getOssData(_dravavioBucket,_aliPath);
				String fileUrl = ossData.getResourceURL();
				Print.out("fileUrl:"+fileUrl);
				// A null or empty URL counts as failure, and any other value is passed on
				// unchanged as the success payload.
				if(fileUrl==null||fileUrl.equals("")){
					httpLis.onFailer(StatusCode.NETSTATE.GETURLBYALI_ERROR, "未获取到下载地址");
				}else{
					httpLis.onSuccess(StatusCode.NETSTATE.GETURLBYALI_SUCCESS, fileUrl);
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

/*
 * Fetches one archive as a zip, unpacks it and converts its .data model to an .stl file, reporting
 * through the HttpClientListenner held from construction. startDownloadService runs inside a
 * NetUtils subclass started with the SDK context. Its onSuccess hook checks login and returns a
 * cached result if HandleDownloader finds one; otherwise it downloads, unzips and hands the first
 * .data file to DataToStl. onFailer and noPermission report NO_NET and NO_PERMISSION.
 */
package com.dravavio.core;

import com.dravavio.io.DataToStl;
import com.dravavio.io.HandleDownloader;
import com.dravavio.io.ZipUtil;
import com.dravavio.log.Print;
import com.dravavio.log.StatusCode;
import com.dravavio.sdk.MDOpi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Description: 下载服务,下载zip，解压，找到data,然后执行转换为stl服务
 */
public class Downloader{
	/**
	 * HttpClientListenner,由外部实现接口，获得请求结果的回调
	 */
	private HttpClientListenner httpLis = null;

	/**
	 * Description: 构造函数
	 *
	 * @param _httpClientListenner 请求回调接口
	 */
	public Downloader(HttpClientListenner _httpClientListenner) {
		httpLis = _httpClientListenner;
	}

	/**
	 * Description: 启动下载服务
	 */
	public void startDownloadService(String _fromUrl,String _toPath,String _serial,String _fileName){
		NetUtils netUtil = new NetUtils(){
			public void onSuccess(){
				if (-1 == MDOpi.getUserid() || -1 == MDOpi.getAppid()) {
					httpLis.onFailer(StatusCode.NETSTATE.NO_LOGIN, "用户未登录");
					return;
				}
				// checkArchiveCache fills this one-slot array with the cached path. On a hit, that
				// path is the success payload and nothing is downloaded.
				String[] stl_Path = new String[1];
				if(HandleDownloader.checkArchiveCache(_toPath,_serial,_fileName,stl_Path)){
					httpLis.onSuccess(StatusCode.NETSTATE.DOWN_SUCCESS,stl_Path[0]);
					return;
				}
				try {
					URL url = new URL(_fromUrl);
					URLConnection con = url.openConnection();
					byte[] bs = new byte[1024];
					int len;
					// _toPath must end with a separator and the _serial directory must already
					// exist: "/sd/md/", "A1" and "w" give "/sd/md/A1/w.zip". Both streams are
					// closed on a read or write error too.
					try (InputStream is = con.getInputStream();
						 OutputStream os = new FileOutputStream(_toPath+_serial+"/"+_fileName+".zip")) {
						while ((len = is.read(bs)) != -1) {
							os.write(bs, 0, len);
						}
					}
					ZipUtil.Unzip(_toPath+_serial+"/"+_fileName+".zip",_toPath+_serial+"/");
					File serialFolder = new File(_toPath+_serial);
					// listFiles returns null when the folder is missing; the loop then throws
					// NullPointerException, which the final catch reports as DOWN_ERROR.
					File[] array = serialFolder.listFiles();
					String fileName = "";
					// Takes the first name ending in .data in listFiles order, which the platform
					// does not sort, and strips the extension, so "model.data" becomes "model".
					for (int i = 0; i < array.length; i++) {
						if (array[i].getName().endsWith(".data")) {
							fileName = array[i].getName();//.data文件
							fileName = fileName.substring(0, fileName.lastIndexOf("."));
							break;
						}
					}
					if(array.length>0&&!fileName.equals("")){
						Print.out("要转换的data文件:"+_toPath+_serial+"/"+fileName+".data");
						Print.out("转换为的stl文件   :"+_toPath+_serial+"/"+fileName+".stl");
						// A false return from DataToStl ends the call here with no report from
						// this method; the listener was handed to DataToStl.
						if(!DataToStl.dataToStl(_toPath+_serial+"/"+fileName+".data",_toPath+_serial+"/"+fileName+".stl",httpLis))return;
						// Reports the bare name, such as "model.stl", whereas a cache hit reports
						// whatever checkArchiveCache put in stl_Path[0].
						httpLis.onSuccess(StatusCode.NETSTATE.DOWN_SUCCESS,fileName+".stl");
					}else{
						httpLis.onFailer(StatusCode.NETSTATE.DOWN_ERROR, "作品文件未获取到,无法预览!");
					}
				} catch (MalformedURLException e) {
					httpLis.onFailer(StatusCode.NETSTATE.DOWN_ERROR, "MalformedURLException"+e.getMessage());
				}catch (Exception e) {
					httpLis.onFailer(StatusCode.NETSTATE.DOWN_ERROR, "Exception"+e.getMessage());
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

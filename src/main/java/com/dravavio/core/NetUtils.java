/*
 * Gates a request: start checks permissions, then the active network, on the caller's thread and
 * calls exactly one hook; only onSuccess runs on a new thread.
 */
package com.dravavio.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Description: 网络请求前的检查: 先查应用权限,再查网络,都通过后在后台线程执行请求
 */
public abstract class NetUtils {

	/** 网络可用时执行,在后台线程中运行 */
	public abstract void onSuccess();

	/** 没有可用网络 */
	public abstract void onFailer();

	/** 未获得网络权限 */
	public abstract void noPermission();

	public void start(Context _context) {
		// Both permissions must be granted; since they are checked first, missing permission and
		// no network together report noPermission.
		if (_context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
				|| _context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
			noPermission();
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			onFailer();
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				onSuccess();
			}
		}).start();
	}
}

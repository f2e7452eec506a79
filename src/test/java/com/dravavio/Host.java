package com.dravavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravavio.core.HttpClientListenner;
import com.dravavio.log.StatusCode.NETSTATE;
import com.dravavio.sdk.MDOpi;
import com.dravavio.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays what an app's device gives the SDK: the back end (StandInServer), the permissions, the
 * network, and the com.dravavio.factory app with its logged-in user.
 */
public class Host {

	public static final String FACTORY = "com.dravavio.factory";
	private static String factoryData;

	/** Starts the server stand-in (once) before the SDK reads its settings. */
	public static Application app() throws Exception {
		StandInServer.start();
		return RuntimeEnvironment.getApplication();
	}

	public static void grantPermissions() throws Exception {
		shadowOf(app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
	}

	/** Connects the device to wifi, or leaves it with no active network. */
	public static void network(boolean connected) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Installs the factory app; with a userId, its preferences hold that logged-in user. */
	public static void installFactory(Integer userId, String name, String grade, String clazz) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = FACTORY;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = FACTORY;
		if (factoryData == null) {
			factoryData = Files.createTempDirectory("factory").toString();
		}
		info.applicationInfo.dataDir = factoryData;
		shadowOf(app().getPackageManager()).installPackage(info);
		// Android may hand back the factory's earlier context, so one data folder serves all
		// installs, and its preferences start cleared.
		Context factory = app().createPackageContext(FACTORY, Context.CONTEXT_IGNORE_SECURITY);
		SharedPreferences.Editor prefs = factory.getSharedPreferences(FACTORY + "_preferences", Context.MODE_PRIVATE).edit().clear();
		if (userId != null) {
			prefs.putInt("user_id", userId).putString("user_name", name).putString("grade_id", grade).putString("class_id", clazz);
		}
		prefs.commit();
	}

	/** A device that is online, with the SDK initialised for this user and app. */
	public static void login(int userId, int appId) throws Exception {
		grantPermissions();
		network(true);
		installFactory(userId, "user" + userId, "g1", "c1");
		MDOpi.createOpi(app(), "key", appId, "demo");
	}

	/** A listener that keeps each callback, to be taken in order. */
	public static class Answer implements HttpClientListenner {

		private final LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();

		public void onSuccess(NETSTATE rstType, String responseInf) {
			calls.add(new Object[] { "onSuccess", rstType, responseInf });
		}

		public void onFailer(NETSTATE rstType, String responseInf) {
			calls.add(new Object[] { "onFailer", rstType, responseInf });
		}

		public void noNet(NETSTATE rstType, String responseInf) {
			calls.add(new Object[] { "noNet", rstType, responseInf });
		}

		/** Waits for the next callback, checks which one it is and its state, and returns its text. */
		public String expect(String kind, NETSTATE state) throws InterruptedException {
			Object[] call = calls.poll(20, TimeUnit.SECONDS);
			assertNotNull("no callback", call);
			assertEquals(call[2].toString(), kind + " " + state, call[0] + " " + call[1]);
			return (String) call[2];
		}
	}
}

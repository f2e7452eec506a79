package com.dravavio.example;

import com.dravavio.Host;
import com.dravavio.core.HttpClientListenner;
import com.dravavio.log.StatusCode.NETSTATE;
import com.dravavio.sdk.MDOpi;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

/**
 * The SDK's example, not run with the tests: it plays the host app (permissions, network, the
 * com.dravavio.factory app with a logged-in user, and the back end's stand-in), then calls MDOpi as
 * an app would and prints each callback. Run it with: mvn -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample implements HttpClientListenner {

	private final Semaphore done = new Semaphore(0);
	private String last;

	@Test
	public void run() throws Exception {
		MDOpi.setOpenLog(false);
		Host.login(7, 1);
		System.out.println("createOpi: user " + MDOpi.getUserid() + " " + MDOpi.getUserName() + ", app " + MDOpi.getAppid());

		MDOpi.checkVersion(1, this);
		await();
		MDOpi.getPrePicCatagory(1, this);
		await();
		MDOpi.getPrePicUrlByCatagory(10, this);
		await();

		File dir = Files.createTempDirectory("example").toFile();
		Files.write(new File(dir, "tower.data").toPath(), "0 0 0\n0 0 1\n".getBytes());
		MDOpi.uploadArchive(dir.getPath(), "tower.data", "tower.png", "free", this);
		await();
		MDOpi.getAllArchiveInfo(1, 7, "1", this);
		String url = new JSONArray(await()).getJSONObject(0).getString("fileUrl");
		MDOpi.downloadZip(url, dir.getPath() + "/", "download", "tower", this);
		await();

		HashMap<String, String> log = new HashMap<String, String>();
		log.put("error", "example crash");
		MDOpi.submitCrashLog(log, this);
		await();
	}

	private String await() throws InterruptedException {
		done.acquire();
		return last;
	}

	private void print(String kind, NETSTATE state, String text) {
		System.out.println(kind + " " + state + ": " + text);
		last = text;
		done.release();
	}

	public void onSuccess(NETSTATE rstType, String responseInf) {
		print("onSuccess", rstType, responseInf);
	}

	public void onFailer(NETSTATE rstType, String responseInf) {
		print("onFailer", rstType, responseInf);
	}

	public void noNet(NETSTATE rstType, String responseInf) {
		print("noNet", rstType, responseInf);
	}
}

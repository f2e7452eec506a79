/*
 * Runs MDOpi calls end to end against the back end that Host starts, on a device with permissions,
 * network and a logged-in user, and checks each callback in order through Answer. The archive test
 * logs in with its own app id, 301, so its list counts see only the records it registers.
 */
package com.dravavio;

import static org.junit.Assert.assertEquals;

import com.dravavio.Host.Answer;
import com.dravavio.log.StatusCode.NETSTATE;
import com.dravavio.sdk.MDOpi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BackEndTest {

	private final Answer answer = new Answer();

	@Test
	public void checkVersionGivesTheAppsVersion() throws Exception {
		Host.login(9, 1);
		MDOpi.checkVersion(1, answer);
		// checkVersion reports success with PrePic_SUCCESS, the same code the picture calls use.
		assertEquals("1.2.0", new JSONObject(answer.expect("onSuccess", NETSTATE.PrePic_SUCCESS)).getString("versionName"));
	}

	@Test
	public void previewPicturesByCategory() throws Exception {
		Host.login(9, 1);
		MDOpi.getPrePicCatagory(1, answer);
		JSONArray categories = new JSONArray(answer.expect("onSuccess", NETSTATE.PrePic_SUCCESS));
		assertEquals(2, categories.length());
		assertEquals("houses", categories.getJSONObject(1).getString("name"));

		MDOpi.getPrePicUrlByCatagory(categories.getJSONObject(0).getInt("id"), answer);
		// The result is the server address and a JSON array joined by #; the split limit of 2
		// keeps any later # inside the JSON.
		String[] result = answer.expect("onSuccess", NETSTATE.PrePic_SUCCESS).split("#", 2);
		assertEquals(System.getProperty("dravavio.server"), result[0]);
		JSONArray pictures = new JSONArray(result[1]);
		assertEquals(2, pictures.length());
		assertEquals("/prepic/10/dog.png", pictures.getJSONObject(1).getString("url"));
	}

	@Test
	public void notifyUploadedWorkRegistersIt() throws Exception {
		Host.login(9, 300);
		MDOpi.notifyUpLoaderMyWork("castle", "http://f/1.zip", "http://f/1.png", answer);
		JSONObject work = new JSONObject(answer.expect("onSuccess", NETSTATE.NOTYFY_WORKUPLOAD_SUCCESS));
		assertEquals("castle", work.getString("fileName"));
		assertEquals("http://f/1.png", work.getString("picUrl"));
		// The registered record carries the posted fields, so appid and userid come back as the
		// strings sent from the login of user 9 into app 300.
		assertEquals("300", work.getString("appid"));
		assertEquals("9", work.getString("userid"));
	}

	@Test
	public void archivesAreRegisteredListedPagedAndDeleted() throws Exception {
		Host.login(9, 301);
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			MDOpi.notifyUpLoaderArchive("save" + i, "http://f/" + i + ".zip", "http://f/" + i + ".png", "free", answer);
			JSONObject archive = new JSONObject(answer.expect("onSuccess", NETSTATE.NOTYFY_ARCHIVEUPLOAD_SUCCESS));
			assertEquals("free", archive.getString("archiveMode"));
			ids[i] = archive.getString("id");
		}
		MDOpi.getAllArchiveInfo(301, 9, "1", answer);
		assertEquals(2, new JSONArray(answer.expect("onSuccess", NETSTATE.ARCHIVEINFO_SUCCESS)).length());
		MDOpi.getAllArchiveInfo(301, 8, "1", answer);
		// User 8 gets an empty list, so listing filters by user as well as app.
		assertEquals("another user's", 0, new JSONArray(answer.expect("onSuccess", NETSTATE.ARCHIVEINFO_SUCCESS)).length());

		// Page 2 with page size 1 holds the second archive, save1, while total still counts both.
		MDOpi.getArchiveInfo(301, 2, 1, "1", answer);
		JSONObject page = new JSONObject(answer.expect("onSuccess", NETSTATE.ARCHIVEINFO_SUCCESS));
		assertEquals(2, page.getInt("total"));
		assertEquals(1, page.getJSONArray("list").length());
		assertEquals("save1", page.getJSONArray("list").getJSONObject(0).getString("fileName"));

		MDOpi.deleteCloudArchiveItem(ids[0], answer);
		// Deleting reports ARCHIVEINFO_SUCCESS with the count removed; afterwards only the second
		// id is listed.
		assertEquals(1, new JSONObject(answer.expect("onSuccess", NETSTATE.ARCHIVEINFO_SUCCESS)).getInt("deleted"));
		MDOpi.getAllArchiveInfo(301, 9, "1", answer);
		JSONArray left = new JSONArray(answer.expect("onSuccess", NETSTATE.ARCHIVEINFO_SUCCESS));
		assertEquals(1, left.length());
		assertEquals(ids[1], left.getJSONObject(0).getString("id"));
	}

	@Test
	public void crashLogIsKept() throws Exception {
		Host.login(9, 1);
		HashMap<String, String> log = new HashMap<String, String>();
		log.put("error", "NullPointerException at Main.java:3");
		MDOpi.submitCrashLog(log, answer);
		assertEquals("NullPointerException at Main.java:3",
				new JSONObject(answer.expect("onSuccess", NETSTATE.SUBMITLOG_SUCCESS)).getString("error"));
	}

	@Test
	public void serverErrorsAndNoLoginReachOnFailer() throws Exception {
		Host.login(9, 1);
		// App id 99 makes the back end answer with an error, which arrives at onFailer as
		// PrePic_ERROR.
		MDOpi.checkVersion(99, answer);
		answer.expect("onFailer", NETSTATE.PrePic_ERROR);

		// Reinstalling the factory app with no user and calling createOpi again leaves the user id
		// at -1, so login-only calls fail with NO_LOGIN while permission and network stay granted.
		Host.installFactory(null, null, null, null);
		MDOpi.createOpi(Host.app(), "key", 1, "demo");
		MDOpi.getAllArchiveInfo(1, 9, "1", answer);
		answer.expect("onFailer", NETSTATE.NO_LOGIN);
		MDOpi.notifyUpLoaderArchive("save", "http://f/0.zip", "http://f/0.png", "free", answer);
		answer.expect("onFailer", NETSTATE.NO_LOGIN);
	}
}

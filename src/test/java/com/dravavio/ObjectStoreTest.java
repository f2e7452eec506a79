/*
 * Tests storing files through MDOpi and getting them back, writing inputs in a fresh temp folder
 * for each test and fetching stored URLs directly to compare bytes. Upload callbacks carry the
 * registered record after a fixed success prefix, which is cut off before parsing. Downloads are
 * checked for the STL that DataToStl writes, for reuse of an earlier result, and for failure on
 * zips with no usable data.
 */
package com.dravavio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravavio.Host.Answer;
import com.dravavio.io.ZipUtil;
import com.dravavio.log.StatusCode.NETSTATE;
import com.dravavio.sdk.MDOpi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ObjectStoreTest {

	private final Answer answer = new Answer();
	private File dir;

	@Before
	public void setUp() throws Exception {
		// A new folder for each test, so files such as a picture cannot carry into a later test's
		// upload.
		dir = Files.createTempDirectory("sd").toFile();
	}

	private File write(String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	/**
	 * Reads a URL fully with the JDK, outside the SDK, so stored bytes are checked independently.
	 */
	private static byte[] download(String url) throws Exception {
		try (InputStream is = new URL(url).openStream()) {
			return is.readAllBytes();
		}
	}

	/** Uploads name as an archive and returns what the back end registered. */
	private JSONObject uploadArchive(String name, String text, String mode) throws Exception {
		write(name, text);
		MDOpi.uploadArchive(dir.getPath(), name, "save.png", mode, answer);
		return new JSONObject(answer.expect("onSuccess", NETSTATE.ARCHIVEUPLOAD_SUCCESS).substring("上传成功:".length()));
	}

	@Test
	public void workUploadStoresZipAndPictureAndRegistersIt() throws Exception {
		Host.login(12, 400);
		write("x_name.data", "0 0 0");
		write("pic.png", "png");
		MDOpi.upLoaderMyWork(dir.getPath(), "x_name.data", "pic.png", answer);
		// x_name.data is registered under the name "name"; the zip key runs through user 12, app
		// 400 and work to a number, with the picture at the same key ending .png.
		JSONObject work = new JSONObject(answer.expect("onSuccess", NETSTATE.WORKUPLOAD_SUCCESS).substring("上传成功:".length()));
		assertEquals("name", work.getString("fileName"));
		assertTrue(work.getString("fileUrl").matches(".*/dravavio/12/400/work/\\d+\\.zip"));
		assertEquals(work.getString("fileUrl").replace(".zip", ".png"), work.getString("picUrl"));
		assertArrayEquals("png".getBytes(), download(work.getString("picUrl")));
		// The zip made beside the data file for upload is removed once uploaded.
		assertFalse("local zip removed", new File(dir, "x_name.zip").exists());
		// getUrlByAliPath takes the key after /dravavio/ and returns the same public URL; the
		// download starting with PK shows a zip was stored.
		MDOpi.getUrlByAliPath(work.getString("fileUrl").split("/dravavio/")[1], answer);
		String url = answer.expect("onSuccess", NETSTATE.GETURLBYALI_SUCCESS);
		assertEquals(work.getString("fileUrl"), url);
		assertEquals("PK", new String(download(url), 0, 2));

		// A missing data file gives two callbacks in order, NO_FILE then WORKUPLOAD_ERROR.
		MDOpi.upLoaderMyWork(dir.getPath(), "y_gone.data", "pic.png", answer);
		answer.expect("onFailer", NETSTATE.NO_FILE);
		answer.expect("onFailer", NETSTATE.WORKUPLOAD_ERROR);
	}

	@Test
	public void archiveUploadStoresBothFilesOrThePlaceholder() throws Exception {
		Host.login(12, 401);
		write("save.png", "png");
		JSONObject archive = uploadArchive("save.data", "0 0 0", "free");
		assertTrue(archive.getString("fileUrl").matches(".*/dravavio/12/401/archive/free/\\d+/save\\.zip"));
		assertEquals(archive.getString("fileUrl").replace("save.zip", "save.png"), archive.getString("picUrl"));
		assertArrayEquals("png".getBytes(), download(archive.getString("picUrl")));

		// Without save.png the archive is still registered, with a fixed placeholder picture URL.
		new File(dir, "save.png").delete();
		assertEquals("http://storage.example/icube_error.jpg", uploadArchive("save.data", "0 0 0", "free").getString("picUrl"));
	}

	@Test
	public void archiveUploadWithPicturePath() throws Exception {
		Host.login(12, 402);
		write("save.data", "0 0 0");
		File cover = new File(Files.createTempDirectory("pics").toFile(), "cover.png");
		Files.write(cover.toPath(), "cover".getBytes());
		MDOpi.uploadArchiveWithPicPath(dir.getPath(), "save.data", cover.getPath(), "race", answer);
		JSONObject archive = new JSONObject(answer.expect("onSuccess", NETSTATE.ARCHIVEUPLOAD_SUCCESS).substring("上传成功:".length()));
		assertEquals("race", archive.getString("archiveMode"));
		// Given a picture path, the stored picture keeps its own file name, cover.png.
		assertTrue(archive.getString("picUrl").endsWith("/cover.png"));
		assertArrayEquals("cover".getBytes(), download(archive.getString("picUrl")));
	}

	@Test
	public void uploadedArchiveDownloadsAsStlThenFromCache() throws Exception {
		Host.login(12, 403);
		uploadArchive("castle.data", "0 0 0\n2 0 0\n", "free");
		MDOpi.getAllArchiveInfo(403, 12, "1", answer);
		String url = new JSONArray(answer.expect("onSuccess", NETSTATE.ARCHIVEINFO_SUCCESS)).getJSONObject(0).getString("fileUrl");
		String to = Files.createTempDirectory("md").toString() + "/";

		MDOpi.downloadZip(url, to, "A1", "castle", answer);
		assertEquals("castle.stl", answer.expect("onSuccess", NETSTATE.DOWN_SUCCESS));
		String stl = new String(Files.readAllBytes(new File(to + "A1/castle.stl").toPath()));
		// Two cubes give 24 facets, 12 each; the asserted facet is the +x face of the cube at 2 0
		// 0, lying at x = 3.
		assertEquals(24, stl.split("facet normal", -1).length - 1);
		assertTrue(stl.contains("facet normal 1 0 0\nouter loop\nvertex 3 0 0\nvertex 3 1 0\nvertex 3 1 1\n"));

		// A URL that no longer exists still succeeds because A1/castle.stl is already in the
		// target folder and is reused.
		MDOpi.downloadZip(url + ".gone", to, "A1", "castle", answer);
		assertEquals("from the cache", "castle.stl", answer.expect("onSuccess", NETSTATE.DOWN_SUCCESS));
	}

	@Test
	public void downloadWithoutGoodDataFails() throws Exception {
		Host.login(12, 404);
		String to = dir + "/";
		ZipUtil.zipFolder(write("notes.txt", "hi").getPath(), to + "notes.zip");
		// A zip holding no .data file fails with DOWN_ERROR.
		MDOpi.downloadZip(new File(to + "notes.zip").toURI().toString(), to, "B1", "got", answer);
		answer.expect("onFailer", NETSTATE.DOWN_ERROR);

		// A .data line with only two numbers fails conversion, and the partial STL is deleted.
		ZipUtil.zipFolder(write("bad.data", "1 2").getPath(), to + "bad.zip");
		MDOpi.downloadZip(new File(to + "bad.zip").toURI().toString(), to, "B2", "got", answer);
		answer.expect("onFailer", NETSTATE.DOWN_ERROR);
		assertFalse("no half stl", new File(to + "B2/bad.stl").exists());
	}
}

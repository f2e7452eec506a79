/*
 * Tests SDK pieces one at a time: reading the user from the factory app's preferences, the log
 * switch, status texts, zipping an archive folder, and the order of request checks. Each test
 * builds its own device state through Host instead of relying on another test's login.
 */
package com.dravavio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dravavio.Host.Answer;
import com.dravavio.io.HandleUploader;
import com.dravavio.log.Print;
import com.dravavio.log.StatusCode;
import com.dravavio.log.StatusCode.NETSTATE;
import com.dravavio.sdk.MDOpi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {

	@Test
	public void createOpiReadsTheUserFromTheFactoryApp() throws Exception {
		Host.installFactory(null, null, null, null);
		MDOpi.createOpi(Host.app(), "key", 7, "demo");
		// Installed but with no stored user, createOpi leaves the user id at -1.
		assertEquals(-1, MDOpi.getUserid());
		// Removing the package covers an absent factory app; createOpi still completes and keeps
		// no user.
		shadowOf(Host.app().getPackageManager()).removePackage(Host.FACTORY);
		MDOpi.createOpi(Host.app(), "key", 7, "demo");
		assertEquals("not installed: still no user", -1, MDOpi.getUserid());

		Host.installFactory(42, "lily", "g3", "c2");
		MDOpi.createOpi(Host.app(), "key", 8, "demo");
		assertEquals(42, MDOpi.getUserid());
		assertEquals("lily", MDOpi.getUserName());
		assertEquals("g3", MDOpi.getGradeId());
		assertEquals("c2", MDOpi.getClassId());
		assertEquals(8, MDOpi.getAppid());
		assertEquals("/sdcard/.dravavio/.tmp/", MDOpi.getCachePath());
		assertTrue(MDOpi.getInitialStatus());
	}

	@Test
	public void logSwitchSilencesPrint() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			MDOpi.setOpenLog(false);
			Print.out("hidden");
			MDOpi.setOpenLog(true);
			Print.out("shown");
		} finally {
			System.setOut(out);
		}
		// Only the line printed with the log on appears, with Print's MMMMMM prefix and one line
		// end.
		assertEquals("MMMMMM shown" + System.lineSeparator(), printed.toString());
	}

	@Test
	public void statusTexts() {
		StatusCode code = new StatusCode();
		assertEquals("无网络", code.getValueByType(NETSTATE.NO_NET));
		// NO_LOGIN has no text of its own and falls back to the generic unknown-error text.
		assertEquals("未知异常!", code.getValueByType(NETSTATE.NO_LOGIN));
	}

	@Test
	public void archiveFolderIsZippedForUpload() throws Exception {
		File proj = new File(Files.createTempDirectory("sd").toFile(), "arc/proj");
		proj.mkdirs();
		Files.write(new File(proj, "proj.data").toPath(), "0 0 0".getBytes());
		Files.write(new File(proj, "proj.png").toPath(), new byte[] { 1 });
		String[] parmas = new String[4];
		Answer answer = new Answer();
		assertTrue(HandleUploader.handlerArchivePath(proj.getPath(), parmas, answer));
		String arc = proj.getParent();
		// For folder arc/proj the params become name proj, arc.zip beside the arc folder, the
		// picture path inside proj, and the parent name arc.
		assertArrayEquals(new String[] { "proj", arc + ".zip", proj + "/proj.png", "arc" }, parmas);
		List<String> entries = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(parmas[1])) {
			zip.stream().forEach(e -> entries.add(e.getName()));
		}
		entries.sort(null);
		// Both files sit at the zip's root, without proj in their entry names.
		assertEquals(List.of("proj.data", "proj.png"), entries);

		// A missing folder returns false and reports ZIP_ERROR through the listener.
		assertFalse(HandleUploader.handlerArchivePath(arc + "/missing", parmas, answer));
		answer.expect("onFailer", NETSTATE.ZIP_ERROR);
	}

	@Test
	public void requestsCheckPermissionThenNetworkThenRun() throws Exception {
		Host.installFactory(5, "a", "g", "c");
		MDOpi.createOpi(Host.app(), "key", 6, "demo");
		Answer answer = new Answer();
		MDOpi.getUrlByAliPath("5/6/a.zip", answer);
		// Permissions are not granted yet, so the first call fails before the network is looked
		// at.
		answer.expect("onFailer", NETSTATE.NO_PERMISSION);
		Host.grantPermissions();
		Host.network(false);
		MDOpi.getUrlByAliPath("5/6/a.zip", answer);
		// With permissions but no active network the report comes through noNet.
		answer.expect("noNet", NETSTATE.NO_NET);
		Host.network(true);
		MDOpi.getUrlByAliPath("5/6/a.zip", answer);
		// Once online, the lookup returns the storage base URL, then /dravavio/, then the path.
		assertEquals(System.getProperty("dravavio.oss") + "/dravavio/5/6/a.zip",
				answer.expect("onSuccess", NETSTATE.GETURLBYALI_SUCCESS));
	}
}

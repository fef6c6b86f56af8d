package com.example.com.common.internet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.garteno.apparatus.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The resumable download under the update: a stored unfinished row resumes, a finished one is done. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {
	private static final String APK = "http://wcf.newsportal.example/files/apparatus-1.0.apk";
	// the server has no such file: only a download that makes no request can end well
	private static final String DONE = "http://wcf.newsportal.example/files/gone-0.9.apk";
	private final List<ResponseEntity> got = new ArrayList<ResponseEntity>();

	@After
	public void endWorker() {
		// wakes the service's waiting worker on the empty queue, which ends it
		synchronized (AjaxFileDownload.urls) {
			AjaxFileDownload.urls.notifyAll();
		}
	}

	@Test
	public void unfinishedRowResumesFromItsBytesFinishedRowEndsAtOnce() throws Exception {
		AppHost.startNewsServer();
		Application app = RuntimeEnvironment.getApplication();
		byte[] whole = Files.readAllBytes(Paths.get("stubs/server/files/files/apparatus-1.0.apk"));
		File dir = new File(Environment.getExternalStorageDirectory(), "Apparatus/download");
		dir.mkdirs();
		File apk = new File(dir, "apparatus-1.0.apk");
		File done = new File(dir, "gone-0.9.apk");
		int n = whole.length * 3 / 4;
		Files.write(apk.toPath(), Arrays.copyOf(whole, n));
		Files.write(done.toPath(), "kept".getBytes());
		AjaxFileDao dao = new AjaxFileDao(app);
		// its static connection outlives a test: drop rows another test left
		dao.delete(APK);
		dao.delete(DONE);
		dao.save(APK, apk.getAbsolutePath(), String.valueOf(n), String.valueOf(whole.length), 0);
		dao.save(DONE, done.getAbsolutePath(), "4", "4", 1);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add((ResponseEntity) intent.getSerializableExtra("data"));
			}
		}, new IntentFilter("com.common.file.download.receiver"), Context.RECEIVER_NOT_EXPORTED);

		AjaxFileDownload.download(app, APK);
		Robolectric.buildService(AjaxDownLoadService.class, shadowOf(app).getNextStartedService()).create();
		AppHost.waitFor("the resumed download", () -> ended(APK));
		List<Integer> percents = percents(APK);
		// a fresh download would report from 0; the resumed one starts past the stored bytes
		assertTrue("progress " + percents, percents.get(0) >= 75);
		for (int i = 1; i < percents.size(); i++) {
			assertTrue("progress " + percents, percents.get(i) > percents.get(i - 1));
		}
		assertEquals(100, (int) percents.get(percents.size() - 1));
		assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));
		assertEquals(1, dao.getData(APK).getIsfinish());

		// the service is running now: the second download goes to the same worker
		AjaxFileDownload.download(app, DONE);
		AppHost.waitFor("the finished download", () -> ended(DONE));
		assertEquals(Arrays.asList(100), percents(DONE));
		assertEquals("kept", new String(Files.readAllBytes(done.toPath())));
	}

	/** The final broadcast for url came, with the file's path. */
	private boolean ended(String url) {
		for (ResponseEntity e : got) {
			if (e.getUrl().equals(url) && e.getStatus() == 200) {
				assertTrue(e.getContentAsString().endsWith(url.substring(url.lastIndexOf('/'))));
				return true;
			}
		}
		return false;
	}

	private List<Integer> percents(String url) {
		List<Integer> percents = new ArrayList<Integer>();
		for (ResponseEntity e : got) {
			if (e.getUrl().equals(url) && e.getStatus() == 0) {
				percents.add(e.getPercent());
			}
		}
		return percents;
	}
}

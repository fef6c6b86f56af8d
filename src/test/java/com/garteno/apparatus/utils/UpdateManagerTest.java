/*
 * Tests the session and update check run at launch, and the package download it can lead to.
 * launchAs fakes the installed versionName before launch and returns the update dialog. An older
 * version gets an optional reminder that downloads, tracks progress in a dialog and a
 * notification, and hands the file to the installer. A version below the minimum gets a forced
 * dialog that cannot be dismissed. The current version shows no dialog and keeps its session
 * across launches. endWorker runs after each test to end the download worker.
 */
package com.garteno.apparatus.utils;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.com.common.internet.AjaxDownLoadService;
import com.example.com.common.internet.AjaxFileDownload;
import com.garteno.apparatus.R;
import com.garteno.apparatus.TabMainActivity;
import com.garteno.apparatus.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The session and update check at the start, and the package download it leads to. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	/**
	 * The Robolectric application, used for preferences, receivers, services and resource lookups.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		AppHost.startNewsServer();
	}

	@After
	public void endWorker() {
		// wakes the service's waiting worker on the empty queue, which ends it
		synchronized (AjaxFileDownload.urls) {
			AjaxFileDownload.urls.notifyAll();
		}
	}

	@Test
	public void olderVersionIsRemindedAndTheUpdateDownloadsAndInstalls() throws Exception {
		AlertDialog notice = launchAs("0.9");
		assertTrue(ShadowToast.showedToast("提醒更新"));
		assertEquals("以后再说", notice.getButton(BUTTON_NEGATIVE).getText());
		// Accepting the reminder starts the download, and the notice is awaited until it closes.
		notice.getButton(BUTTON_POSITIVE).performClick();
		AppHost.waitFor("the progress dialog", () -> !notice.isShowing());
		// The latest alert dialog is now the progress dialog.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在更新", shadowOf(progress).getTitle());
		ProgressBar bar = (ProgressBar) progress.findViewById(R.id.update_progress);
		List<Integer> bars = new ArrayList<Integer>(), notes = new ArrayList<Integer>();
		// On each progress broadcast both bars are sampled, so that their sequences can be checked
		// afterwards.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				bars.add(bar.getProgress());
				// The notification is rebuilt from its content view each time, so the value read
				// is the current one.
				notes.add(((ProgressBar) notification().findViewById(id("progress_pg"))).getProgress());
			}
		}, new IntentFilter("com.common.file.download.receiver"), Context.RECEIVER_NOT_EXPORTED);
		// Robolectric only records startService, so the service is built here from the recorded
		// intent, and only its create step is run.
		Robolectric.buildService(AjaxDownLoadService.class, shadowOf(app).getNextStartedService()).create();
		// peek leaves the intent in place for nextIntent below.
		AppHost.waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);

		Intent install = AppHost.nextIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installed file must match the served package byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/files/apparatus-1.0.apk")),
				Files.readAllBytes(Paths.get(install.getData().getPath())));
		// The progress dialog closes once the download is done.
		assertFalse(progress.isShowing());
		assertTrue("bar " + bars, moved(bars));
		assertTrue("notification " + notes, moved(notes));
		assertEquals("下载完成", ((TextView) notification().findViewById(id("progress_tv"))).getText());
	}

	@Test
	public void versionBelowTheMinimumMustUpdate() throws Exception {
		AlertDialog notice = launchAs("0.7");
		assertTrue(ShadowToast.showedToast("强制更新"));
		assertEquals("立即更新", notice.getButton(BUTTON_POSITIVE).getText());
		assertEquals(View.GONE, notice.getButton(BUTTON_NEGATIVE).getVisibility());
		// The forced dialog shows no "later" button, cannot be cancelled and stays open after back
		// is pressed.
		assertFalse(shadowOf(notice).isCancelable());
		notice.onBackPressed();
		assertTrue(notice.isShowing());
	}

	@Test
	public void currentVersionLoadsTheHeadlinesAndKeepsTheSession() throws Exception {
		// Launches with the real version, so no update dialog is expected.
		ListView list = headlines(AppHost.<TabMainActivity>launch());
		assertNull(updateDialog());
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("国产高端质谱仪实现关键部件自主研制", ((TextView) row.findViewById(R.id.news_title)).getText());
		String session = session();
		// An empty string is the default read for a missing key, so this shows that a session was
		// saved.
		assertFalse(session.isEmpty());

		// the next start reuses the kept session instead of registering again
		headlines(AppHost.<TabMainActivity>launch());
		assertEquals(session, session());
		// The static session field holds the same value as the stored one.
		assertEquals(session, HttpUtils.SessionId);
	}

	@Test
	public void aMalformedSessionAnswerSaysTheNetworkFailed() throws Exception {
		// Every answer is replaced with text that is not a session.
		AppHost.serverAnswers("no session");
		AppHost.launch();
		AppHost.waitFor("the error toast", () -> app.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog is closed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private AlertDialog launchAs(String version) throws Exception {
		// The version is set in the shadow package manager before launch, so the check at start
		// reads it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
		AppHost.launch();
		AppHost.waitFor("the update dialog", () -> updateDialog() != null);
		return updateDialog();
	}

	/** The last dialog shown unless it is the loading one. */
	private static AlertDialog updateDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is itself an AlertDialog, so the loading dialog is filtered out and null
		// is returned while it is the latest.
		return dialog instanceof ProgressDialog ? null : dialog;
	}

	private static ListView headlines(TabMainActivity tabs) throws Exception {
		ActivityGroup news = AppHost.openTab(tabs, R.id.radio_news);
		// The headline screen is the child activity registered as "TopicNews" in the news tab's
		// group.
		ListView list = (ListView) news.getLocalActivityManager().getActivity("TopicNews").findViewById(R.id.listview_news);
		// Waits for an adapter with at least one data row.
		AppHost.waitFor("the headline rows", () -> list.getAdapter() != null
				&& list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return list;
	}

	private String session() {
		return app.getSharedPreferences("session", Context.MODE_PRIVATE).getString("session", "");
	}

	private View notification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Takes the first posted notification and inflates its RemoteViews content into a view;
		// get(0) throws if nothing was posted.
		return shadowOf(manager).getAllNotifications().get(0).contentView.apply(app, null);
	}

	private int id(String name) {
		// Looks up ids by name at runtime, and returns 0 when the name is unknown.
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	/** Rose through a value between 0 and 100 to 100, never going down. */
	private static boolean moved(List<Integer> values) {
		boolean between = false;
		for (int i = 0; i < values.size(); i++) {
			between |= values.get(i) > 0 && values.get(i) < 100;
			if (i > 0 && values.get(i) < values.get(i - 1)) {
				return false;
			}
		}
		// An empty list leaves between false, so the && returns false before get is called.
		return between && values.get(values.size() - 1) == 100;
	}
}

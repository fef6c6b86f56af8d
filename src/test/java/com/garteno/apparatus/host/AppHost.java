package com.garteno.apparatus.host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TabHost;

import com.example.com.common.internet.FastHttp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The host's part in tests and in the start: the news server stand-in, the launcher start, and
 * the main looper turning while answers come from worker threads.
 */
public final class AppHost {
	private static Process server;
	private static HttpServer standIn;
	private static volatile String standInBody;

	private AppHost() {
	}

	/**
	 * Starts stubs/server/NewsServer.java once, unless a news server already answers; then lets
	 * the requests of an earlier test end and drops their answers, as a new app process would
	 * never see them.
	 */
	public static synchronized void startNewsServer() throws Exception {
		serverBack();
		if (!answers()) {
			startServer();
		}
		long end = System.currentTimeMillis() + 20000;
		while (requesting() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).reset();
	}

	/** True while a thread other than this one runs the app's code (a request and its answer). */
	private static boolean requesting() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (thread.getKey() != Thread.currentThread()
						&& (frame.getClassName().startsWith("com.garteno.apparatus.")
								|| frame.getClassName().startsWith(FastHttp.class.getPackage().getName()))) {
					return true;
				}
			}
		}
		return false;
	}

	private static void startServer() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "stubs/server/NewsServer.java").redirectErrorStream(true)
				.redirectOutput(new File("target/news-server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		long end = System.currentTimeMillis() + 60000;
		while (!answers()) {
			if (System.currentTimeMillis() > end || !server.isAlive()) {
				fail("news server did not start, see target/news-server.log");
			}
			Thread.sleep(100);
		}
	}

	/**
	 * Until serverBack(), every http request of the app reaches, through a proxy set for this JVM,
	 * a server that answers this body, or fails (HTTP 500) when the body is null.
	 */
	public static void serverAnswers(String body) throws Exception {
		if (standIn == null) {
			standIn = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
			standIn.createContext("/", exchange -> {
				byte[] bytes = standInBody == null ? new byte[0] : standInBody.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(standInBody == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			});
			standIn.start();
		}
		standInBody = body;
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(standIn.getAddress().getPort()));
	}

	/** Android reports no network from now on. */
	public static void networkOff() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Requests reach the news server again. */
	public static void serverBack() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static boolean answers() {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("wcf.newsportal.example", 80), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Starts the activity that the manifest's launcher intent names, as the home screen does. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return Robolectric.buildActivity(type, main).setup().get();
	}

	/** The intent that the app asked Android to start last, or null. */
	public static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity that the app asked for last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext() throws Exception {
		Intent intent = nextIntent();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Turns the main looper until the condition holds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** The activity whose window holds the view: a tab's or a group's child screen. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T activityOf(View view) {
		Context context = view.getContext();
		while (!(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return (T) context;
	}

	/** Taps a bottom tab button and answers the screen that the tab shows. */
	public static <T extends Activity> T openTab(Activity tabs, int button) {
		tabs.findViewById(button).performClick();
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		return activityOf(((ViewGroup) host.getCurrentView().findViewById(android.R.id.content)).getChildAt(0));
	}

	/** One finger from (x1, y1) to (x2, y2) in ten steps, as a user drags. */
	public static void drag(View view, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** The NewsId of each row of a list screen's adapter. */
	@SuppressWarnings("unchecked")
	public static List<String> ids(Adapter rows) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			ids.add((String) ((Map<String, Object>) rows.getItem(i)).get("NewsId"));
		}
		return ids;
	}
}

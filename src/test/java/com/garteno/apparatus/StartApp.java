/*
 * Runs the app from its launcher through AppHost, shows the tab named by -Dtab, optionally clicks
 * a news category (-Dcategory) and the first row of the shown list (-Ddetail), then records the
 * window. start() does this in order: settle() turns the main looper until the screen is ready,
 * firstList() finds the shown list, endAnimations() runs before drawing and dump() collects the
 * texts. The text file is written before the picture is drawn and again after, so the texts are
 * kept even if drawing or saving throws.
 */
package com.garteno.apparatus;

import static com.garteno.apparatus.host.AppHost.activityOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garteno.apparatus.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * The start (./start), not a test: runs the app from its launcher intent with the news server
 * stand-in, picks the tab (-Dtab), the top category (-Dcategory) and opens the first row
 * (-Ddetail=true), then writes what the screen shows to target/screen.txt and its picture to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
	private static final String[] TABS = { "news", "viewpoint", "ranking", "exhibitions", "interviews" };
	private static final int[] TAB_BUTTONS = { R.id.radio_news, R.id.r_sd, R.id.r_ph, R.id.r_hz, R.id.r_zf };
	/**
	 * -Dcategory is parsed as an index into this array, so it must be 0 to 5; any other value
	 * throws before anything is written.
	 */
	private static final int[] CATEGORY_TITLES = { R.id.tv_title_news, R.id.tv_title_info, R.id.tv_title_blog,
			R.id.tv_title_magazine, R.id.tv_title_domain, R.id.tv_sj };

	@Test
	public void start() throws Exception {
		AppHost.startNewsServer();
		TabMainActivity tabs = AppHost.launch();
		// TABS and TAB_BUTTONS are paired by position; an unknown -Dtab gives -1, which the next
		// line clamps to 0, the news button.
		int tab = Arrays.asList(TABS).indexOf(System.getProperty("tab", "news"));
		tabs.findViewById(TAB_BUTTONS[Math.max(tab, 0)]).performClick();
		TabHost tabHost = (TabHost) tabs.findViewById(android.R.id.tabhost);
		Activity screen = activityOf(((ViewGroup) tabHost.getCurrentView().findViewById(android.R.id.content)).getChildAt(0));
		String category = System.getProperty("category", "");
		if (screen instanceof MainActivity && !category.isEmpty()) {
			// The condition holds at once, so settle only spends its 1.5 s of looper turns,
			// letting the news screen finish its first work before the title is clicked.
			settle(() -> true);
			screen.findViewById(CATEGORY_TITLES[Integer.parseInt(category)]).performClick();
		}
		// The news screen shows its category as a child activity, and that child holds the list
		// that is waited on and opened.
		if (screen instanceof MainActivity) {
			screen = ((MainActivity) screen).getLocalActivityManager().getCurrentActivity();
		}
		final Activity shown = screen;
		// Waits up to 10 s for a shown list with rows; if none appears, the screen is recorded as
		// it is.
		settle(() -> firstList(shown.getWindow().getDecorView()) != null
				&& firstList(shown.getWindow().getDecorView()).getCount() > 0);
		Activity top = tabs;
		if (Boolean.getBoolean("detail")) {
			AbsListView list = firstList(screen.getWindow().getDecorView());
			// Header views take the first positions of a ListView, so one header puts the first
			// data row at position 1; other list types start at 0.
			int first = list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0;
			list.performItemClick(list, first, first);
			top = AppHost.startNext();
			// The condition never holds, so this always waits the full 10 s plus 1.5 s while the
			// detail screen loads.
			settle(() -> false);
		}
		View window = top.getWindow().getDecorView();
		StringBuilder text = new StringBuilder();
		dump(window, text);
		try (PrintWriter out = new PrintWriter("target/screen.txt", "UTF-8")) {
			out.print(text);
		}
		// Bitmap.createBitmap rejects a zero size, so a window that was never laid out still gets
		// a 1x1 picture.
		Bitmap picture = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.WHITE);
		// Runs before draw so that moving views are drawn where their animations end.
		endAnimations(window);
		window.draw(new Canvas(picture));
		try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		text.append("(picture of the window: target/screen.png)\n");
		try (PrintWriter out = new PrintWriter("target/screen.txt", "UTF-8")) {
			out.print(text);
		}
	}

	/** Lets the app load for up to ten seconds, or until the condition holds. */
	private static void settle(java.util.concurrent.Callable<Boolean> loaded) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		try {
			// The deadline is part of the condition, so this wait ends after 10 s whether or not
			// the screen loaded.
			AppHost.waitFor("the screen to load", () -> loaded.call() || System.currentTimeMillis() > end);
		} catch (AssertionError ignored) {
			// shown as it is
		}
		// After the condition holds, 1.5 s more of looper turns let late answers such as pictures
		// arrive.
		long calm = System.currentTimeMillis() + 1500;
		AppHost.waitFor("the pictures", () -> System.currentTimeMillis() > calm);
	}

	/**
	 * Depth-first in child order; returns the first shown AbsListView, or null when the tree holds
	 * none.
	 */
	private static AbsListView firstList(View view) {
		if (view instanceof AbsListView && view.isShown()) {
			return (AbsListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AbsListView list = firstList(((ViewGroup) view).getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	/** Shows the views where their animations (the sliding highlight) end, as the eye sees them. */
	private static void endAnimations(View view) {
		if (view.getAnimation() != null) {
			// A start time far in the past makes the elapsed time exceed the animation's length,
			// so drawing shows its end state.
			view.getAnimation().setStartTime(-1000000);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				endAnimations(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** The texts of the visible views, in drawing order, one a line; list rows included. */
	private static void dump(View view, StringBuilder out) {
		// isShown is also false when an ancestor is hidden, so a hidden subtree adds nothing.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText().toString().trim()).append('\n');
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && view.getWidth() > 40) {
			out.append("[picture]\n");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				dump(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}

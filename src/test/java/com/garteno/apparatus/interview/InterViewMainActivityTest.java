/*
 * Tests the interviews grid inside its pull-to-refresh view in one pass: the first page of 10 ids,
 * the first item's title and its picture replacing the placeholder, a failed pull-up and then a
 * successful one adding 4 items, a further pull-up adding nothing, a pull-down returning to page
 * 1, and a tap opening the news detail. Each pull is a 300 px drag made after moving the grid to
 * the matching end.
 */
package com.garteno.apparatus.interview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garteno.apparatus.R;
import com.garteno.apparatus.host.AppHost;
import com.garteno.apparatus.news.NewsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The interviews grid, its pulls at both ends and a tap. */
@RunWith(RobolectricTestRunner.class)
public class InterViewMainActivityTest {

	@Test
	public void gridShowsPicturesPagesAtBothEndsAndOpensAnItem() throws Exception {
		AppHost.startNewsServer();
		Activity screen = AppHost.openTab(AppHost.launch(), R.id.r_zf);
		final View pull = screen.findViewById(R.id.pull_refresh_grid);
		final GridView grid = (GridView) screen.findViewById(R.id.gridview);
		final ListAdapter items = grid.getAdapter();
		// Waits for laid-out children too, so getChildAt(0) below has a view.
		AppHost.waitFor("the first page", () -> items.getCount() == 10 && grid.getChildCount() > 0);
		List<String> first = Arrays.asList("1004", "1007", "1008", "1013", "1016", "1019", "1022", "1025", "1028", "1030");
		assertEquals(first, AppHost.ids(items));
		View item = grid.getChildAt(0);
		assertEquals("专访：十年磨一剑，做中国人自己的色谱柱", ((TextView) item.findViewById(R.id.title)).getText().toString());
		final ImageView img = (ImageView) item.findViewById(R.id.img);
		// n1.png (240x160) from the picture server replaces the 480x240 placeholder
		AppHost.waitFor("the picture", () -> ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 240);
		assertEquals(160, ((BitmapDrawable) img.getDrawable()).getBitmap().getHeight());

		// Moving to the last item and laying out puts the upward drag at the grid's end.
		grid.setSelection(items.getCount() - 1);
		ShadowLooper.idleMainLooper();
		// a pull-up whose request fails asks for the same page the next time
		AppHost.serverAnswers(null);
		AppHost.drag(pull, 100, 400, 100, 100);
		AppHost.waitFor("the error toast", () -> screen.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the proxy sends the next pull to the news server, which must answer the same
		// page that failed.
		AppHost.serverBack();
		AppHost.drag(pull, 100, 400, 100, 100);
		AppHost.waitFor("the second page", () -> items.getCount() == 14);
		// The second page adds 4 items, at indexes 10 to 13.
		assertEquals(Arrays.asList("1033", "1035", "1038", "1040"), AppHost.ids(items).subList(10, 14));
		grid.setSelection(items.getCount() - 1);
		ShadowLooper.idleMainLooper();
		AppHost.drag(pull, 100, 400, 100, 100);
		// After the second page the grid is expected to hold no more, so the pull leaves the view
		// unscrolled and the count stays 14.
		assertEquals(0, pull.getScrollY());
		ShadowLooper.idleMainLooper();
		assertEquals(14, items.getCount());

		grid.setSelection(0);
		ShadowLooper.idleMainLooper();
		AppHost.drag(pull, 100, 10, 100, 310);
		// The refresh replaces the 14 items with page 1, so the count drops back to 10.
		AppHost.waitFor("page 1 again", () -> items.getCount() == 10);
		assertEquals(first, AppHost.ids(items));

		// Position 3 is the fourth id of page 1, 1013, which the intent is expected to carry.
		grid.performItemClick(grid.getChildAt(0), 3, 3);
		Intent next = AppHost.nextIntent();
		assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1013", next.getStringExtra("NewsId"));
	}
}

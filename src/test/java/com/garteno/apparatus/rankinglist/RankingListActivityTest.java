/*
 * Tests the ranking tab. It unwraps the list's header adapter so that row indexes count from the
 * first data row, and holds until the first page of ten arrives. It then checks titles, dotted
 * dates and view counts in falling order, category icons, the check box marked by a tap, the
 * detail the tap opens, and an offline refresh.
 */
package com.garteno.apparatus.rankinglist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garteno.apparatus.R;
import com.garteno.apparatus.host.AppHost;
import com.garteno.apparatus.news.NewsDetailActivity;
import com.garteno.apparatus.views.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The ranking tab, most read first, with dates, category icons and the tapped row marked. */
@RunWith(RobolectricTestRunner.class)
public class RankingListActivityTest {
	private XListView list;
	private ListAdapter rows;

	@Test
	public void rowsByViewCountWithDateAndIconTapMarksAndOpens() throws Exception {
		AppHost.startNewsServer();
		Activity screen = AppHost.openTab(AppHost.launch(), R.id.r_ph);
		list = (XListView) screen.findViewById(R.id.listview_viewpoint);
		// The wrapped adapter leaves out header and footer views, so its count and positions are
		// data rows only.
		rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		AppHost.waitFor("the first page", () -> rows.getCount() == 10);
		// The view counts fall from row to row: 4751, 4723, 4695.
		String[][] expect = { { "专访：X射线衍射技术在新材料中的应用", "2013.05.11", "4751" },
				{ "海关加强进口仪器检验监管", "2013.05.15", "4723" }, { "科技部启动重大科学仪器设备开发专项", "2013.05.18", "4695" } };
		for (int i = 0; i < expect.length; i++) {
			assertEquals(expect[i][0], text(i, R.id.title));
			assertEquals(expect[i][1], text(i, R.id.time));
			assertEquals(expect[i][2], text(i, R.id.zan_num));
		}
		// 1030 is category 6, 1023 category 1, 1011 category 4
		assertEquals(R.drawable.zf, iconOf(0));
		assertEquals(R.drawable.hy, iconOf(4));
		assertEquals(R.drawable.cs, iconOf(5));

		// List position 2 matches data row 1 here, as the box asserts show, and the tap is
		// expected to open article 1018.
		list.performItemClick(list.getChildAt(0), 2, 2);
		// Only the tapped row shows checked2; its neighbours keep the plain check.
		assertEquals(R.drawable.checked2, boxOf(1));
		assertEquals(R.drawable.check, boxOf(0));
		assertEquals(R.drawable.check, boxOf(2));
		Intent next = AppHost.nextIntent();
		assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1018", next.getStringExtra("NewsId"));

		// offline, a refresh shows the kept first page once
		AppHost.networkOff();
		list.setSelection(0);
		// Runs the looper's pending work before the refresh drag.
		ShadowLooper.idleMainLooper();
		AppHost.drag(list, 100, 10, 100, 310);
		ShadowLooper.idleMainLooper();
		// Ten rows rather than twenty is what "once" means in the comment above.
		assertEquals(10, rows.getCount());
	}

	private View row(int i) {
		return rows.getView(i, null, list);
	}

	private String text(int i, int id) {
		return ((TextView) row(i).findViewById(id)).getText().toString();
	}

	private int iconOf(int i) {
		// Icons are compared by the resource their drawable was created from.
		return shadowOf(((ImageView) row(i).findViewById(R.id.type)).getDrawable()).getCreatedFromResId();
	}

	private int boxOf(int i) {
		// The check state is read from the box's background, not from a drawable.
		return shadowOf(row(i).findViewById(R.id.ck_box).getBackground()).getCreatedFromResId();
	}
}

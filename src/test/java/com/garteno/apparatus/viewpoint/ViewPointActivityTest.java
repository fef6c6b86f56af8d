/*
 * Tests the viewpoint tab. It unwraps the list's header adapter, holds until the first page of ten
 * rows arrives and checks their ids and first row. A drag up at the end loads the last four rows
 * with the load-over toast and a hidden footer. A refresh against a failing server keeps all
 * fourteen rows, and a row click opens the matching detail.
 */
package com.garteno.apparatus.viewpoint;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The viewpoint tab lists original articles, loads more, opens a row. */
@RunWith(RobolectricTestRunner.class)
public class ViewPointActivityTest {

	@Test
	public void listsOriginalArticlesLoadsTheRestAndOpensARow() throws Exception {
		AppHost.startNewsServer();
		Activity screen = AppHost.openTab(AppHost.launch(), R.id.r_sd);
		final XListView list = (XListView) screen.findViewById(R.id.listview_viewpoint);
		// The wrapped adapter counts data rows only, without header or footer views.
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		AppHost.waitFor("the first page", () -> rows.getCount() == 10);
		assertEquals(Arrays.asList("1001", "1004", "1006", "1007", "1008", "1012", "1013", "1015", "1016", "1019"),
				AppHost.ids(rows));
		View row = rows.getView(0, null, list);
		assertEquals("国产高端质谱仪实现关键部件自主研制", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("2013-05-20 09:30:00", ((TextView) row.findViewById(R.id.time)).getText().toString());

		// Scrolls to the bottom and runs the looper's pending work so that the upward drag asks
		// for the next page.
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		AppHost.drag(list, 100, 400, 100, 100);
		// The second page holds only four rows, so the total stops at 14.
		AppHost.waitFor("the second page", () -> rows.getCount() == 14);
		assertEquals(Arrays.asList("1022", "1025", "1027", "1039"), AppHost.ids(rows).subList(10, 14));
		assertEquals(screen.getString(R.string.load_over), ShadowToast.getTextOfLatestToast());
		// With nothing left to load, the footer content is hidden.
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());

		// a refresh whose request fails keeps the rows
		AppHost.serverAnswers(null);
		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		// From the top, a 300-pixel drag down asks for a refresh from the failing server.
		AppHost.drag(list, 100, 10, 100, 310);
		AppHost.waitFor("the error toast", () -> screen.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(14, rows.getCount());

		// List position 12 opens 1025, which is index 11 of the wrapped rows, so one list position
		// comes before the data rows.
		list.performItemClick(list.getChildAt(0), 12, 12);
		Intent next = AppHost.nextIntent();
		assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1025", next.getStringExtra("NewsId"));
	}
}

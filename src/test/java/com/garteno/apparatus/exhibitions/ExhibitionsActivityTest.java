/*
 * Walks the exhibitions tab in a single test: the first page of 10 rows, loading the rest with an
 * upward drag at the list end, a row click, clicks on the header and footer, and a refresh that
 * fails. assertRow reads the title, time and address texts from a row view built by the adapter.
 */
package com.garteno.apparatus.exhibitions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garteno.apparatus.R;
import com.garteno.apparatus.host.AppHost;
import com.garteno.apparatus.views.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The exhibitions list, its second page and a row opening its details. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitionsActivityTest {

	@Test
	public void listsConferencesLoadsTheRestAndOpensARow() throws Exception {
		AppHost.startNewsServer();
		Activity screen = AppHost.openTab(AppHost.launch(), R.id.r_hz);
		final XListView list = (XListView) screen.findViewById(R.id.listview_viewpoint);
		// The list wraps its adapter with header and footer views, so the wrapped adapter counts
		// only data rows (10, then 13).
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		AppHost.waitFor("the first page", () -> rows.getCount() == 10);
		assertRow(rows.getView(0, null, list), "第十一届中国科学仪器发展年会", "2013-06-03", "北京国际会展中心");
		assertRow(rows.getView(9, null, list), "生命科学仪器展", "2013-08-23", "深圳国际会展中心");

		// Moving to the last item and laying out first places the 300 px upward drag at the list
		// end.
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		AppHost.drag(list, 100, 400, 100, 100);
		AppHost.waitFor("the last three", () -> rows.getCount() == 13);
		assertRow(rows.getView(12, null, list), "医药检测仪器展览会", "2013-09-19", "天津国际会展中心");

		// The row click is expected to ask for Exhibitions_Details with the row's id and type
		// extras.
		list.performItemClick(list.getChildAt(0), 12, 12);
		Intent next = AppHost.nextIntent();
		assertEquals(Exhibitions_Details.class.getName(), next.getComponent().getClassName());
		assertEquals("2012", next.getStringExtra("id"));
		assertEquals("2", next.getStringExtra("type"));

		// the pull-down header and the load-more footer open nothing
		list.performItemClick(list, 0, 0);
		// Position 0 is the pull-down header and the last position is the footer; the earlier
		// intent was already taken, so null shows that neither click started anything.
		list.performItemClick(list, list.getCount() - 1, 0);
		assertNull(AppHost.nextIntent());

		// a refresh whose request fails keeps the rows
		AppHost.serverAnswers(null);
		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		// A 300 px downward drag from the top of the list pulls for a refresh.
		AppHost.drag(list, 100, 10, 100, 310);
		String netError = screen.getString(R.string.net_error);
		AppHost.waitFor("the error toast", () -> netError.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, rows.getCount());
	}

	private static void assertRow(View row, String title, String time, String site) {
		assertEquals(title, ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(time, ((TextView) row.findViewById(R.id.time)).getText().toString());
		assertEquals(site, ((TextView) row.findViewById(R.id.address)).getText().toString());
	}
}

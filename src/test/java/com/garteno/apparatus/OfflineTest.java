package com.garteno.apparatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.garteno.apparatus.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** With the network off the list screens show their last answer, or say the network failed. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
	private static final String OFFLINE = "你已处于离线状态，正在读取缓存数据..";
	private static final int[] TABS = { R.id.r_sd, R.id.r_ph, R.id.r_hz, R.id.r_zf };
	private String netError;

	@Before
	public void start() throws Exception {
		AppHost.startNewsServer();
		netError = RuntimeEnvironment.getApplication().getString(R.string.net_error);
	}

	@Test
	public void eachListShowsItsCachedRowsOfflineAndAnUncachedPageFails() throws Exception {
		Activity tabs = AppHost.launch();
		// the start registers the device first; its session id is part of each cached request
		ViewGroup top = (ViewGroup) AppHost.openTab(tabs, R.id.radio_news).findViewById(R.id.layout_news_main);
		final ListView news = (ListView) top.getChildAt(0).findViewById(R.id.listview_news);
		AppHost.waitFor("the news", () -> news.getAdapter() != null && news.getAdapter().getCount() > 3);
		List<List<Object>> online = new ArrayList<List<Object>>();
		for (int tab : TABS) {
			final Adapter rows = rows(AppHost.openTab(tabs, tab));
			AppHost.waitFor("rows of tab " + tab, () -> rows.getCount() == 10);
			online.add(items(rows));
		}
		AppHost.networkOff();
		tabs = AppHost.launch();
		for (int i = 0; i < TABS.length; i++) {
			ShadowToast.reset();
			Activity screen = AppHost.openTab(tabs, TABS[i]);
			ShadowLooper.idleMainLooper();
			assertEquals(online.get(i), items(rows(screen)));
			assertTrue(ShadowToast.showedToast(OFFLINE));
		}
		// page 2 of the viewpoint list was never loaded
		ShadowToast.reset();
		ListView list = (ListView) AppHost.openTab(tabs, R.id.r_sd).findViewById(R.id.listview_viewpoint);
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		AppHost.drag(list, 100, 400, 100, 100);
		ShadowLooper.idleMainLooper();
		assertEquals(netError, ShadowToast.getTextOfLatestToast());
		assertEquals(online.get(0), items(rows(AppHost.activityOf(list))));
	}

	@Test
	public void listsNeverLoadedOnlineSayTheNetworkFailed() throws Exception {
		AppHost.networkOff();
		Activity tabs = AppHost.launch();
		for (int tab : new int[] { R.id.r_sd, R.id.r_hz }) {
			ShadowToast.reset();
			Activity screen = AppHost.openTab(tabs, tab);
			ShadowLooper.idleMainLooper();
			assertEquals(netError, ShadowToast.getTextOfLatestToast());
			assertEquals(0, rows(screen).getCount());
		}
	}

	/** The rows of a list screen (without the list's header and footer) or of the grid. */
	private static Adapter rows(Activity screen) {
		AdapterView<?> view = (AdapterView<?>) screen.findViewById(R.id.listview_viewpoint);
		if (view == null) {
			view = (AdapterView<?>) screen.findViewById(R.id.gridview);
		}
		Adapter adapter = view.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static List<Object> items(Adapter rows) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < rows.getCount(); i++) {
			items.add(rows.getItem(i));
		}
		return items;
	}
}

package com.garteno.apparatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garteno.apparatus.about.About_Activity;
import com.garteno.apparatus.host.AppHost;
import com.garteno.apparatus.news.NewsTopActivity;
import com.garteno.apparatus.news.OtherNewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The category titles of the news tab and its About button. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final int[] TITLES = { R.id.tv_title_info, R.id.tv_title_blog, R.id.tv_title_magazine,
			R.id.tv_title_domain, R.id.tv_sj };
	private static final String[] LABELS = { "行业", "商机", "新品", "厂商", "事件" };
	private static final int[] ROWS = { 5, 3, 4, 3, 3 };

	private MainActivity tab;

	/** The screen the news tab shows now, checked to be the one in its content area. */
	private Activity shown() {
		Activity current = tab.getLocalActivityManager().getCurrentActivity();
		assertSame(current.getWindow().getDecorView(),
				((ViewGroup) tab.findViewById(R.id.layout_news_main)).getChildAt(0));
		return current;
	}

	@Test
	public void categoryTitlesShowTheirNewsAndAboutOpens() throws Exception {
		AppHost.startNewsServer();
		tab = AppHost.openTab(AppHost.launch(), R.id.radio_news);
		Activity top = shown();
		assertEquals(NewsTopActivity.class, top.getClass());
		for (int i = 0; i < TITLES.length; i++) {
			tab.findViewById(TITLES[i]).performClick();
			Activity other = shown();
			assertEquals(OtherNewsActivity.class, other.getClass());
			assertEquals(String.valueOf(i + 1), other.getIntent().getStringExtra("categoryId"));
			final ListView list = (ListView) other.findViewById(R.id.listview_news);
			final int rows = ROWS[i] + list.getHeaderViewsCount() + list.getFooterViewsCount();
			AppHost.waitFor("category " + (i + 1), () -> list.getCount() == rows);
			for (int p = list.getHeaderViewsCount(); p < rows - list.getFooterViewsCount(); p++) {
				TextView type = (TextView) list.getAdapter().getView(p, null, list).findViewById(R.id.news_type);
				assertEquals(LABELS[i], type.getText().toString());
			}
		}
		tab.findViewById(R.id.tv_title_news).performClick();
		assertSame(top, shown());
		tab.findViewById(R.id.header_rightButton).performClick();
		assertEquals(About_Activity.class.getName(), AppHost.nextIntent().getComponent().getClassName());
	}

	@Test
	public void anAnswerWithoutATotalSaysTheNetworkFailed() throws Exception {
		AppHost.startNewsServer();
		tab = AppHost.openTab(AppHost.launch(), R.id.radio_news);
		final ListView news = (ListView) shown().findViewById(R.id.listview_news);
		AppHost.waitFor("the headlines", () -> news.getCount() > news.getHeaderViewsCount() + news.getFooterViewsCount());
		AppHost.serverAnswers("{\"Header\":{\"returnCode\":{\"code\":\"200\",\"total\":\"\",\"msgTitle\":\"\"}},\"Tbody\":[]}");
		tab.findViewById(TITLES[0]).performClick();
		String netError = tab.getString(R.string.net_error);
		AppHost.waitFor("the error toast", () -> netError.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}

/*
 * Tests the news tab's headline flipper and its paged news list. start opens the tab, takes the
 * tab's current child activity and holds until the list has two headers and ten data rows. shown
 * reports the headline title with the index of the highlighted dot, and fling replays a horizontal
 * drag at the flipper's height through the window. One test flips through the headlines and opens
 * them; the other checks the list rows, a failed and a retried load-more, refresh, paging to the
 * end, and row clicks.
 */
package com.garteno.apparatus.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garteno.apparatus.MainActivity;
import com.garteno.apparatus.R;
import com.garteno.apparatus.host.AppHost;
import com.garteno.apparatus.views.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The headline flipper and the news list of the news tab. */
@RunWith(RobolectricTestRunner.class)
public class NewsTopActivityTest {
	private NewsTopActivity news;
	private XListView list;

	@Before
	public void start() throws Exception {
		AppHost.startNewsServer();
		MainActivity tab = AppHost.openTab(AppHost.launch(), R.id.radio_news);
		news = (NewsTopActivity) tab.getLocalActivityManager().getCurrentActivity();
		list = (XListView) news.findViewById(R.id.listview_news);
		// Every test starts from this state: two header views and the first page of ten rows.
		AppHost.waitFor("the news list", () -> list.getHeaderViewsCount() == 2 && rows() == 10);
	}

	private int rows() {
		// Data rows only, with headers and footers subtracted.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The headline title shown and the index of the highlighted dot. */
	private String shown() {
		ViewGroup dots = (ViewGroup) news.findViewById(R.id.ll_point);
		StringBuilder cur = new StringBuilder();
		for (int i = 0; i < dots.getChildCount(); i++) {
			int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
			if (res == R.drawable.feature_point_cur) {
				cur.append(i);
			}
		}
		// The title is looked up from the decor view, as in "title 0".
		return text(news.getWindow().getDecorView(), R.id.index_txt) + " " + cur;
	}

	private void fling(float x1, float x2) throws Exception {
		// through the screen's window, where its gesture detector sees the touches first
		View window = news.getWindow().getDecorView();
		int[] at = new int[2];
		int[] decor = new int[2];
		news.findViewById(R.id.ViewFlipper01).getLocationInWindow(at);
		window.getLocationInWindow(decor);
		// at minus decor gives the flipper's top inside the window, and 60 is added to drag inside
		// it; with the flipper at 300 and the decor at 0, the drag runs at y 360.
		AppHost.drag(window, x1, at[1] - decor[1] + 60, x2, at[1] - decor[1] + 60);
		// The condition is already true, and the call is made for the looper, as its label says,
		// before shown is read.
		AppHost.waitFor("the flip", () -> true);
	}

	private void tapHeadline() {
		((ViewFlipper) news.findViewById(R.id.ViewFlipper01)).getCurrentView().findViewById(R.id.img).performClick();
	}

	@Test
	public void headlinesFlipAndOpen() throws Exception {
		// Five headlines, each with its dot.
		assertEquals(5, ((ViewGroup) news.findViewById(R.id.ViewFlipper01)).getChildCount());
		assertEquals(5, ((ViewGroup) news.findViewById(R.id.ll_point)).getChildCount());
		assertEquals("国产高端质谱仪实现关键部件自主研制 0", shown());
		// A right drag from headline 0 wraps around to the last one, index 4.
		fling(50, 300);
		assertEquals("专访：实验室自动化的下一站 4", shown());
		fling(300, 50);
		assertEquals("国产高端质谱仪实现关键部件自主研制 0", shown());
		// Two left drags go back to 0 and then on to 1.
		fling(300, 50);
		assertEquals("分析仪器行业上半年营收稳步增长 1", shown());
		tapHeadline();
		Intent detail = AppHost.nextIntent();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Headline 1 opens the detail for article 1002.
		assertEquals("1002", detail.getStringExtra("NewsId"));
		fling(300, 50);
		assertEquals("第十届科学仪器博览会专题报道 2", shown());
		tapHeadline();
		// Headline 2 opens a web page instead of a detail, and that page loads the URL it was
		// given.
		NewsDetailssActivity page = AppHost.startNext();
		String url = "http://www.newsportal.example/special/expo.html";
		assertEquals(url, page.getIntent().getStringExtra("url"));
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	private View row(int k) {
		// Builds a new view through the list's own adapter, so the position is offset by the
		// header count.
		return list.getAdapter().getView(list.getHeaderViewsCount() + k, null, list);
	}

	private View footer() {
		// The list's last position is its footer.
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	@Test
	public void listRefreshesLoadsMoreAndOpensRows() throws Exception {
		View first = row(0);
		assertEquals("国产高端质谱仪实现关键部件自主研制", text(first, R.id.news_title));
		assertEquals("离子源与检测器性能达到国际同类水平", text(first, R.id.news_content));
		assertEquals("要闻", text(first, R.id.news_type));
		assertEquals("2013-05-20 09:30:00", text(first, R.id.news_time));
		// Row 9 is the last row of the first page.
		assertEquals("国家标准《实验室仪器通用安全要求》发布", text(row(9), R.id.news_title));
		// Scrolls to the bottom so that the upward drag below asks for the next page.
		list.setSelection(list.getCount() - 1);
		AppHost.waitFor("the end of the list", () -> true);
		// a load-more whose request fails asks for the same page the next time
		AppHost.serverAnswers(null);
		// Dragging up 300 pixels from y 400 to 100.
		AppHost.drag(list, 100, 400, 100, 100);
		AppHost.waitFor("the error toast", () -> news.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		AppHost.serverBack();
		AppHost.drag(list, 100, 400, 100, 100);
		// The retried load adds page 2, and row 10 is its first row.
		AppHost.waitFor("page 2", () -> rows() == 20);
		assertEquals("某仪器企业在苏州新建研发生产基地", text(row(10), R.id.news_title));
		list.setSelection(0);
		AppHost.waitFor("the top of the list", () -> true);
		// At the top, a 300-pixel drag down refreshes the list back to the first page of ten.
		AppHost.drag(list, 100, 10, 100, 310);
		AppHost.waitFor("the refresh", () -> rows() == 10);
		// Pages 2 to 4 come from footer clicks, and after each one the row count is expected to be
		// ten times the page number: 20, 30, then 40.
		for (int page = 2; page <= 4; page++) {
			assertEquals(View.VISIBLE, footer().findViewById(R.id.xlistview_footer_content).getVisibility());
			footer().performClick();
			final int count = page * 10;
			AppHost.waitFor("page " + page, () -> rows() == count);
		}
		// After page 4 the end-of-list toast shows and the footer content is hidden.
		assertEquals("已全部加载", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, footer().findViewById(R.id.xlistview_footer_content).getVisibility());
		list.performItemClick(row(25), list.getHeaderViewsCount() + 25, 0);
		// Row 25 opens article 1026.
		assertEquals("1026", AppHost.nextIntent().getStringExtra("NewsId"));
		list.performItemClick(row(0), list.getHeaderViewsCount(), 0);
		assertEquals("1001", AppHost.nextIntent().getStringExtra("NewsId"));
		// Clicking a header position is expected to start nothing.
		list.performItemClick(list, list.getHeaderViewsCount() - 1, 0);
		assertNull(AppHost.nextIntent());
	}
}

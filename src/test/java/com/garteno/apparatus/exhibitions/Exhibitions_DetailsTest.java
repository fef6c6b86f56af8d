/*
 * Tests the exhibition detail screen. Opening the first exhibition row shows twelve field values,
 * visible labels and a text, picture, text body whose picture opens the image viewer. A detail
 * loaded online is shown again with the network off, an id never loaded gives the net error toast,
 * and back finishes. loaded() holds every test until the body is filled.
 */
package com.garteno.apparatus.exhibitions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garteno.apparatus.R;
import com.garteno.apparatus.host.AppHost;
import com.garteno.apparatus.interview.ShowImgViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The exhibition detail: an exhibition's fields, its text and picture, and the offline paths. */
@RunWith(RobolectricTestRunner.class)
public class Exhibitions_DetailsTest {
	/**
	 * FIELDS and VALUES are paired by index; LABELS has one more entry, the label of the text
	 * body.
	 */
	private static final int[] FIELDS = { R.id.start_time, R.id.end_time, R.id.add, R.id.zhuban_unit,
			R.id.chengban_unit, R.id.lianxi_add, R.id.email, R.id.lianxiren, R.id.edit, R.id.phone, R.id.mobi, R.id.fax };
	private static final String[] VALUES = { "2013-06-03", "2013-06-05", "北京国际会展中心", "中国仪器仪表学会",
			"北京市分析测试协会", "北京市科技路10号", "conf2001@conference-app.example", "刘强", "100000", "010-61234567",
			"13800001000", "010-67654321" };
	private static final int[] LABELS = { R.id.start_time_txt, R.id.end_time_txt, R.id.add_txt, R.id.zhuban_unit_txt,
			R.id.chengban_unit_txt, R.id.lianxi_add_txt, R.id.email_txt, R.id.lianxiren_txt, R.id.edit_txt,
			R.id.phone_txt, R.id.mobi_txt, R.id.fax_txt, R.id.content_txt };

	@Before
	public void server() throws Exception {
		AppHost.startNewsServer();
	}

	/**
	 * The body is filled after an asynchronous request, so callers wait on its children before
	 * reading fields; the same activity is returned for chaining.
	 */
	private static Exhibitions_Details loaded(Exhibitions_Details detail) throws Exception {
		final LinearLayout content = (LinearLayout) detail.findViewById(R.id.content);
		AppHost.waitFor("the exhibition", () -> content.getChildCount() > 0);
		return detail;
	}

	@Test
	public void firstRowShowsFieldsTextAndOnePicture() throws Exception {
		Activity exhibitions = AppHost.openTab(AppHost.launch(), R.id.r_hz);
		final ListView list = (ListView) exhibitions.findViewById(R.id.listview_viewpoint);
		// The count includes header and footer views, so this waits for at least one data row.
		AppHost.waitFor("the exhibitions", () -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		int first = list.getHeaderViewsCount();
		list.performItemClick(list, first, first);
		Exhibitions_Details detail = loaded(AppHost.startNext());
		assertEquals("2001", detail.getIntent().getStringExtra("id"));
		for (int i = 0; i < FIELDS.length; i++) {
			assertEquals(VALUES[i], ((TextView) detail.findViewById(FIELDS[i])).getText().toString());
		}
		for (int label : LABELS) {
			assertEquals(View.VISIBLE, detail.findViewById(label).getVisibility());
		}
		LinearLayout content = (LinearLayout) detail.findViewById(R.id.content);
		// The body holds a text, then a picture view, then a text, so the picture is child 1.
		assertEquals(3, content.getChildCount());
		assertTrue(((TextView) content.getChildAt(0)).getText().toString().contains("第十一届中国科学仪器发展年会将于"));
		assertTrue(((TextView) content.getChildAt(2)).getText().toString().contains("欢迎各界人士参加"));
		content.getChildAt(1).findViewById(R.id.img).performClick();
		Intent show = AppHost.nextIntent();
		assertEquals(ShowImgViewActivity.class.getName(), show.getComponent().getClassName());
		// Tapping the picture asks for ShowImgViewActivity with the picture's address in the url
		// extra.
		assertEquals("http://img.exhibits.example/conf/pic/p1.png", show.getStringExtra("url"));
	}

	@Test
	public void offlineShowsTheKeptExhibitionOrNetError() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, Exhibitions_Details.class).putExtra("id", "2001").putExtra("type", "1");
		// Loading id 2001 once while online lets the offline instance below show its fields.
		loaded(Robolectric.buildActivity(Exhibitions_Details.class, intent).setup().get());
		AppHost.networkOff();
		Exhibitions_Details offline = loaded(Robolectric.buildActivity(Exhibitions_Details.class, intent).setup().get());
		assertEquals("你已处于离线状态，正在读取缓存数据..", ShadowToast.getTextOfLatestToast());
		assertEquals("010-61234567", ((TextView) offline.findViewById(R.id.phone)).getText().toString());
		// The shared intent now carries id 2002, which was never loaded, so offline there is
		// nothing to show and the net error toast is expected.
		Robolectric.buildActivity(Exhibitions_Details.class, intent.putExtra("id", "2002")).setup();
		AppHost.waitFor("the error toast", () -> app.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		offline.findViewById(R.id.back_btn).performClick();
		assertTrue(offline.isFinishing());
	}
}

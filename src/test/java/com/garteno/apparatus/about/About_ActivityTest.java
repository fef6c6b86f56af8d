/*
 * Opens the About screen from the news header's right button, then checks its version and company
 * texts and that its three rows ask for a web view, a dial and a mail chooser. A second test
 * checks that a slanting drag does not close the screen, while a right swipe and the back button
 * each finish it.
 */
package com.garteno.apparatus.about;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garteno.apparatus.R;
import com.garteno.apparatus.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The About screen from the news header, its three rows, and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class About_ActivityTest {
	private About_Activity about;

	@Before
	public void open() throws Exception {
		AppHost.startNewsServer();
		Activity news = AppHost.openTab(AppHost.launch(), R.id.radio_news);
		news.findViewById(R.id.header_rightButton).performClick();
		// The header click only asks Android for the activity; startNext builds it from that
		// intent.
		about = AppHost.startNext();
	}

	@Test
	public void showsVersionAndCompanyRowsStartWebDialAndMail() {
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		assertEquals("©星河在线股份公司", ((TextView) about.findViewById(R.id.companyname)).getText().toString());
		about.findViewById(R.id.re_net).performClick();
		// nextIntent takes each started intent off the queue, so every row click is checked on its
		// own.
		Intent web = AppHost.nextIntent();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.portal.example", web.getDataString());
		about.findViewById(R.id.re_phone).performClick();
		Intent dial = AppHost.nextIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:000-00000000", dial.getDataString());
		about.findViewById(R.id.re_email).performClick();
		Intent chooser = AppHost.nextIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent travels inside the chooser as its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "contact@portal.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void backButtonAndRightSwipeFinish() {
		View scroll = about.findViewById(R.id.scrollview1);
		// on the text below the rows: a row takes the touches it gets for its tap
		AppHost.drag(scroll, 50, 300, 250, 400);
		assertFalse("a slanting drag only scrolls", about.isFinishing());
		// 200 px right and only 5 px down counts as the right swipe; the earlier drag went 100 px
		// down and only scrolled.
		AppHost.drag(scroll, 50, 300, 250, 305);
		assertTrue(about.isFinishing());
		// The first instance is already finishing, so a fresh one is built from the same intent to
		// test the back button.
		About_Activity again = Robolectric.buildActivity(About_Activity.class, about.getIntent()).setup().get();
		again.findViewById(R.id.back_btn).performClick();
		assertTrue(again.isFinishing());
	}
}

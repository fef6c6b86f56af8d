/*
 * Checks the start from the launcher: the image loader is ready, each bottom button shows its own
 * screen class, and two back presses leave the app. Before each test the news server is started
 * and the launcher activity is built through AppHost.
 */
package com.garteno.apparatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.KeyEvent;

import com.garteno.apparatus.exhibitions.ExhibitionsActivity;
import com.garteno.apparatus.host.AppHost;
import com.garteno.apparatus.interview.InterViewMainActivity;
import com.garteno.apparatus.rankinglist.RankingListActivity;
import com.garteno.apparatus.viewpoint.ViewPointActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** Jobs 1 and 13: the start from the launcher, the five tabs, and leaving with back. */
@RunWith(RobolectricTestRunner.class)
public class TabMainActivityTest {
	private TabMainActivity tabs;

	@Before
	public void start() throws Exception {
		AppHost.startNewsServer();
		tabs = AppHost.launch();
	}

	@Test
	public void eachTabButtonShowsItsScreen() {
		assertTrue(ImageLoader.getInstance().isInited());
		// Buttons and screen classes are paired by index; news comes last, so the loop also checks
		// switching back to it from another tab.
		int[] buttons = { R.id.r_sd, R.id.r_ph, R.id.r_hz, R.id.r_zf, R.id.radio_news };
		Class<?>[] screens = { ViewPointActivity.class, RankingListActivity.class, ExhibitionsActivity.class,
				InterViewMainActivity.class, MainActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(screens[i], AppHost.openTab(tabs, buttons[i]).getClass());
		}
	}

	@Test
	public void backOnceShowsTheHintTwiceLeaves() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		tabs.dispatchKeyEvent(back);
		// The first back press only shows a toast and leaves the news screen running.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		Activity news = AppHost.openTab(tabs, R.id.radio_news);
		assertFalse(news.isFinishing());
		SecurityManager before = System.getSecurityManager();
		// System.exit would end the test JVM, so checkExit turns it into a SecurityException that
		// carries the status; the empty checkPermission lets every other check pass, including the
		// restore in the finally block.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			tabs.dispatchKeyEvent(back);
			fail("the second back within two seconds leaves the app");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The second press also finishes the news tab's activity.
		assertTrue(news.isFinishing());
	}
}

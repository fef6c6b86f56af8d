/*
 * Drives the full-screen picture screen under Robolectric, reaching it once from an exhibition
 * detail's picture tap and once by starting it directly with a "url" extra. The shown helper holds
 * a test until the loading bar is gone and a bitmap is set. The scale helper reads the image
 * matrix so the zoom can be compared before and after a gesture. The two helper builds the
 * two-finger events that a pinch is replayed from, as down, pointer-down, move, pointer-up and up.
 */
package com.garteno.apparatus.interview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garteno.apparatus.R;
import com.garteno.apparatus.host.AppHost;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The full-screen picture, its loading bar, the tap that closes it and the pinch zoom. */
@RunWith(RobolectricTestRunner.class)
public class ShowImgViewActivityTest {
	/**
	 * Runs before each test, so every screen opened in the test fetches from the started news
	 * server.
	 */
	@Before
	public void server() throws Exception {
		AppHost.startNewsServer();
	}

	private static ImageView shown(final Activity show) throws Exception {
		final ImageView img = (ImageView) show.findViewById(R.id.img);
		// Both parts are required, so a hidden bar with a drawable that is not a BitmapDrawable
		// does not yet count as shown.
		AppHost.waitFor("the picture", () -> show.findViewById(R.id.bar).getVisibility() == View.GONE
				&& img.getDrawable() instanceof BitmapDrawable);
		return img;
	}

	private static float scale(ImageView img) {
		// getValues fills the nine entries of the 3x3 matrix, and only the horizontal scale entry
		// is read from them.
		float[] v = new float[9];
		img.getImageMatrix().getValues(v);
		return v[Matrix.MSCALE_X];
	}

	/** An event of two fingers on one line at height y. */
	private static MotionEvent two(long t, int action, float x0, float x1, float y) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids 0 and 1 match their indices, and the pointer-down and pointer-up events
			// in the pinch name index 1 for the second finger.
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = y;
		}
		// Down time and event time are both t, with precision 1 and zero for meta state, buttons,
		// device, edge flags, source and flags.
		return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void exhibitionPictureLoadsWithTheBarThenATapCloses() throws Exception {
		Activity exhibitions = AppHost.openTab(AppHost.launch(), R.id.r_hz);
		final ListView list = (ListView) exhibitions.findViewById(R.id.listview_viewpoint);
		AppHost.waitFor("the exhibitions", () -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// The position equals the header count, so the click lands on the first exhibition row
		// rather than on a header.
		list.performItemClick(list, list.getHeaderViewsCount(), 0);
		final LinearLayout content = (LinearLayout) AppHost.startNext().findViewById(R.id.content);
		// More than one child is awaited so that getChildAt(1) exists before its picture is
		// tapped.
		AppHost.waitFor("the exhibition", () -> content.getChildCount() > 1);
		content.getChildAt(1).findViewById(R.id.img).performClick();
		// the detail's own copy in memory would skip the loading
		ImageLoader.getInstance().clearMemoryCache();
		// created only, so the answer waits in the looper and the bar shows
		ActivityController<ShowImgViewActivity> started = Robolectric.buildActivity(ShowImgViewActivity.class,
				AppHost.nextIntent()).create();
		ShowImgViewActivity show = started.get();
		assertEquals("http://img.exhibits.example/conf/pic/p1.png", show.getIntent().getStringExtra("url"));
		// The activity has only been created, so the bar is still visible before the picture
		// arrives.
		assertEquals(View.VISIBLE, show.findViewById(R.id.bar).getVisibility());
		started.start().resume().visible();
		ImageView img = shown(show);
		// The bitmap shown is the served picture at its 240-pixel width.
		assertEquals(240, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
		// Start and end points are the same, so the drag acts as a tap on the picture.
		AppHost.drag(img, 100, 100, 100, 100);
		AppHost.waitFor("the tap to close", show::isFinishing);
	}

	/**
	 * A pinch zooms the picture, and a right swipe then only moves it, while the same swipe on a
	 * fresh, fitted copy closes the screen.
	 */
	@Test
	public void pinchEnlargesAndOnlyAFittedPictureClosesOnARightSwipe() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImgViewActivity.class)
				.putExtra("url", "http://img.news-site.example/news/content/c1.png");
		ShowImgViewActivity show = Robolectric.buildActivity(ShowImgViewActivity.class, intent).setup().get();
		ImageView img = shown(show);
		// The fitted scale is taken before any touch, as the baseline for the zoom check.
		float fitted = scale(img);
		long t = SystemClock.uptimeMillis();
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		// The second finger goes down 40 pixels to the right of the first, at x 100 and 140.
		img.dispatchTouchEvent(two(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				100, 140, 200));
		// The fingers spread to x 60 and 180, so their gap grows from 40 to 120, three times as
		// wide.
		img.dispatchTouchEvent(two(t + 10, MotionEvent.ACTION_MOVE, 60, 180, 200));
		img.dispatchTouchEvent(two(t + 20, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				60, 180, 200));
		img.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 60, 200, 0));
		// fitted > 0 is needed because a zero baseline would let any positive scale pass the
		// comparison against fitted * 2.
		assertTrue("zoomed from " + fitted + " to " + scale(img), fitted > 0 && scale(img) > fitted * 2);
		// From (50, 200) to (250, 205) is 200 pixels right and 5 down, a nearly level right swipe.
		AppHost.drag(img, 50, 200, 250, 205);
		// The condition is already true, and the call is made for the looper, as its label says,
		// before finishing is checked.
		AppHost.waitFor("the looper", () -> true);
		assertFalse("a zoomed picture only moves", show.isFinishing());
		// A new screen starts at the fitted scale, so the same swipe is expected to close it.
		ShowImgViewActivity again = Robolectric.buildActivity(ShowImgViewActivity.class, intent).setup().get();
		AppHost.drag(shown(again), 50, 200, 250, 205);
		AppHost.waitFor("the swipe to close", again::isFinishing);
	}
}

/*
 * Tests the news detail screen, reached by tapping the first headline on the news tab or opened
 * directly with a "NewsId" extra. firstHeadline and open each hand back an activity, and loaded
 * holds until its article layout has at least one child. The tests check the article's children in
 * order, the default gif height and the measured height of the title view. They also cover
 * sharing, the back button, the swipe that closes the screen, and the toasts for an unknown id and
 * for offline reading.
 */
package com.garteno.apparatus.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.garteno.apparatus.MainActivity;
import com.garteno.apparatus.R;
import com.garteno.apparatus.host.AppHost;
import com.garteno.apparatus.interview.ShowImgViewActivity;
import com.garteno.apparatus.views.MyView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The news detail, its pictures, share, leaving, and the error and offline paths. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {
	/**
	 * Headline of article 1001, checked on the detail screen and in the share subject.
	 */
	private static final String TITLE = "国产高端质谱仪实现关键部件自主研制";

	@Before
	public void server() throws Exception {
		AppHost.startNewsServer();
	}

	/** Taps the first row of the headline list and starts the detail it asks for. */
	private static NewsDetailActivity firstHeadline() throws Exception {
		MainActivity main = AppHost.openTab(AppHost.launch(), R.id.radio_news);
		// The tab's content runs as a child activity, so the list is looked up in the group's
		// current activity.
		Activity news = main.getLocalActivityManager().getCurrentActivity();
		final ListView list = (ListView) news.findViewById(R.id.listview_news);
		// Waits for at least one data row beyond the headers and footers.
		AppHost.waitFor("the headlines", () -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		int first = list.getHeaderViewsCount();
		// Position and id are both the header count, which is the first headline row.
		list.performItemClick(list, first, first);
		return loaded(AppHost.startNext());
	}

	private static NewsDetailActivity open(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
		// setup runs the activity through its lifecycle up to visible.
		return Robolectric.buildActivity(NewsDetailActivity.class, intent.putExtra("NewsId", id)).setup().get();
	}

	/**
	 * open returns right after setup, so the tests that need the article built pass its result
	 * through here.
	 */
	private static NewsDetailActivity loaded(final NewsDetailActivity detail) throws Exception {
		final LinearLayout layout = (LinearLayout) detail.findViewById(R.id.layout);
		AppHost.waitFor("the article", () -> layout.getChildCount() > 0);
		return detail;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int width(ImageView view) {
		// The cast is unchecked: a null drawable passes the cast and then throws on getBitmap,
		// which is why the gif wait tests for null first.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void firstHeadlineShowsTextPictureAndGif() throws Exception {
		NewsDetailActivity detail = firstHeadline();
		assertEquals("1001", detail.getIntent().getStringExtra("NewsId"));
		assertEquals(TITLE, text(detail, R.id.title_large));
		assertEquals("2013-05-20 09:30:00", text(detail, R.id.time));
		LinearLayout layout = (LinearLayout) detail.findViewById(R.id.layout);
		// Four children, in order text, picture, text, gif, as the asserts below read them.
		assertEquals(4, layout.getChildCount());
		assertTrue(((TextView) layout.getChildAt(0)).getText().toString().contains("据了解"));
		assertTrue(((TextView) layout.getChildAt(2)).getText().toString().contains("业内人士认为"));
		final ImageView picture = (ImageView) layout.getChildAt(1).findViewById(R.id.img);
		final GifView gif = (GifView) layout.getChildAt(3);
		// The picture is served 300 pixels wide and the gif 24.
		AppHost.waitFor("the picture", () -> width(picture) == 300);
		AppHost.waitFor("the gif", () -> gif.getDrawable() != null && width(gif) == 24);
		// Tapping the picture is expected to ask for the full-screen picture screen with this
		// picture's URL.
		picture.performClick();
		Intent show = AppHost.nextIntent();
		assertEquals(ShowImgViewActivity.class.getName(), show.getComponent().getClassName());
		assertEquals("http://img.news-site.example/news/content/c1.png", show.getStringExtra("url"));
	}

	@Test
	public void aGifWithoutHeightTakesTheDefaultHeight() throws Exception {
		LinearLayout layout = (LinearLayout) loaded(open("1005")).findViewById(R.id.layout);
		// Article 1005 ends with a gif that, as the test name says, has no height, so the last
		// child's layout height is expected to be 100.
		assertEquals(100, layout.getChildAt(layout.getChildCount() - 1).getLayoutParams().height);
	}

	/** The title drawn on its own, as into a picture, with its last letter wrapping to a new line. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void titleDrawsAloneAndKeepsAWrappedLastLetter() {
		MyView title = new MyView(RuntimeEnvironment.getApplication());
		title.setText("WWWWW");
		Paint paint = new Paint();
		paint.setTextSize(title.getTextSize());
		// The paint copies the title's text size and the serif face so that its measurements match
		// what the title draws.
		paint.setTypeface(Typeface.SERIF);
		// A width of 4.5 letters fits four W and pushes the fifth to a new line.
		int width = (int) (paint.measureText("W") * 4.5f);
		// The width is exact and the height unspecified, so the view chooses its own height.
		title.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		title.layout(0, 0, width, title.getMeasuredHeight());
		title.draw(new Canvas(Bitmap.createBitmap(width, 200, Bitmap.Config.ARGB_8888)));
		Paint.FontMetrics fm = paint.getFontMetrics();
		// One line's height; if it were 20, the expected value would be (int)(20 + 29 + 29) + 4 =
		// 82.
		float line = fm.descent - fm.ascent;
		// two lines: four letters, then the fifth
		assertEquals((int) (line + (line + 9) + (line + 9)) + 4, title.getMaxHeight());
	}

	@Test
	public void shareBackAndRightSwipe() throws Exception {
		NewsDetailActivity detail = firstHeadline();
		// The right header button is expected to start a chooser that wraps a SEND intent with the
		// title as subject and the article link in the text.
		detail.findViewById(R.id.header_rightButton).performClick();
		Intent chooser = AppHost.nextIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(TITLE, send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.news-site.example/news/News/mobilenews/1001"));
		detail.findViewById(R.id.back_btn).performClick();
		// The back button finishes the detail screen.
		assertTrue(detail.isFinishing());
		// A fresh detail is opened, because the first one is finishing.
		NewsDetailActivity again = loaded(open("1001"));
		View scroll = again.findViewById(R.id.scrollview);
		// on the title: the picture below takes the touches it gets for its tap
		AppHost.drag(scroll, 50, 40, 250, 140);
		assertFalse("a slanting drag only scrolls", again.isFinishing());
		// The same 200 pixels right with only 5 down counts as a right swipe and closes the
		// screen.
		AppHost.drag(scroll, 50, 40, 250, 45);
		assertTrue(again.isFinishing());
	}

	@Test
	public void unknownIdShowsNetErrorOfflineShowsTheKeptArticle() throws Exception {
		final String netError = RuntimeEnvironment.getApplication().getString(R.string.net_error);
		// Id 9999 is unknown to the server and is expected to give the network error toast.
		open("9999");
		AppHost.waitFor("the error toast", () -> netError.equals(ShadowToast.getTextOfLatestToast()));
		// 1001 is loaded once while online, so that it is kept for the offline run below.
		loaded(open("1001"));
		AppHost.networkOff();
		NewsDetailActivity offline = loaded(open("1001"));
		assertEquals("你已处于离线状态，正在读取缓存数据..", ShadowToast.getTextOfLatestToast());
		assertEquals(TITLE, text(offline, R.id.title_large));
		// 1002 was never opened, so offline it is expected to give the network error toast.
		open("1002");
		AppHost.waitFor("the error toast", () -> netError.equals(ShadowToast.getTextOfLatestToast()));
	}
}

/*
 * Shows one news article: it fetches its JSON by the id passed in the intent (or reads the cached
 * copy when offline), then splits the body into lines and builds image and text views for each
 * line. On first-line text, the first image URL and a copy of the first image saved to disk are
 * kept in fields. The share button reads them later. A right swipe on the scroll view or the back
 * button closes the screen. ShareSDK is started in onCreate and stopped in onDestroy.
 */
package com.garteno.apparatus.news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ant.liao.GifView;
import com.garteno.apparatus.BaseActivity;
import com.garteno.apparatus.R;
import com.garteno.apparatus.interview.ShowImgViewActivity;
import com.garteno.apparatus.utils.Html;
import com.garteno.apparatus.utils.HttpUtils;
import com.garteno.apparatus.utils.OfflineDataUtil;
import com.example.com.common.internet.AjaxCallBack;
import com.example.com.common.internet.FastHttp;
import com.example.com.common.internet.ResponseEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详情
 */
public class NewsDetailActivity extends BaseActivity {
	private TextView back_btn;
	private TextView share;
	private RelativeLayout base_header;
	private ScrollView scrollview;
	private LinearLayout layout;
	private TextView time;
	private TextView title;
	/**
	 * URL of the first non-GIF image in the body; set once, guarded by hasFirstImage, and used
	 * both to pick which loaded bitmap is shown and saved and as the share image URL.
	 */
	private String imgurl;
	/**
	 * First non-blank text line of the body, kept raw for the share text; showShare cuts it to 60
	 * characters in place.
	 */
	private String firstText;
	/**
	 * Publish date reformatted as yyyyMMdd; filled only on the online path and only when the date
	 * string parses.
	 */
	private String time1;
	/**
	 * Article id from the response, appended to the share links.
	 */
	private String id;

	/**
	 * Both flags start false and are set only once, so only the first image or text line is
	 * recorded.
	 */
	private boolean hasFirstImage;
	private boolean hasFirstText;

	/**
	 * Touch-down (x1, y1) and touch-up (x2, y2) coordinates, compared in the scroll view's touch
	 * listener to detect a swipe.
	 */
	private float x1, y1, x2, y2;
	private String newsid = "";
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One entry per body line, each map holding a single key: "img" for lines with an image tag,
	 * "text" otherwise.
	 */
	ArrayList<HashMap<String, String>> contentstype = new ArrayList<HashMap<String, String>>();
	/**
	 * Path of the saved JPEG copy of the first image; stays null if nothing was saved or saving
	 * failed, and is then passed to the share dialog as it is.
	 */
	public String imagePath;
	/**
	 * File name joined to either the external storage root or the app files directory; each save
	 * overwrites the last.
	 */
	private String FILE_NAME = "/" + "pic.jpg";
	/**
	 * Memory and disk caching for images loaded by the image loader.
	 */
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		setContentView(R.layout.news_detail);
		newsid = getIntent().getStringExtra("NewsId");
		layout = (LinearLayout) findViewById(R.id.layout);
		back_btn = (TextView) findViewById(R.id.back_btn);
		share = (TextView) findViewById(R.id.header_rightButton);
		share.setOnClickListener(this);
		share.setVisibility(View.VISIBLE);
		share.setBackgroundResource(R.drawable.cartoon_detail_share);
		View headerView = getLayoutInflater().inflate(R.layout.header, null);
		base_header = (RelativeLayout) headerView
				.findViewById(R.id.base_header);
		// Header width equals the screen width, and the height keeps a 480:68 ratio, e.g. a 720 px
		// wide screen gives 720 / 480 * 68 = 102 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				getWindowManager().getDefaultDisplay().getWidth(),
				(int) (getWindowManager().getDefaultDisplay().getWidth() / 480f * 68f));
		base_header.setLayoutParams(params);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		time = (TextView) findViewById(R.id.time);
		title = (TextView) findViewById(R.id.title_large);
		// Loading dialog stays up until loadNewsDetail ends it on success or on error.
		showDialog(this, getString(R.string.xlistview_header_hint_loading));
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().build();
		scrollview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A swipe counts as a close gesture when the finger moves right by more than 100
				// px and up or down by less than 40 px, e.g. down at (50, 300) and up at (200,
				// 320).
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x1 = event.getX();
					y1 = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					x2 = event.getX();
					y2 = event.getY();
					// 向右滑动时关闭页面
					if ((x2 - x1) > 100 && Math.abs(y2 - y1) < 40) {
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
						finish();
					}
					break;
				}
				// Returning false leaves the event unconsumed, so the scroll view still scrolls.
				return false;
			}
		});
		loadNewsDetail();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 结束分享
		ShareSDK.stopSDK(this);
	}

	/***
	 * 处理图文显示
	 * 
	 * @param content
	 */
	public void initTextOrImage(String content) {
		System.out.println(content);
		// Lines are split on CRLF; any line that contains "<img" or "<IMG" becomes one image view,
		// and every other non-blank line becomes one text view, in body order.
		String[] contents = content.split("\r\n");
		for (int i = 0; i < contents.length; i++) {
			if (contents[i].contains("<img") || contents[i].contains("<IMG")) {
				HashMap<String, String> contentdata = new HashMap<String, String>();
				contentdata.put("img", contents[i]);
				contentstype.add(contentdata);
			} else {
				HashMap<String, String> contentdata = new HashMap<String, String>();
				contentdata.put("text", contents[i]);
				contentstype.add(contentdata);
			}
		}
		for (int i = 0; i < contentstype.size(); i++) {
			if (contentstype.get(i).containsKey("img")) {
				System.out.println(contentstype.get(i).get("img"));
				View view = getLayoutInflater().inflate(R.layout.image_item,
						null);
				final ImageView imageView = (ImageView) view
						.findViewById(R.id.img);
				// Spaces are added after the tag name and "border=0" is dropped before parsing;
				// the src, width and height attributes are then read from Html.map right after
				// this call, and the returned text is not used.
				Html.fromHtml(contentstype.get(i).get("img")
						.replace("<img", "<img ").replace("<IMG", "<IMG ")
						.replace("border=0", ""));
				HashMap<String, String> map = Html.map;
				if (String.valueOf(map.get("src")).endsWith(".gif")) {
					GifView gifView = new GifView(NewsDetailActivity.this);
					// 宽高都是数字时按比例，否则用默认高度
					if (String.valueOf(Html.map.get("width")).matches("\\d+(\\.\\d+)?")
							&& String.valueOf(Html.map.get("height")).matches("\\d+(\\.\\d+)?")) {
						float w = Float.parseFloat(String.valueOf(Html.map
								.get("width")));
						float h = Float.parseFloat(String.valueOf(Html.map
								.get("height")));
						gifView.setLayoutParams(new LinearLayout.LayoutParams(
								getWindowManager().getDefaultDisplay()
										.getWidth() - 20, (int) ((getWindowManager()
										.getDefaultDisplay().getWidth() - 20) * (h / w))));
					} else {
						gifView.setLayoutParams(new LinearLayout.LayoutParams(
								getWindowManager().getDefaultDisplay()
										.getWidth() - 20, 100));
					}
					String url = "";
					if (!String.valueOf(map.get("src")).startsWith("http://")) {
						url += "http://img.news-site.example" + map.get("src");
					} else {
						url += map.get("src");
					}

					// GIF bytes are downloaded off the UI thread; the view is added at once and
					// filled in later, so its place in the layout is fixed now.
					new ImageGetterAsyncTask(gifView).execute(url);
					layout.addView(gifView);
				} else {
					String url = "";
					if (!String.valueOf(map.get("src")).startsWith("http://")) {
						url += "http://img.news-site.example" + map.get("src");
					} else {
						url += map.get("src");
					}
					// The tag carries the URL for the click handler (which opens the full-size
					// viewer) and for the check in onLoadingComplete.
					imageView.setTag(url);
					if (!hasFirstImage) {
						imgurl = url;
						hasFirstImage = true;
					}
					imageView.setImageResource(R.drawable.defalut_480);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String url = v.getTag() + "";
							Intent intent = new Intent(NewsDetailActivity.this,
									ShowImgViewActivity.class);
							intent.putExtra("url", url);
							startActivity(intent);
						}
					});
					imageLoader.displayImage(url, imageView, options,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
									// Wider bitmaps are scaled to the screen width minus 20 with
									// the aspect ratio kept (1000 x 500 on a 720 px screen gives
									// 700 x 350); narrower ones keep their pixel size.
									float w = bitmap.getWidth();
									float h = bitmap.getHeight();
									if (w > (getWindowManager()
											.getDefaultDisplay().getWidth() - 20)) {

										imageView
												.setLayoutParams(new LinearLayout.LayoutParams(
														getWindowManager()
																.getDefaultDisplay()
																.getWidth() - 20,
														(int) ((getWindowManager()
																.getDefaultDisplay()
																.getWidth() - 20) * (h / w))));
									} else {
										imageView
												.setLayoutParams(new LinearLayout.LayoutParams(
														(int) w, (int) h));
									}
									// Only the view whose tag ends with the first image URL gets
									// the bitmap, and only that bitmap is written to disk for
									// sharing.
									if (("" + imageView.getTag()).endsWith(imgurl)) {
										imageView.setImageBitmap(bitmap);
										initImagePath(bitmap);
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});
					layout.addView(view);
				}
			} else {
				// Blank lines produce no view; newlines are removed, and two tab characters are
				// put in front as an indent before full-width characters are converted and the
				// HTML is rendered.
				if (!"".equals(contentstype.get(i).get("text").trim())) {
					if (!hasFirstText) {
						firstText = contentstype.get(i).get("text");
						hasFirstText = true;
					}
					TextView textView = new TextView(this);
					textView.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
					textView.setTextSize(15);
					textView.setLineSpacing(0, 1.8f);
					textView.setTextColor(getResources().getColor(
							R.color.black1));
					textView.setText(Html.fromHtml(ToDBC("\t\t"
							+ contentstype.get(i).get("text").replace("\n", ""))));
					layout.addView(textView);
				}
			}
		}
	}

	/**
	 * Downloads a GIF on a worker thread and hands the bytes to the given GifView on the UI
	 * thread; on any download error the view stays empty.
	 */
	public class ImageGetterAsyncTask extends
			AsyncTask<String, Void, InputStream> {
		GifView gifView;

		public ImageGetterAsyncTask(GifView gifView) {
			this.gifView = gifView;
		}

		@Override
		protected void onPostExecute(InputStream result) {
			// 下载失败时保留空白
			if (result != null) {
				gifView.setGifImage(result);
			}
		}

		@Override
		protected InputStream doInBackground(String... params) {
			// Only the first URL argument is used.
			String source = params[0];
			try {
				return fetch(source);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Reads the whole response into memory, so the stream that is returned is still readable
		 * after the client's connection manager is shut down in the finally block, which runs on
		 * success and on error.
		 */
		private InputStream fetch(String urlString)
				throws MalformedURLException, IOException {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(urlString);
			try {
				HttpResponse response = httpClient.execute(request);
				// 读完后关闭连接
				return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * HTML筛选
	 * 
	 * @param str
	 * @return
	 */
	public String match(String str) {
		String patternStr = "";
		Pattern pa = Pattern.compile("^http://.+(jpg|png|gif)$");
		Matcher ma = pa.matcher(str);
		while (ma.find()) {
			patternStr = ma.group();
		}
		return patternStr;
	}

	/**
	 * 获取新闻详细
	 */
	public void loadNewsDetail() {
		// The same parameter map is used for the request and as the key for the offline cache, so
		// the cached reply is found only when the same values are sent again.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("platform_n", "android");
		params.put("modelname", Build.MODEL);
		params.put("NewsId", newsid);
		params.put("session_id", HttpUtils.SessionId);
		params.put("client_v", "1.0");
		params.put("win_size", (getWindow().getWindowManager()
				.getDefaultDisplay().getWidth())
				+ "*"
				+ getWindow().getWindowManager().getDefaultDisplay().getHeight());
		// Offline path: reads the cached reply for these parameters, and any failure, including a
		// missing or bad cache, ends in the network error toast.
		if (!netmanager(this)) {
			String json = OfflineDataUtil.readFileHttp(HttpUtils.GETNEWSDETAIL,
					params);
			showToast(this, "\u4f60\u5df2\u5904\u4e8e\u79bb\u7ebf\u72b6\u6001\uff0c\u6b63\u5728\u8bfb\u53d6\u7f13\u5b58\u6570\u636e..");
			try {
				JSONObject root = new JSONObject(json);
				JSONObject header_entity = root.getJSONObject("Header");
				String code = header_entity.getJSONObject("returnCode")
						.getString("code");
				JSONObject data_entity = root.getJSONObject("Tbody");
				HashMap<String, Object> map = new HashMap<>();
				map.put("Author", data_entity.getString("Author"));
				map.put("CategoryId", data_entity.getString("CategoryId"));
				map.put("HasImg", data_entity.getString("HasImg"));
				map.put("ImgUrl", data_entity.getString("ImgUrl"));
				map.put("IsOriginal", data_entity.getString("IsOriginal"));
				map.put("IsRecommended",
						data_entity.getString("IsRecommended"));
				map.put("PublishDateTime",
						data_entity.getString("PublishDateTime"));
				map.put("PublishDateTimeString",
						data_entity.getString("PublishDateTimeString"));
				map.put("SubTitle", data_entity.getString("SubTitle"));
				map.put("Title", data_entity.getString("Title"));
				map.put("ViewCount", data_entity.getString("ViewCount"));
				map.put("NewsId", data_entity.getString("NewsId"));
				JSONObject json_new = data_entity
						.getJSONObject("MobileNewsContentInfo");
				map.put("NewContent", json_new.getString("NewContent"));
				id = data_entity.getString("NewsId");
				time.setText("" + data_entity.getString("PublishDateTimeString"));
				title.setText(data_entity.getString("Title") + "");
				initTextOrImage(map.get("NewContent") + "");
				endDialog();
			} catch (Exception e) {
				showToast(this, getString(R.string.net_error));
				endDialog();
				e.printStackTrace();
			}
		} else {
			// Online path: the callback parses the reply, writes the raw JSON to the cache only
			// after all required fields were read, then fills the title, time and body.
			FastHttp.ajaxGet(HttpUtils.GETNEWSDETAIL, params, new AjaxCallBack() {

				@Override
				public void callBack(ResponseEntity response) {
					if (response != null) {
						String json = response.getContentAsString();
						try {
							JSONObject root = new JSONObject(json);
							JSONObject header_entity = root
									.getJSONObject("Header");
							String code = header_entity.getJSONObject(
									"returnCode").getString("code");
							JSONObject data_entity = root
									.getJSONObject("Tbody");
							HashMap<String, Object> map = new HashMap<>();
							map.put("Author", data_entity.getString("Author"));
							map.put("CategoryId",
									data_entity.getString("CategoryId"));
							map.put("HasImg", data_entity.getString("HasImg"));
							map.put("ImgUrl", data_entity.getString("ImgUrl"));
							map.put("IsOriginal",
									data_entity.getString("IsOriginal"));
							map.put("IsRecommended",
									data_entity.getString("IsRecommended"));
							map.put("PublishDateTime",
									data_entity.getString("PublishDateTime"));
							map.put("PublishDateTimeString",
									data_entity.getString("PublishDateTimeString"));
							map.put("SubTitle",
									data_entity.getString("SubTitle"));
							map.put("Title", data_entity.getString("Title"));
							map.put("ViewCount",
									data_entity.getString("ViewCount"));
							map.put("NewsId", data_entity.getString("NewsId"));
							JSONObject json_new = data_entity
									.getJSONObject("MobileNewsContentInfo");
							map.put("NewContent",
									json_new.getString("NewContent"));
							OfflineDataUtil.writeFileHttp(
									HttpUtils.GETNEWSDETAIL, json, params);
							id = data_entity.getString("NewsId");
							// A date that does not parse leaves time1 unchanged, and the view is
							// still filled from the raw string.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							SimpleDateFormat sdf1 = new SimpleDateFormat(
									"yyyyMMdd");
							try {
								Date date = sdf.parse("" + data_entity.getString("PublishDateTimeString"));
								time1 = sdf1.format(date);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							System.out.println("---"+data_entity.getString("PublishDateTimeString"));
							time.setText("" + data_entity.getString("PublishDateTimeString"));
							title.setText(data_entity.getString("Title") + "");
							initTextOrImage(map.get("NewContent") + "");
							endDialog();
						} catch (JSONException e) {
							e.printStackTrace();
							endDialog();
							showToast(NewsDetailActivity.this, getString(R.string.net_error));
						}
					} else {
						endDialog();
						showToast(NewsDetailActivity.this, getString(R.string.net_error));
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; then the back button closes the screen and the
		// header's right button opens the share dialog.
		super.onClick(v);
		switch (v.getId()) {
		// 标题栏左侧按钮点击
		case R.id.back_btn:
			finish();
			break;
		case R.id.header_rightButton:
			showShare(false, null);
			break;
		default:
			break;
		}
	}

	/**
	 * 保存图片
	 */
	private void initImagePath(Bitmap bitmap) {
		// Uses the external storage root when it is mounted and exists, and the app's files
		// directory otherwise; an old file is deleted before a new one is created.
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				imagePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + FILE_NAME;
			} else {
				imagePath = getApplication().getFilesDir().getAbsolutePath()
						+ FILE_NAME;
			}
			File file = new File(imagePath);
			if (file.exists()) {
				System.out.println("file.delete()" + file.delete());
			}
			file.createNewFile();// 创建文件
			FileOutputStream fos = new FileOutputStream(file);
			// 将bitmap压缩成JPG文件，100%的质量，并且将压缩后的内容写到之前创建好的FileOutputStream对象中
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			// 刷新
			fos.flush();
			// 关闭
			fos.close();
		} catch (Throwable t) {
			// On any error the path is cleared, so the share dialog gets a null image path.
			t.printStackTrace();
			imagePath = null;
		}

	}

	/**
	 * 分享
	 * 
	 * @param silent
	 * @param platform
	 */
	private void showShare(boolean silent, String platform) {
		// Called as showShare(false, null) from onClick, so the dialog is shown and no platform is
		// preset.
		final OnekeyShare oks = new OnekeyShare();
		// 通知栏标题
		oks.setNotification(R.drawable.applogo, getString(R.string.app_name));
		// 标题和超链接
		oks.setTitle("" + title.getText());
		oks.setTitleUrl("http://www.news-site.example/news/News/mobilenews/"
				+ id);
		// text是分享文本
		if (firstText != null && firstText.length() > 60) {
			firstText = firstText.substring(0, 60);
		}
		System.out.println("wz--" + firstText);
		oks.setText(firstText
				+ "http://www.news-site.example/news/News/mobilenews/" + id);
		oks.setImagePath(imagePath);
		if (!TextUtils.isEmpty(imgurl)) {
			oks.setImageUrl(imgurl);
		}
		oks.setUrl("http://www.news-site.example/news/News/mobilenews/" + id);
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.show(this);
	}

	/**
	 * 全角转半角
	 * 
	 * @param input
	 *            String.
	 * @return 半角字符串.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
}

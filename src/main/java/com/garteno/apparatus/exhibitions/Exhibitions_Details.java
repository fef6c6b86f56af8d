/*
 * Shows one exhibition's details: onCreate binds the views, reads the "id" and "type" extras and
 * calls loaddata, which fetches the record over HTTP or, when offline, from the OfflineDataUtil
 * cache. A code-200 reply fills the value TextViews, reveals their labels through showLabels and
 * hands the HTML "Content" to initTextOrImage, which adds text and image views to the content
 * layout. The loading dialog opened in onCreate is closed by endDialog at the end of each loaddata
 * outcome. A rightward swipe finishes the activity, and the touch handlers share the x1/y1/x2/y2
 * fields.
 */
package com.garteno.apparatus.exhibitions;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         Description:行业展览部份展览详情
 */
public class Exhibitions_Details extends BaseActivity {
	// 返回
	private TextView back_btn, start_time, end_time, add, zhuban_unit,
			chengban_unit, edit, phone, mobi, fax;
	/**
	 * Label views paired with the value views above; showLabels makes all of them visible, and it
	 * runs only after a code-200 reply.
	 */
	private TextView start_time_txt, end_time_txt, add_txt, zhuban_unit_txt,
			chengban_unit_txt, content_txt, lianxi_add_txt, email_txt,
			lianxiren_txt, edit_txt, phone_txt, mobi_txt, fax_txt;
	private TextView email, lianxiren, lianxi_add;
	private LinearLayout layout;
	// 滑动返回
	private float x1 = 0;
	/**
	 * With x1, these hold the ACTION_DOWN point and the ACTION_UP point, and both touch handlers
	 * read and write them.
	 */
	private float x2 = 0;
	private float y1 = 0;
	private float y2 = 0;
	private RelativeLayout base_header;
	// 获取数据
	private String id, type;
	private ScrollView scrollview;
	/**
	 * The loader is a process-wide singleton, so its memory and disc caches are shared with other
	 * screens that use it.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibitions_details);
		showDialog(Exhibitions_Details.this,getString(R.string.xlistview_header_hint_loading));
		init();
		// Images are cached in memory and on disc, so reopening the same exhibition can show its
		// pictures without fetching them again.
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().build();
		// 标题
		base_header = (RelativeLayout) findViewById(R.id.base_header);
		// The header keeps a 480:68 ratio to the screen width, so a 720-pixel-wide display gives a
		// header (720 / 480) * 68 = 102 pixels high.
		base_header.setLayoutParams(new LinearLayout.LayoutParams(
				getWindowManager().getDefaultDisplay().getWidth(), (int) ((getWindowManager()
						.getDefaultDisplay().getWidth() / 480f) * 68)));

		scrollview = (ScrollView) findViewById(R.id.scrollview);

		// Both extras must be read before loaddata runs, because they are sent as the "Id" and
		// "Type" request parameters.
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");

		// The ScrollView takes touches before the activity sees them, so the swipe-back check is
		// repeated here. It needs more than 100 pixels of rightward travel and less than 40 pixels
		// of vertical drift, so ordinary vertical scrolling does not close the screen.
		scrollview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x1 = event.getX();
					y1 = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					x2 = event.getX();
					y2 = event.getY();
					if (x2 - x1 > 100 && Math.abs(y2 - y1) < 40) {
						Exhibitions_Details.this.overridePendingTransition(
								R.anim.push_right_in, R.anim.push_right_out);
						finish();
					}
					break;
				}
				// Returning false lets the ScrollView go on scrolling with the same events.
				return false;
			}
		});

		loaddata();
	}

	/**
	 * 滑动返回
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x1 = event.getX();
			y1 = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			x2 = event.getX();
			y2 = event.getY();
			// This path tests only horizontal travel: a release 101 pixels right of the press
			// finishes the activity whatever the vertical movement.
			if (x2 - x1 > 100) {
				Exhibitions_Details.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Must run before loaddata, since the response handlers write straight into the views bound
	 * here.
	 */
	private void init() {
		// 头部导航
		back_btn = (TextView) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		start_time = (TextView) findViewById(R.id.start_time);
		end_time = (TextView) findViewById(R.id.end_time);
		add = (TextView) findViewById(R.id.add);
		zhuban_unit = (TextView) findViewById(R.id.zhuban_unit);
		chengban_unit = (TextView) findViewById(R.id.chengban_unit);
		layout = (LinearLayout) findViewById(R.id.content);
		lianxi_add = (TextView) findViewById(R.id.lianxi_add);
		email = (TextView) findViewById(R.id.email);
		lianxiren = (TextView) findViewById(R.id.lianxiren);
		edit = (TextView) findViewById(R.id.edit);
		phone = (TextView) findViewById(R.id.phone);
		mobi = (TextView) findViewById(R.id.mobi);
		fax = (TextView) findViewById(R.id.fax);

		start_time_txt = (TextView) findViewById(R.id.start_time_txt);
		end_time_txt = (TextView) findViewById(R.id.end_time_txt);
		add_txt = (TextView) findViewById(R.id.add_txt);
		zhuban_unit_txt = (TextView) findViewById(R.id.zhuban_unit_txt);
		chengban_unit_txt = (TextView) findViewById(R.id.chengban_unit_txt);
		content_txt = (TextView) findViewById(R.id.content_txt);
		lianxi_add_txt = (TextView) findViewById(R.id.lianxi_add_txt);
		email_txt = (TextView) findViewById(R.id.email_txt);
		lianxiren_txt = (TextView) findViewById(R.id.lianxiren_txt);
		edit_txt = (TextView) findViewById(R.id.edit_txt);
		phone_txt = (TextView) findViewById(R.id.phone_txt);
		mobi_txt = (TextView) findViewById(R.id.mobi_txt);
		fax_txt = (TextView) findViewById(R.id.fax_txt);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	/**
	 * The same parameter map is used to send the request and as the key of the offline cache, so
	 * both paths must build it identically for a cached reply to be found.
	 */
	public void loaddata() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Id", id);
		params.put("Type", type);
		params.put("platform_n", "android");
		params.put("session_id", HttpUtils.SessionId);
		params.put("client_v", getVerName() + "");
		params.put("modelname", Build.MODEL);
		// Sent as width*height of the default display, for example "720*1280".
		params.put("win_size",
				this.getWindow().getWindowManager().getDefaultDisplay()
						.getWidth()
						+ "*"
						+ this.getWindow().getWindowManager()
								.getDefaultDisplay().getHeight());
		// When netmanager reports no connection, the last response cached for this URL and
		// parameter set is parsed in place of a live call.
		if (!netmanager(this)) {
			String statusStr = OfflineDataUtil.readFileHttp(
					"http://api.exhibits.example/mobilenews/Conference.GetById", params);
			if (statusStr != null) {
				showToast(Exhibitions_Details.this,"你已处于离线状态，正在读取缓存数据..");
				try {
					JSONObject json = new JSONObject(statusStr);
					String returncode = json.getJSONObject("Header")
							.getJSONObject("returnCode").getString("code");
					// Only "200" fills the screen. The other listed codes just show a toast, and
					// any unlisted code leaves the screen empty with no message.
					if (returncode.equals("200")) {
						showLabels();
						JSONObject json_tbody = json.getJSONObject("Tbody");
						start_time.setText(json_tbody.getString("StartTime"));
						end_time.setText(json_tbody.getString("EndTime"));
						add.setText(json_tbody.getString("Site"));
						zhuban_unit.setText(json_tbody.getString("Sponsor"));
						chengban_unit.setText(json_tbody
								.getString("Undertaker"));
						initTextOrImage(json_tbody.getString("Content"));
						lianxi_add.setText(json_tbody.getString("Address"));
						email.setText(json_tbody.getString("Email"));
						lianxiren.setText(json_tbody.getString("Contact"));
						edit.setText(json_tbody.getString("PostCode"));
						phone.setText(json_tbody.getString("Phone"));
						mobi.setText(json_tbody.getString("Mobile"));
						fax.setText(json_tbody.getString("Fax"));
					} else if (returncode.equals("201")) {
						showToast(Exhibitions_Details.this,"");
					} else if (returncode.equals("203")) {
						showToast(Exhibitions_Details.this,"");
					} else if (returncode.equals("304")) {
						showToast(Exhibitions_Details.this,"");
					} else if (returncode.equals("400")) {
						showToast(Exhibitions_Details.this,"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					} else if (returncode.equals("405")) {
						showToast(Exhibitions_Details.this,"");
					} else if (returncode.equals("500")) {
						showToast(Exhibitions_Details.this,"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					} else if (returncode.equals("501")) {
						showToast(Exhibitions_Details.this,"");
					} else if (returncode.equals("502")) {
						showToast(Exhibitions_Details.this,"");
					}
				} catch (JSONException e) {
					// JSONObject.getString throws when a key is missing, so a reply lacking any
					// one field lands here; fields set before it stay on screen.
					showToast(Exhibitions_Details.this,getString(R.string.net_error));
					e.printStackTrace();
				}
			} else {
				showToast(Exhibitions_Details.this,getString(R.string.net_error));
			}
			// Runs on every offline outcome, whether the cache was found, parsed or not, so the
			// loading dialog never stays open.
			endDialog();
		} else {

			FastHttp.ajaxGet("http://api.exhibits.example/mobilenews/Conference.GetById", params,
					new AjaxCallBack() {
						@Override
						public void callBack(ResponseEntity status) {

							// A null entity is handled the same as a failed request: a
							// network-error toast, then the dialog closes.
							if (status != null) {
								// 请求成功之后获取到获取到的字符串数据，下面将对字符串数据按照json格式进行解析，以便获取我们需要的数据
								String statusStr = status.getContentAsString();
								try {
									// 用JSONObject解析字符串
									JSONObject json = new JSONObject(statusStr);
									// "Header"部份状态码-返回数据时传过来状态码
									String returncode = json
											.getJSONObject("Header")
											.getJSONObject("returnCode")
											.getString("code");
									if (returncode.equals("200")) {
										showLabels();
										JSONObject json_tbody = json
												.getJSONObject("Tbody");

										start_time.setText(json_tbody
												.getString("StartTime"));
										end_time.setText(json_tbody
												.getString("EndTime"));
										add.setText(json_tbody
												.getString("Site"));
										zhuban_unit.setText(json_tbody
												.getString("Sponsor"));
										chengban_unit.setText(json_tbody
												.getString("Undertaker"));
										initTextOrImage(json_tbody
												.getString("Content"));
										lianxi_add.setText(json_tbody
												.getString("Address"));
										email.setText(json_tbody
												.getString("Email"));
										lianxiren.setText(json_tbody
												.getString("Contact"));
										edit.setText(json_tbody
												.getString("PostCode"));
										phone.setText(json_tbody.getString("Phone"));
										mobi.setText(json_tbody
												.getString("Mobile"));
										fax.setText(json_tbody.getString("Fax"));
										// The cache is written only after a code-200 reply has
										// filled every field, so the offline path reads back only
										// replies that parsed fully.
										OfflineDataUtil.writeFileHttp("http://api.exhibits.example/mobilenews/Conference.GetById",
												statusStr, params);

									} else if (returncode
											.equals("201")) {
                                        showToast(Exhibitions_Details.this,"");
									} else if (returncode
											.equals("203")) {
                                        showToast(Exhibitions_Details.this,"");
									} else if (returncode
											.equals("304")) {
                                        showToast(Exhibitions_Details.this,"");
									} else if (returncode
											.equals("400")) {
                                        showToast(Exhibitions_Details.this,"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
									} else if (returncode
											.equals("405")) {
                                        showToast(Exhibitions_Details.this,"");
									} else if (returncode
											.equals("500")) {
                                        showToast(Exhibitions_Details.this,"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
									} else if (returncode
											.equals("501")) {
                                        showToast(Exhibitions_Details.this,"");
									} else if (returncode
											.equals("502")) {
                                        showToast(Exhibitions_Details.this,"");
									}
								} catch (JSONException e) {
									showToast(Exhibitions_Details.this,getString(R.string.net_error));
									e.printStackTrace();
								}
							} else {
								showToast(Exhibitions_Details.this,getString(R.string.net_error));
							}
							endDialog();
						}
					});
		}
	}

	/**
	 * Holds one map per content line, keyed "img" for image tags or "text" for anything else. It
	 * is a field, so entries added by earlier calls remain in it.
	 */
	ArrayList<HashMap<String, String>> contentstype = new ArrayList<HashMap<String, String>>();

	/**
	 * Splits the content on CRLF and sorts each line as image or text in the first loop. The
	 * second loop then builds the views in the same order and appends them to the content layout.
	 */
	public void initTextOrImage(String content) {
		System.out.println(content);
		// Lines split only on "\r\n"; a lone "\n" stays inside a line and is stripped later for
		// text lines.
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
				View view = getLayoutInflater()
						.inflate(R.layout.image_item, null);
				final ImageView imageView = (ImageView) view
						.findViewById(R.id.img);
				// The return value is ignored. The call is made only so that Html.map is filled
				// with the tag's attributes. The replacements remove "imgalt"/"IMGalt" and put a
				// space between the tag name and "border".
				Html.fromHtml(contentstype
						.get(i)
						.get("img")
						.replace("imgalt", "")
						.replace("IMGalt", "")
						.replace("IMGborder", "IMG border")
						.replace("imgborder", "img border"));
				// Read immediately after fromHtml, because Html.map is shared static state that
				// the next call refills.
				HashMap<String, String> map = Html.map;
				imageView
						.setTag(String.valueOf(map.get("src")));
				// The placeholder shows until onLoadingComplete replaces it with the loaded
				// bitmap.
				imageView.setImageResource(R.drawable.defalut_480);
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The tag holds the relative src, so the viewer gets the same
						// host-prefixed address that displayImage loads.
						String url = "http://img.exhibits.example" + v.getTag();
						Intent intent = new Intent(Exhibitions_Details.this,
								ShowImgViewActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					}
				});
				imageLoader.displayImage("http://img.exhibits.example"
						+ map.get("src"), imageView, options,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// Images wider than the screen minus 20 pixels are shrunk to that
								// width with their aspect ratio kept. For example, on a 720-pixel
								// screen a 1400x700 image becomes 700 wide and 700 * (700 / 1400)
								// = 350 high. Smaller images keep their own pixel size.
								float w = loadedImage.getWidth();
								float h = loadedImage.getHeight();
								if (w > getWindowManager().getDefaultDisplay()
										.getWidth() - 20) {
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
								imageView.setImageBitmap(loadedImage);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
				layout.addView(view);

			} else {
				// Blank or whitespace-only lines add no view.
				if (!("".equals(contentstype.get(i).get("text").trim()))) {
					TextView textView = new TextView(this);
					textView.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
					textView.setTextSize(15);
					// 行间距
					textView.setLineSpacing(0, 1.8f);
					textView.setTextColor(getResources().getColor(
							R.color.black1));
					// A leading tab indents the paragraph, and inner newlines are removed before
					// full-width characters are folded and the HTML is rendered.
					String source = "\t"
							+ contentstype.get(i).get("text")
									.replace("\n", "");
					textView.setText(Html.fromHtml(ToDBC(source)));
					layout.addView(textView);
				}
			}
		}

	}

	private void showLabels() {
		start_time_txt.setVisibility(View.VISIBLE);
		end_time_txt.setVisibility(View.VISIBLE);
		add_txt.setVisibility(View.VISIBLE);
		zhuban_unit_txt.setVisibility(View.VISIBLE);
		chengban_unit_txt.setVisibility(View.VISIBLE);
		content_txt.setVisibility(View.VISIBLE);
		lianxi_add_txt.setVisibility(View.VISIBLE);
		email_txt.setVisibility(View.VISIBLE);
		lianxiren_txt.setVisibility(View.VISIBLE);
		edit_txt.setVisibility(View.VISIBLE);
		phone_txt.setVisibility(View.VISIBLE);
		mobi_txt.setVisibility(View.VISIBLE);
		fax_txt.setVisibility(View.VISIBLE);
	}

	// 全角转换半角
	public static String ToDBC(String input) {
		// Converts Unicode full-width characters to their ASCII forms in a copy of the input; the
		// input string itself is left unchanged.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the ideographic space (U+3000), which becomes an ordinary space (32).
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// Full-width forms U+FF01 to U+FF5E sit 65248 above ASCII 33 to 126. For example,
			// full-width 'Ａ' (65313) minus 65248 gives 65, 'A'.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
}

/*
 * Shows a paged grid of news items from one category, fetched from the news-list endpoint, and
 * opens a detail screen for a tapped item. onCreate wires the pull-to-refresh grid and makes the
 * first loaddata call. Pulling from the top resets to page 1 and replaces the list, and pulling
 * from the bottom works out the next page and appends to it. loaddata reads a cached response when
 * netmanager returns false, and otherwise fetches over the network and caches a successful body.
 * Both paths parse the same JSON shape into interviewlists, the list the adapter displays, and a
 * second back press within two seconds ends the process.
 */
package com.garteno.apparatus.interview;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garteno.apparatus.BaseActivity;
import com.garteno.apparatus.R;
import com.garteno.apparatus.adapter.AsycImgAdapter;
import com.garteno.apparatus.news.NewsDetailActivity;
import com.garteno.apparatus.utils.HttpUtils;
import com.garteno.apparatus.utils.OfflineDataUtil;
import com.garteno.apparatus.views.PullToRefreshBase;
import com.garteno.apparatus.views.PullToRefreshGridView;
import com.example.com.common.internet.AjaxCallBack;
import com.example.com.common.internet.FastHttp;
import com.example.com.common.internet.ResponseEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterViewMainActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private PullToRefreshGridView pregridView;
	private GridView interview_grid;
	private String total;
	/**
	 * Shared by the adapter and loaddata: each row is a map of string fields, and onItemClick
	 * indexes it by grid position, so it must stay in the adapter's order.
	 */
	private ArrayList<HashMap<String, Object>> interviewlists = new ArrayList<HashMap<String, Object>>();
	/**
	 * Paired by index with to: "Title" fills R.id.title and "ImgUrl" fills R.id.img in each grid
	 * cell.
	 */
	private String[] from = new String[] { "Title", "ImgUrl" };
	private int[] to = new int[] { R.id.title, R.id.img };
	/**
	 * One-based page number sent as currentPage.
	 */
	private int page = 1;
	private int pageCount = 10;
	/**
	 * When true, a code 200 answer clears the list before adding rows; when false, rows are
	 * appended.
	 */
	private boolean isrefresh;
	private AsycImgAdapter adapter;
	private RelativeLayout base_header;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interview);
		// The dialog is closed by endDialog at the end of loaddata on both the offline and network
		// paths.
		showDialog(getParent(),getString(R.string.xlistview_header_hint_loading));
		pregridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		interview_grid = pregridView.getRefreshableView();
		interview_grid.setOnItemClickListener(this);
		interview_grid.setHorizontalSpacing(10);
		// BOTH allows pull-down and pull-up; the network path narrows this to PULL_FROM_START once
		// every item is loaded, and pull-down restores it.
		pregridView.setMode(PullToRefreshBase.Mode.BOTH);
		
		base_header  = (RelativeLayout) findViewById(R.id.base_header);
		// The header height follows the screen width at a 68/480 ratio: a width of 720 gives
		// 720/480*68 = 102 pixels, with the float result truncated by the cast.
		base_header.setLayoutParams(new LinearLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(),(int) (getWindowManager().getDefaultDisplay().getWidth()/480f * 68)));
		pregridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				pregridView.setMode(PullToRefreshBase.Mode.BOTH);
				page = 1;
				isrefresh = true;
				loaddata();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Pull-up appends the page after the last full page held, so a failed pull-up asks
				// for the same page again.
				isrefresh = false;
				// With 20 rows held this asks for page 20/10+1 = 3.
				page = interviewlists.size() / pageCount + 1;
				loaddata();
			}
		});
		adapter = new AsycImgAdapter(this, interviewlists,
				R.layout.interview_item, from, to);
		interview_grid.setAdapter(adapter);
		// First load: page is 1, isrefresh is false and the list is empty, so appending and
		// replacing give the same result.
		loaddata();
	}

	public void loaddata() {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("currentPage", page + "");
		params.put("pageCount", pageCount + "");
		params.put("categoryId", "6");
		params.put("platform_n", "android");
		params.put("session_id", HttpUtils.SessionId);
		params.put("client_v", getVerName() + "");
		params.put("modelname", Build.MODEL);
		params.put("win_size", getWindow().getWindowManager().getDefaultDisplay().getWidth()+"*"+getWindow().getWindowManager().getDefaultDisplay().getHeight());
		// Offline path: the cached body is read with the same URL and params that writeFileHttp
		// receives after a successful network load.
		if (!netmanager(getParent())) {
			String jsonStr  = OfflineDataUtil.readFileHttp(HttpUtils.GETNEWSLIST, params);
			showToast(InterViewMainActivity.this, "你已处于离线状态，正在读取缓存数据..");
			try {
				JSONObject json_object = new JSONObject(jsonStr);
				JSONObject json_header = json_object.getJSONObject("Header");
				JSONArray json_tbody = json_object.getJSONArray("Tbody");
				JSONObject json_returnCode = json_header.getJSONObject("returnCode");
				String returncode = json_returnCode.getString("code");
				// total stays a string until it is compared with the adapter count; a non-numeric
				// value makes parseInt throw, and the catch below handles it.
				total = json_returnCode.getString("total");
				// The value is discarded, but getString throws when the key is absent, so a header
				// without msgTitle goes to the catch block.
				json_returnCode.getString("msgTitle");
				if (returncode.equals("200")) {
					// The list is cleared only after the header reports 200, so an error code
					// leaves the rows already shown in place.
					if (isrefresh) {
						interviewlists.clear();
					}
					for (int i = 0; i < json_tbody.length(); i++) {
						JSONObject json = json_tbody.getJSONObject(i);
						HashMap<String, Object> result = new HashMap<String, Object>();
						result.put("Author", json.getString("Author"));
						result.put("CategoryId", json.getString("CategoryId"));
						result.put("HasImg", json.getString("HasImg"));
						// The stored name is turned into an absolute URL under a fixed image path
						// before the adapter loads it.
						result.put("ImgUrl", "http://www.newsimages.example/news/pic/"+json.getString("ImgUrl"));
						result.put("IsOriginal", json.getString("IsOriginal"));
						result.put("IsRecommended",json.getString("IsRecommended"));
						result.put("PublishDateTime",json.getString("PublishDateTime"));
						result.put("PublishDateTimeString", json.getString("PublishDateTimeString"));
						result.put("SubTitle", json.getString("SubTitle"));
						result.put("Title", json.getString("Title"));
						result.put("ViewCount", json.getString("ViewCount"));
						result.put("NewsId", json.getString("NewsId"));
						result.put("NewContent", json.getString("MobileNewsContentInfo"));
						interviewlists.add(result);
					}
					adapter.notifyDataSetChanged();
					pregridView.onRefreshComplete();
					// Example: with total "35" and 35 rows held, the load-over toast shows; unlike
					// the network path, this one leaves the pull mode unchanged.
					if(Integer.parseInt(total)==adapter.getCount()){
						showToast(this, getString(R.string.load_over));
					} 
				} else if (returncode.equals("201")) {
					showToast(getParent(), "提醒更新");
				} else if (returncode.equals("203")) {
					showToast(getParent(), "强制更新");
				} else if (returncode.equals("304")) {
					showToast(getParent(), "请求成功，但无更新");
				} else if (returncode.equals("400")) {
					showToast(getParent(), "请求错误");
				} else if (returncode.equals("405")) {
					showToast(getParent(), "请求方法(get，post…)对指定资源不适用。");
				} else if (returncode.equals("500")) {
					showToast(getParent(), "服务器错误");
				} else if (returncode.equals("501")) {
					showToast(getParent(), "版本号不存在");
				} else if (returncode.equals("502")) {
					showToast(getParent(), "用户不存在，请注册设备");
				} 
			} catch (Exception e1) {
				// Rows added before a parse failure are still shown, because the adapter is
				// notified here too.
				adapter.notifyDataSetChanged();
				showToast(InterViewMainActivity.this, getString(R.string.net_error));
				e1.printStackTrace();
			}
			// Runs on every outcome, so the pull indicator always stops even when parsing failed.
			pregridView.onRefreshComplete();
			endDialog();
		}else {
			FastHttp.ajaxGet(HttpUtils.GETNEWSLIST, params, new AjaxCallBack() {
				 
				@Override
				public void callBack(ResponseEntity status) {
					// A null response counts as a network error, and nothing is parsed or cached.
					if (status!=null) {
						String statusStr = status.getContentAsString();
						try {
							JSONObject json_object = new JSONObject(statusStr);
							JSONObject json_header = json_object.getJSONObject("Header");
							JSONArray json_tbody = json_object.getJSONArray("Tbody");
							JSONObject json_returnCode = json_header.getJSONObject("returnCode");
							String returncode = json_returnCode.getString("code");
							total = json_returnCode.getString("total");
							json_returnCode.getString("msgTitle");
							if (returncode.equals("200")) {
								if (isrefresh) {
									interviewlists.clear();
								}
								for (int i = 0; i < json_tbody.length(); i++) {
									JSONObject json = json_tbody.getJSONObject(i);
									HashMap<String, Object> result = new HashMap<String, Object>();
									result.put("Author", json.getString("Author"));
									result.put("CategoryId", json.getString("CategoryId"));
									result.put("HasImg", json.getString("HasImg"));
									result.put("ImgUrl", "http://www.newsimages.example/news/pic/"+json.getString("ImgUrl"));
									result.put("IsOriginal", json.getString("IsOriginal"));
									result.put("IsRecommended",json.getString("IsRecommended"));
									result.put("PublishDateTime",json.getString("PublishDateTime"));
									result.put("PublishDateTimeString", json.getString("PublishDateTimeString"));
									result.put("SubTitle", json.getString("SubTitle"));
									result.put("Title", json.getString("Title"));
									result.put("ViewCount", json.getString("ViewCount"));
									result.put("NewsId", json.getString("NewsId"));
									result.put("NewContent", json.getString("MobileNewsContentInfo"));
									interviewlists.add(result);
								}
								// Only a code 200 body whose rows all parse is cached, so a failed
								// answer keeps the last good one for offline reads.
								OfflineDataUtil.writeFileHttp(HttpUtils.GETNEWSLIST, statusStr, params);
								adapter.notifyDataSetChanged();
								pregridView.onRefreshComplete();
								if(Integer.parseInt(total)==adapter.getCount()){
									showToast(InterViewMainActivity.this, getString(R.string.load_over));
									// Once everything is loaded, only pull-down stays enabled;
									// onPullDownToRefresh sets BOTH again.
									pregridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} 
							} else if (returncode.equals("201")) {
								showToast(getParent(), "提醒更新");
							} else if (returncode.equals("203")) {
								showToast(getParent(), "强制更新");
							} else if (returncode.equals("304")) {
								showToast(getParent(), "请求成功，但无更新");
							} else if (returncode.equals("400")) {
								showToast(getParent(), "请求错误");
							} else if (returncode.equals("405")) {
								showToast(getParent(), "请求方法(get，post…)对指定资源不适用。");
							} else if (returncode.equals("500")) {
								showToast(getParent(), "服务器错误");
							} else if (returncode.equals("501")) {
								showToast(getParent(), "版本号不存在");
							} else if (returncode.equals("502")) {
								showToast(getParent(), "用户不存在，请注册设备");
							} 
						} catch (Exception e) {
							adapter.notifyDataSetChanged();
							showToast(InterViewMainActivity.this, getString(R.string.net_error));
							e.printStackTrace();
						}
					} else {
						showToast(InterViewMainActivity.this, getString(R.string.net_error));
					}
					// Reached on success, error code, exception and null response alike, so the
					// indicator and dialog are always closed.
					pregridView.onRefreshComplete();
					endDialog();
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, NewsDetailActivity.class);
		// The id is passed as a string through concatenation; position maps straight into
		// interviewlists because the adapter shows that list.
		intent.putExtra("NewsId", ""+interviewlists.get(position).get("NewsId"));
		startActivity(intent);
	}
	
	 /**
	  * Time in milliseconds of the last back press that showed the toast; starting at 0 makes the
	  * first press always show it.
	  */
	 long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN){ 
			// Example: a press at t, then another at t+1500 gives 1500, which is not above 2000,
			// so the app exits; a second press at t+2500 shows the toast again and resets the
			// time.
			if( System.currentTimeMillis() - exitTime > 2000){    
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();   
				exitTime = System.currentTimeMillis();  
				} else {
					finish();    
					System.exit(0);  
					} 
			// Returning true consumes the back key, so the default back handling never runs for
			// it.
			return true;   
		} 
		return super.onKeyDown(keyCode, event);
	}

}

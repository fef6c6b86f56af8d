/*
 * Shows a paged list of exhibitions in a pull-to-refresh list, loading ten items per page from a
 * remote list endpoint, or from the offline copy of that response when the network check fails.
 * Both paths parse the same Header/Tbody JSON, then either replace or extend exhibitionlists
 * depending on isrefresh. Pull-up loading is enabled only while fewer items are shown than the
 * server's total. onRefresh and onLoadMore set isrefresh and page before calling loaddata, and
 * onLoad closes the list's loading states after each attempt.
 */
package com.garteno.apparatus.exhibitions;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garteno.apparatus.BaseActivity;
import com.garteno.apparatus.R;
import com.garteno.apparatus.adapter.AsycImgAdapter;
import com.garteno.apparatus.utils.HttpUtils;
import com.garteno.apparatus.utils.OfflineDataUtil;
import com.garteno.apparatus.views.XListView;
import com.example.com.common.internet.AjaxCallBack;
import com.example.com.common.internet.FastHttp;
import com.example.com.common.internet.ResponseEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExhibitionsActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private XListView listView;
	private AsycImgAdapter adapter;
	/**
	 * Shared with the adapter and mutated in place, never replaced, so notifyDataSetChanged sees
	 * each change.
	 */
	private ArrayList<Map<String, String>> exhibitionlists = new ArrayList<Map<String, String>>();
	private RelativeLayout base_header;
	/**
	 * from and to pair by index: Title goes to R.id.title, StartTime to R.id.time and Site to
	 * R.id.address.
	 */
	private String[] from = new String[] { "Title", "StartTime", "Site" };
	private int[] to = new int[] { R.id.title, R.id.time, R.id.address };
	/**
	 * Total item count as text from the last response that parsed. It stays null until one
	 * arrives.
	 */
	private String total;// 总条数
	/**
	 * 1-based page number sent as currentPage.
	 */
	private int page = 1;
	/**
	 * True makes the next successful load replace the list; false makes it append.
	 */
	private boolean isrefresh = true; // 刷新
	long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpoint_main);
		listView = (XListView) findViewById(R.id.listview_viewpoint);
		adapter = new AsycImgAdapter(ExhibitionsActivity.this, exhibitionlists,
				R.layout.exhibitions_item, from, to);
		listView.setAdapter(adapter);
		// Pull-up loading stays off until a load shows that more items exist.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		// 设置头部
		base_header = (RelativeLayout) findViewById(R.id.base_header);
		// 获取宽
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// Header height scales from 68 at a 480-pixel-wide screen. For example, a 720-pixel screen
		// gives scale 1.5 and a 102-pixel header.
		float scale = width / 480.0F;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getWindowManager()
				.getDefaultDisplay().getWidth(), (int) (scale * 68.0F));
		base_header.setLayoutParams(params);
		listView.setOnItemClickListener(this);
		// Closed by endDialog at the end of either loaddata path.
		showDialog(getParent(), getString(R.string.xlistview_header_hint_loading));
		loaddata();
	}

	public void loaddata() {
		// The same map goes to the network request and to the offline read and write calls.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("currentPage", page + "");
		// Page size is fixed at 10, which the page arithmetic in onLoadMore relies on.
		params.put("pageCount", "10");
		params.put("platform_n", "android");
		params.put("session_id", HttpUtils.SessionId);
		params.put("client_v", getVerName() + "");
		params.put("modelname", Build.MODEL);
		params.put("win_size", getWindow().getWindowManager()
				.getDefaultDisplay().getWidth()
				+ "*"
				+ getWindow().getWindowManager().getDefaultDisplay().getHeight());

		// When netmanager returns false, the offline copy is read synchronously on this thread
		// instead of making a request.
		if (!netmanager(this)) {
			String json1 = OfflineDataUtil
					.readFileHttp("http://api.conference-app.example/mobilenews/Conference.GetList", params);
			// An empty or null cached string skips parsing and shows the network error.
			if (!TextUtils.isEmpty(json1)) {
				showToast(this, "你已处于离线状态，正在读取缓存数据..");
				try {
					JSONObject json = new JSONObject(json1);
					JSONObject json_header = json.getJSONObject("Header");
					JSONArray json_tbody = json.getJSONArray("Tbody");
					JSONObject json_returnCode = json_header
							.getJSONObject("returnCode");
					String returncode = json_returnCode.getString("code");
					// Stored before the code check, so any parsed response updates total, even
					// when the code is not 200.
					total = json_returnCode.getString("total");
					json_returnCode.getString("msgTitle");
					if (returncode.equals("200")) {
						// A refresh clears the old rows only after a 200 code, so a failed refresh
						// keeps the current list on screen.
						if (isrefresh) {
							exhibitionlists.clear();
						}
						Map<String, String> map;
						for (int i = 0; i < json_tbody.length(); i++) {
							map = new HashMap<String, String>();
							JSONObject json_body = (JSONObject) json_tbody
									.get(i);
							map.put("Id", json_body.getString("Id"));
							map.put("Site", json_body.getString("Site"));
							map.put("StartTime",
									json_body.getString("StartTime"));
							map.put("Title", json_body.getString("Title"));
							map.put("Type", json_body.getString("Type"));
							exhibitionlists.add(map);
						}
						adapter.notifyDataSetChanged();
						// 已全部加载时关闭上拉加载
						if (Integer.parseInt(total) == adapter.getCount()) {
							listView.setPullLoadEnable(false);
							showToast(this, getString(R.string.load_over));
						} else {
							listView.setPullLoadEnable(true);
						}
					} else if (returncode.equals("201")) {
						showToast(this, "提醒更新");
					} else if (returncode.equals("203")) {
						showToast(this, "强制更新");
					} else if (returncode.equals("304")) {
						showToast(this, "请求成功，但无更新");
					} else if (returncode.equals("400")) {
						showToast(this, "请求错误");
					} else if (returncode.equals("405")) {
						showToast(this, "请求方法(get，post…)对指定资源不适用。");
					} else if (returncode.equals("500")) {
						showToast(this, "服务器错误");
					} else if (returncode.equals("501")) {
						showToast(this, "版本号不存在");
					} else if (returncode.equals("502")) {
						showToast(this, "用户不存在，请注册设备");
					}

				} catch (Exception e) {
					showToast(this, getString(R.string.net_error));
					e.printStackTrace();
				}

			} else {
				showToast(this, getString(R.string.net_error));
			}
			// Runs whether or not parsing succeeded, so the dialog and the list's loading
			// indicators end on every offline attempt.
			endDialog();
			onLoad();
		} else {
			// The network path is asynchronous: loaddata returns at once, and the callback repeats
			// the parsing of the offline branch.
			FastHttp.ajaxGet("http://api.conference-app.example/mobilenews/Conference.GetList", params, new AjaxCallBack() {

				@Override
				public void callBack(ResponseEntity status) {
					// A null response is handled as a network error.
					if (status != null) {
						String statusStr = status.getContentAsString();
						try {
							JSONObject json;
							json = new JSONObject(statusStr);
							JSONObject json_header = json
									.getJSONObject("Header");
							JSONArray json_tbody = json.getJSONArray("Tbody");
							JSONObject json_returnCode = json_header
									.getJSONObject("returnCode");
							String returncode = json_returnCode
									.getString("code");
							total = json_returnCode.getString("total");
							json_returnCode.getString("msgTitle");
							if (returncode.equals("200")) {
								if (isrefresh) {
									exhibitionlists.clear();
								}
								Map<String, String> map;
								for (int i = 0; i < json_tbody.length(); i++) {
									map = new HashMap<String, String>();
									JSONObject json_body = (JSONObject) json_tbody
											.get(i);
									map.put("Id", json_body.getString("Id"));
									map.put("Site",
											json_body.getString("Site"));
									map.put("StartTime",
											json_body.getString("StartTime"));
									map.put("Title",
											json_body.getString("Title"));
									map.put("Type",
											json_body.getString("Type"));
									exhibitionlists.add(map);
								}
								// The raw response is saved only after a 200 code and a full
								// parse, so a failed or non-200 response is never written.
								OfflineDataUtil.writeFileHttp("http://api.conference-app.example/mobilenews/Conference.GetList",
										statusStr, params);
								adapter.notifyDataSetChanged();
								// 已全部加载时关闭上拉加载
								if (Integer.parseInt(total) == adapter
										.getCount()) {
									listView.setPullLoadEnable(false);
									showToast(ExhibitionsActivity.this, getString(R.string.load_over));
								} else {
									listView.setPullLoadEnable(true);
								}
							} else if (returncode.equals("201")) {
								showToast(ExhibitionsActivity.this, "提醒更新");
							} else if (returncode.equals("203")) {
								showToast(ExhibitionsActivity.this, "强制更新");
							} else if (returncode.equals("304")) {
								showToast(ExhibitionsActivity.this, "请求成功，但无更新");
							} else if (returncode.equals("400")) {
								showToast(ExhibitionsActivity.this, "请求错误");
							} else if (returncode.equals("405")) {
								showToast(ExhibitionsActivity.this,
										"请求方法(get，post…)对指定资源不适用。");
							} else if (returncode.equals("500")) {
								showToast(ExhibitionsActivity.this, "服务器错误");
							} else if (returncode.equals("501")) {
								showToast(ExhibitionsActivity.this, "版本号不存在");
							} else if (returncode.equals("502")) {
								showToast(ExhibitionsActivity.this,
										"用户不存在，请注册设备");
							}

						} catch (Exception e) {
							showToast(ExhibitionsActivity.this, getString(R.string.net_error));
							e.printStackTrace();
						}
					} else {
						showToast(ExhibitionsActivity.this, getString(R.string.net_error));
					}
					endDialog();
					onLoad();
				}
			});
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表第一项为下拉头，位置需减一；下拉头与上拉尾不打开详情
		if (position < 1 || position > exhibitionlists.size()) {
			return;
		}
		Intent intent = new Intent(ExhibitionsActivity.this,
				Exhibitions_Details.class);
		intent.putExtra("id", exhibitionlists.get(position - 1).get("Id"));
		intent.putExtra("type", exhibitionlists.get(position - 1).get("Type"));
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts at page 1 and replaces the list.
		isrefresh = true;
		page = 1;
		loaddata();
	}

	@Override
	public void onLoadMore() {
		// Example: with total 35 and 20 rows shown, page 3 is loaded. With 35 shown, loading stops
		// and pull-up is disabled.
		if (Integer.parseInt(total) > exhibitionlists.size()) {
			isrefresh = false;
			// 已显示的整页之后的一页，加载失败后不会跳页
			page = exhibitionlists.size() / 10 + 1;
			loaddata();
		} else {
			showToast(getParent(), getString(R.string.load_over));
			onLoad();
			listView.setPullLoadEnable(false);
		}
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Rebinds even after failed loads, so the list always reflects exhibitionlists.
		adapter.notifyDataSetChanged();
		// The refresh time shown is when this attempt finished, formatted as month-day
		// hour:minute.
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
		listView.setRefreshTime(df.format(new Date()));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A first press, or one more than 2000 ms after the last, only shows a hint and
			// records the time. A second press within that window finishes the activity and ends
			// the process.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// The back event is consumed in both cases, so default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

}

/*
 * Shows news items ranked by view count, loaded page by page from the news-list endpoint into a
 * pull-to-refresh list whose rows open a detail screen. onCreate wires up the list and starts the
 * first load. onRefresh goes back to page 1 and onLoadMore works out the next page; both then call
 * loaddata. loaddata builds the request parameters and either reads a stored response when offline
 * or fetches one and stores it. Both branches parse the same JSON shape into the shared ranklists,
 * update total and switch pull-to-load on or off, then close the dialog and stop the list's
 * indicators. Leaving takes two back presses within two seconds.
 */
package com.garteno.apparatus.rankinglist;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garteno.apparatus.BaseActivity;
import com.garteno.apparatus.R;
import com.garteno.apparatus.adapter.RankListAdapter;
import com.garteno.apparatus.news.NewsDetailActivity;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own listener for pull-to-refresh, load-more and row clicks.
 */
public class RankingListActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView listView;
	/**
	 * The adapter is built over this same list, so rows are changed in place and then shown with
	 * notifyDataSetChanged. Each map holds the fields parsed in loaddata, but CategoryId holds a
	 * drawable id rather than the raw id.
	 */
	private ArrayList<HashMap<String, Object>> ranklists = new ArrayList<HashMap<String, Object>>();

	/**
	 * Keys in from pair with the view ids in to by position, for example ViewCount with
	 * R.id.zan_num.
	 */
	private String[] from = new String[] { "Title","PublishDateTimeString",	"ViewCount", "CategoryId" };
	private int[] to = new int[] { R.id.title, R.id.time, R.id.zan_num,
			R.id.type };
	private RankListAdapter adapter;
	private RelativeLayout base_header;

	/**
	 * The page number starts at 1. pageCount is the page size sent to the server and also the
	 * divisor used to compute the next page.
	 */
	private int page = 1;
	private int pageCount = 10;
	/**
	 * Item count reported by the server, kept as a string and overwritten by every response that
	 * parses this far; onLoadMore and loaddata parse it as an int.
	 */
	private String total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranklist_main);
		showDialog(this, getString(R.string.xlistview_header_hint_loading));
		listView = (XListView) findViewById(R.id.listview_viewpoint);
		adapter = new RankListAdapter(ranklists, this);
		listView.setAdapter(adapter);
		// Pull-to-load stays off until a response shows the server has more items than are loaded.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		base_header = (RelativeLayout) findViewById(R.id.base_header);
		// The header height is 68/480 of the screen width, so a 720-pixel-wide screen gives
		// (int)(720 / 480.0 * 68) = 102.
		base_header.setLayoutParams(new LinearLayout.LayoutParams(
				getWindowManager().getDefaultDisplay().getWidth(),
				(int) (getWindowManager().getDefaultDisplay().getWidth() / 480.0f * 68)));

		loaddata();

	}

	@Override
	public void onRefresh() {
		// Setting this flag makes loaddata clear the old rows before adding the new ones, so page
		// 1 replaces the list instead of being appended to it.
		isrefresh=true;
		page=1;
		loaddata();
	}

	 /**
	  * True for a refresh and false for load-more. loaddata reads it only after a 200 code, which
	  * means a failed refresh keeps the old rows.
	  */
	 private boolean isrefresh;
	@Override
	public void onLoadMore() {
		// With total 25 and 20 rows loaded, the next page is 20 / 10 + 1 = 3.
		if (Integer.parseInt(total) > ranklists.size()) {
			isrefresh=false;
			// 已显示的整页之后的一页，加载失败后不会跳页
			page = ranklists.size() / pageCount + 1;
			loaddata();
		} else {
			// Every item is loaded, so the footer is stopped and pull-to-load is turned off.
			showToast(getParent(), getString(R.string.load_over));
			onLoad();
			listView.setPullLoadEnable(false);
		}

	}

	/**
	 * Ends both the refresh and load-more indicators, stamps the refresh time and redraws the
	 * rows. It runs at the end of every loaddata path and when nothing is left to load.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("");
		listView.setRefreshTime(df.format(new Date()));
		adapter.notifyDataSetChanged();
	}

	int selected;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A row's list index is position - 1, and position 0 is excluded. A click beyond the last
		// row, such as on the footer, is ignored.
		if (position>0&&position - 1 < ranklists.size()) {
			adapter.setSelected(position - 1);

			Intent intent = new Intent(this, NewsDetailActivity.class);
			// The "" + concatenation turns a missing NewsId into the text "null" rather than
			// throwing.
			intent.putExtra("NewsId", "" + ranklists.get(position - 1).get("NewsId"));
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

	public void loaddata() {
		HashMap<String, String> params = new HashMap<String, String>();
		// win_size is sent as width*height, for example "720*1280".
		params.put("currentPage", ""+page);
		params.put("pageCount", pageCount + "");
		params.put("platform_n", "android");
		params.put("session_id", HttpUtils.SessionId);
		params.put("client_v", getVerName() + "");
		params.put("modelname", Build.MODEL);   //查询阅读点击排行
		params.put("order", "ViewCount");
		params.put(
				"win_size",
				getWindow().getWindowManager().getDefaultDisplay().getWidth()
						+ "*"
						+ getWindow().getWindowManager().getDefaultDisplay()
								.getHeight());

		// Offline, the response is read using the same URL and params that the online branch
		// passes to writeFileHttp.
		if (!netmanager(getParent())) {
			String json1 = OfflineDataUtil.readFileHttp(
					HttpUtils.GETNEWSLIST, params);
			showToast(RankingListActivity.this,"你已处于离线状态，正在读取缓存数据..");

			try {
				JSONObject json = new JSONObject(json1);
				JSONObject json_header = json.getJSONObject("Header");
				JSONArray json_tbody = json.getJSONArray("Tbody");
				JSONObject json_returnCode = json_header
						.getJSONObject("returnCode");
				String returncode = json_returnCode.getString("code");
			
				total= json_returnCode.getString("total");
				json_returnCode.getString("msgTitle");
				// Only code 200 fills rows. Every other code only shows a toast and leaves the
				// list unchanged.
				if (returncode.equals("200")) {
					if (isrefresh) {
						ranklists.clear();
					}
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat format1 = new SimpleDateFormat(
							"yyyy.MM.dd");
					// A missing key or an unparseable date here throws to the outer catch. That
					// ends the loop, keeps the rows already added and shows net_error.
					for (int i = 0; i < json_tbody.length(); i++) {

						JSONObject object2 = json_tbody.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("Author", object2.getString("Author"));
						map.put("CategoryId",
								categoryIcon(object2.getString("CategoryId")));
						map.put("HasImg", object2.getString("HasImg"));
						map.put("ImgUrl", object2.getString("ImgUrl"));
						map.put("IsOriginal", object2.getString("IsOriginal"));
						map.put("IsRecommended",
								object2.getString("IsRecommended"));
						map.put("PublishDateTime",
								object2.getString("PublishDateTime"));
						map.put(
								"PublishDateTimeString",
								format1.format(format.parse(object2.getString("PublishDateTimeString"))));
						map.put("SubTitle", object2.getString("SubTitle"));
						map.put("Title", object2.getString("Title"));
						map.put("ViewCount", object2.getString("ViewCount"));
						map.put("NewsId", object2.getString("NewsId"));
						map.put("NewContent",object2.getString("MobileNewsContentInfo"));
						ranklists.add(map);

					}
					adapter.notifyDataSetChanged();
					// Pull-to-load stays on only while the adapter's count differs from total.
					// When they are equal, load_over is shown instead.
					if (Integer.parseInt(total) == adapter.getCount()) {
						listView.setPullLoadEnable(false);
                         showToast(RankingListActivity.this, getString(R.string.load_over));
					} else {
						listView.setPullLoadEnable(true);
					}

				} else if (returncode.equals("201")) {
					showToast(getParent(),"");
				} else if (returncode.equals("203")) {
					showToast(getParent(), "");
				} else if (returncode.equals("304")) {
					showToast(getParent(), "");
				} else if (returncode.equals("400")) {
					showToast(getParent(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				} else if (returncode.equals("405")) {
					showToast(getParent(),
							"");
				} else if (returncode.equals("500")) {
					showToast(getParent(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				} else if (returncode.equals("501")) {
					showToast(getParent(), "");
				} else if (returncode.equals("502")) {
					showToast(getParent(), "");
				}

			} catch (Exception e) {
				showToast(RankingListActivity.this, getString(R.string.net_error));
				e.printStackTrace();
			}
			// The dialog is closed and the indicators are stopped whether parsing succeeded or
			// not.
			endDialog();
			onLoad();
			
		} else {
			// The callback gets null when there is no response, and that case shows net_error as
			// well.
			FastHttp.ajaxGet(HttpUtils.GETNEWSLIST, params, new AjaxCallBack() {
				@Override
				public void callBack(ResponseEntity status) {
					
					if (status != null) {
						
						String statusStr = status.getContentAsString();
						
						try {

							JSONObject json = new JSONObject(statusStr);
							JSONObject json_header = json.getJSONObject("Header");
							JSONArray json_tbody = json.getJSONArray("Tbody");
							JSONObject json_returnCode = json_header
									.getJSONObject("returnCode");
							String returncode = json_returnCode.getString("code");
						
							total=json_returnCode.getString("total");
							json_returnCode.getString("msgTitle");

							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							SimpleDateFormat format1 = new SimpleDateFormat("yyyy.MM.dd");
							if (returncode.equals("200")) {
								if (isrefresh) {
									ranklists.clear();
								}
								for (int i = 0; i < json_tbody.length(); i++) {

									JSONObject object2 = json_tbody.getJSONObject(i);
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("Author", object2.getString("Author"));
									map.put("CategoryId",
											categoryIcon(object2.getString("CategoryId")));
									map.put("HasImg", object2.getString("HasImg"));
									map.put("ImgUrl", object2.getString("ImgUrl"));
									map.put("IsOriginal",
											object2.getString("IsOriginal"));
									map.put("IsRecommended",
											object2.getString("IsRecommended"));
									map.put("PublishDateTime",
											object2.getString("PublishDateTime"));

									// Unlike the offline branch, a bad date only leaves
									// PublishDateTimeString unset, and the row is still added.
									try {
										map.put(
												"PublishDateTimeString",
												format1.format(format.parse(object2.getString("PublishDateTimeString"))));
									} catch (Exception e) {
										e.printStackTrace();
									}
									map.put("SubTitle", object2.getString("SubTitle"));
									map.put("Title", object2.getString("Title"));
									map.put("ViewCount",
											object2.getString("ViewCount"));
									map.put("NewsId", object2.getString("NewsId"));
									map.put("NewContent",object2.getString("MobileNewsContentInfo"));
									ranklists.add(map);

								}
								// The raw response is stored only after a 200 response has been
								// fully parsed, under the same params used for the request.
								OfflineDataUtil.writeFileHttp(HttpUtils.GETNEWSLIST,
										statusStr, params);
								adapter.notifyDataSetChanged();
								if (Integer.parseInt(total) == adapter
										.getCount()) {
									listView.setPullLoadEnable(false);
									showToast(RankingListActivity.this,
											 getString(R.string.load_over));
								} else {
									listView.setPullLoadEnable(true);
								}

							} else if (returncode.equals("201")) {
								showToast(getParent(),"");
							} else if (returncode.equals("203")) {
								showToast(getParent(), "");
							} else if (returncode.equals("304")) {
								showToast(getParent(), "");
							} else if (returncode.equals("400")) {
								showToast(getParent(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
							} else if (returncode.equals("405")) {
								showToast(getParent(), "");
							} else if (returncode.equals("500")) {
								showToast(getParent(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
							} else if (returncode.equals("501")) {
								showToast(getParent(), "");
							} else if (returncode.equals("502")) {
								showToast(getParent(), "");
							}

						} catch (Exception e) {
							showToast(RankingListActivity.this, getString(R.string.net_error));
							e.printStackTrace();
						}

					} else {
						showToast(RankingListActivity.this, getString(R.string.net_error));
					}
					endDialog();
					onLoad();
				}
			});

		}

	}

	/**
	 * Ids 1 to 6 map to the category drawables, and any other number gives 0. Non-numeric text
	 * throws NumberFormatException, which in loaddata ends up in the surrounding catch.
	 */
	public int categoryIcon(String id) {
		int s = 0;
		switch (Integer.parseInt(id)) {
		case 1:
			s = R.drawable.hy;
			break;
		case 2:
			s = R.drawable.shangji;
			break;
		case 3:
			s = R.drawable.xp;
			break;
		case 4:
			s = R.drawable.cs;
			break;
		case 5:
			s = R.drawable.sj;
			break;
		case 6:
			s = R.drawable.zf;
			break;
		default:
			break;
		}
		return s;

	}
	/**
	 * Time of the last back press that showed the exit hint; 0 means none yet.
	 */
	long exitTime=0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A first press at time t shows the hint and records t. A second press before t + 2000
			// ms finishes the activity and ends the process. A later press starts the cycle again.
			if( (System.currentTimeMillis() - exitTime) > 2000)  
	        {  
	           Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();                                
	           exitTime = System.currentTimeMillis();   
	        } 
	        else 
	        {
	          finish();
	          System.exit(0);
	        }
	    // The back key-down is consumed, so the default back handling never runs for it.
	    return true;   
		}

		return super.onKeyDown(keyCode, event);

	}
}

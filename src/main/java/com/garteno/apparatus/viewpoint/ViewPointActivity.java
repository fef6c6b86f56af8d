/*
 * Shows a pull-to-refresh, paged list of original news items (isOriginal=1) and opens the detail
 * screen for a tapped row. loaddata builds the request parameters and parses the response into row
 * maps in viewpointlists, which the adapter displays. When netmanager reports false it reads a
 * cached response; otherwise it fetches over HTTP and caches each successful response. onRefresh
 * and onLoadMore set page and isrefresh before calling loaddata, so the list is replaced on
 * refresh and appended on load-more. Back must be pressed twice within two seconds to exit.
 */
package com.garteno.apparatus.viewpoint;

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
import com.garteno.apparatus.adapter.AsycImgAdapter;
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

public class ViewPointActivity extends BaseActivity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {
	private XListView listView;
	/**
	 * Rows shown by the adapter, each a map of string values keyed by field name; filled by both
	 * load paths and counted by onLoadMore to pick the next page.
	 */
	private ArrayList<HashMap<String, Object>> viewpointlists = new ArrayList<HashMap<String,Object>>();
	private AsycImgAdapter adapter;
	private String[] from = {"Title", "PublishDateTimeString", "Site"};
	private int[] to = {R.id.title, R.id.time};
	/**
	 * One-based page number sent as currentPage; reset by onRefresh and recomputed by onLoadMore
	 * from the row count.
	 */
	private int page = 1;
	private int pageCount = 10;
	/**
	 * True makes the next code-200 response replace the rows, false makes it append them.
	 */
	public boolean isrefresh=true;
	private RelativeLayout base_header;
	/**
	 * Item count from the last parsed response's returnCode; onLoadMore parses it, so it is set by
	 * the first load before load-more is enabled.
	 */
	String total;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpoint_main);
		listView = (XListView) findViewById(R.id.listview_viewpoint);
		adapter = new  AsycImgAdapter(this, viewpointlists,
				R.layout.viewpoint_item, from, to);
		listView.setAdapter(adapter);
		// Load-more stays off until a response reports more items than are loaded.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		base_header=(RelativeLayout) findViewById(R.id.base_header);
		// Header height scales with screen width at 68/480, e.g. width 1080 gives 1080/480*68 =
		// 153 px.
		base_header.setLayoutParams(new LinearLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(),
				(int)(getWindowManager().getDefaultDisplay().getWidth()/480f*68)));
		// Dismissed by endDialog at the end of either path in loaddata.
		showDialog(getParent(), getString(R.string.xlistview_header_hint_loading));
		loaddata();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one more than row indexes, so position 3 opens viewpointlists[2];
		// position 0 and positions past the last row are ignored.
		if (position>0&&position-1<viewpointlists.size())
		{
			Intent i=new Intent(ViewPointActivity.this, NewsDetailActivity.class);
			i.putExtra("NewsId", ""+viewpointlists.get(position-1).get("NewsId"));
			startActivity(i);
		}

	}
	
	public void loaddata(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("currentPage",""+page);// 当前页
		params.put("pageCount", "" + pageCount);// 每页条数
		params.put("isOriginal", "1");// 仅原创
		params.put("platform_n", "android");
		// Session id is read from the shared static in HttpUtils at request time.
		params.put("session_id", HttpUtils.SessionId);
		params.put("client_v", "" + getVerName());
		params.put("modelname", Build.MODEL);
		// Sent as width*height, e.g. "1080*1920".
		params.put("win_size", getWindow().getWindowManager()
				.getDefaultDisplay().getWidth()
				+ "*"
				+ getWindow().getWindowManager().getDefaultDisplay().getHeight());
		if (!netmanager(ViewPointActivity.this)) {
			// Read with the same URL and parameters that writeFileHttp is given after a successful
			// online load of that page.
			final	String statusStr = OfflineDataUtil.readFileHttp(HttpUtils.GETNEWSLIST,params);
			// Any exception while parsing lands in the catch below, which shows net_error.
			try {
				showToast(this, "你已处于离线状态，正在读取缓存数据..");
				JSONObject json = new JSONObject(statusStr);
				JSONObject json_header = json.getJSONObject("Header");
				JSONArray json_tbody = json.getJSONArray("Tbody");
				JSONObject json_returnCode = json_header
						.getJSONObject("returnCode");
				String returncode = json_returnCode.getString("code");
				total = json_returnCode.getString("total");
				json_returnCode.getString("msgTitle");
				// Only code 200 changes the rows; the other listed codes only show a toast.
				if (returncode.equals("200")) {
					if (isrefresh) {
						viewpointlists.clear();
					}
					// Each Tbody item becomes one map; getString throws on a missing field, which
					// ends the loop and leaves rows already added in place.
					for (int i = 0; i < json_tbody.length(); i++) {
						JSONObject newsItem = json_tbody.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();

						map.put("Author", newsItem.getString("Author"));
						map.put("CategoryId", newsItem.getString("CategoryId"));
						map.put("HasImg", newsItem.getString("HasImg"));
						map.put("ImgUrl", newsItem.getString("ImgUrl"));
						map.put("IsOriginal", newsItem.getString("IsOriginal"));
						map.put("IsRecommended",
								newsItem.getString("IsRecommended"));
						map.put("PublishDateTime",
								newsItem.getString("PublishDateTime"));
						map.put("PublishDateTimeString",
								newsItem.getString("PublishDateTimeString"));
						map.put("SubTitle", newsItem.getString("SubTitle"));
						map.put("Title", newsItem.getString("Title"));
						map.put("ViewCount", newsItem.getString("ViewCount"));
						map.put("NewsId", newsItem.getString("NewsId"));
						// Content is stored under NewContent, not under its JSON name.
						map.put("NewContent", newsItem.getString("MobileNewsContentInfo"));
						viewpointlists.add(map);
					}
					adapter.notifyDataSetChanged();
					// All items are loaded when total equals the row count, e.g. total 25 with 25
					// rows disables load-more.
					if(Integer.parseInt(total)==adapter.getCount()){
						listView.setPullLoadEnable(false);
						showToast(this,getString(R.string.load_over));
					}else{
						listView.setPullLoadEnable(true);
					}
				} else if (returncode.equals("201")) {
					showToast(this.getParent(), "");
				} else if (returncode.equals("203")) {
					showToast(this.getParent(), "");
				} else if (returncode.equals("304")) {
					showToast(this.getParent(), "");
				} else if (returncode.equals("400")) {
					showToast(this.getParent(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				} else if (returncode.equals("405")) {
					showToast(this.getParent(), "");
				} else if (returncode.equals("500")) {
					showToast(this.getParent(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				} else if (returncode.equals("501")) {
					showToast(this.getParent(), "");
				} else if (returncode.equals("502")) {
					showToast(this.getParent(), "");
				}
			} catch (Exception e) {
				showToast(this, getString(R.string.net_error));
				e.printStackTrace();
			}
			// Runs after success or failure so the dialog and both pull indicators always stop.
			endDialog();
			onLoad();
			
		}else{
			FastHttp.ajaxGet(HttpUtils.GETNEWSLIST, params,
				new AjaxCallBack() {
					@Override
					public void callBack(ResponseEntity status) {
						// A null status is treated as a network failure.
						if (status!=null) {
							final	String statusStr = status.getContentAsString();
							try {
								JSONObject json = new JSONObject(
										statusStr);
								JSONObject json_header = json
										.getJSONObject("Header");
								JSONArray json_tbody = json
										.getJSONArray("Tbody");
								JSONObject json_returnCode = json_header
										.getJSONObject("returnCode");
								String returncode = json_returnCode
										.getString("code");
								total = json_returnCode.getString("total");
								json_returnCode.getString("msgTitle");
								if (returncode.equals("200")) {
									if (isrefresh) {
										viewpointlists.clear();
									}
									for (int i = 0; i < json_tbody
											.length(); i++) {
										JSONObject newsItem = json_tbody
												.getJSONObject(i);
										HashMap<String, Object> map = new HashMap<String, Object>();

										map.put("Author",
												newsItem.getString("Author"));
										map.put("CategoryId",
												newsItem.getString("CategoryId"));
										map.put("HasImg",
												newsItem.getString("HasImg"));
										map.put("ImgUrl",
												newsItem.getString("ImgUrl"));
										map.put("IsOriginal",newsItem.getString("IsOriginal"));
										map.put("IsRecommended",newsItem.getString("IsRecommended"));
										map.put("PublishDateTime",newsItem.getString("PublishDateTime"));
										map.put("PublishDateTimeString",newsItem.getString("PublishDateTimeString"));
										map.put("SubTitle",newsItem.getString("SubTitle"));
										map.put("Title",newsItem.getString("Title"));
										map.put("ViewCount",newsItem.getString("ViewCount"));
										map.put("NewsId",newsItem.getString("NewsId"));
										map.put("NewContent", newsItem.getString("MobileNewsContentInfo"));
										viewpointlists.add(map);
									}
									// Written only after every item parsed, so a body that fails
									// to parse is never cached.
									OfflineDataUtil.writeFileHttp(HttpUtils.GETNEWSLIST, statusStr, params);
									adapter.notifyDataSetChanged();
									if(Integer.parseInt(total)==adapter.getCount()){
										listView.setPullLoadEnable(false);
										showToast(ViewPointActivity.this,getString(R.string.load_over));
									}else{
										listView.setPullLoadEnable(true);
									}
								} else if (returncode.equals("201")) {
									showToast(
											ViewPointActivity.this.getParent(),
											"");
								} else if (returncode.equals("203")) {
									showToast(
											ViewPointActivity.this.getParent(),
											"");
								} else if (returncode.equals("304")) {
									showToast(
											ViewPointActivity.this.getParent(),
											"");
								} else if (returncode.equals("400")) {
									showToast(
											ViewPointActivity.this.getParent(),
											"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
								} else if (returncode.equals("405")) {
									showToast(
											ViewPointActivity.this.getParent(),
											"");
								} else if (returncode.equals("500")) {
									showToast(
											ViewPointActivity.this.getParent(),
											"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
								} else if (returncode.equals("501")) {
									showToast(
											ViewPointActivity.this.getParent(),
											"");
								} else if (returncode.equals("502")) {
									showToast(
											ViewPointActivity.this.getParent(),
											"");
								}
							} catch (Exception e) {
								showToast(ViewPointActivity.this, getString(R.string.net_error));
								e.printStackTrace();
							}
						} else {
							showToast(ViewPointActivity.this, getString(R.string.net_error));
						}
							// Reached for null, failed and successful responses alike.
							endDialog();
							onLoad();
					}
				});
		}
	}
	@Override
	public void onRefresh() {
		// Refresh restarts at page 1 and replaces the rows.
		isrefresh=true;
		page=1;
		loaddata();
	}

	@Override
	public void onLoadMore() {
		// More items exist than are loaded.
		if(Integer.parseInt(total)>viewpointlists.size()){
			// For example 20 rows with pageCount 10 gives page 20/10+1 = 3, and 23 rows also gives
			// 3.
			isrefresh=false;
			// 已显示的整页之后的一页，加载失败后不会跳页
			page=viewpointlists.size()/pageCount+1;
			loaddata();
		}else{
			// Nothing left to load, so the footer spinner is stopped here instead of in loaddata.
			showToast(this.getParent(), getString(R.string.load_over));
			onLoad();
			listView.setPullLoadEnable(false);
		}
	}
	
	/**
	 * Ends both refresh and load-more indicators, redraws the list and stamps the header's refresh
	 * time.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		adapter.notifyDataSetChanged();
		SimpleDateFormat df = new SimpleDateFormat("");
		listView.setRefreshTime(df.format(new Date()));
	}
	   @Override  
	   public boolean onKeyDown(int keyCode, KeyEvent event) {  
	       boolean flag = false;  
	       if (keyCode == KeyEvent.KEYCODE_BACK  
	               && event.getAction() == KeyEvent.ACTION_DOWN) {  
	           // exitTime starts at 0, so the first back press always shows the toast; a second
	           // press within 2000 ms finishes and ends the process.
	           if ((System.currentTimeMillis() - exitTime) > 2000) {  
	               Toast.makeText(getApplicationContext(), "再按一次退出程序",  
	                       Toast.LENGTH_SHORT).show();  
	               exitTime = System.currentTimeMillis();  
	           } else {  
	        	   finish();
	        	   System.exit(0);   
	           }  
	           // The back key is consumed in both branches.
	           flag = true;  
	       } else {  
	           flag = super.onKeyDown(keyCode, event);  
	       }  
	  
	       return flag;  
	   }  
	   /**
	    * Time of the last back press that showed the exit toast.
	    */
	   long exitTime=0;  
}

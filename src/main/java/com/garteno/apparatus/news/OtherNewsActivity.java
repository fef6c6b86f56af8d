/*
 * Shows a paged list of news items for the category id passed in the launching Intent, and opens a
 * detail screen when a row is tapped. onCreate builds the list and starts the first load.
 * loadContentdata either reads the offline cache (when netmanager(getParent()) returns false) or
 * sends a GET, and both paths parse the same JSON shape into row maps kept in news_content_info,
 * which the adapter shows. Pull-to-refresh and load-more set currentPage and isrefresh before
 * reloading, and the total from the last parsed header decides whether load-more stays enabled.
 */
package com.garteno.apparatus.news;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 新闻页面
 * 
 */
public class OtherNewsActivity extends BaseActivity implements XListView.IXListViewListener,
    AdapterView.OnItemClickListener {

  private XListView listView;
  private AsycImgAdapter adapter_img;
  /**
   * Pairs with to1 by index, six entries each, so "Title" fills R.id.news_title and "ViewCount"
   * fills R.id.t_count; keys outside this array, such as NewsId, stay in the row map for
   * onItemClick.
   */
  private String[] from1 = { "Title", "SubTitle", "CategoryId", "PublishDateTimeString", "HasImg", "ViewCount" };

  private int[] to1 = { R.id.news_title, R.id.news_content, R.id.news_type, R.id.news_time, R.id.is_img,
      R.id.t_count };
  /**
   * The adapter is given this same list instance, so it is only changed in place (cleared or
   * appended), never reassigned.
   */
  private ArrayList<HashMap<String, Object>> news_content_info = new ArrayList<HashMap<String, Object>>();
  private String categoryId;

  private int pageCount = 10;// 每页条数
  /**
   * One-based page number sent to the server; onRefresh resets it and onLoadMore recomputes it
   * from the rows held.
   */
  private int currentPage = 1;
  /**
   * 总条数
   */
  private String total;
  /**
   * 是否根据刷新
   */
  private boolean isrefresh = true;
  /**
   * Only assigned in onCreate; nothing else in this class reads it.
   */
  private RelativeLayout base_header;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.news_yw);
    categoryId = getIntent().getStringExtra("categoryId");
    // 根据获取的Id得到当前的分类
    initview();
    base_header = (RelativeLayout) getLayoutInflater().inflate(R.layout.header, null)
        .findViewById(R.id.base_header);
    // Height keeps a 480:68 ratio to the screen width, e.g. a 720-pixel-wide display gives 720 /
    // 480 * 68 = 102 pixels.
    base_header.setLayoutParams(new LinearLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(),
        (int) (getWindowManager().getDefaultDisplay().getWidth() / 480.0f * 68)));
    // Every outcome of loadContentdata calls endDialog, including parse failures and a null
    // response, so this dialog is always closed.
    showDialog(getParent(), getString(R.string.xlistview_header_hint_loading));
    loadContentdata();
  }

  private void initview() {
    listView = (XListView) findViewById(R.id.listview_news);
    // 默认设置未不能刷新
    listView.setPullLoadEnable(false);
    listView.setXListViewListener(this);
    listView.setOnItemClickListener(this);
    adapter_img = new AsycImgAdapter(this, news_content_info, R.layout.new_content_item, from1, to1);
    listView.setAdapter(adapter_img);
  }

  public void loadContentdata() {
    final HashMap<String, String> params = new HashMap<String, String>();
    // 动态添加参数
    params.put("currentPage", currentPage + "");
    params.put("pageCount", pageCount + "");
    params.put("categoryId", categoryId);
    params.put("platform_n", "android");
    // Session id taken from the shared static in HttpUtils at call time, so it must be set before
    // the first load.
    params.put("session_id", HttpUtils.SessionId);
    params.put("client_v", "1.0");
    params.put("modelname", Build.MODEL);
    // Sent as "width*height" in pixels, e.g. "1080*1920".
    params.put("win_size", getWindow().getWindowManager().getDefaultDisplay().getWidth() + "*"
        + getWindow().getWindowManager().getDefaultDisplay().getHeight());
    if (!netmanager(getParent())) {
      // 读取缓存
      String readFileHttp = OfflineDataUtil.readFileHttp(HttpUtils.GETNEWSLIST, params);
      showToast(getParent(), "你已处于离线状态，正在读取缓存数据..");
      // 解析数据
      try {
        JSONObject obj = new JSONObject(readFileHttp);
        JSONObject header = obj.getJSONObject("Header");
        JSONObject returnCode = header.getJSONObject("returnCode");
        returnCode.getString("code");
        total = returnCode.getString("total");

        // A refresh replaces the held rows; a load-more (isrefresh false) appends the new page
        // after them.
        if (isrefresh) {
          news_content_info.clear();
        }
        JSONArray array = obj.getJSONArray("Tbody");
        for (int i = 0; i < array.length(); i++) {
          JSONObject objecti = array.getJSONObject(i);
          HashMap<String, Object> map = new HashMap<String, Object>();
          map.put("Author", objecti.getString("Author"));
          // categoryName parses the id with Integer.parseInt, so a non-numeric id throws and lands
          // in the catch below, leaving any rows already added in this pass in the list.
          map.put("CategoryId", categoryName(objecti.getString("CategoryId")));
          map.put("HasImg", objecti.getString("HasImg"));
          map.put("ImgUrl", objecti.getString("ImgUrl"));
          map.put("IsOriginal", objecti.getString("IsOriginal"));
          map.put("IsRecommended", objecti.getString("IsRecommended"));
          map.put("PublishDateTime", objecti.getString("PublishDateTime"));
          map.put("PublishDateTimeString", objecti.getString("PublishDateTimeString"));
          map.put("SubTitle", objecti.getString("SubTitle"));
          map.put("Title", objecti.getString("Title"));
          // Count is wrapped for display, e.g. "12" becomes "(浏览12)".
          map.put("ViewCount", "(浏览" + objecti.getString("ViewCount") + ")");
          map.put("NewsId", objecti.getString("NewsId"));
          map.put("NewContent", objecti.getString("MobileNewsContentInfo"));
          news_content_info.add(map);

        }

        adapter_img.notifyDataSetChanged();

        // 判读数据是否全部加载完成

        if (Integer.parseInt(total) == adapter_img.getCount()) {
          listView.setPullLoadEnable(false);
          showToast(OtherNewsActivity.this, getString(R.string.load_over));
        } else {
          listView.setPullLoadEnable(true);
        }
        // Stops the header and footer spinners whether or not more pages remain.
        endDialog();
        onLoad();
      } catch (Exception e) {
        showToast(getParent(), getString(R.string.net_error));
        endDialog();
        onLoad();
        e.printStackTrace();
      }

    } else {
      // The callback runs on a later call, so isrefresh and currentPage are read as they were when
      // this request was built, and total is only updated once the response parses.
      FastHttp.ajaxGet(HttpUtils.GETNEWSLIST, params, new AjaxCallBack() {
        @Override
        public void callBack(ResponseEntity responseEntity) {
          // A null response is treated like a network failure: no rows change and load-more keeps
          // its previous state.
          if (null != responseEntity) {
            // 返回的json数据
            String content = responseEntity.getContentAsString();
            try {
              JSONObject obj = new JSONObject(content);
              JSONObject header = obj.getJSONObject("Header");
              JSONObject returnCode = header.getJSONObject("returnCode");
              returnCode.getString("code");
              total = returnCode.getString("total");

              if (isrefresh) {
                news_content_info.clear();
              }
              JSONArray array = obj.getJSONArray("Tbody");
              for (int i = 0; i < array.length(); i++) {
                JSONObject objecti = array.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("Author", objecti.getString("Author"));
                map.put("CategoryId", categoryName(objecti.getString("CategoryId")));
                map.put("HasImg", objecti.getString("HasImg"));
                map.put("ImgUrl", objecti.getString("ImgUrl"));
                map.put("IsOriginal", objecti.getString("IsOriginal"));
                map.put("IsRecommended", objecti.getString("IsRecommended"));
                map.put("PublishDateTime", objecti.getString("PublishDateTime"));
                map.put("PublishDateTimeString", objecti.getString("PublishDateTimeString"));
                map.put("SubTitle", objecti.getString("SubTitle"));
                map.put("Title", objecti.getString("Title"));
                map.put("ViewCount", "(浏览" + objecti.getString("ViewCount") + ")");
                map.put("NewsId", objecti.getString("NewsId"));
                map.put("NewContent", objecti.getString("MobileNewsContentInfo"));
                news_content_info.add(map);

              }
              // 写入缓存：只缓存能完整解析的数据
              OfflineDataUtil.writeFileHttp(HttpUtils.GETNEWSLIST, content, params);

              adapter_img.notifyDataSetChanged();

              // 判读数据是否全部加载完成

              if (Integer.parseInt(total) == adapter_img.getCount()) {
                listView.setPullLoadEnable(false);
                showToast(OtherNewsActivity.this, getString(R.string.load_over));
              } else {
                listView.setPullLoadEnable(true);
              }
            } catch (Exception e) {
              // A malformed answer, including an empty or non-numeric total or category id
              showToast(getParent(), getString(R.string.net_error));
              e.printStackTrace();
            }
            // Runs after both a full parse and a caught exception, so the dialog and spinners
            // never stay open.
            endDialog();
            onLoad();
          } else {
            endDialog();
            onLoad();
            showToast(getParent(), getString(R.string.net_error));
          }
        }
      });
    }
  }

  /**
   * 刷新集合操作
   */
  @Override
  public void onRefresh() {
    isrefresh = true;
    // A refresh restarts at page 1.
    currentPage = 1;
    // Rows are cleared only when the response parses, so a failed refresh keeps the old list on
    // screen.
    loadContentdata();
  }

  /**
   * 加载更多
   */
  @Override
  public void onLoadMore() {

    // The next page follows the last full page held, and only while the server's total exceeds the
    // rows held, so a failed load-more asks for the same page again. Otherwise the list footer is
    // stopped and load-more is switched off.
    if (Integer.parseInt(total) > news_content_info.size()) {
      // Integer division finds the page after the last full page, e.g. 23 rows with pageCount 10
      // gives 23 / 10 + 1 = 3.
      currentPage = news_content_info.size() / pageCount + 1;

      // Makes the next parse append instead of clear; onRefresh sets it back to true.
      isrefresh = false;
      loadContentdata();
    } else {
      // Reached when the rows held already match or exceed the server's total.
      showToast(getParent(), getString(R.string.load_over));
      onLoad();
      listView.setPullLoadEnable(false);
    }
  }

  /**
   * Called after every load attempt so both the pull header and the load-more footer stop, and the
   * header shows the time in "MM-dd HH:mm" form.
   */
  private void onLoad() {
    listView.stopRefresh();
    listView.stopLoadMore();
    SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
    listView.setRefreshTime(df.format(new Date()));
    // Refreshes the adapter even when nothing changed, so a repeat call is harmless.
    adapter_img.notifyDataSetChanged();

  }

  /**
   * 把0，1，2对应的具体数字转换成对应的信息
   * 
   * @param categoryId
   *            0:要闻 || 1:行业 || 2:商机 || 3:新品 || 4：厂商 || 5:事件 || 6:专访
   * @return 对应的内容比如 要闻
   */
  public String categoryName(String categoryId) {
    // Ids outside 0 to 6 fall through the switch and return this empty string, e.g. "7" gives "".
    String category = "";
    switch (Integer.parseInt(categoryId)) {
      case 0:
        category = "要闻";
        break;
      case 1:
        category = "行业";
        break;
      case 2:
        category = "商机";
        break;
      case 3:
        category = "新品";
        break;
      case 4:
        category = "厂商";
        break;
      case 5:
        category = "事件";
        break;
      case 6:
        category = "专访";
        break;
    }

    return category;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // 列表第一项是下拉刷新的头部，所以位置要减一
    if (position > 0 && position - 1 < news_content_info.size()) {
      Intent detailsIntent = new Intent(this, NewsDetailActivity.class);
      // Appending "" turns the stored Object into the String extra the detail screen reads under
      // "NewsId".
      detailsIntent.putExtra("NewsId", news_content_info.get(position - 1 ).get("NewsId") + "");
      startActivity(detailsIntent);
    }
  }

}

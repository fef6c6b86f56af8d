/*
 * Shows a news front screen: a paged list of stories from a server, with an image carousel of up
 * to five featured stories above it. Start-up gets a session id, either stored in
 * SharedPreferences or by posting device details, and handler message 1 then starts loadTopdata,
 * which fills the carousel data and calls loadContentdata to fill the list. Each request uses the
 * network when netmanager reports a connection and otherwise reads the response that
 * OfflineDataUtil cached from an earlier online call. The carousel and list share news_top_info
 * and news_content_info, while currentPage, isrefresh and total drive paging from XListView's
 * refresh and load-more callbacks. Horizontal flings, fed in through dispatchTouchEvent, turn the
 * carousel and redraw its indicator dots.
 */
package com.garteno.apparatus.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.garteno.apparatus.BaseActivity;
import com.garteno.apparatus.R;
import com.garteno.apparatus.adapter.NewsTopAdapter;
import com.garteno.apparatus.utils.Common;
import com.garteno.apparatus.utils.HttpUtils;
import com.garteno.apparatus.utils.OfflineDataUtil;
import com.garteno.apparatus.utils.UpdateManager;
import com.garteno.apparatus.views.XListView;
import com.example.com.common.internet.AjaxCallBack;
import com.example.com.common.internet.FastHttp;
import com.example.com.common.internet.InternetConfig;
import com.example.com.common.internet.ResponseEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own gesture listener for the carousel, as the XListView listener for pull-to-refresh
 * and load-more, and as the row click listener.
 */
public class NewsTopActivity extends BaseActivity  implements GestureDetector.OnGestureListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private LayoutInflater layoutInflater;
    /**
     * Receives every touch from dispatchTouchEvent; of its callbacks only onFling does any work.
     */
    private GestureDetector detector;
    private ViewFlipper flipper;
    private NewsTopAdapter adapter_img;
    /**
     * Horizontal distance of the last fling; a carousel click arriving while this is over 100 is
     * treated as the end of a swipe, not a tap.
     */
    private int x;
    /**
     * Vertical distance of the last fling; a fling turns the carousel only when this is under 50,
     * so mostly vertical list scrolls leave it alone.
     */
    private int y;
    /**
     * Indicator dots, one per carousel page, in page order; draw_Point indexes into this list.
     */
    private ArrayList<ImageView> imageViews;
    private XListView listView;
    private RelativeLayout base_header;
    private TextView index_txt;
    private LinearLayout ll_point;
    private int lastVisibleIndex;
    /**
     * Root views of the carousel pages in the order they were added; getPageIndex maps the
     * flipper's current child back to an index into news_top_info through this list.
     */
    private ArrayList<View> views;

    private String[] from = new String[] { "img", "content" };
    private int[] to = new int[] { R.id.img, R.id.content };

    /**
     * Map keys paired position by position with the view ids in to1.
     */
    private String[] from1 = new String[] { "Title", "SubTitle", "CategoryId", "PublishDateTimeString", "HasImg","ViewCount" };

    private int[] to1 = new int[] { R.id.news_title, R.id.news_content, R.id.news_type, R.id.news_time,R.id.is_img,R.id.t_count };
    /**
     * Featured stories from loadTopdata; only the first five at most become carousel pages, and a
     * page's tag and dot index are its position here.
     */
    private ArrayList<HashMap<String, Object>> news_top_info = new ArrayList<HashMap<String, Object>>();
    /**
     * Rows of the story list; adapter_img is built on this same list, so rows added or cleared
     * here appear after notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, Object>> news_content_info = new ArrayList<HashMap<String, Object>>();

    /**
     * Created on the main thread, so the session thread in createsession can post here to touch
     * the UI. Message 1 starts data loading, 2 ends the progress dialog and shows a network error,
     * 3 and 4 open forced and optional update dialogs with msg.obj as the text taken from
     * msgTitle.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                loadTopdata();
                break;
            case 2:
                endDialog();
                showToast(getParent(),getString(R.string.net_error));
                break;
            case 3:
                UpdateManager manager_update = new UpdateManager(getParent(),
                        msg.obj + "");
                manager_update.showNoticeDialog();
                break;
            case 4:
                UpdateManager manager_update1 = new UpdateManager(
                        getParent(), msg.obj + "");
                manager_update1.showOptionalNoticeDialog();
                break;
            default:
                break;
            }
        };
    };

    /**
     * Preferences named "session", holding the session id under the key "session".
     */
    SharedPreferences sf;
    /**
     * One-based page number sent with both requests; onRefresh resets it to 1 and onLoadMore
     * derives it from the rows held.
     */
    private int currentPage = 1;
    private String type = "0";
    /**
     * Page size sent to the server, also used by onLoadMore to work out the next page number.
     */
    private int pageCount = 10;
    /**
     * Sent only with the featured-story request in loadTopdata.
     */
    private int isReCommend = 1;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Server's total row count, kept as text from the last parsed list response; it stays null
     * until one has been parsed.
     */
    private String total;
    /**
     * True makes the next list response replace all rows; false makes it append them.
     */
    private boolean isrefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_yw);
        // The activity itself is the listener, which is why it implements the gesture callbacks
        // below.
        detector = new GestureDetector(this);
        // Must run before the session check below, because it assigns sf.
        initview();

        base_header = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.header, null).findViewById(R.id.base_header);
        // Height scales 68 units per 480 of screen width, so a 720-wide screen gives 720 / 480 *
        // 68 = 102.
        base_header.setLayoutParams(new LinearLayout.LayoutParams(
                getWindowManager().getDefaultDisplay().getWidth(), (int) (getWindowManager().getDefaultDisplay().getWidth() / 480.0f * 68)));
        options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
        // Dialogs and toasts go through getParent(), the activity hosting this one; the dialog
        // stays up until a load path calls endDialog.
        showDialog(getParent(), getString(R.string.xlistview_header_hint_loading));

        // A stored session is reused and loading starts at once; otherwise createsession obtains
        // one and starts loading itself when the reply allows it.
        if (TextUtils.isEmpty(sf.getString("session", ""))) {
            createsession();
        } else {
            HttpUtils.SessionId = sf.getString("session", "");
            handler.sendEmptyMessage(1);
        }
    }

    private void initview() {
        // Assigns sf, which onCreate reads right after this method returns.
        sf = getSharedPreferences("session", MODE_PRIVATE);

        listView = (XListView) findViewById(R.id.listview_news);
        // Load-more stays off until a list response shows more rows than the adapter holds.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);

        // Not attached here; loadTopdata attaches it, directly or through initHeadImage, once it
        // knows whether a carousel header is needed.
        adapter_img = new NewsTopAdapter(this,news_content_info);

    }

    /**
     * Builds the carousel header from news_top_info and then attaches the adapter. The header is
     * added before setAdapter because older ListView versions reject addHeaderView once an adapter
     * is set. initChildView must run before draw_Point(0), since it creates the dot list through
     * initPoint.
     */
    void initHeadImage() {
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headview = layoutInflater.inflate(R.layout.activity_main_item,null);
        index_txt = (TextView) headview.findViewById(R.id.index_txt);
        flipper = (ViewFlipper) headview.findViewById(R.id.ViewFlipper01);
        ll_point = (LinearLayout) headview.findViewById(R.id.ll_point);
        initChildView(flipper);
        draw_Point(0);

        listView.addHeaderView(headview);
        listView.setAdapter(adapter_img);
    }

    /**
     * Builds a request whose Tbody holds device details and whose Header is empty, then stores the
     * session_id from the reply's Header. Offline it parses the cached reply instead and always
     * starts loading with message 1, or sends message 2 if parsing fails. Online the post runs on
     * a new thread, and the reply's return code decides through handleReturnCode whether loading
     * starts.
     */
    public void createsession() {
        JSONObject device = new JSONObject();
        final JSONObject request = new JSONObject();
        JSONObject requestHeader = new JSONObject();
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String udid = tm.getDeviceId();
            device.put("os", "android");
            device.put("osversion", Build.VERSION.RELEASE);
            device.put("udid", udid);
            device.put("appversion", getVerName());
            device.put("devicename", Build.MODEL);
            // The MAC address is passed through Common.stringTomd5 before it is sent.
            device.put("mac", Common.stringTomd5(Common.getLocalMacAddress(this)));
            device.put("ver", "1.5");
            device.put("wantype", HttpUtils.ISWIFI);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            request.put("Tbody", device);
            request.put("Header", requestHeader);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        final InternetConfig internetConfig = new InternetConfig();
        internetConfig.setContent_type_web("application/json");

        if (!netmanager(getParent())) {
            // Reads the reply the online branch stored with writeFileHttp under the same URL and
            // null params.
            String json = OfflineDataUtil.readFileHttp(HttpUtils.GETNEWSLIST, null);
            try {
                JSONObject object1 = new JSONObject(json);
                JSONObject header = object1.getJSONObject("Header");
                // commit() writes synchronously, so the value read back on the next line is the
                // one just stored.
                sf.edit().putString("session", header.getString("session_id")).commit();
                HttpUtils.SessionId = sf.getString("session", "");
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
                 e.printStackTrace();
                handler.sendEmptyMessage(2);
            }
        } else {
             // The post is blocking, so it runs off the main thread; results return to the UI only
             // through handler messages.
             new Thread(new Runnable() {
                public void run() {
                    ResponseEntity response = FastHttp.postSend("http://wcf.newsportal.example/mobilenews/MobileUserInfo.Add", request.toString(), internetConfig);
                     if (response != null) {
                        String json = response.getContentAsString();
                        // Cached before parsing, so the offline branch can later reuse this reply
                        // even if it turns out to carry an error code.
                        OfflineDataUtil.writeFileHttp(HttpUtils.GETNEWSLIST, json, null);
                        try {
                            JSONObject object1 = new JSONObject(json);
                            JSONObject header = object1.getJSONObject("Header");
                            sf.edit().putString("session", header.getString("session_id")).commit();
                            HttpUtils.SessionId = sf.getString("session", "");
                            JSONObject json_returnCode = header
                                    .getJSONObject("returnCode");
                            String url = json_returnCode.getString("msgTitle");
                            String returncode = json_returnCode
                                    .getString("code");
                            // Runs on this background thread; only codes outside the listed set
                            // lead to message 1 and data loading.
                            handleReturnCode(returncode, url);
                        } catch (JSONException e) {
                             e.printStackTrace();
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                         handler.sendEmptyMessage(2);
                    }

                }
            }).start();
        }
    }

    /**
     * Fetches featured stories with the current page settings. A return code of "200" fills
     * news_top_info and builds the carousel when any rows came back, and then loadContentdata
     * runs. Other codes and parse failures attach the adapter without a carousel and still load
     * the list. A null online response stops here with an error toast.
     */
    public void loadTopdata() {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("currentPage", currentPage + "");
        params.put("pageCount", pageCount + "");
        params.put("isReCommend", isReCommend + "");
        params.put("platform_n", "android");
        params.put("session_id", HttpUtils.SessionId);
        params.put("client_v", getVerName() + "");
        params.put("modelname", Build.MODEL);
        // Screen size as width*height, for example "720*1280".
        params.put("win_size", getWindow().getWindowManager().getDefaultDisplay().getWidth() + "*" + getWindow().getWindowManager().getDefaultDisplay().getHeight());

        if (!netmanager(getParent())) {
            // Reads back what the online branch stored with writeFileHttp for the same URL and
            // params.
            String json = OfflineDataUtil.readFileHttp(HttpUtils.GETNEWSLIST, params);
            // Tells the user that cached data is being shown.
            showToast(getParent(),"你已处于离线状态，正在读取缓存数据..");
            try {
                JSONObject object = new JSONObject(json);
                String code = object.getJSONObject("Header").getJSONObject("returnCode").getString("code");

                if ("200".equals(code)) {
                    JSONArray Tbody = object.getJSONArray("Tbody");
                    for (int i = 0; i < Tbody.length(); i++) {
                        JSONObject object2 = Tbody.getJSONObject(i);
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("Author", object2.getString("Author"));
                        // Kept as the raw id, unlike the list rows, because the carousel click
                        // handler compares it with "99".
                        map.put("CategoryId", object2.getString("CategoryId"));
                        map.put("HasImg", object2.getString("HasImg"));
                        map.put("ImgUrl", object2.getString("ImgUrl"));
                        map.put("IsOriginal", object2.getString("IsOriginal"));
                        map.put("IsRecommended", object2.getString("IsRecommended"));
                        map.put("PublishDateTime", object2.getString("PublishDateTime"));
                        map.put("PublishDateTimeString", object2.getString("PublishDateTimeString"));
                        map.put("SubTitle", object2.getString("SubTitle"));
                        map.put("Title", object2.getString("Title"));
                        map.put("ViewCount", object2.getString("ViewCount"));
                        map.put("NewsId", object2.getString("NewsId"));
                        // Stored under NewContent, though the server field is
                        // MobileNewsContentInfo.
                        map.put("NewContent", object2.getString("MobileNewsContentInfo"));
                        news_top_info.add(map);
                    }
                    // With no featured rows the list is shown without a carousel header; otherwise
                    // initHeadImage adds the header and attaches the adapter.
                    if (Tbody.length() < 1) {
                        listView.setAdapter(adapter_img);
                    } else {
                        initHeadImage();
                    }
                    loadContentdata();
                } else {
                    loadContentdata();
                }
            } catch (Exception e) {
                listView.setAdapter(adapter_img);
                loadContentdata();
                showToast(getParent(),getString(R.string.net_error));

                e.printStackTrace();
                endDialog();
            }
        } else {
            FastHttp.ajaxGet(HttpUtils.GETNEWSLIST, params, new AjaxCallBack() {
                public void callBack(ResponseEntity response) {
                    if (response != null) {
                        String json = response.getContentAsString();
                        System.out.println(json);

                        try {
                            JSONObject object = new JSONObject(json);
                            String code = object.getJSONObject("Header").getJSONObject("returnCode").getString("code");
                            if ("200".equals(code)) {
                                JSONArray Tbody = object.getJSONArray("Tbody");
                                for (int i = 0; i < Tbody.length(); i++) {
                                    JSONObject object2 = Tbody.getJSONObject(i);
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("Author", object2.getString("Author"));
                                    map.put("CategoryId", object2.getString("CategoryId"));
                                    map.put("HasImg", object2.getString("HasImg"));
                                    map.put("ImgUrl", object2.getString("ImgUrl"));
                                    map.put("IsOriginal", object2.getString("IsOriginal"));
                                    map.put("IsRecommended", object2.getString("IsRecommended"));
                                    map.put("PublishDateTime", object2.getString("PublishDateTime"));
                                    map.put("PublishDateTimeString", object2.getString("PublishDateTimeString"));
                                    // Only the online branch trims SubTitle; the offline branch
                                    // keeps it as stored.
                                    map.put("SubTitle", object2.getString("SubTitle").trim());
                                    map.put("Title", object2.getString("Title"));
                                    map.put("ViewCount", object2.getString("ViewCount"));
                                    map.put("NewsId", object2.getString("NewsId"));
                                    map.put("NewContent", object2.getString("MobileNewsContentInfo"));
                                    news_top_info.add(map);
                                }
                                // Cached only after a "200" reply has been fully parsed, so the
                                // offline branch never reads a failed or malformed featured
                                // response written here.
                                OfflineDataUtil.writeFileHttp(HttpUtils.GETNEWSLIST, json, params);
                                if (Tbody.length() < 1) {
                                    listView.setAdapter(adapter_img);
                                } else {
                                    initHeadImage();
                                }
                                loadContentdata();
                            } else {
                                listView.setAdapter(adapter_img);
                                loadContentdata();
                            }
                        } catch (JSONException e) {
                            listView.setAdapter(adapter_img);
                            loadContentdata();
                            e.printStackTrace();
                        }

                    } else {
                        endDialog();
                        showToast(getParent(),getString(R.string.net_error));
                    }
                }
            });
        }
    }

    /**
     * Fetches one page of list rows, offline from the cache and online through ajaxGet. On success
     * it replaces or appends rows according to isrefresh, then enables load-more only while the
     * adapter's count differs from total. Both branches end by closing the dialog and resetting
     * the list's refresh and load-more state through onLoad.
     */
    public void loadContentdata() {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("currentPage", currentPage + "");
        params.put("pageCount", pageCount + "");
        params.put("platform_n", "android");
        params.put("session_id", HttpUtils.SessionId);
        params.put("client_v", getVerName() + "");
        params.put("modelname", Build.MODEL);
        params.put("win_size", getWindow().getWindowManager().getDefaultDisplay().getWidth() + "*" + getWindow().getWindowManager().getDefaultDisplay().getHeight());

        if (!netmanager(getParent())) {
            // Reads back what the online branch stored with writeFileHttp for the same URL and
            // params.
            String json = OfflineDataUtil.readFileHttp(HttpUtils.GETNEWSLIST, params);
            try {
                JSONObject object = new JSONObject(json);
                JSONObject header = object.getJSONObject("Header");
                // The value is not compared, but reading it throws when returnCode or code is
                // missing, which sends control to the catch.
                header.getJSONObject("returnCode").getString("code");
                total = header.getJSONObject("returnCode").getString("total");
                // Cleared only after the header parsed, so a bad response keeps the rows already
                // shown.
                if (isrefresh) {
                    news_content_info.clear();
                }

                JSONArray Tbody = object.getJSONArray("Tbody");
                for (int i = 0; i < Tbody.length(); i++) {
                    JSONObject object2 = Tbody.getJSONObject(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("Author", object2.getString("Author"));
                    // Replaces the numeric id with its label from categoryName; an id that is not
                    // a number throws and ends in the catch.
                    map.put("CategoryId", categoryName(object2.getString("CategoryId")));
                    map.put("HasImg", object2.getString("HasImg"));
                    map.put("ImgUrl", object2.getString("ImgUrl"));
                    map.put("IsOriginal", object2.getString("IsOriginal"));
                    map.put("IsRecommended", object2.getString("IsRecommended"));
                    map.put("PublishDateTime", object2.getString("PublishDateTime"));
                    map.put("PublishDateTimeString", object2.getString("PublishDateTimeString"));
                    map.put("SubTitle", object2.getString("SubTitle"));
                    map.put("Title", object2.getString("Title"));
                    // The count is wrapped in parentheses after a fixed prefix before display.
                    map.put("ViewCount", "(浏览" + object2.getString("ViewCount") + ")");
                    map.put("NewsId", object2.getString("NewsId"));
                    map.put("NewContent", object2.getString("MobileNewsContentInfo"));
                    news_content_info.add(map);
                }
                adapter_img.notifyDataSetChanged();
                // With total "23" and a page size of 10, pages 1 and 2 give 20 rows and keep
                // load-more on; page 3 adds 3 rows, reaches 23 and turns it off with a load-over
                // toast. A null or non-numeric total throws here and ends in the catch.
                if (Integer.parseInt(total) == adapter_img.getCount()) {
                    listView.setPullLoadEnable(false);
                    showToast(getParent(),getString(R.string.load_over));
                } else {
                    listView.setPullLoadEnable(true);
                }

            } catch (Exception e) {
                endDialog();
                showToast(getParent(),getString(R.string.net_error));
                e.printStackTrace();
            }
            // Runs after success and failure alike, so the refresh spinner always stops.
            endDialog();
            onLoad();
        } else {
            FastHttp.ajaxGet(HttpUtils.GETNEWSLIST, params, new AjaxCallBack() {
                public void callBack(ResponseEntity response) {
                    if (response != null) {
                        String json = response.getContentAsString();

                        try {
                            JSONObject object = new JSONObject(json);
                            JSONObject header = object.getJSONObject("Header");
                            header.getJSONObject("returnCode").getString("code");
                            total = header.getJSONObject("returnCode").getString("total");
                            if (isrefresh) {
                                news_content_info.clear();
                            }

                            JSONArray Tbody = object.getJSONArray("Tbody");
                            for (int i = 0; i < Tbody.length(); i++) {
                                JSONObject object2 = Tbody.getJSONObject(i);
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("Author", object2.getString("Author"));
                                map.put("CategoryId", categoryName(object2.getString("CategoryId")));
                                map.put("HasImg", object2.getString("HasImg"));
                                map.put("ImgUrl", object2.getString("ImgUrl"));
                                map.put("IsOriginal", object2.getString("IsOriginal"));
                                map.put("IsRecommended", object2.getString("IsRecommended"));
                                map.put("PublishDateTime", object2.getString("PublishDateTime"));
                                map.put("PublishDateTimeString", object2.getString("PublishDateTimeString"));
                                map.put("SubTitle", object2.getString("SubTitle"));
                                map.put("Title", object2.getString("Title"));
                                map.put("ViewCount", "(浏览" + object2.getString("ViewCount") + ")");
                                map.put("NewsId", object2.getString("NewsId"));
                                map.put("NewContent", object2.getString("MobileNewsContentInfo"));
                                news_content_info.add(map);
                            }
                            // Cached only after every row parsed, so the offline branch reads a
                            // complete page.
                            OfflineDataUtil.writeFileHttp(HttpUtils.GETNEWSLIST, json, params);
                            adapter_img.notifyDataSetChanged();
                            if (Integer.parseInt(total) == adapter_img.getCount()) {
                                listView.setPullLoadEnable(false);
                                showToast(getParent(),getString(R.string.load_over));
                            } else {
                                listView.setPullLoadEnable(true);
                            }

                        } catch (Exception e) {
                            showToast(getParent(),getString(R.string.net_error));
                            e.printStackTrace();
                        }

                    } else {
                        showToast(getParent(),getString(R.string.net_error));
                    }
                    // Runs for every callback, whether it succeeded, failed to parse or got no
                    // response.
                    endDialog();
                    onLoad();
                }
            });
        }
    }

    /**
     * Resets every dot, highlights the one at index and shows that story's title as the caption;
     * index must be below the dot count.
     */
    private void draw_Point(int index) {
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setImageResource(R.drawable.feature_point);
        }
        imageViews.get(index).setImageResource(R.drawable.feature_point_cur);
        index_txt.setText(news_top_info.get(index).get("Title") + "");
    }

    /**
     * Adds one page per featured story, at most five, with min(size, 5) pages. Each image is
     * tagged with its index so the click handler can find its story, and the loaded bitmap is
     * resized to screen width. initPoint runs last, building a dot for each page.
     */
    void initChildView(ViewFlipper flipper) {
        views = new ArrayList<View>();
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        for (int index = 0; index < (news_top_info.size() > 5 ? 5 : news_top_info.size()); index++) {
            View v = LayoutInflater.from(getParent()).inflate(R.layout.img, null);
            final ImageView imageView = (ImageView) v.findViewById(R.id.img);
            imageView.setBackgroundResource(R.drawable.defalut_480);
            imageView.setTag(index);
            // The image address is a fixed prefix followed by the story's ImgUrl.
            imageLoader.displayImage("http://www.newsportal.example/news/pic/" + news_top_info.get(index).get("ImgUrl"), imageView, options, new ImageLoadingListener() {
                public void onLoadingStarted(String imageUri, View view) {

                }

                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    float w = loadedImage.getWidth();
                    float h = loadedImage.getHeight();
                    // Keeps the bitmap's aspect ratio at full screen width, so a 640x320 image on
                    // a 720-wide screen gets a height of 720 * (320 / 640) = 360.
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(),(int) (getWindowManager().getDefaultDisplay().getWidth() * (h/w) )));
                    imageView.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A fling over 100 wide just set x, so this click ends a swipe; it is
                    // swallowed and x is reset so the next real tap works.
                    if (x > 100) {
                        x = 0;
                    } else {
                        // Category "99" opens NewsDetailssActivity with the story's SubTitle as
                        // its "url" extra; any other category opens NewsDetailActivity by NewsId.
                        if (news_top_info.get(Integer.parseInt(v.getTag() + "")).get("CategoryId").equals("99")) {
                            Intent intent = new Intent(NewsTopActivity.this, NewsDetailssActivity.class);
                            intent.putExtra("url", news_top_info.get(Integer.parseInt(v.getTag() + "")).get("SubTitle") + "");

                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(NewsTopActivity.this, NewsDetailActivity.class);
                            intent.putExtra("NewsId", news_top_info.get(Integer.parseInt(v.getTag() + "")).get("NewsId") + "");
                            startActivity(intent);
                        }

                    }
                }
            });

            flipper.addView(v, mParams);
            views.add(v);
        }
        initPoint();
    }

    /**
     * Creates one dot per carousel page, using the same five-item limit as initChildView, so dot
     * indexes and page indexes line up.
     */
    void initPoint() {
        imageViews = new ArrayList<ImageView>();

        for (int i = 0; i < (news_top_info.size() > 5 ? 5 : news_top_info.size()); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(R.drawable.feature_point);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            ll_point.addView(imageView, layoutParams);
            imageViews.add(imageView);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // flipper stays null until initHeadImage runs, so flings before any carousel exists do
        // nothing.
        if (flipper != null) {
            // Read before showNext or showPrevious, so it is the page being left.
            int pageIndex = getPageIndex(flipper.getCurrentView());
            x = (int) Math.abs(e1.getX() - e2.getX());
            y = (int) Math.abs(e1.getY() - e2.getY());
            // A leftward drag over 100 with under 50 vertical movement goes forward; the dot index
            // wraps, so with 3 pages a fling from page 2 goes back to dot 0.
            if (e1.getX() - e2.getX() > 100 && y < 50) {
                flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.push_right_in));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.push_left_out));
                flipper.showNext();
                if (pageIndex == flipper.getChildCount() - 1) {
                    draw_Point(0);
                } else {
                    draw_Point(++pageIndex);
                }
            } else if (e1.getX() - e2.getX() < -100 && y < 50) {
                flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.push_left_in));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.push_right_out));
                flipper.showPrevious();
                if (pageIndex == 0) {
                    draw_Point(flipper.getChildCount() - 1);
                } else {
                    draw_Point(--pageIndex);
                }
            }
        }
        // Always reports the fling handled, even when it turned no page.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Returns the position of view in views, or 0 when it is not one of the carousel pages.
     */
    int getPageIndex(View view) {
        for (int i = 0; i < views.size(); i++) {
            if (view == views.get(i)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the detector before normal dispatch, so flings over the carousel are
        // seen even though it sits inside the list header.
        detector.onTouchEvent(ev);
        // Returning the normal result leaves list scrolling and clicks working as usual.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Refreshes the adapter, ends any refresh or load-more animation and stamps the refresh time
     * in month-day hour:minute form.
     */
    private void onLoad() {
        adapter_img.notifyDataSetChanged();
        listView.stopRefresh();
        listView.stopLoadMore();
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
        listView.setRefreshTime(df.format(new Date()));
    }

    @Override
    public void onRefresh() {
        // Page 1 with isrefresh set makes the next response replace every row.
        currentPage=1;
        isrefresh=true;
        loadContentdata();
    }

    @Override
    public void onLoadMore() {
        // Stops once the rows held reach total; with total 23 and 20 rows held, it goes on and
        // asks for page 20 / 10 + 1 = 3.
        if (Integer.parseInt(total)<=news_content_info.size()) {
            showToast(getParent(), getString(R.string.load_over));
            onLoad();
            listView.setPullLoadEnable(false);
        }else{
            // the page after the last full page held, so a failed load-more asks for it again
            currentPage = news_content_info.size() / pageCount + 1;
            // False makes loadContentdata append the new page rather than clear the list.
            isrefresh=false;
            loadContentdata();
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // When the list reports one header view, rows start at position 1. Otherwise rows are
        // taken to start at position 2, and taps on the headers or past the last row are ignored.
        if (listView.getHeaderViewsCount()==1) {
            Intent intent = new Intent(this, NewsDetailActivity.class);
            intent.putExtra("NewsId", news_content_info.get(position-1).get("NewsId") + "");
            startActivity(intent);
        }else{
            if (position>1&&position-2<news_content_info.size()) {
                Intent intent = new Intent(this, NewsDetailActivity.class);
                intent.putExtra("NewsId", news_content_info.get(position-2).get("NewsId") + "");
                startActivity(intent);
            }
        }

    }

    /**
     * Maps ids 0 to 6 to fixed category labels; any other number, "99" included, gives an empty
     * string, and text that is not a number makes parseInt throw.
     */
    public String categoryName(String id) {
        String categoryname = "";
        switch (Integer.parseInt(id)) {
        case 0:
            categoryname = "要闻";
            break;
        case 1:
            categoryname = "行业";
            break;
        case 2:
            categoryname = "商机";
            break;
        case 3:
            categoryname = "新品";
            break;
        case 4:
            categoryname = "厂商";
            break;
        case 5:
            categoryname = "事件";
            break;
        case 6:
            categoryname = "专访";
            break;

        default:
            break;
        }
        return categoryname;
    }

    /**
     * Time of the last back press that showed the exit prompt; 0 until the first press.
     */
    long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first press, or any press more than 2000 ms after the last prompt, only shows the
        // prompt and records the time. A second press within 2000 ms finishes the activity and
        // calls System.exit(0). Returning true consumes the key in both cases.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish(); // 结束程序
                 System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Codes 201 and 203 show a toast and post update dialogs with url; 304, 400, 405, 500, 501 and
     * 502 only show a toast. Any other code, "200" for example, sends message 1, and that is the
     * only path here that starts loading data.
     */
    public void handleReturnCode(String returncode, String url) {
        if (returncode.equals("201")) {
            showToast(getParent(),"提醒更新");
            handler.sendMessage(handler.obtainMessage(4, url));
        } else if (returncode.equals("203")) {
            showToast(getParent(),"强制更新");
            handler.sendMessage(handler.obtainMessage(3, url));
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
        } else {
            handler.sendEmptyMessage(1);
        }
    }
}

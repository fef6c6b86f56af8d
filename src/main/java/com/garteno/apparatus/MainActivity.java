/*
 * Hosts a tabbed news screen in which six title tabs each start a child activity through the local
 * activity manager and swap that activity's window into layout_news_main. A highlight TextView
 * slides under the chosen tab. initview must run first, from onCreate, because onClick relies on
 * the shared mIntent, mSelectedItem and params it creates. A single Intent is reused and changed
 * on every tab click, and startX remembers where the highlight sits between clicks. The back key
 * exits only when pressed twice within two seconds.
 */
package com.garteno.apparatus;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garteno.apparatus.about.About_Activity;
import com.garteno.apparatus.news.NewsTopActivity;
import com.garteno.apparatus.news.OtherNewsActivity;
import com.garteno.apparatus.utils.DimensionUtility;
import com.garteno.apparatus.utils.ImageAnimation;

public class MainActivity extends ActivityGroup implements OnClickListener {
    /**
     * Time of the last back press that showed the toast; starting at 0 means the first press is
     * always more than 2000 ms later and so always prompts.
     */
    long exitTime = 0;
    private TextView header_rightButton;
    private RadioGroup mButtonGroup;
    private TextView mDomainItem;
    private TextView mInfoItem;
    private Intent mIntent;
    /**
     * Width of one tab slot in pixels, read again on each click; tab offsets are whole multiples
     * of it.
     */
    private int mItemWidth;
    private TextView mMagazineItem;
    private TextView mMainBlogItem;
    private TextView mNewsItem;
    /**
     * Decor view of the child activity currently shown in the content area.
     */
    private View mNewsMain;
    private RelativeLayout mNewsMainLayout;
    private TextView mSelectedItem;
    private TextView mEventItem;
    private RelativeLayout mheader;
    private RelativeLayout.LayoutParams params;
    private RelativeLayout base_header;
    /**
     * X offset where the highlight now sits, starting at 0 under the news tab; each slide begins
     * here and then stores its target.
     */
    private int startX;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initview();
    }

    /**
     * Returns the width of the default display in pixels, used to size the highlight.
     */
    private int getScreenWidth() {
        Display mDisplay = getWindowManager().getDefaultDisplay();
        return mDisplay.getWidth();
    }

    /**
     * Wires every tab and the header button to onClick, builds the highlight, then starts the news
     * child and attaches it so the screen opens on the news tab.
     */
    private void initview() {
        this.mNewsItem = (TextView) findViewById(R.id.tv_title_news);
        this.mInfoItem = (TextView) findViewById(R.id.tv_title_info);
        this.mMainBlogItem = (TextView) findViewById(R.id.tv_title_blog);
        this.mMagazineItem = (TextView) findViewById(R.id.tv_title_magazine);
        this.mDomainItem = (TextView) findViewById(R.id.tv_title_domain);
        this.mEventItem = (TextView) findViewById(R.id.tv_sj);
        this.header_rightButton = (TextView) findViewById(R.id.header_rightButton);
        this.header_rightButton.setVisibility(View.VISIBLE);
        this.header_rightButton.setOnClickListener(this);
        this.mNewsItem.setOnClickListener(this);
        this.mInfoItem.setOnClickListener(this);
        this.mMainBlogItem.setOnClickListener(this);
        this.mMagazineItem.setOnClickListener(this);
        this.mDomainItem.setOnClickListener(this);
        this.mEventItem.setOnClickListener(this);
        // Sliding highlight that marks the selected tab
        this.mSelectedItem = new TextView(this);
        this.mSelectedItem.setText("");
        this.mSelectedItem.setTextColor(getResources().getColor(R.color.blue1));
        this.mSelectedItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
        this.mSelectedItem.setGravity(Gravity.CENTER);
        TextPaint tp = this.mSelectedItem.getPaint();
        tp.setFakeBoldText(true);
        // Splits the screen, less a 20 dip margin, into six slots: if dip2px gives 30 on a
        // 480-pixel screen, the highlight is (480 - 30) / 6 = 75 px wide.
        this.mSelectedItem.setWidth((getScreenWidth() - DimensionUtility.dip2px(this, 20.0f)) / 6);
        this.mSelectedItem.setBackgroundResource(R.drawable.slidebar);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        this.mheader = (RelativeLayout) findViewById(R.id.layout_title_bar);
        this.base_header = (RelativeLayout) getLayoutInflater().inflate(R.layout.header, null).findViewById(R.id.base_header);
        // Keeps a 480:68 width-to-height ratio, so a 720-pixel screen gives a header 720 / 480 *
        // 68 = 102 px tall.
        this.base_header.setLayoutParams(new LinearLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), (int) ((((float) getWindowManager().getDefaultDisplay().getWidth()) / 480.0f) * 68.0f)));
        // Added vertically centred with no horizontal rule, so it starts at the left edge,
        // matching startX 0 and the news tab.
        this.mheader.addView(this.mSelectedItem, param);
        this.mIntent = new Intent(this, NewsTopActivity.class);
        // Uses the id "TopicNews", the same one the news tab uses in onClick.
        this.mNewsMain = getLocalActivityManager().startActivity("TopicNews", this.mIntent).getDecorView();
        this.params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.mNewsMainLayout = (RelativeLayout) findViewById(R.id.layout_news_main);
        this.mNewsMainLayout.addView(this.mNewsMain, this.params);
    }

    public void onClick(View v) {
        // Read at click time because the layout has been measured by then; during onCreate the
        // width would still be 0.
        this.mItemWidth = findViewById(R.id.layout).getWidth();
        // Tab to slot mapping: news 0, info 1, blog 2, magazine 3, domain 4, sj 5. Each tab except
        // news also sets categoryId to its own slot number, and each uses its own id string with
        // the activity manager.
        switch (v.getId()) {
            case R.id.tv_title_domain:
                // Slides from the current offset to slot 4; with 75 px slots, moving here from
                // info goes from 75 to 300.
                ImageAnimation.SetImageSlide(this.mSelectedItem, this.startX, this.mItemWidth * 4, 0, 0);
                this.startX = this.mItemWidth * 4;
                this.mSelectedItem.setText("");
                this.mIntent.putExtra("categoryId", "4");
                this.mIntent.setClass(this, OtherNewsActivity.class);
                this.mNewsMain = getLocalActivityManager().startActivity("DomainNews", this.mIntent).getDecorView();
                break;
            case R.id.tv_title_blog:
                ImageAnimation.SetImageSlide(this.mSelectedItem, this.startX, this.mItemWidth * 2, 0, 0);
                this.startX = this.mItemWidth * 2;
                this.mSelectedItem.setText("");
                this.mIntent.putExtra("categoryId", "2");
                this.mIntent.setClass(this, OtherNewsActivity.class);
                this.mNewsMain = getLocalActivityManager().startActivity("BlogNews", this.mIntent).getDecorView();
                break;
            case R.id.tv_title_magazine:
                ImageAnimation.SetImageSlide(this.mSelectedItem, this.startX, this.mItemWidth * 3, 0, 0);
                this.startX = this.mItemWidth * 3;
                this.mSelectedItem.setText("");
                this.mIntent.putExtra("categoryId", "3");
                this.mIntent.setClass(this, OtherNewsActivity.class);
                this.mNewsMain = getLocalActivityManager().startActivity("MagazineNews", this.mIntent).getDecorView();
                break;
            // No categoryId is set here, so the shared intent keeps whatever value the last tab
            // put on it.
            case R.id.tv_title_news:
                ImageAnimation.SetImageSlide(this.mSelectedItem, this.startX, 0, 0, 0);
                this.startX = 0;
                this.mSelectedItem.setText("");
                this.mIntent.setClass(this, NewsTopActivity.class);
                this.mNewsMain = getLocalActivityManager().startActivity("TopicNews", this.mIntent).getDecorView();
                break;
            case R.id.tv_title_info:
                ImageAnimation.SetImageSlide(this.mSelectedItem, this.startX, this.mItemWidth, 0, 0);
                this.startX = this.mItemWidth;
                this.mSelectedItem.setText("");
                this.mIntent.putExtra("categoryId", "1");
                this.mIntent.setClass(this, OtherNewsActivity.class);
                this.mNewsMain = getLocalActivityManager().startActivity("InfoNews", this.mIntent).getDecorView();
                break;
            case R.id.tv_sj:
                ImageAnimation.SetImageSlide(this.mSelectedItem, this.startX, this.mItemWidth * 5, 0, 0);
                this.startX = this.mItemWidth * 5;
                this.mSelectedItem.setText("");
                this.mIntent.putExtra("categoryId", "5");
                this.mIntent.setClass(this, OtherNewsActivity.class);
                this.mNewsMain = getLocalActivityManager().startActivity("SJMagazineNews", this.mIntent).getDecorView();
                break;
            // Opens the about screen without changing mNewsMain, so the re-attach below shows the
            // same page again.
            case R.id.header_rightButton:
                startActivity(new Intent(this, About_Activity.class));
                break;
        }
        // Clearing first stops pages piling up. It also detaches mNewsMain when it is the same
        // view, since adding a view that still has a parent throws.
        this.mNewsMainLayout.removeAllViews();
        this.mNewsMainLayout.addView(this.mNewsMain, this.params);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Anything other than a back key-down goes to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.onKeyDown(keyCode, event);
        }
        // Press back twice within two seconds to exit
        if (System.currentTimeMillis() - this.exitTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            this.exitTime = System.currentTimeMillis();
        } else {
            finish();
            // After finish, the process is ended outright.
            System.exit(0);
        }
        return true;
    }
}

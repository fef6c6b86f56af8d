/*
 * Hosts five screens as tabs of a TabHost, each run as an embedded activity through a
 * LocalActivityManager, and switches among them from a row of five radio buttons. init sizes the
 * buttons from the screen width, creates the manager and adds the tabs in a fixed order.
 * onCheckedChanged maps each button id to a tab index, so the addTab order and the case indices
 * must stay in step.
 */
package com.garteno.apparatus;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.garteno.apparatus.exhibitions.ExhibitionsActivity;
import com.garteno.apparatus.interview.InterViewMainActivity;
import com.garteno.apparatus.rankinglist.RankingListActivity;
import com.garteno.apparatus.viewpoint.ViewPointActivity;

/**
 * 主界面
 */
public class TabMainActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Created in init in single-activity mode; it runs the embedded tab activities and must be
	 * handed to tabHost.setup before any tab backed by an Intent is added.
	 */
	private LocalActivityManager activityManager;
	private TabHost tabHost;
	private RadioButton rbHome;
	private RadioButton rbViewPoint;
	private RadioButton rbRanking;
	private RadioButton rbExhibitions;
	private RadioButton rbInterview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabmain);
		init(savedInstanceState);
	}

	private void init(Bundle savedInstanceState) {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		rbHome = (RadioButton) findViewById(R.id.radio_news);
		rbViewPoint = (RadioButton) findViewById(R.id.r_sd);
		rbRanking = (RadioButton) findViewById(R.id.r_ph);
		rbExhibitions = (RadioButton) findViewById(R.id.r_hz);
		rbInterview = (RadioButton) findViewById(R.id.r_zf);
		// All five buttons share this activity as listener, so a button left out here would no
		// longer switch tabs.
		rbHome.setOnCheckedChangeListener(this);
		rbViewPoint.setOnCheckedChangeListener(this);
		rbRanking.setOnCheckedChangeListener(this);
		rbInterview.setOnCheckedChangeListener(this);
		rbExhibitions.setOnCheckedChangeListener(this);
		// 下面选择按钮的宽高必须严格按照5:8原则写
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// Each button is a fifth of the screen wide and five eighths of that high, with integer
		// division at each step; on a 480-pixel display the width is 96 and the height 96 / 8 * 5
		// = 60.
		int height = width / 5;
		height = height / 8 * 5;
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(width / 5,
				height);
		rbHome.setLayoutParams(lp);
		rbViewPoint.setLayoutParams(lp);
		rbRanking.setLayoutParams(lp);
		rbExhibitions.setLayoutParams(lp);
		rbInterview.setLayoutParams(lp);
		activityManager = new LocalActivityManager(this, true);
		// The saved state is forwarded so the embedded activities can restore their own state.
		activityManager.dispatchCreate(savedInstanceState);
		tabHost.setup(activityManager);

		Intent intent1 = new Intent(this, MainActivity.class);
		Intent intent2 = new Intent(this, ViewPointActivity.class);
		Intent intent3 = new Intent(this, RankingListActivity.class);// 排行榜
		Intent intent4 = new Intent(this, ExhibitionsActivity.class);
		Intent intent5 = new Intent(this, InterViewMainActivity.class);
		// The order of these calls gives the indices 0 to 4 that onCheckedChanged selects.
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("Tab1")
				.setContent(intent1));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("Tab2")
				.setContent(intent2));
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator("Tab3")
				.setContent(intent3));
		tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator("Tab4")
				.setContent(intent4));
		tabHost.addTab(tabHost.newTabSpec("tab5").setIndicator("Tab5")
				.setContent(intent5));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The button losing its check also reports a change, with isChecked false; ignoring it
		// makes each switch happen once.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_news:
				tabHost.setCurrentTab(0);
				break;
			case R.id.r_sd:
				tabHost.setCurrentTab(1);
				break;
			case R.id.r_ph:
				tabHost.setCurrentTab(2);
				break;
			case R.id.r_hz:
				tabHost.setCurrentTab(3);
				break;
			case R.id.r_zf:
				tabHost.setCurrentTab(4);
				break;
			}
		}
	}
}

package com.garteno.apparatus.news;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garteno.apparatus.BaseActivity;
import com.garteno.apparatus.R;

/**
 * Shows the page at the "url" extra, as a headline that links to a page opens it.
 */
public class NewsDetailssActivity extends BaseActivity {
	private WebView webview;
	private ProgressBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail1);
		bar = (ProgressBar) findViewById(R.id.pb_webviewloading);
		webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				bar.setVisibility(View.GONE);
			}
		});
		webview.loadUrl(getIntent().getStringExtra("url"));
	}
}

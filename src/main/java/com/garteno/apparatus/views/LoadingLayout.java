package com.garteno.apparatus.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garteno.apparatus.R;

/**
 * Header (or footer) of PullToRefreshBase: an arrow image, a progress bar and a label that
 * follows the pull state.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {
	private View mInnerLayout;
	private ImageView mHeaderImage;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private TextView mSubHeaderText;
	private boolean mFooter;
	private CharSequence mPullLabel;
	private CharSequence mRefreshingLabel;
	private CharSequence mReleaseLabel;

	/** footer: true for the pull-up footer, false for the pull-down header. */
	public LoadingLayout(Context context, boolean footer) {
		super(context);
		mFooter = footer;
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		mInnerLayout = findViewById(R.id.fl_inner);
		mHeaderImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mSubHeaderText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
		if (footer) {
			mPullLabel = context.getString(R.string.pull_to_refresh_footer_pull_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_footer_refreshing_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_footer_release_label);
		} else {
			mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		}
		reset();
	}

	/** Height of the content (60dp), the pull needed to refresh. */
	int getContentSize() {
		return mInnerLayout.getLayoutParams().height;
	}

	/** Shown while pulled less than the content height. */
	void pullToRefresh() {
		mHeaderText.setText(mPullLabel);
		mHeaderImage.setRotation(mFooter ? 180 : 0);
	}

	/** Shown while a release would refresh: the arrow turns over. */
	void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
		mHeaderImage.setRotation(mFooter ? 0 : 180);
	}

	void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		mHeaderImage.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	void reset() {
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
		pullToRefresh();
	}

	@Override
	public void setPullLabel(CharSequence label) {
		mPullLabel = label;
	}

	@Override
	public void setRefreshingLabel(CharSequence label) {
		mRefreshingLabel = label;
	}

	@Override
	public void setReleaseLabel(CharSequence label) {
		mReleaseLabel = label;
	}

	@Override
	public void setLoadingDrawable(Drawable imageDrawable) {
		mHeaderImage.setImageDrawable(imageDrawable);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubHeaderText.setText(label);
		mSubHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mHeaderText.setTypeface(tf);
	}
}

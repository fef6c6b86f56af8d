package com.garteno.apparatus.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with a pull-down-to-refresh header (always the first header, so item positions start
 * at 1) and a load-more footer that is shown only while pull-load is enabled.
 */
public class XListView extends ListView {
	// Footer bottom margin (px) past which release loads more.
	private static final int PULL_LOAD_MORE_DELTA = 50;
	// Finger movement is divided by this before it moves the header or footer.
	private static final float OFFSET_RADIO = 1.8f;

	/** Receives the refresh and load-more requests. */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	private int mHeaderViewHeight;
	private boolean mPullRefreshing = false;

	private XListViewFooter mFooterView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mHeaderView = new XListViewHeader(context);
		mHeaderViewHeight = mHeaderView.getContentHeight();
		// Clickable, so a tap on the header does not reach the item click listener.
		mHeaderView.setClickable(true);
		addHeaderView(mHeaderView);

		mFooterView = new XListViewFooter(context);
		mFooterView.hide();
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, as the last item.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	/** Shows and enables the load-more footer, or hides and disables it. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		} else {
			mFooterView.setBottomMargin(0);
			mFooterView.hide();
		}
	}

	/** Ends the refreshing state and lets the header spring back. */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/** Ends the loading state of the footer. */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/** Sets the text after "上次更新时间:" in the header. */
	public void setRefreshTime(String time) {
		mHeaderView.setTime(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0;
	}

	private boolean isAtEnd() {
		return getAdapter() != null && getLastVisiblePosition() == getCount() - 1;
	}

	private void updateHeaderHeight(float delta) {
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (!mPullRefreshing) {
			mHeaderView.setState(mHeaderView.getVisiableHeight() > mHeaderViewHeight
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
	}

	/** Hides the header again; while refreshing the whole header stays in view. */
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		mHeaderView.setVisiableHeight(mPullRefreshing ? mHeaderViewHeight : 0);
	}

	private void updateFooterHeight(float delta) {
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (!mPullLoading) {
			mFooterView.setState(height > PULL_LOAD_MORE_DELTA
					? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		mFooterView.setBottomMargin(0);
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/** Moves the header or footer by the finger movement since the last event. */
	private void pull(float y) {
		float deltaY = y - mLastY;
		mLastY = y;
		if (isAtTop() && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)
				&& mFooterView.getBottomMargin() == 0) {
			updateHeaderHeight(deltaY / OFFSET_RADIO);
		} else if (mEnablePullLoad && isAtEnd()
				&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
			updateFooterHeight(-deltaY / OFFSET_RADIO);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A child may take the down event; the pull is still measured from it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getRawY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			pull(ev.getRawY());
			break;
		default:
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				pull(ev.getRawY());
			}
			mLastY = -1;
			if (mHeaderView.getVisiableHeight() > 0) {
				// Released with the header pulled past its full height: refresh.
				if (!mPullRefreshing && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (mFooterView.getBottomMargin() > 0) {
				if (mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}

package com.garteno.apparatus.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

import com.garteno.apparatus.R;

/**
 * PullToRefreshBase around a two-column GridView (id R.id.gridview).
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gv = new InternalGridView(context, attrs);
		gv.setId(R.id.gridview);
		gv.setNumColumns(2);
		return gv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView gv = getRefreshableView();
		Adapter adapter = gv.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (gv.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = gv.getChildAt(0);
		return first == null || first.getTop() >= gv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView gv = getRefreshableView();
		Adapter adapter = gv.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastIndex = adapter.getCount() - 1;
		if (gv.getLastVisiblePosition() < lastIndex) {
			return false;
		}
		View last = gv.getChildAt(gv.getChildCount() - 1);
		return last == null || last.getBottom() <= gv.getHeight() - gv.getPaddingBottom();
	}

	/** The grid itself; its empty view is set through EmptyViewMethodAccessor. */
	static class InternalGridView extends GridView implements EmptyViewMethodAccessor {

		public InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}

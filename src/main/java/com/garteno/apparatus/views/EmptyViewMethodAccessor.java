package com.garteno.apparatus.views;

import android.view.View;

/**
 * Provides access to {@link AbsListView}'s <code>setEmptyView(View)</code>
 * method.
 */
public interface EmptyViewMethodAccessor {

    /**
     * Calls view's {@link AbsListView#setEmptyView(View)} method.
     */
    void setEmptyView(View emptyView);

    /**
     * If {@link #setEmptyView(View)} is called set empty view internally.
     */
    void setEmptyViewInternal(View emptyView);
}

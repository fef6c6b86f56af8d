package com.garteno.apparatus.views;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Define an interface which a Loading Layout implementation needs to provide.
 */
public interface ILoadingLayout {


	/**
	 * The Label to show for the Pull Label when pulling.
	 * 
	 * @param label
	 *            - Label to Show
	 */
	public void setPullLabel(CharSequence label);

	/**
	 * The Label to show for the Refreshing Label.
	 * 
	 * @param label
	 *            - Label to Show
	 */
	public void setRefreshingLabel(CharSequence label);

	/**
	 * The Label to show for the Release Label.
	 * 
	 * @param label
	 *            - Label to Show
	 */
	public void setReleaseLabel(CharSequence label);


	/**
	 * The drawable to use as the indicator. This allows you to provide your
	 * own Drawable which will be used as the indicator.
	 * 
	 * @param imageDrawable
	 *            - Drawable to use
	 */
	public void setLoadingDrawable(Drawable imageDrawable);

	/**
	 * Sets the text shown as the last-updated label of the loading layout.
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * Sets the typeface that the loading layout uses for its text.
	 */
	public void setTextTypeface(Typeface tf);
}

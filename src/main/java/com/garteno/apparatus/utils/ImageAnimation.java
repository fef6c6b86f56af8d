package com.garteno.apparatus.utils;

import android.view.View;
import android.view.animation.TranslateAnimation;

public class ImageAnimation {
	/**
	 * Slides the view from (startX, startY) to (toX, toY) and leaves it there.
	 */
	public static void SetImageSlide(View v, int startX, int toX, int startY, int toY) {
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY, toY);
		anim.setDuration(100);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
}

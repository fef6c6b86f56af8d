/*
 * ScrollView that records where each touch goes down and comes up, then hands every event to
 * ScrollView's own handling unchanged.
 */
package com.garteno.apparatus.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class WebScrollView extends ScrollView{
	private float x1;
	private float x2;
	private float y1;
	private float y2;
	public WebScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e1) {
		// Only down and up are stored; move and cancel events leave the fields as they are.
		switch (e1.getAction()) {  
		case MotionEvent.ACTION_DOWN:  
            x1 = e1.getX();  
            y1 = e1.getY();  
            break;  
		case MotionEvent.ACTION_UP:  
            x2 = e1.getX();  
            y2 = e1.getY();
            break;		
         }
		return super.onTouchEvent(e1);
	}

}

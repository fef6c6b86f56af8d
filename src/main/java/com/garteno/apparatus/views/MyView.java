/*
 * TextView that paints its own text with a serif Paint and wraps lines by measured character width
 * instead of using the built-in layout. onDraw splits the text through autoSplit and splitLines,
 * draws each line at an advancing baseline, and on the first draw resizes the view to fit.
 */
package com.garteno.apparatus.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MyView extends TextView{

	private Paint mPaint;
	private float mTextSize;
	private String mText;
	private List<String> mLines;
	private float textBaselineY;
	private boolean invalidate = true;
	float charWidth = 0;
	float drawnWidth = 0;
	private String[] lineTexts;
	
	public MyView(Context context) {
		super(context);
		init();
	}

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Colour and size are copied into the paint once, so later changes to them are not picked up.
	 */
	public void init(){
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
        mPaint.setColor(getCurrentTextColor());
        mTextSize = getTextSize();
        mPaint.setTextSize(mTextSize);
        mPaint.setTypeface(Typeface.SERIF);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Each line advances by font height plus 9; for height 20 and three lines the baselines
		// are 20, 49 and 78, ending at 107.
		float textHeight = fm.descent - fm.ascent;
		textBaselineY = textHeight;
		mText = getText().toString();
		String[] texts = autoSplit(mText, mPaint, getWidth()-5);
		for (String text : texts) {
			canvas.drawText(text, 0, textBaselineY, mPaint);
			textBaselineY = textBaselineY + (textHeight + 9);
		}
		canvas.restore();
		// Runs once: the height becomes the final baseline plus 4 (111 above) and a redraw is
		// requested, then the flag stops further resizing.
		if(invalidate){
			setHeight((int)textBaselineY + 4);
			invalidate();
			invalidate = false;
		}
	}
	
	private String[] autoSplit(String content, Paint p, float width) {
		lineTexts = null;
		float textWidth = p.measureText(content);
		// Text that fits is returned as one line, without splitting at newlines.
		if (textWidth <= width) {
			return new String[] { content };
		}
		List<String> splitAutoLines = splitLines();
		lineTexts = new String[splitAutoLines.size()];
		for (int i = 0; i < splitAutoLines.size(); i++) {
			lineTexts[i] = splitAutoLines.get(i);
		}
		return lineTexts;
	}
	 
	private List<String> splitLines() {
		int index = 0;
		mLines = new ArrayList<String>();
		mText = getText().toString();
		drawnWidth = 0;
		if (mText != null) {
			int len = mText.length();
			char[] textCharArray = mText.toCharArray();
			for (int i = 0; i < textCharArray.length; i++) {
				// Every character is measured, but only characters other than newlines add to
				// drawnWidth.
				charWidth = mPaint.measureText(textCharArray, i, 1);
				if (textCharArray[i] == '\n') {
					drawnWidth = 0;
					mLines.add(mText.substring(index, Math.min(len, i)));
					// the next line starts after the newline
					index = i + 1;
				} else {
						// With width 100 and 30-wide characters, the fourth character sees 10
						// left, so the first three form a line and the fourth starts the next.
						if (getWidth() - drawnWidth < charWidth) {		 
						drawnWidth = 0;
						mLines.add(mText.substring(index, Math.min(len, i)));
						index = i;
					}
					// The last character ends the last line, also when it has just started one.
					if (i == textCharArray.length - 1 && drawnWidth < getWidth()) {	
						drawnWidth = 0;
						mLines.add(mText.substring(index, Math.max(len, i)));
						index = i;
					}
					drawnWidth = drawnWidth + charWidth;
				}
			}
			return mLines;
		}
		return null;
	}

}

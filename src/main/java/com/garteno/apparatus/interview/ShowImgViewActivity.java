/*
 * Shows one image, from the "url" intent extra, in a multi-touch view with a progress bar while it
 * loads. The screen closes with a right-push animation on a tap, on a rightward swipe, or when the
 * image view sends message 10 to the handler.
 */
package com.garteno.apparatus.interview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.garteno.apparatus.BaseActivity;
import com.garteno.apparatus.R;
import com.garteno.apparatus.views.MutilTouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ShowImgViewActivity extends BaseActivity {
	private MutilTouchImageView imageView;
	private String url;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ProgressBar bar;
	/**
	 * Handed to the image view in onCreate; only message code 10 closes the screen and any other
	 * code is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				finish();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_img);
		imageView = (MutilTouchImageView) findViewById(R.id.img);
		imageView.setmHandler(handler);
		bar = (ProgressBar) findViewById(R.id.bar);
		url = getIntent().getStringExtra("url");
		// The loaded image is cached both in memory and on disk.
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.build();
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				finish();
			}
		});
		// Failure and cancellation have empty callbacks, so in those cases the progress bar stays
		// visible.
		imageLoader.displayImage(url, imageView, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						bar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						bar.setVisibility(View.GONE);
						imageView.setImageRotateBitmapResetBase(bitmap, true,
								true);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	// 点击手势坐标
	private float x1 = 0;
	private float x2 = 0;
	private float y1 = 0;
	private float y2 = 0;

	public boolean onTouchEvent(MotionEvent event) {
		// 继承了Activity的onTouchEvent方法，直接监听点击事件
		// 当手指按下的时候
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN: {
			x1 = event.getX();
			y1 = event.getY();
			break;

		}

		// 当手指离开的时候
		case MotionEvent.ACTION_UP: {
			x2 = event.getX();
			y2 = event.getY();
			// A rightward swipe closes the screen: down at (50,300) and up at (200,320) gives dx
			// 150 > 100 and dy 20 < 40, so it finishes, while dx of 100 or less does nothing.
			if (x2 - x1 > 100 && Math.abs(y2 - y1) < 40) {
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				finish();
			}
			break;
		}
		}

		// The event is passed on to the base class in every case, including after a finishing
		// swipe.
		return super.onTouchEvent(event);
	}
}

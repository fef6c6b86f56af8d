// Stand-in for the outside GifView widget (com.ant.liao): decodes the picture of a GIF stream on a
// worker thread and shows it; the first frame only, no animation.
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;

public class GifView extends ImageView {

	public GifView(Context context) {
		super(context);
	}

	public void setGifImage(final InputStream is) {
		if (is == null) {
			return;
		}
		new Thread() {
			public void run() {
				final Bitmap bitmap = BitmapFactory.decodeStream(is);
				post(new Runnable() {
					public void run() {
						setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}
}

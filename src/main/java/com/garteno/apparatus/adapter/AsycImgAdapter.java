package com.garteno.apparatus.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * Binds each "from" key of a row to its "to" view; an ImageView's value is a url that the image
 * loader fetches.
 */
public class AsycImgAdapter extends SimpleAdapter {

	public AsycImgAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		ImageLoader.getInstance().displayImage(value, v);
	}
}

/*
 * Binds a list of string-keyed maps to rows that show a title and an image fetched asynchronously
 * through the shared image loader singleton. getView reuses recycled row views through a holder
 * kept in each view's tag, sets the title from the "Title" entry, then asks the loader to display
 * "ImgUrl". When the bitmap arrives, the listener resizes the ImageView so its height follows the
 * bitmap's aspect ratio at the view's current width.
 */
package com.garteno.apparatus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garteno.apparatus.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class InterViewAdapter extends BaseAdapter {
	/**
	 * Reassigned on every getView call, so it holds only the views of the most recently bound row.
	 */
	ViewHolder holder = null;
	private Context context;
	private ImageLoader loader;

	class ViewHolder {
		ImageView img;
		TextView title;
	}

	/**
	 * Each map is one row, and only the "Title" and "ImgUrl" keys are read. Both are turned into
	 * text with + "", so a missing key becomes the text "null".
	 */
	private ArrayList<HashMap<String, Object>> interviewlists;// 数据
	private LayoutInflater inflater;// 加载子界面

	public InterViewAdapter(ArrayList<HashMap<String, Object>> interviewlists,
			Context ctx) {
		this.context = ctx;
		this.interviewlists = interviewlists;
		inflater = LayoutInflater.from(context);
		loader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return interviewlists.size();
	}

	@Override
	public Object getItem(int position) {
		return interviewlists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so layout params from the root of the XML are not applied.
			convertView = inflater.inflate(R.layout.interview_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(interviewlists.get(position).get("Title") + "");
		// 图片异步加载，回调时须使用本行的 ImageView
		final ImageView img = holder.img;
		loader.displayImage(interviewlists.get(position).get("ImgUrl") + "",
				holder.img, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// 按图片宽高比调整控件高度
						float width = loadedImage.getWidth();
						float height = loadedImage.getHeight();
						// Example: a 400x300 bitmap in a view 720 wide gives params of 720 by
						// (int)(720 * 0.75) = 540.
						int width2 = img.getWidth();
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								width2,
								(int) (width2 * (height / width)));
						// 缓存中的图片在控件布局前即加载完，此时宽为0，保留原有大小
						if (width2 > 0) {
							img.setLayoutParams(params);
						}
						img.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
		return convertView;
	}
}

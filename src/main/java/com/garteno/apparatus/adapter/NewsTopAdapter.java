/*
 * Adapts a list of news maps to rows of the new_content_item layout, filling title, publish time,
 * subtitle and category text. An image marker is shown only for items flagged as having images.
 * Row views are recycled through a holder kept in each view's tag, so findViewById runs only when
 * a row is first inflated.
 */
package com.garteno.apparatus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteno.apparatus.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsTopAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> data;
	class ViewHolder {
		TextView title;
		TextView time;
		TextView news_content;
		TextView news_type;
		ImageView HasImg;
	}

	public NewsTopAdapter(Context ctx, ArrayList<HashMap<String, Object>> data) {
		this.context = ctx;
		inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A local holder keeps the views of each call separate.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.new_content_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.time = (TextView) convertView.findViewById(R.id.news_time);
			holder.news_content = (TextView) convertView
					.findViewById(R.id.news_content);
			holder.news_type = (TextView) convertView
					.findViewById(R.id.news_type);
			holder.HasImg = (ImageView) convertView.findViewById(R.id.is_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(data.get(position).get("Title") + "");
		holder.time.setText(data.get(position).get("PublishDateTimeString")
				+ "");
		holder.news_content.setText(data.get(position).get("SubTitle") + "");
		// CategoryId is shown as its raw value converted to text.
		holder.news_type.setText(data.get(position).get("CategoryId") + "");
		// Only a value equal to the String "true" shows the marker. A Boolean true, null or any
		// other value hides it with GONE, which also removes its space from the row.
		if ("true".equals(data.get(position).get("HasImg"))) {
			holder.HasImg.setVisibility(View.VISIBLE);
		} else {
			// Both branches set visibility, so a recycled row never keeps the marker state of the
			// previous item.
			holder.HasImg.setVisibility(View.GONE);
		}
		return convertView;
	}

}

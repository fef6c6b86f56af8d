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
	class ViewHodler {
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
		ViewHodler hodler = null;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = inflater.inflate(R.layout.new_content_item, null);
			hodler.title = (TextView) convertView.findViewById(R.id.news_title);
			hodler.time = (TextView) convertView.findViewById(R.id.news_time);
			hodler.news_content = (TextView) convertView
					.findViewById(R.id.news_content);
			hodler.news_type = (TextView) convertView
					.findViewById(R.id.news_type);
			hodler.HasImg = (ImageView) convertView.findViewById(R.id.is_img);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		hodler.title.setText(data.get(position).get("Title") + "");
		hodler.time.setText(data.get(position).get("PublishDateTimeString")
				+ "");
		hodler.news_content.setText(data.get(position).get("SubTitle") + "");
		hodler.news_type.setText(data.get(position).get("CategoryId") + "");
		if ("true".equals(data.get(position).get("HasImg"))) {
			hodler.HasImg.setVisibility(View.VISIBLE);
		} else {
			hodler.HasImg.setVisibility(View.GONE);
		}
		return convertView;
	}

}

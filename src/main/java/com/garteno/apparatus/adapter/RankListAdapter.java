/*
 * Lists ranked items and marks at most one row, the selected position, with a checked background.
 * Each getView inflates a new rankinglist_item view and fills the category icon, title, time and
 * view count from that row's map. setSelected stores the position and triggers a rebind so the
 * mark moves.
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

public class RankListAdapter extends BaseAdapter {
	ArrayList<HashMap<String, Object>> ranklists;// 数据
	LayoutInflater inflater;// 加载子界面
	Context context;
	/**
	 * -1 matches no row position, so nothing is marked until setSelected is called.
	 */
	private int selected = -1;

	public RankListAdapter(ArrayList<HashMap<String, Object>> ranklists,
			Context ctx) {
		this.ranklists = ranklists;
		this.context = ctx;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return ranklists.size();
	}

	@Override
	public Object getItem(int position) {
		return ranklists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
		notifyDataSetChanged();// 更新数据
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view per call means unselected rows never carry an earlier checked background,
		// since only the selected branch sets one.
		View view = inflater.inflate(R.layout.rankinglist_item, null);
		ImageView imgType = (ImageView) view.findViewById(R.id.type);
		ImageView cBox = (ImageView) view.findViewById(R.id.ck_box);
		if (position == selected) {
			cBox.setBackgroundResource(R.drawable.checked2);// 改变背景
		}
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView time = (TextView) view.findViewById(R.id.time);
		TextView viewCount = (TextView) view.findViewById(R.id.zan_num);
		// The CategoryId text is parsed as an int and used directly as an image resource id. A
		// non-numeric value throws NumberFormatException out of getView.
		imgType.setImageResource(Integer.parseInt(ranklists.get(position).get(
				"CategoryId")
				+ ""));
		title.setText(ranklists.get(position).get("Title") + "");
		time.setText(ranklists.get(position).get("PublishDateTimeString") + "");
		viewCount.setText(ranklists.get(position).get("ViewCount") + "");
		return view;
	}
}

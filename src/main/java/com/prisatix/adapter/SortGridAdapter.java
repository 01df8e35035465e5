/*
 * Lays out sub-classification names in a grid, one text cell per entry. Only getName is read from
 * each entry, so ids and image URLs play no part here. Cells are inflated once, with their text
 * view kept in a Holder tag, and relabelled on reuse.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrovik.shenxian.cyx.R;
import com.prisatix.eneity.ClassifyInfo;

import java.util.ArrayList;

/**
 * 子分类适配器
 */
public class SortGridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ClassifyInfo> cInfoList = new ArrayList<ClassifyInfo>();
	private LayoutInflater layoutInflater;
	private Holder holder;

	public SortGridAdapter(Context context, ArrayList<ClassifyInfo> cInfoList) {
		this.context = context;
		this.cInfoList = cInfoList;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return cInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.title_grid_item, null);
			holder.titleTV = (TextView) convertView.findViewById(R.id.titleTV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A recycled cell keeps its Holder; only the label changes to this position's name.
		holder.titleTV.setText(cInfoList.get(position).getName());
		return convertView;
	}

	public class Holder {
		TextView titleTV;
	}
}

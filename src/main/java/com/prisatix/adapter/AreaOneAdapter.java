/*
 * Feeds a list of area entries to a list view, showing each entry's name in one text field per
 * row. The constructor keeps the caller's list by reference, so later changes to it appear once
 * the view refreshes. getView builds a row and its holder the first time, and reuses both when the
 * list view hands back a recycled row.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrovik.shenxian.cyx.R;
import com.prisatix.eneity.AreaInfo;

import java.util.ArrayList;

/**
 * 区域列表适配器
 */
public class AreaOneAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<AreaInfo> aInfoList = new ArrayList<AreaInfo>();
	private LayoutInflater layoutInflater;
	private Holder holder;

	public AreaOneAdapter(Context context, ArrayList<AreaInfo> aInfoList) {
		this.context = context;
		this.aInfoList = aInfoList;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return aInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return aInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes when items before it are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.areaone_list_item, null);
			holder.titleTV = (TextView) convertView.findViewById(R.id.titleTV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.titleTV.setText(aInfoList.get(position).getName());
		return convertView;
	}

	public class Holder {
		TextView titleTV;
	}
}

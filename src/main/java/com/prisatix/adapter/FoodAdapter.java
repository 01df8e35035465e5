/*
 * Lists name and value pairs, one row per entry, with the name and the value in separate text
 * fields. The caller's list is kept by reference. Each row is inflated once, its two text views
 * are cached in a Holder tag, and the row is refilled for whatever position it is reused at.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrovik.shenxian.cyx.R;
import com.prisatix.eneity.ValueInfo;

import java.util.ArrayList;

/**
 * 属性适配器
 */
public class FoodAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ValueInfo> vInfoList = new ArrayList<ValueInfo>();
	private LayoutInflater layoutInflater;
	private Holder holder;

	public FoodAdapter(Context context, ArrayList<ValueInfo> vInfoList) {
		this.context = context;
		this.vInfoList = vInfoList;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return vInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return vInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an item's id changes if earlier items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		// Only a fresh row needs its views looked up; a recycled one already carries its Holder.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.food_list_item, null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			holder.valueTV = (TextView) convertView.findViewById(R.id.valueTV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.nameTV.setText(vInfoList.get(position).getName());
		holder.valueTV.setText(vInfoList.get(position).getValue());
		return convertView;
	}

	public class Holder {
		TextView nameTV;
		TextView valueTV;
	}
}

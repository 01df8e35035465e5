/*
 * Shows a plain list of AreaInfo names, one text row per entry, and reuses row views through their
 * tag holder. The constructor keeps the caller's list itself, so changes to that list show once
 * the adapter is told to refresh.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.telrovik.shenxian.cyx.R;
import com.prisatix.eneity.AreaInfo;

import java.util.ArrayList;

/**
 * 选择地区属性适配器
 */
public class TimeAdapter extends BaseAdapter {
	private Context context;
	DisAdapter.Cart cartItem;
	private ArrayList <AreaInfo> sList = new ArrayList<AreaInfo>();
	private LayoutInflater layoutInflater;
	private Holder holder;
    BitmapUtils bitmapUtils ;
	
	public TimeAdapter(Context context,ArrayList <AreaInfo> sList){
		this.context = context;
		this.sList = sList;
		this.layoutInflater=LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);

	}
	@Override
	public int getCount() {
		return this.sList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.sList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.time_list_item, null);
			holder.textTV = (TextView)convertView.findViewById(R.id.textTV);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// The text is set on every call, so a reused view shows this position's name and not the
		// name it was built with.
		holder.textTV.setText(sList.get(position).getName());

		return convertView;
	}
	public class Holder {
		TextView textTV;
    }

}

/*
 * Lists messages, with each row showing a title, contents and date in three text fields. Rows are
 * inflated once and their views cached in a Holder tag. A recycled row keeps its Holder, and only
 * its three texts are replaced for the new position.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrovik.shenxian.cyx.R;
import com.prisatix.eneity.MessInfo;

import java.util.ArrayList;

/**
 * 消息适配器
 */
public class MessAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MessInfo> messInfoList = new ArrayList<MessInfo>();
	private LayoutInflater layoutInflater;
	private Holder holder;

	public MessAdapter(Context context, ArrayList<MessInfo> messInfoList) {
		this.context = context;
		this.messInfoList = messInfoList;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return messInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return messInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		// The layout must provide titleTV, conTV and dateTV, since the setText calls below use all
		// three.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.mess_list_item, null);
			holder.titleTV = (TextView) convertView.findViewById(R.id.titleTV);
			holder.conTV = (TextView) convertView.findViewById(R.id.conTV);
			holder.dateTV = (TextView) convertView.findViewById(R.id.dateTV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.titleTV.setText(messInfoList.get(position).getTitle());
		holder.conTV.setText(messInfoList.get(position).getContents());
		// The date string is shown unformatted, exactly as the entry stores it.
		holder.dateTV.setText(messInfoList.get(position).getDate());
		return convertView;
	}

	public class Holder {
		TextView titleTV;
		TextView conTV;
		TextView dateTV;
	}
}

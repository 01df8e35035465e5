/*
 * Fills the home-page icon grid, with each cell showing a picture from the entry's image URL and
 * its name. It inflates cmenu_list_item, the same row layout CMenuAdapter uses by default, so that
 * layout must keep imgView and nameTV for both. Cells are built once with a Holder tag and rebound
 * on each reuse.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.telrovik.shenxian.cyx.R;
import com.prisatix.eneity.TitleInfo;

import java.util.ArrayList;

/**
 * 首页图标适配器
 */
public class TitleAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<TitleInfo> titleList = new ArrayList<TitleInfo>();
	private LayoutInflater layoutInflater;
	private Holder holder;
	BitmapUtils bitmapUtils;

	public TitleAdapter(Context context, ArrayList<TitleInfo> titleList) {
		this.context = context;
		this.titleList = titleList;
		layoutInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return titleList.size();
	}

	@Override
	public Object getItem(int position) {
		return titleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			// A new cell is inflated only when no recycled view is offered.
			convertView = layoutInflater.inflate(R.layout.cmenu_list_item, null);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The URL is set on every bind, so a reused cell never keeps a former picture.
		bitmapUtils.display(holder.imgView, titleList.get(position).getImgurl());
		holder.nameTV.setText(titleList.get(position).getName());
		return convertView;
	}

	public class Holder {
		ImageView imgView;
		TextView nameTV;
	}
}

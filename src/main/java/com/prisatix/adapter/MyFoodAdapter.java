/*
 * Displays CommodityInfo items as score_list_item rows, each with a name, a price and an image.
 * The rows only display data and have no click callback. Child views are found once per inflated
 * row and reused through the Holder stored in the view tag.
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
import com.prisatix.eneity.CommodityInfo;

import java.util.ArrayList;
import java.util.List;

public class MyFoodAdapter extends BaseAdapter {

	private Holder holder;
	/**
	 * Accepts any List, not only an ArrayList. The constructor keeps the caller's list rather than
	 * copying it.
	 */
	private List<CommodityInfo> cInfoList = new ArrayList<CommodityInfo>();
	private Context context;
	private LayoutInflater layoutInflater;
	BitmapUtils bitmapUtils;
	
	public MyFoodAdapter(Context context,List<CommodityInfo> cInfoList){
		this.context=context;
		this.cInfoList=cInfoList;
		this.layoutInflater =LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if(convertView==null){
			convertView = layoutInflater.inflate(R.layout.score_list_item, null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			// priceTV is bound to the layout's scoreTV view but is filled with the ￥-prefixed
			// price, so a price of 30 shows as ￥30.
			holder.priceTV=(TextView) convertView.findViewById(R.id.scoreTV);
			holder.imgView=(ImageView) convertView.findViewById(R.id.imgView);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		holder.nameTV.setText(cInfoList.get(position).getName());
		holder.priceTV.setText("￥"+cInfoList.get(position).getPrice());
		bitmapUtils.display(holder.imgView, cInfoList.get(position).getImgurl());
		return convertView;
	}
	public class Holder {
		TextView nameTV,priceTV;
		ImageView imgView;
	}
}

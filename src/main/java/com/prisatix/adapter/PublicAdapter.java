/*
 * Shows commodities as rows with image, name and price, and hands taps on a row's cart icon to a
 * Cart2 callback set by the owner. The callback gets the commodity and its position, so the owner
 * decides what the tap does.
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

public class PublicAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<CommodityInfo> cInfoList = new ArrayList<CommodityInfo>();
	private Holder holder;
	BitmapUtils bitmapUtils;

	public PublicAdapter(Context c, ArrayList<CommodityInfo> cInfoList) {
		this.context = c;
		this.cInfoList = cInfoList;

		this.layoutInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(c);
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
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.dishome_list_item, null);
			holder.titleTV = (TextView) convertView.findViewById(R.id.titleTV);
			holder.newPriceTV = (TextView) convertView.findViewById(R.id.newPriceTV);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			holder.cartImg = (ImageView) convertView.findViewById(R.id.cartImg);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		bitmapUtils.display(holder.imgView, cInfoList.get(position).getImgurl());
		holder.titleTV.setText(cInfoList.get(position).getName());
		holder.newPriceTV.setText("￥" + cInfoList.get(position).getPrice());
		// The listener is rebuilt on each bind, so a recycled view reports its current position.
		// It reads cartItem only when tapped, so setCart2 must be called before the first tap or
		// the call hits a null callback.
		holder.cartImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cartItem.onClick(cInfoList.get(position),position);
			}
		});
		return convertView;
	}

	public class Holder {
		TextView titleTV, newPriceTV, oldPriceTV;
		ImageView imgView,cartImg;
	}
	
	/**
	 * There is one callback slot, and a later setCart2 replaces the earlier callback.
	 */
	Cart2 cartItem;
	public void setCart2(Cart2 cartItem){
		this.cartItem = cartItem;
	}
	/**
	 * Implemented by the owner of the list to handle cart-icon taps.
	 */
	public interface Cart2{
		void onClick(CommodityInfo info,int position);
	}
}

/*
 * Shows DiscountInfo items as dishome_list_item rows with an image, a title, the current price and
 * a struck-through original price, and forwards cart-icon taps to a registered Cart. Rows reuse
 * their child views through a Holder kept in the view tag. setCart must run before the first tap,
 * since the handler calls cartItem directly.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.telrovik.shenxian.cyx.R;
import com.prisatix.eneity.DiscountInfo;

import java.util.ArrayList;

public class DishomeAdapter extends BaseAdapter {

	private Holder holder;
	private ArrayList<DiscountInfo> disList = new ArrayList<DiscountInfo>();
	private Context context;
	private LayoutInflater layoutInflater;
	BitmapUtils bitmapUtils;
	/**
	 * This field is public as well as settable through setCart, and it is null until one of the
	 * two assigns it.
	 */
	public Cart cartItem;
	public interface Cart{
		public void onClick(DiscountInfo cInfo,int position);
	}
	public void setCart(Cart cartItem)
	{
		this.cartItem=cartItem;
	}
	public DishomeAdapter(Context context,ArrayList<DiscountInfo> disList){
		this.context=context;
		this.disList=disList;
		this.layoutInflater =LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}
	
	@Override
	public int getCount() {
		return disList.size();
	}

	@Override
	public Object getItem(int position) {
		return disList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes if disList is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if(convertView==null){
			convertView = layoutInflater.inflate(R.layout.dishome_list_item, null);
			holder.titleTV = (TextView) convertView.findViewById(R.id.titleTV);
			holder.newPriceTV = (TextView) convertView.findViewById(R.id.newPriceTV);
			holder.oldPriceTV = (TextView) convertView.findViewById(R.id.oldPriceTV);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			holder.cartImg = (ImageView) convertView.findViewById(R.id.cartImg);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		// This runs on every bind, whether the row is new or recycled, so the row is pointed at
		// this position's image URL.
		bitmapUtils.display(holder.imgView, disList.get(position).getImgurl());
		holder.titleTV.setText(disList.get(position).getName());
		// Prices get a leading ￥ sign; a current price of 12.5 shows as ￥12.5.
		holder.newPriceTV.setText("￥"+disList.get(position).getCurrentprice());
		holder.oldPriceTV.setText("￥"+disList.get(position).getPrice());
		holder.oldPriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// The listener is re-attached each bind so a recycled row reports its current item and
		// position.
		holder.cartImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cartItem.onClick(disList.get(position), position);
			}
		});		
		return convertView;
	}
	public class Holder {
		TextView titleTV,newPriceTV,oldPriceTV;
		ImageView imgView,cartImg;
	}
}

/*
 * Binds a list of DiscountInfo items to list rows that show a title, the current price, a
 * struck-through original price, discount text and an image, plus a cart icon that reports the
 * tapped item. getView builds each row from dis_list_item and reuses its child views through a
 * Holder kept in the row's tag. setCart must be called before any cart icon is tapped, because the
 * click handler calls cartItem without a null check.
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

public class DisAdapter extends BaseAdapter {

	private Holder holder;
	/**
	 * The constructor replaces this with the caller's own list, so getCount and getView read
	 * whatever that list holds at call time.
	 */
	private ArrayList<DiscountInfo> disInfoList = new ArrayList<DiscountInfo>();
	private Context context;
	private LayoutInflater layoutInflater;
	BitmapUtils bitmapUtils;
	Cart cartItem;
	public interface Cart{
		public void onClick(DiscountInfo info,int position);
	}
	public void setCart(Cart cartItem)
	{
		this.cartItem=cartItem;
	}
	public DisAdapter(Context context,ArrayList<DiscountInfo> disInfoList){
		this.context=context;
		this.disInfoList=disInfoList;
		this.layoutInflater =LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}
	
	@Override
	public int getCount() {
		return disInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return disInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		// Only a newly inflated row looks up its child views. A recycled row gets them back from
		// the tag, so findViewById is skipped.
		if(convertView==null){
			convertView = layoutInflater.inflate(R.layout.dis_list_item, null);
			holder.titleTV = (TextView) convertView.findViewById(R.id.titleTV);
			holder.newPriceTV=(TextView) convertView.findViewById(R.id.newPriceTV);
			holder.oldPriceTV=(TextView) convertView.findViewById(R.id.oldPriceTV);
			holder.disTV=(TextView) convertView.findViewById(R.id.disTV);
			holder.imgView=(ImageView) convertView.findViewById(R.id.imgView);
			holder.cartImg=(ImageView) convertView.findViewById(R.id.cartImg);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		holder.oldPriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.oldPriceTV.setText("￥"+disInfoList.get(position).getPrice());
		bitmapUtils.display(holder.imgView, disInfoList.get(position).getImgurl());
		holder.titleTV.setText(disInfoList.get(position).getName());
		holder.newPriceTV.setText("￥"+disInfoList.get(position).getCurrentprice());
		holder.disTV.setText(disInfoList.get(position).getDiscount());
		// A new listener is attached on every bind, so a row recycled from position 0 to position
		// 12 reports item 12 rather than its earlier item.
		holder.cartImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cartItem.onClick(disInfoList.get(position), position);
			}
		});
		return convertView;
	}
	public class Holder {
		TextView titleTV,newPriceTV,oldPriceTV,disTV;
		ImageView imgView,cartImg;
		
	}
}

/*
 * Lists CommodityInfo items in goods_home_list_item rows, each showing a name, a price and an
 * image, and passes taps on the row's cartLin container to a Cart1 registered with setCart1. The
 * adapter keeps the caller's list and reads it again on each count and bind. setCart1 must come
 * before the first tap, because the handler calls cartItem without a check.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.telrovik.shenxian.cyx.R;
import com.prisatix.eneity.CommodityInfo;

import java.util.ArrayList;

public class GoodsHomeAdapter extends BaseAdapter {

	private Holder holder;
	private ArrayList<CommodityInfo> comInfoList = new ArrayList<CommodityInfo>();
	private Context context;
	private LayoutInflater layoutInflater;
	BitmapUtils bitmapUtils;
	Cart1 cartItem;
	public interface Cart1{
		public void onClick(CommodityInfo info,int position);
	}
	public void setCart1(Cart1 cartItem)
	{
		this.cartItem=cartItem;
	}
	public GoodsHomeAdapter(Context context,ArrayList<CommodityInfo> comInfoList){
		this.context=context;
		this.comInfoList=comInfoList;
		this.layoutInflater =LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}
	
	@Override
	public int getCount() {
		return comInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return comInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		// Only freshly inflated rows look up their child views. Recycled rows get their Holder
		// back from the tag set below.
		if(convertView==null){
			convertView = layoutInflater.inflate(R.layout.goods_home_list_item, null);
			holder.titleTV = (TextView) convertView.findViewById(R.id.titleTV);
			holder.newPriceTV=(TextView) convertView.findViewById(R.id.newPriceTV);
			holder.imgView=(ImageView) convertView.findViewById(R.id.imgView);
			holder.cartLin=(LinearLayout) convertView.findViewById(R.id.cartLin);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		// The item is captured as a final local, so the click handler passes the item bound here
		// instead of calling comInfoList.get(position) again at tap time.
		final CommodityInfo commInfo= comInfoList.get(position);
		holder.titleTV.setText(comInfoList.get(position).getName());
		holder.newPriceTV.setText("￥"+comInfoList.get(position).getPrice());
		bitmapUtils.display(holder.imgView, comInfoList.get(position).getImgurl());
		// The listener is re-attached on every bind so a recycled row reports its current item and
		// position.
		holder.cartLin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cartItem.onClick(commInfo, position);
			}
		});
		return convertView;
	}
	public class Holder {
		TextView titleTV,newPriceTV,scoreTV,numsTV;
		ImageView imgView;
		LinearLayout cartLin;
	}
}

/*
 * Shows product rows with the name, a price prefixed with ￥, the sales volume after "销量 : ", the
 * score followed by "分" and an image. A tap on a row's cart area is forwarded, together with the
 * product and its position, to the Cart callback registered through setCart. The screen that owns
 * the list therefore decides what that tap does.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.telrovik.shenxian.cyx.R;
import com.prisatix.eneity.CommodityInfo;

import java.util.ArrayList;

public class CommodityAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CommodityInfo> comInfoList=new ArrayList<CommodityInfo>();
	private LayoutInflater layoutInflater;
	BitmapUtils bitmapUtils;
	private Holder holder;
	public CommodityAdapter(Context context, ArrayList<CommodityInfo> comInfoList) {
		super();
		this.context = context;
		this.comInfoList=comInfoList;
		layoutInflater=LayoutInflater.from(context);
		bitmapUtils=new BitmapUtils(context);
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
		holder=new Holder();
		if (convertView==null) {
			convertView=layoutInflater.inflate(R.layout.commodity_list_item, null);
			holder.titleTV=(TextView)convertView.findViewById(R.id.titleTV);
			holder.newPriceTV=(TextView)convertView.findViewById(R.id.newPriceTV);
			holder.numsTV=(TextView)convertView.findViewById(R.id.numsTV);
			holder.scoreTV=(TextView)convertView.findViewById(R.id.scoreTV);
			holder.imgView=(ImageView) convertView.findViewById(R.id.imgView);
			holder.cartLin=(LinearLayout) convertView.findViewById(R.id.cartLin);
			convertView.setTag(holder);
		}else {
			holder=(Holder)convertView.getTag();
		}
		// Captured as final so the listener reports the product shown at bind time, even after the
		// row is recycled.
		final CommodityInfo commInfo=comInfoList.get(position);
		holder.titleTV.setText(comInfoList.get(position).getName());
		holder.newPriceTV.setText("￥"+comInfoList.get(position).getPrice());
		holder.numsTV.setText("销量 : "+comInfoList.get(position).getVolume());
		holder.scoreTV.setText(comInfoList.get(position).getScore()+"分");
		bitmapUtils.display(holder.imgView, comInfoList.get(position).getImgurl());
		holder.cartLin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cartItem is read at tap time, so setCart must have been called before any tap on
				// the cart area.
				cartItem.onClick(commInfo, position);
			}
		});
		return convertView;
	}
	
	
	public class Holder{
		TextView titleTV;
		TextView newPriceTV;
		TextView numsTV;
		TextView scoreTV;
		ImageView imgView;
		LinearLayout cartLin;
		
	}
	Cart cartItem;

	public void setCart(Cart cartItem) {
		this.cartItem = cartItem;
	}

	/**
	 * Implemented by the list's owner; it receives the tapped product and its row position.
	 */
	public interface Cart {
		public void onClick(CommodityInfo cInfo, final int position);
	}
}

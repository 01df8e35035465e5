/*
 * Lists the cart items being confirmed in an order, each row showing the item's picture, name,
 * current price and quantity. The caller's list is kept by reference. Each row is inflated once
 * with its four views cached in a Holder tag, then refilled from the entry at the requested
 * position.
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
import com.prisatix.eneity.CartInfo;

import java.util.ArrayList;

/**
 * 确认订单商品适配器
 */
public class SureCartAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CartInfo> cartList = new ArrayList<CartInfo>();
	private LayoutInflater layoutInflater;
	private Holder holder;
	BitmapUtils bitmapUtils;

	public SureCartAdapter(Context context, ArrayList<CartInfo> cartList) {
		this.context = context;
		this.cartList = cartList;
		layoutInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return cartList.size();
	}

	@Override
	public Object getItem(int position) {
		return cartList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.sure_cart_list_item, null);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			holder.titleTV = (TextView) convertView.findViewById(R.id.titleTV);
			holder.priceTV = (TextView) convertView.findViewById(R.id.priceTV);
			holder.numsTV = (TextView) convertView.findViewById(R.id.numsTV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The picture is loaded from the item's URL into the possibly reused image view.
		bitmapUtils.display(holder.imgView, cartList.get(position).getImgurl());
		holder.titleTV.setText(cartList.get(position).getName());
		// Price and count stay strings and only get a prefix. For example, currentprice "12.50"
		// shows as ￥12.50 and buycount "2" as ×2; a null value appears as the text null after the
		// prefix.
		holder.priceTV.setText("￥"+cartList.get(position).getCurrentprice());
		holder.numsTV.setText("×"+cartList.get(position).getBuycount());
		return convertView;
	}

	public class Holder {
		ImageView imgView;
		TextView titleTV;
		TextView priceTV;
		TextView numsTV;
	}
}

/*
 * Shows the pictures of an order's products, one cell per product, each loading the image at the
 * product's URL. The adapter keeps the caller's list and inflates each cell once, with its image
 * view cached in a Holder tag. It sets the URL again whenever a cell is reused.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.telrovik.shenxian.cyx.R;
import com.prisatix.eneity.OrderProInfo;

import java.util.ArrayList;

/**
 * 订单商品图片适配器
 */
public class OrderImageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<OrderProInfo> orderProList = new ArrayList<OrderProInfo>();
	private LayoutInflater layoutInflater;
	private Holder holder;
	BitmapUtils bitmapUtils;

	public OrderImageAdapter(Context context, ArrayList<OrderProInfo> orderProList) {
		this.context = context;
		this.orderProList = orderProList;
		layoutInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return orderProList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderProList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, not product ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.order_img_list_item, null);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Only the picture is bound; the product's name, price and count are not shown in these
		// cells.
		bitmapUtils.display(holder.imgView, orderProList.get(position).getImgurl());
		return convertView;
	}

	public class Holder {
		ImageView imgView;
	}
}

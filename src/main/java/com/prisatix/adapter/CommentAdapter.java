/*
 * Lists the products of an order with their name and image. Tapping a row opens CommSubActivity,
 * with that product's OrderProInfo passed in the intent under "orderPro". Each bind attaches a
 * fresh OnClick that holds the product at that position, so a recycled row opens the product it
 * now shows.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.telrovik.shenxian.cyx.CommSubActivity;
import com.telrovik.shenxian.cyx.R;
import com.prisatix.eneity.OrderProInfo;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<OrderProInfo> orderProList=new ArrayList<OrderProInfo>();
	private LayoutInflater layoutInflater;
	BitmapUtils bitmapUtils;
	private Holder holder;
	public CommentAdapter(Context context, ArrayList<OrderProInfo> orderProList) {
		super();
		this.context = context;
		this.orderProList=orderProList;
		layoutInflater=LayoutInflater.from(context);
		bitmapUtils=new BitmapUtils(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder=new Holder();
		if (convertView==null) {
			convertView=layoutInflater.inflate(R.layout.comment_list_item, null);
			holder.nameTV=(TextView)convertView.findViewById(R.id.nameTV);
			holder.imgView=(ImageView)convertView.findViewById(R.id.imgView);
			// commLin is the whole tappable area of the row.
			holder.commLin=(LinearLayout) convertView.findViewById(R.id.commLin);
			convertView.setTag(holder);
		}else {
			holder=(Holder)convertView.getTag();
		}
		
		holder.nameTV.setText(orderProList.get(position).getName());
		bitmapUtils.display(holder.imgView, orderProList.get(position).getImgurl());
		// The listener captures the item object itself, not the position.
		holder.commLin.setOnClickListener(new OnClick(holder, orderProList.get(position)));
		return convertView;
	}
	
	public class Holder{
		TextView nameTV;
		ImageView imgView;
		LinearLayout commLin;
	}
	class OnClick implements View.OnClickListener{

		private Holder holder;
		private OrderProInfo orderProInfo;
		public OnClick(Holder holder, OrderProInfo orderProInfo) {
			this.holder = holder;
			this.orderProInfo = orderProInfo;
		}

		@Override
		public void onClick(View v) {
			Intent info=new Intent(context,CommSubActivity.class);
			// The object travels as an intent extra, which needs OrderProInfo to be Serializable
			// or Parcelable.
			info.putExtra("orderPro", orderProInfo);
			context.startActivity(info);
		}
		
	}
}

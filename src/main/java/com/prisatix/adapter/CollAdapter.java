/*
 * Shows a list of collected items. Each row has the item's name, a price prefixed with ￥ and an
 * image that BitmapUtils loads from the item's url. Rows are recycled through a Holder kept in the
 * view tag.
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
import com.prisatix.eneity.CollInfo;

import java.util.ArrayList;

public class CollAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CollInfo> cInfoList=new ArrayList<CollInfo>();
	private LayoutInflater layoutInflater;
	BitmapUtils bitmapUtils;
	private Holder holder;
	public CollAdapter(Context context, ArrayList<CollInfo> cInfoList) {
		super();
		this.context = context;
		this.cInfoList=cInfoList;
		layoutInflater=LayoutInflater.from(context);
		bitmapUtils=new BitmapUtils(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new Holder is filled only on first inflation; recycled rows reuse the one stored in
		// their tag.
		holder=new Holder();
		if (convertView==null) {
			convertView=layoutInflater.inflate(R.layout.score_list_item, null);
			holder.nameTV=(TextView)convertView.findViewById(R.id.nameTV);
			// The price goes into the view with id scoreTV of the score_list_item layout.
			holder.priceTV=(TextView)convertView.findViewById(R.id.scoreTV);
			holder.imgView=(ImageView)convertView.findViewById(R.id.imgView);
			convertView.setTag(holder);
		}else {
			holder=(Holder)convertView.getTag();
		}
		
		holder.nameTV.setText(cInfoList.get(position).getName());
		holder.priceTV.setText("￥"+cInfoList.get(position).getPrice());
		bitmapUtils.display(holder.imgView, cInfoList.get(position).getImgurl());
		return convertView;
	}
	
	public class Holder{
		TextView nameTV;
		TextView priceTV;
		ImageView imgView;
		
	}
}

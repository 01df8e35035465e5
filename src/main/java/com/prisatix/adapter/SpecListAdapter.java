/*
 * Lists a product's attributes, one row per AttrOrSpecInfo showing its name and a grid of its
 * values. For every row, getView builds a new SpecGridAdapter from the row's value array, its name
 * and its position. That grid then reads its selection flags from SelectedSpec under this position
 * and name. Reordering aosInfoList therefore changes which stored flags each grid reads.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.telrovik.shenxian.cyx.R;
import com.prisatix.eneity.AttrOrSpecInfo;
import com.prisatix.help.MyGridView;

import java.util.ArrayList;

/**
 * 商品详情属性适配器
 */
public class SpecListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList <AttrOrSpecInfo> aosInfoList = new ArrayList<AttrOrSpecInfo>();
	private LayoutInflater layoutInflater;
	private Holder holder;
	/**
	 * Holds only the adapter built for the row drawn most recently.
	 */
	SpecGridAdapter specGridAdapter;
    BitmapUtils bitmapUtils ;
	
	public SpecListAdapter(Context context,ArrayList <AttrOrSpecInfo> aosInfoList){
		this.context = context;
		this.aosInfoList = aosInfoList;
		this.layoutInflater=LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);

	}
	@Override
	public int getCount() {
		return this.aosInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.aosInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.spec_list_item, null);
			holder.specNameTV = (TextView)convertView.findViewById(R.id.specNameTV);
			holder.specGridList = (MyGridView)convertView.findViewById(R.id.specGridList);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.specNameTV.setText(aosInfoList.get(position).getName());
			String[] value = aosInfoList.get(position).getValue();
			
			// A new grid adapter is built on every call, including for reused views, so a recycled
			// row never shows the previous row's options.
			specGridAdapter = new SpecGridAdapter(context, value,aosInfoList.get(position).getName(),position);
			holder.specGridList.setAdapter(specGridAdapter);

		return convertView;
	}
	public class Holder {
		TextView specNameTV;
		MyGridView specGridList;
	}

}

/*
 * Shows a list of classification names, one row per ClassifyInfo, with one highlighted row. The
 * caller sets the highlight with setSelectItem, and getView checks each position against that
 * index to choose the style. Each row view is reused through its tag, which keeps the title and
 * background views already looked up.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.shenxian.cyx.R;
import com.prisatix.eneity.ClassifyInfo;

import java.util.ArrayList;

/**
 * 分类适配器
 */
public class SortListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList <ClassifyInfo> cInfoList = new ArrayList<ClassifyInfo>();
	private LayoutInflater layoutInflater;
	private Holder holder;
	/**
	 * This position is drawn highlighted. It starts at 0, so the first row is highlighted until
	 * the caller changes it.
	 */
	private int selectItem = 0;
	
	public SortListAdapter(Context context,ArrayList <ClassifyInfo> cInfoList){
		this.context = context;
		this.cInfoList = cInfoList;
		this.layoutInflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return this.cInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.cInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * This only stores the index. The highlight moves once the rows are redrawn, for example after
	 * the caller calls notifyDataSetChanged.
	 */
	public void setSelectItem(int selectItem){
		this.selectItem =selectItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.title_list_item, null);
			holder.titleTV = (TextView)convertView.findViewById(R.id.titleTV);
			holder.linback = (LinearLayout)convertView.findViewById(R.id.linback);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// Both branches set the text color and the background because a reused view keeps the
		// previous row's style. For example, with selectItem 2, a view built for row 2 and reused
		// for row 5 goes back to the plain style.
		if(position == selectItem){
			holder.titleTV.setTextColor(context.getResources().getColor(R.color.darkYellow));
			holder.linback.setBackgroundResource(R.drawable.sort_list_img_y);
			
		}else{
			holder.titleTV.setTextColor(context.getResources().getColor(R.color.lightblack));
			holder.linback.setBackgroundResource(R.drawable.sort_list_img_w);
		}
		holder.titleTV.setText(cInfoList.get(position).getName());
		return convertView;
	}
	public class Holder {
		TextView titleTV;
		LinearLayout linback;
	}
}

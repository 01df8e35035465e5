/*
 * Lists area names, each with a radio button, and allows a single selection across the list. The
 * chosen row's position is kept in selectItem, where -1 means none is chosen. Checking a button
 * stores that row's position and calls notifyDataSetChanged. The redraw then checks only the row
 * whose position equals selectItem and unchecks every other row. Callers read the choice with
 * getSelectItem and can set one in advance with setSelectItem.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telrovik.shenxian.cyx.R;
import com.prisatix.eneity.AreaInfo;

import java.util.ArrayList;

/**
 * 
* @类名: AreaAdapter
* @功能描述: 区域选择
 */
public class AreaAdapter extends BaseAdapter {
	
	private Context context;
	
	private LayoutInflater layoutInflater;
	
	private Holder holder;
	
	private ArrayList<AreaInfo> aInfoList = new ArrayList<AreaInfo>();
	
	/**
	 * -1 never matches a position, since positions start at 0, so no row starts checked.
	 */
	private int selectItem = -1;

	public AreaAdapter(Context context,ArrayList<AreaInfo> aInfoList){
		this.context = context;
		this.aInfoList = aInfoList;
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return aInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return aInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Does not redraw by itself; the caller must call notifyDataSetChanged for the change to show.
	 */
	public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }
	
	public int getSelectItem() {
        return selectItem;
    }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if(convertView==null){
			convertView = layoutInflater.inflate(R.layout.area_list_item, null);
			
			holder.titleTV = (TextView)convertView.findViewById(R.id.titleTV);
			holder.checkBtn = (RadioButton)convertView.findViewById(R.id.checkBtn);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		holder.titleTV.setText(aInfoList.get(position).getName());
		
		holder.checkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking never clears selectItem; only a check moves it to another row.
				if (isChecked) {
                    selectItem = position;
                }
                notifyDataSetChanged();
			}
		});
		
		// Example: with three rows, checking row 2 sets selectItem to 2; after the redraw rows 0
		// and 1 get setChecked(false) and row 2 gets setChecked(true).
		if(selectItem == position) {
            holder.checkBtn.setChecked(true);
        }
        else {
            holder.checkBtn.setChecked(false);
        }
		
		return convertView;
	}

	public class Holder{
		TextView titleTV;
		RadioButton checkBtn;
	}
}

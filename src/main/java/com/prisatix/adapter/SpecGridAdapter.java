/*
 * Draws the option names of one product attribute and marks the chosen ones from Boolean flags
 * held in the shared SelectedSpec data, found by the attribute's index and name. Each getView
 * reads the flag at its position to pick the chosen or plain style, and it attaches a click
 * listener. A click sets that position's flag true and every other flag false, then asks the grid
 * to redraw so every option takes the style its flag now gives.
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
import com.prisatix.help.SelectedSpec;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商品详情属性适配器
 */
public class SpecGridAdapter extends BaseAdapter {
	
	/**
	 * Starts at -1. A click stores the clicked position here.
	 */
	private int selectItem = -1;
	private String[] nameList;
	private Context context;
	private LayoutInflater layoutInflater;
	private Holder holder;
	/**
	 * This is the attribute's row position in the outer list. It is the outer key of the
	 * SelectedSpec data and also the key inside the per-name map.
	 */
	private int index;
	private String name;
    BitmapUtils bitmapUtils ;
	
	public SpecGridAdapter(Context context,String[] nameList,String name,int index){
		this.context = context;
		this.nameList = nameList;
		this.name=name;
		this.index=index;
		this.layoutInflater=LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);

	}
	@Override
	public int getCount() {
		return this.nameList.length;
	}

	@Override
	public Object getItem(int position) {
		return this.nameList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void setSelectItem(int selectItem){
		this.selectItem =selectItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.spec_grid_item, null);
			holder.nameTV = (TextView)convertView.findViewById(R.id.nameTV);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.nameTV.setText(nameList[position]);
		// The lookup walks the nested map as data[index][name][index][position]. Every level must
		// already exist, and the flag list needs at least nameList.length entries, or getView
		// throws.
		HashMap <Integer,HashMap<String , HashMap<Integer, ArrayList<Boolean>>>> getdata = SelectedSpec.getdata();
		  HashMap<String , HashMap<Integer, ArrayList<Boolean>>> specMap = getdata.get(index);
		  HashMap<Integer, ArrayList<Boolean>> boolMap = specMap.get(name);
		  ArrayList<Boolean> flags = boolMap.get(index);
		  Boolean bool = flags.get(position);
		  if(bool){
			  holder.nameTV.setTextColor(context.getResources().getColor(R.color.white));
			  holder.nameTV.setBackgroundResource(R.drawable.addr_btn_img_y);
		  }else{
			  holder.nameTV.setTextColor(context.getResources().getColor(R.color.lightblack));
			  holder.nameTV.setBackgroundResource(R.drawable.addr_btn_img);
		  }
		  // A new listener is made on every call and captures this view's holder, so the click
		  // restyles the same TextView it was bound to.
		  holder.nameTV.setOnClickListener(new OnClick(holder,position,index,name));
		return convertView;
	}
	public class Holder {
		TextView nameTV;
	}
	/**
	 * Holds the row's holder, its position and both lookup keys, so a click knows which flag list
	 * to rewrite.
	 */
	class OnClick implements View.OnClickListener{
		private Holder holder;
		private int position;
		private int index;
		private String name;
        
		public OnClick(Holder holder,int position,int index,String name){

			this.holder = holder;
			this.index=index;
			this.position = position;
			this.name=name;

		}

		@Override
		public void onClick(View view) {
			// Restyles the clicked option at once. The redraw below then resets the other options
			// from their flags.
			holder.nameTV.setTextColor(context.getResources().getColor(R.color.white));
			holder.nameTV.setBackgroundResource(R.drawable.addr_btn_img_y);
			selectItem=position;
		    HashMap<Integer, HashMap<String,HashMap<Integer,ArrayList<Boolean>>>> getdata = SelectedSpec.getdata();
		    HashMap<String, HashMap<Integer, ArrayList<Boolean>>> specMap = getdata.get(index);
		    HashMap<Integer, ArrayList<Boolean>> boolMap = specMap.get(name);
		    ArrayList<Boolean> flags = boolMap.get(index);
			// Makes the choice exclusive. For example, flags [true, false, false] and a click on
			// position 2 give [false, false, true].
			for (int i=0;i<flags.size();i++){
				if(position==i){
					flags.set(i, true);
				}else{
					flags.set(i, false);
				}
			}
			// Runs getView again for the visible options, so an option chosen earlier goes back to
			// the plain style.
			notifyDataSetChanged();
		}

	}

}

/*
 * Shows product comments one per row, with the commenter's nickname, the date and the text, all
 * taken from the AssessInfo list passed in. Each row view keeps a tagged Holder, so recycled views
 * skip the findViewById lookups.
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
import com.prisatix.eneity.AssessInfo;

import java.util.ArrayList;

/**
 * 
* @类名: AssessAdapter
* @功能描述: 商品评论
 */
public class AssessAdapter extends BaseAdapter {
	
	private Context context;
	
	private LayoutInflater layoutInflater;
	
	private Holder holder;
	
	private ArrayList<AssessInfo> assInfoList = new ArrayList<AssessInfo>();
	
	BitmapUtils bitmapUtils;
	
	public AssessAdapter(Context context,ArrayList<AssessInfo> assInfoList){
		this.context = context;
		// The list is kept by reference; changes its owner makes appear after that owner calls
		// notifyDataSetChanged.
		this.assInfoList = assInfoList;
		layoutInflater = LayoutInflater.from(context);
		
		bitmapUtils = new BitmapUtils(context);
	}
	
	@Override
	public int getCount() {
		return assInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return assInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new Holder is filled only for a freshly inflated row; a recycled row uses the Holder
		// stored in its tag.
		holder = new Holder();
		if(convertView==null){
			convertView = layoutInflater.inflate(R.layout.assess_list_item, null);
			
			holder.nickTV = (TextView)convertView.findViewById(R.id.nickTV);
			holder.timeTV = (TextView)convertView.findViewById(R.id.timeTV);
			holder.assConTV = (TextView)convertView.findViewById(R.id.assConTV);

			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		// All three texts are set on every bind so that a recycled view does not keep the previous
		// comment.
		holder.nickTV.setText(assInfoList.get(position).getNickname());
		
		holder.timeTV.setText(assInfoList.get(position).getDate());
		
		holder.assConTV.setText(assInfoList.get(position).getContents());

		return convertView;
	}

	public class Holder{
		TextView nickTV;//评论人
		TextView timeTV;
		TextView assConTV;
	}	
	
}

/*
 * Binds CommodityInfo items to home_public_list_item rows with an image, a name and a price, and
 * forwards cart-icon taps to a Cart3 set through setCart3. Child views are looked up by that
 * layout's _001 ids once per inflated row, then reused from the Holder in the row tag. setCart3
 * has to be called before a tap, as the handler calls cartItem without a null check.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.telrovik.shenxian.cyx.R;
import com.prisatix.eneity.CommodityInfo;

import java.util.ArrayList;

public class HomePublicadapter extends BaseAdapter {

	private Holder holder;
	private ArrayList<CommodityInfo> cInfoList = new ArrayList<CommodityInfo>();
	private Context context;
	private LayoutInflater layoutInflater;
	BitmapUtils bitmapUtils;
	Cart3 cartItem;
	public interface Cart3{
		public void onClick(CommodityInfo cInfo,int position);
	}
	public void setCart3(Cart3 cartItem)
	{
		this.cartItem=cartItem;
	}
	public HomePublicadapter(Context context,ArrayList<CommodityInfo> cInfoList){
		this.context=context;
		this.cInfoList=cInfoList;
		this.layoutInflater =LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if(convertView==null){
			// The row is inflated with no parent, so it is not attached here. The list attaches
			// the view that getView returns.
			convertView = layoutInflater.inflate(R.layout.home_public_list_item, null);
			holder.titleTV = (TextView) convertView.findViewById(R.id.titleTV_001);
			holder.newPriceTV = (TextView) convertView.findViewById(R.id.newPriceTV_001);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView_001);
			holder.cartImg = (ImageView) convertView.findViewById(R.id.cartImg_001);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		bitmapUtils.display(holder.imgView, cInfoList.get(position).getImgurl());
		holder.titleTV.setText(cInfoList.get(position).getName());
		// getPrice is appended to a ￥ prefix, so a price of 8 shows as ￥8.
		holder.newPriceTV.setText("￥"+cInfoList.get(position).getPrice());
		holder.cartImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The item is read from cInfoList when the icon is tapped, not when the row is
				// bound, so it reflects the list at that moment.
				cartItem.onClick(cInfoList.get(position), position);
			}
		});		
		return convertView;
	}
	public class Holder {
		TextView titleTV,newPriceTV,oldPriceTV;
		ImageView imgView,cartImg;
	}
}

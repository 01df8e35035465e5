/*
 * Binds exchange records to rows showing name, points spent, shipping state, exchange date and
 * image. A row view is inflated only when none is recycled, its child views are cached in a Holder
 * kept as its tag, and every bind refills all fields from the record at that position.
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
import com.prisatix.eneity.RecordInfo;

import java.util.ArrayList;

public class RecordAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<RecordInfo> recordInfoList = new ArrayList<RecordInfo>();
	private Holder holder;

	BitmapUtils bitmapUtils;

	public RecordAdapter(Context c, ArrayList<RecordInfo> recordInfoList) {
		this.context = c;
		this.recordInfoList = recordInfoList;
		this.layoutInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(c);
	}

	@Override
	public int getCount() {
		return recordInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return recordInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.record_list_item, null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			holder.scoreTV = (TextView) convertView.findViewById(R.id.scoreTV);
			holder.sendTV = (TextView) convertView.findViewById(R.id.sendTV);
			holder.dateTV = (TextView) convertView.findViewById(R.id.dateTV);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.nameTV.setText(recordInfoList.get(position).getName());
		// The cost string sits between the two words, so a cost of "200" reads 花费200积分.
		holder.scoreTV.setText("花费" + recordInfoList.get(position).getCost() + "积分");
		// Only the exact string "False" counts as not yet shipped. Any other value, including
		// "false", an empty string or null, shows as shipped.
		if ("False".equals(recordInfoList.get(position).getIssend())) {
			holder.sendTV.setText("尚未发货");
		} else {
			holder.sendTV.setText("已经发货");
		}
		// The date string is shown exactly as the record holds it, with no formatting.
		holder.dateTV.setText("兑换时间: " + recordInfoList.get(position).getDate());
		// BitmapUtils loads the image from the record's URL into this row's view.
		bitmapUtils.display(holder.imgView, recordInfoList.get(position).getImgurl());
		return convertView;
	}

	public class Holder {
		TextView nameTV, scoreTV, dateTV, sendTV;
		ImageView imgView;
	}
}

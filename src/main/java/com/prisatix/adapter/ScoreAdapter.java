/*
 * Binds point-priced items to rows that show a name, a cost in points and an image. A row view is
 * inflated only when none is recycled, and its child views are cached in a Holder kept as its tag.
 * Every bind refills all three views from the item at that position.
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
import com.prisatix.eneity.ScoreInfo;

import java.util.ArrayList;

public class ScoreAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<ScoreInfo> scoreInfoList = new ArrayList<ScoreInfo>();
	private Holder holder;

	BitmapUtils bitmapUtils;

	public ScoreAdapter(Context c, ArrayList<ScoreInfo> scoreInfoList) {
		this.context = c;
		this.scoreInfoList = scoreInfoList;

		this.layoutInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(c);
	}

	@Override
	public int getCount() {
		return scoreInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return scoreInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only used when a new row is inflated; a recycled view brings its own Holder from its
		// tag.
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.score_list_item, null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			holder.scoreTV = (TextView) convertView.findViewById(R.id.scoreTV);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.nameTV.setText(scoreInfoList.get(position).getName());
		// The cost is joined straight onto the points word, so a cost of "50" shows as 50积分 and a
		// null cost shows as null积分.
		holder.scoreTV.setText(scoreInfoList.get(position).getCost() + "积分");
		// The item's image URL goes to BitmapUtils, which fills the row's image view.
		bitmapUtils.display(holder.imgView, scoreInfoList.get(position).getImgurl());
		return convertView;
	}

	public class Holder {
		TextView nameTV, scoreTV;
		ImageView imgView;
	}
}

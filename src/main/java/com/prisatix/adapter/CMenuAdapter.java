/*
 * Adapts classification entries to list rows that show a picture loaded from the entry's image
 * URL, plus the entry's name. The row layout is chosen at construction. The public constructor
 * uses the default row, while the protected one lets subclasses such as MenuAdapter supply another
 * layout, which must still contain imgView and nameTV. Each row is inflated once, its views are
 * cached in a Holder stored as the row's tag, and it is refilled for each position.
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
import com.prisatix.eneity.ClassifyInfo;

import java.util.ArrayList;

/**
 * 菜谱分类适配器
 */
public class CMenuAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ClassifyInfo> cInfoList = new ArrayList<ClassifyInfo>();
	private LayoutInflater layoutInflater;
	private Holder holder;
	private int rowLayout;
	BitmapUtils bitmapUtils;

	public CMenuAdapter(Context context, ArrayList<ClassifyInfo> cInfoList) {
		this(context, cInfoList, R.layout.cmenu_list_item);
	}

	/**
	 * One BitmapUtils is created per adapter and shared by all rows for image loading.
	 */
	protected CMenuAdapter(Context context, ArrayList<ClassifyInfo> cInfoList, int rowLayout) {
		this.rowLayout = rowLayout;
		this.context = context;
		this.cInfoList = cInfoList;
		layoutInflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(rowLayout, null);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The URL is set on every bind, so a recycled row's picture is replaced by this position's
		// image.
		bitmapUtils.display(holder.imgView, cInfoList.get(position).getImgurl());
		holder.nameTV.setText(cInfoList.get(position).getName());
		return convertView;
	}

	public class Holder {
		ImageView imgView;
		TextView nameTV;
	}
}

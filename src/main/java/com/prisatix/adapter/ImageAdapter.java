/*
 * Shows a grid of pictures, each cell loading the image at its entry's URL. The cell layout is
 * fixed per instance. The public constructor uses the grid cell, and the protected one lets a
 * subclass such as ImageOneAdapter use its own layout, which must contain an imgView. Cells are
 * inflated once, cached with their Holder as the tag, and given a new URL each time they are
 * reused.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.telrovik.shenxian.cyx.R;
import com.prisatix.eneity.ImgUrlInfo;

import java.util.ArrayList;

/**
 * 图片网格适配器
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ImgUrlInfo> imgList = new ArrayList<ImgUrlInfo>();
	private LayoutInflater layoutInflater;
	private Holder holder;
	private int rowLayout;
	BitmapUtils bitmapUtils;

	public ImageAdapter(Context context, ArrayList<ImgUrlInfo> imgList) {
		this(context, imgList, R.layout.image_grid_item);
	}

	protected ImageAdapter(Context context, ArrayList<ImgUrlInfo> imgList, int rowLayout) {
		this.rowLayout = rowLayout;
		this.context = context;
		this.imgList = imgList;
		layoutInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

	@Override
	public Object getItem(int position) {
		return imgList.get(position);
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
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Setting the URL on every call makes a recycled cell drop the picture of its previous
		// position.
		bitmapUtils.display(holder.imgView, imgList.get(position).getImgurl());
		return convertView;
	}

	public class Holder {
		ImageView imgView;
	}
}

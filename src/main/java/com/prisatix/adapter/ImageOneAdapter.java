/*
 * Reuses ImageAdapter's image binding with the imageone_list_item row layout instead of the grid
 * cell.
 */
package com.prisatix.adapter;

import android.content.Context;

import com.prisatix.eneity.ImgUrlInfo;
import com.telrovik.shenxian.cyx.R;

import java.util.ArrayList;

/**
 * 图片列表适配器
 */
public class ImageOneAdapter extends ImageAdapter {

	public ImageOneAdapter(Context context, ArrayList<ImgUrlInfo> list) {
		super(context, list, R.layout.imageone_list_item);
	}
}

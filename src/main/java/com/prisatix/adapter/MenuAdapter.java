/*
 * Shows classification entries like CMenuAdapter, but inflates menu_list_item for each row instead
 * of the default.
 */
package com.prisatix.adapter;

import android.content.Context;

import com.prisatix.eneity.ClassifyInfo;
import com.telrovik.shenxian.cyx.R;

import java.util.ArrayList;

/**
 * 菜谱适配器
 */
public class MenuAdapter extends CMenuAdapter {

	public MenuAdapter(Context context, ArrayList<ClassifyInfo> list) {
		super(context, list, R.layout.menu_list_item);
	}
}

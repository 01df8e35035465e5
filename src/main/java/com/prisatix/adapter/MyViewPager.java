/*
 * Pages through a fixed list of prepared views, one per page. instantiateItem attaches the view
 * for a position to the container and returns that same view as the page key. isViewFromObject
 * therefore compares by identity, and destroyItem detaches the view again.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 首页广告图片的ViewPager适配器
 */
public class MyViewPager extends PagerAdapter {
	private ArrayList<View> views;

	public MyViewPager(ArrayList<View> views, Context context, ArrayList<String> imgList) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

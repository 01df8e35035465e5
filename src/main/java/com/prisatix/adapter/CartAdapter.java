/*
 * Draws shopping-cart rows at shop level. Each row has a shop checkbox and a nested MyListView
 * that lists that shop's products through a CartOneAdapter, given the whole list and the row
 * index. Shop check states live in the isSelected map, keyed by row index. Product check states
 * live in the static SelectedState map, keyed by the same index. Clicking a shop checkbox sets
 * every product of that shop to the same state and then calls ShopCartFragment.setChecked().
 * setIsSelected must be given a map before the list draws.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrovik.shenxian.cyx.R;
import com.telrovik.shenxian.cyx.ShopCartFragment;
import com.prisatix.help.MyListView;
import com.prisatix.help.SelectedState;

import java.util.ArrayList;
import java.util.HashMap;

/*******************************************************************************
 * @ClassName CartAdapter
 * @Description 购物车适配器类
 *
 *******************************************************************************/
public class CartAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private Holder holder;
	private ArrayList<String> messInfoList = new ArrayList<>();
	/**
	 * Must hold a Boolean for each row index before getView runs; unboxing a missing entry in
	 * getView throws NullPointerException.
	 */
	private HashMap<Integer, Boolean> isSelected;
	private CartOneAdapter cartOneAdapter;
	private Boolean bool = false;

	public CartAdapter(Context context, ArrayList<String> lis) {
		this.context = context;
		this.messInfoList = lis;
		layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// The row count is fixed at seven, whatever the size of messInfoList.
		return 7;
	}

	public Object getItem(int position) {
		return messInfoList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.cart_list_item, null);

			holder.shopNameTV = (TextView) convertView
					.findViewById(R.id.shopNameTV);
			holder.checkBtn = (CheckBox) convertView
					.findViewById(R.id.checkBtn);
			holder.imgView=(ImageView)convertView.findViewById(R.id.imgView);
			holder.myList = (MyListView) convertView.findViewById(R.id.myList);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.checkBtn.setChecked(getIsSelected().get(position));

		// 里面的商品
		cartOneAdapter = new CartOneAdapter(context, messInfoList, position);
		// 商品是listview里面的
		holder.myList.setAdapter(cartOneAdapter);

		// 点击商家选项后
		holder.checkBtn.setOnClickListener(new OnClick(holder, null, position));
		holder.myList.setOnItemClickListener(new OnItemClick(holder, null));

		return convertView;
	}

	class OnClick implements View.OnClickListener {

		private Holder holderC;
		private String shoplist;
		private int index;

		public OnClick(Holder holder, String list, int index) {
			this.holderC = holder;
			this.shoplist = list;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// A CheckBox toggles before its OnClickListener fires, so isChecked() is already the
			// new state. Example: shop 2 starts unchecked with three products; a click stores
			// isSelected[2]=true and turns its product list into [true, true, true].
			if (holderC.checkBtn.isChecked()) {
				// 当前商家的商品改为选中
				HashMap<Integer, Boolean> selected = getIsSelected();
				selected.put(index, true);
				// 获得当前商家的商品选中状态集合
				ArrayList<Boolean> lis = SelectedState.getIsSelected().get(
						index);
				for (int i = 0; i < lis.size(); i++) {
					lis.set(i, true);// 设置状态为选中
				}
				// 存入集合
				SelectedState.getIsSelected().put(index, lis);
			} else {// 当前商家的商品没有选中
					// 当前商家的商品改为未选中
				HashMap<Integer, Boolean> selected = getIsSelected();
				selected.put(index, false);
				// 获得当前商家的商品选中状态集合
				ArrayList<Boolean> lis = SelectedState.getIsSelected().get(
						index);
				for (int i = 0; i < lis.size(); i++) {
					lis.set(i, false);// 当前商品的选中状态集合改为未选中
				}
				// 存入集合
				SelectedState.getIsSelected().put(index, lis);
			}
			
			// Runs after both maps are updated, so the fragment reads the new shop and product
			// states.
			ShopCartFragment.setChecked();  	
		}
	}

	class OnItemClick implements AdapterView.OnItemClickListener {

		private Holder holderC;
		private String shoplist;

		public OnItemClick(Holder holder, String list) {
			this.holderC = holder;
			this.shoplist = list;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
		}

	}

	public class Holder {
		CheckBox checkBtn;
		TextView shopNameTV;
		MyListView myList;
		ImageView imgView;
	}

	public void setvs(Boolean bool) {
		this.bool = bool;
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * Clears the map it is given before keeping it, so the caller must fill the map after this
	 * call. A map filled beforehand ends up empty, and getView would then fail when it unboxes an
	 * entry.
	 */
	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		isSelected.clear();
		this.isSelected = isSelected;
	}
}

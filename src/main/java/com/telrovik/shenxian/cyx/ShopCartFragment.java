/*
 * Cart tab screen that tracks row selection for a master "select all" checkbox. The view is
 * inflated once and reused, and init seeds seven rows as unselected, each with two unselected
 * sub-flags held in a map it shares through SelectedState. The static setChecked and setCheckedOne
 * can be called without an instance; they recompute the row and master states and refresh the
 * adapter. Both rely on the static adapter and checkbox that init sets and that onDestroy clears.
 * Pulling the list only adjusts paging counters.
 */
package com.telrovik.shenxian.cyx;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.adapter.CartAdapter;
import com.prisatix.help.SelectedState;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopCartFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener{
	private View mView;
	private PullToRefreshListView cartList;
	private Button payMentBtn;
	ProgressDialog progressDialog;
	private TextView priceTV;
	
	/**
	 * Static so setChecked and setCheckedOne can reach it. It holds whatever the latest init
	 * created, until that fragment is destroyed.
	 */
	private static CartAdapter cartAdapter;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused, so a later onCreateView neither re-runs init nor
		// reseeds the selection maps.
		if (mView == null)
			initView(inflater, container);
		return mView;
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.shop_cart, container, false);
		init();
	}
	private static CheckBox allCheck;
	public void init(){
		
		allCheck = (CheckBox)mView.findViewById(R.id.allCheck);
		allCheck.setOnClickListener(this);
		cartList=(PullToRefreshListView)mView.findViewById(R.id.cartList);
		// BOTH turns on pull-down and pull-up refreshing.
		cartList.setMode(PullToRefreshBase.Mode.BOTH);
		cartAdapter = new CartAdapter(getActivity(),cartInfoList);
		// Hands the static sub-flag map to SelectedState, and the loop below fills it through
		// SelectedState.
		SelectedState.setIsSelected(Selected);
	
		cartAdapter.setIsSelected(isSelected);
		//初始化数据   
		for (int i = 0; i < 7; i++) {
			cartAdapter.getIsSelected().put(i, false);

			ArrayList<Boolean> tab = new ArrayList<Boolean>();
			for (int j = 0; j < 2; j++) {
				tab.add(false);
			}
			SelectedState.getIsSelected().put(i, tab);
		}
		//这里就不能用ArrayList<Boolean>tab=Selected.get(i); 再添加  
		//不然就会为了方便操作并没有重新new地址，所以其实arraylist对象都代表了同一个地址   
		cartList.setAdapter(cartAdapter);
		cartList.setOnItemClickListener(this);
		cartList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);

				// Pull-down only resets paging to the first page and updates the label: there is
				// nothing to load, so the refresh ends at once.
				pagenow = 1;
				cartList.onRefreshComplete();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// totalpage stays 0 unless it is set, so with pagenow 1 the check 1 >= 0 holds and
				// pull-up ends at once.
				if (pagenow >= totalpage) {
					cartList.onRefreshComplete();
				} else {
					pagenow++;
				}
			}
		});
	}
	/**
	 * 根据各项选中状态刷新全选框
	 */
	public static void setChecked() {
		HashMap<Integer, Boolean> isSelected = cartAdapter.getIsSelected();
		// Any unselected row clears the master box; an empty map contains no false, so it ticks
		// the box.
		if (isSelected.containsValue(false)) {
			allCheck.setChecked(false);
		} else {
			allCheck.setChecked(true);
		}
		cartAdapter.notifyDataSetChanged();
	}

	public static void setCheckedOne(int tab) {
		// tab must be a row seeded in init (0 to 6), or get returns null. A row counts as selected
		// only when all its sub-flags are true, so [true,false] leaves it unselected.
		ArrayList<Boolean> flags = SelectedState.getIsSelected().get(tab);
		if (flags.contains(false)) {
			cartAdapter.getIsSelected().put(tab, false);
			allCheck.setChecked(false);
		} else {
			cartAdapter.getIsSelected().put(tab, true);
			// The master box is ticked only when every row is selected.
			allCheck.setChecked(!cartAdapter.getIsSelected().containsValue(false));
		}
		cartAdapter.notifyDataSetChanged();
	}
	ArrayList<String> cartInfoList = new ArrayList<String>();
	
	/**
	 * Paging counters that only the pull-to-refresh listener changes.
	 */
	int pagenow = 1;
	private int pagesize = 10;
	private int totalpage;
	
	String message;
	public void gainCart(){
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	/**
	 * Static, so every fragment instance shares these maps; each init re-puts keys 0 to 6.
	 */
	private static HashMap<Integer, Boolean> isSelected= new HashMap<Integer,Boolean>();  
	private static HashMap<Integer, ArrayList<Boolean>> Selected= new HashMap<Integer, ArrayList<Boolean>>();  	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets go of this screen's views and adapter, unless a newer cart screen already holds them.
		if (mView != null && allCheck == mView.findViewById(R.id.allCheck)) {
			allCheck = null;
			cartAdapter = null;
		}
	}
	
	
	
	
}

/*
 * Shows the food items stored locally through FoodDataBase in a pull-to-refresh grid, opens a
 * detail screen for a tapped item and can delete every item shown. onCreate sets up the views in
 * init and then loads the data once through getFoodData. cInfoList is the list that the adapter,
 * the item click handler and deleteFoodDB all index, so it must stay in step with what the grid
 * shows.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.exception.DbException;
import com.prisatix.adapter.MyFoodAdapter;
import com.prisatix.eneity.CommodityInfo;
import com.prisatix.help.FoodDataBase;

import java.util.ArrayList;
import java.util.List;

public class MyFoodActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private RelativeLayout returnBtn;
	private Button deleteBtn;
	private PullToRefreshGridView foodGrid;
	/**
	 * Paging state. The refresh listener moves pagenow, but nothing in this class assigns
	 * totalpage, so it stays 0.
	 */
	int pagenow=1;
	private int pagesize=6;
	private int totalpage=0;    
	ProgressDialog progressDialog;
	FoodDataBase db;
	List<CommodityInfo> cInfoList=new ArrayList<CommodityInfo>();
	MyFoodAdapter  myFoodAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_food);
		init();
		getFoodData();
	}
	
	public void init(){
		// db must exist before getFoodData runs, and onCreate calls getFoodData right after init.
		db=new FoodDataBase(this);
		returnBtn=(RelativeLayout) findViewById(R.id.returnBtn);
		deleteBtn=(Button) findViewById(R.id.deleteBtn);
		returnBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		foodGrid=(PullToRefreshGridView) findViewById(R.id.foodGrid);
		foodGrid.setOnItemClickListener(this);
		foodGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				Log.e("TAG", "onPullDownToRefresh");
			     String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
			     DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			     refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			     // Pull-down only resets the page counter and closes the indicator at once. The
			     // grid's contents come only from getFoodData.
			     pagenow=1;
			     foodGrid.onRefreshComplete();
			     
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");
			     // totalpage is 0 and pagenow starts at 1, so each pull-up takes this branch (for
			     // example 1 >= 0) and only closes the indicator.
			     if(pagenow >= totalpage){
			    	 foodGrid.onRefreshComplete();
					}else{
						 pagenow++;
					} 
			}
		});
	}
	
	public void getFoodData(){
		try {
		    cInfoList=db.getquery();
		    // getquery may return null. In that case the list is empty, no adapter is set and the grid stays empty.
		    if(cInfoList!=null){
		    	myFoodAdapter=new MyFoodAdapter(this,cInfoList);
		    	foodGrid.setAdapter(myFoodAdapter);
		    }else{
		    	cInfoList=new ArrayList<CommodityInfo>();
		    }
		    
		} catch (DbException e) {
			// On a database error only the stack trace is printed and cInfoList keeps its previous
			// contents, which is the empty list at startup, so taps and delete find no items.
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes cInfoList directly because that same list backs the adapter. The item's
		// id goes to CommodityInfoActivity as the "comId" extra.
		String comId=cInfoList.get(position).getId();
		Intent intent=new Intent(MyFoodActivity.this,CommodityInfoActivity.class);
		intent.putExtra("comId", comId);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
         switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.deleteBtn:
			deleteFoodDB();
		default:
			break;
		}
	}
	
	/**
	 * 	删除商品数据库
	 * */
	public void deleteFoodDB(){
		// Deletes each row from the database by id first, then empties the list and attaches a
		// fresh adapter so the grid goes blank. This also works when getFoodData never set an
		// adapter.
		for(int i=0;i<cInfoList.size();i++){
			db.deletedata(cInfoList.get(i).getId());
			
		}
		cInfoList.clear();
		myFoodAdapter=new MyFoodAdapter(this,cInfoList);
    	foodGrid.setAdapter(myFoodAdapter);
	}
	
}

/*
 * Shows a paged list of promotions (request type "7") in a pull-to-refresh list that works in both
 * directions. disData posts page number and size to promotion/list.aspx. On a good answer it
 * parses the "elements" array into disInfoListOne and sends a message code to the handler. The
 * handler adds that page to disInfoList, which DisAdapter draws, then stops the refresh animation.
 * Pulling down reloads page 1; pulling up requests the next page until totalpage is reached.
 * Tapping a row opens CommodityInfoActivity with that promotion's id.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.adapter.DisAdapter;
import com.prisatix.eneity.DiscountInfo;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 
 * @类名:WeekDisActivity
 * @功能描述:特惠展示页面
 * 
 */
public class WeekDisActivity extends Activity implements AdapterView.OnItemClickListener{
	
	private PullToRefreshListView weekDisList;
	DisAdapter disAdapter;
	private RelativeLayout returnBtn;
    ProgressDialog progressDialog;
    /**
     * Backs the adapter; it is changed only in the handler, after a page has arrived.
     */
    ArrayList<DiscountInfo> disInfoList = new ArrayList<DiscountInfo>();
    /**
     * Holds only the most recently fetched page; each successful answer replaces it.
     */
    ArrayList<DiscountInfo> disInfoListOne = new ArrayList<DiscountInfo>();//分页
    /**
     * Page numbers are 1-based. Page 1 means a fresh load, so its rows replace the shown ones when
     * they arrive.
     */
    int pagenow=1;
    private int pagesize=10;
    /**
     * Stays 0 until a non-empty page arrives, so a pull-up before that finds pagenow 1 >= 0 and
     * sends no request.
     */
    private int totalpage;
    String message;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.week_dis);
		init();
		disData();
	}
	
	//初始化数据
		public void init(){
			returnBtn=(RelativeLayout)findViewById(R.id.returnBtn);
			returnBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			weekDisList=(PullToRefreshListView)findViewById(R.id.weekDisList);
			weekDisList.setMode(PullToRefreshBase.Mode.BOTH);
			 
			disAdapter=new DisAdapter(WeekDisActivity.this, disInfoList);
			weekDisList.setAdapter(disAdapter);
			//item的点击事件
			weekDisList.setOnItemClickListener(WeekDisActivity.this);
			// Set a listener to be invoked when the list should be refreshed.
			weekDisList
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {

							String label = DateUtils.formatDateTime(
									getApplicationContext(), System
											.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							// Update the LastUpdatedLabel
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							// Resetting to 1 makes the handler clear the shown rows before adding
							// the new first page.
							pagenow=1;
							disData();
						}

						@Override
						public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
							// Example: with totalpage 3, a pull-up at page 3 just stops the
							// animation; at page 2 it moves to 3 and requests pn=3.
							if(pagenow >= totalpage){
								weekDisList.onRefreshComplete();
							}else{
								pagenow++;
								disData();
							}
						}
					});
		}
		// item的点击事件
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position is used directly as an index into disInfoList.
			String comId = disInfoList.get(position).getId();
			Intent intent = new Intent(WeekDisActivity.this,
					CommodityInfoActivity.class);
			intent.putExtra("comId", comId);// 获取商品id，ID为商品id
			startActivity(intent);
		}
		public void disData() {
			// 查询中
			progressDialog = ProgressDialog.show(WeekDisActivity.this, null,
					"请稍等...");
			progressDialog.setCancelable(true);
			// Page 1 replaces the list instead of appending to it; the shown rows stay until the
			// answer arrives.
			if(pagenow==1){
				disInfoListOne.clear();
			}
			RequestParams params=new RequestParams();
			params.addBodyParameter("type", "7");
			// Both values go as form strings: "pn" is the 1-based page, "ps" is the page size of
			// 10.
			params.addBodyParameter("pn", ""+pagenow);
			params.addBodyParameter("ps", ""+pagesize);
			HttpUtils http = new HttpUtils();
			final String url = Constants.SERVERURL + "promotion/list.aspx";//接口URL
			http.send(HttpRequest.HttpMethod.POST, url,params,new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.e("httpResult===本周特惠",""+url+"\n"+responseInfo.result);
							try {
								JSONObject json = new JSONObject(responseInfo.result);
								// A body that is not JSON, or has no "res" field, throws here and
								// sends 1004.
								int res = json.getInt("res");
								if (!"".equals(responseInfo.result)) {
									if (res == 1) {
									Gson gson=new Gson();
									JsonParser parser=new JsonParser();
									String elements=json.getString("elements");
									JsonArray Jarray=parser.parse(elements).getAsJsonArray();
									// The field is replaced with a new list rather than filled;
									// the handler reads the field when the message arrives.
									disInfoListOne = gson.fromJson(Jarray, new TypeToken<ArrayList<DiscountInfo>>(){}.getType());
									// totalpage changes only when a page has rows. An empty page
									// still sends 1001 and adds nothing.
									if(disInfoListOne.size()>0){
										totalpage=json.getInt("totalpage");
									}
										handler.sendEmptyMessage(1001);
									} else {
										handler.sendEmptyMessage(1002);
									}
								}
							} catch (Exception e) {
								handler.sendEmptyMessage(1004);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							handler.sendEmptyMessage(1004);
						}
					});
		}
		/**
		 * Every result cancels the dialog and ends the refresh. 1002 and 1004 show a toast and
		 * step back the page a failed pull-up advanced.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				switch (msg.what) {
	            case 1001:
	            	// Example: loading page 1 clears the rows and adds 10; loading page 2 then
	            	// appends, for 20 rows.
	            	if(pagenow==1) disInfoList.clear();
	            	disInfoList.addAll(disInfoListOne);
	            	weekDisList.onRefreshComplete();
	            	disAdapter.notifyDataSetChanged();
					break;
				case 1002:
					Toast.makeText(WeekDisActivity.this, "无相关内容", Toast.LENGTH_SHORT).show();
					if(pagenow>1) pagenow--;
					weekDisList.onRefreshComplete();
					break;
				case 1004:
					Toast.makeText(WeekDisActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
					if(pagenow>1) pagenow--;
					weekDisList.onRefreshComplete();
					break;		
				}
			}
		};

}

/*
 * Shows a paged, pull-to-refresh list of products requested with attr=recommend and opens a
 * product's detail screen on a row tap. The classify id arrives as the intent extra "cId" and is
 * passed to each gainComData call. Network callbacks post numeric codes to handler, which closes
 * the progress dialog and appends the new page, or shows a "no content" or error toast. Paging
 * state (pagenow, totalpage) is shared by the refresh listener and gainComData, and the page in
 * view is kept in comInfoList, which the adapter holds.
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
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.adapter.CommodityAdapter;
import com.prisatix.eneity.CommodityInfo;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class RecomActivity extends Activity implements AdapterView.OnItemClickListener{
	CommodityAdapter commodityAdapter;
	ArrayList<CommodityInfo> comInfoList = new ArrayList<CommodityInfo>();
	ArrayList<CommodityInfo> comInfoListOne = new ArrayList<CommodityInfo>();
	int pagenow = 1;
	private int pagesize = 10;
	private int totalpage;
	ProgressDialog progressDialog;
	String type = "default";//默认
	String classifyId;
	String message;
	
	private RelativeLayout returnBtn;
    private PullToRefreshListView recomList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recom);
		
		// Null when the starting intent has no "cId" extra.
		classifyId = getIntent().getStringExtra("cId");
		init();
		gainComData(type, classifyId);
	}
	
	public void init(){
		returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		recomList = (PullToRefreshListView)findViewById(R.id.recomList);
		recomList.setMode(PullToRefreshBase.Mode.BOTH);
		// No cart callback is set on this adapter, unlike the ranking screen.
		commodityAdapter = new CommodityAdapter(this, comInfoList);
		recomList.setAdapter(commodityAdapter);
		recomList.setOnItemClickListener(this);
		recomList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Page 1 makes gainComData clear the shown list before fetching.
				pagenow = 1;
				gainComData(type, classifyId);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// For example, at pagenow 2 of totalpage 2 the pull-up ends without a request; at
				// pagenow 1 of 2 page 2 is fetched and appended.
				if (pagenow >= totalpage) {
					recomList.onRefreshComplete();
				} else {
					pagenow += 1;
					gainComData(type, classifyId);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position indexes comInfoList directly to get the "comId" passed to the detail
		// screen.
		String comId = comInfoList.get(position).getId();
		Intent intent = new Intent(this,CommodityInfoActivity.class);
		intent.putExtra("comId", comId);
		startActivity(intent);
	}
	
	/**
	 * Shows a cancelable progress dialog and requests page pagenow of size pagesize; the URL
	 * carries the order type, the fixed attr=recommend, pn and ps.
	 */
	public void gainComData(String type, String classifyId) {
		progressDialog = ProgressDialog.show(this, null, "请稍等...");
		progressDialog.setCancelable(true);
		// Only a first-page load empties both lists, so later pages append.
		if (pagenow == 1) {
			comInfoListOne.clear();
			comInfoList.clear();
			commodityAdapter.notifyDataSetChanged();
		}
		HttpUtils http = new HttpUtils();

		String url = Constants.SERVERURL + "product/list.aspx?" + "order="
				+ type + "&" 
				+ "attr=recommend"+ "&" 
				+ "pn=" + pagenow + "&" + "ps=" + pagesize;

		http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("httpResult===商品列表", url + "\n" + responseInfo.result);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							int res = json.getInt("res");
							// An empty body already fails the JSONObject parse above and is
							// reported as code 1004 through the catch.
							if (!"".equals(responseInfo.result)) {
								if (res == 1) {
									Gson gson = new Gson();
									JsonParser parser = new JsonParser();
									String elements = json.getString("elements");
									JsonArray elementsArray = (JsonArray) parser
											.parse(elements);
									comInfoListOne = gson
											.fromJson(elementsArray,
													new TypeToken<ArrayList<CommodityInfo>>() {
													}.getType());
									// totalpage changes only when the page has items, so an empty
									// page leaves the previous limit.
									if (comInfoListOne.size() > 0) {
										totalpage = json.getInt("totalpage");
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
	 * Bound to the activity's creating thread, so view updates here run where the views live.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every code closes the dialog, so any outcome ends the loading state.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:// 加载商品列表
				comInfoList.addAll(comInfoListOne);
				recomList.onRefreshComplete();
				commodityAdapter.notifyDataSetChanged();
				break;
			case 1002:
				recomList.onRefreshComplete();
				Toast.makeText(RecomActivity.this, "无相关内容", Toast.LENGTH_SHORT).show();
				break;
			case 1004:
				recomList.onRefreshComplete();
				Toast.makeText(RecomActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
}

/*
 * Shows the signed-in member's exchange records in a pull-to-refresh grid, loaded a page at a time
 * from the server. onCreate wires the views and loads page 1. recordHis posts the member id, page
 * number and page size, then parses the reply's "elements" array into recordInfoListOne. The
 * network callback only sends message codes to the handler, and the handler updates the list and
 * ends the refresh on the UI thread. Pulling down reloads from page 1, and pulling up asks for the
 * next page while pagenow is below totalpage.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.adapter.RecordAdapter;
import com.prisatix.eneity.RecordInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class RecordActivity extends Activity {
	private RelativeLayout returnBtn;
	private PullToRefreshGridView recordGrid;
	
	/**
	 * One-based page number sent as "pn"; pull-down resets it to 1 and pull-up increments it.
	 */
	int pagenow=1;
	private int pagesize=6;
	/**
	 * Stays 0 until a reply with a non-empty page arrives, so pull-up loads nothing more before
	 * then.
	 */
	private int totalpage;
	RecordAdapter recordAdapter;
	/**
	 * The same instance is handed to the adapter, so it is changed in place and never reassigned.
	 */
	ArrayList<RecordInfo> recordInfoList=new ArrayList<RecordInfo>();
	/**
	 * Holds only the most recently fetched page until the handler merges it into recordInfoList.
	 */
	ArrayList<RecordInfo> recordInfoListOne=new ArrayList<RecordInfo>();
	ProgressDialog progressDialog;
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null)
				progressDialog.cancel();
			switch (msg.what) {
			case 1001:
				// Page 1 replaces the grid contents and later pages append, so with pagesize 6 the
				// grid holds 12 records after page 2.
				if(pagenow==1){
					recordInfoList.clear();
				}
				recordInfoList.addAll(recordInfoListOne);
				// Each branch ends the refresh so the pull indicator does not stay spinning.
				recordGrid.onRefreshComplete();
				recordAdapter.notifyDataSetChanged();
				break;
			case 1002:
				Toast.makeText(RecordActivity.this, "无相关内容", Toast.LENGTH_SHORT).show();
				recordGrid.onRefreshComplete();
				break;
			case 1004:
				Toast.makeText(RecordActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
				recordGrid.onRefreshComplete();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.record);
		init();
		recordHis();
	}
	public void init(){
		returnBtn=(RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		recordGrid=(PullToRefreshGridView) findViewById(R.id.recordGrid);
		recordAdapter=new RecordAdapter(this, recordInfoList);
		recordGrid.setAdapter(recordAdapter);
		recordGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			//下拉
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				Log.e("TAG", "onPullDownToRefresh");
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				pagenow=1;
				recordHis();
			}
			//上拉
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");
				// With totalpage 3 and pagenow 3 this only closes the indicator and sends no
				// request.
				if (pagenow >= totalpage) {
					recordGrid.onRefreshComplete();
				} else {
					pagenow++;
					recordHis();
				}
			}
		});
	}
	/**
	 * 兑换记录
	 */
	public void recordHis(){
		// A new dialog is shown for each request; the handler cancels it whatever message arrives.
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		progressDialog.setCancelable(true);
		if(pagenow==1){
			recordInfoListOne.clear();
		}
		String memberId=SharePreferenceUtil.getFromSP(RecordActivity.this, "memberId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("Memberid", memberId);
		params.addBodyParameter("pn", pagenow+"");
		params.addBodyParameter("ps", pagesize+"");
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL +"member/exchange/list.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(1004);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===兑换记录",responseInfo.result+"");
						try {
							JSONObject json=new JSONObject(responseInfo.result);
							// An empty or malformed body makes JSONObject or getInt throw, which
							// lands in the catch and posts 1004.
							int res=json.getInt("res");
							if(!"".equals(responseInfo.result)){
								if(res==1){
									String elements=json.getString("elements");
									JsonArray elementsArray=(JsonArray) Constants.parser.parse(elements);
									recordInfoListOne=Constants.gson.fromJson(elementsArray, new TypeToken<ArrayList<RecordInfo>>() {}.getType());
									// totalpage is only refreshed from a non-empty page, so an
									// empty page keeps the previous value.
									if(recordInfoListOne.size()>0){
										totalpage=json.getInt("totalpage");
									}
									// Sent even for an empty page; on page 1 the handler then
									// clears the grid.
									handler.sendEmptyMessage(1001);
								}else{
									handler.sendEmptyMessage(1002);
								}
							}
						} catch (Exception e) {
							handler.sendEmptyMessage(1004);
						}
					}
				});
		}
}

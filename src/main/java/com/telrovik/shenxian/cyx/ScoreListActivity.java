/*
 * Lists points-shop products in a pull-to-refresh grid, six per page, and lets a tap on an item
 * request an exchange for the stored member. scorePro posts the page number and size, parses the
 * reply's elements array with Gson into scoreInfoListOne, and sends 1001 to handler. handler then
 * merges that batch into scoreInfoList, replacing it on page one, and refreshes the adapter that
 * shares this list. Pull-down resets pagenow to 1, and pull-up advances it until totalpage is
 * reached. exchange posts the member and product ids, then reports 1003 or shows the server's msg
 * through 1005; every handler code cancels the progress dialog.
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
import android.widget.Button;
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
import com.prisatix.adapter.ScoreAdapter;
import com.prisatix.eneity.ScoreInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 描述:积分列表
 */
public class ScoreListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private RelativeLayout returnBtn;// 返回按钮
	private Button recordBtn;// 兑换记录
	private PullToRefreshGridView scoreGrid;
	
	/**
	 * Page to request next; it also decides in handler whether 1001 replaces or appends.
	 */
	int pagenow = 1;// 当前页
	private int pagesize = 6;// 每页条数
	/**
	 * Stays 0 until a non-empty page arrives, so a pull-up before that only ends the refresh.
	 */
	private int totalpage;// 总页数
	
	ProgressDialog progressDialog;
	String message;// 返回提示信息
	
	ScoreAdapter scoreAdapter; // 适配器
	/**
	 * Backs the adapter directly; it is changed only in handler, each time followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<ScoreInfo> scoreInfoList = new ArrayList<ScoreInfo>(); // 生成对象
	/**
	 * Holds just the most recently fetched page; onSuccess replaces the reference with the Gson
	 * result.
	 */
	ArrayList<ScoreInfo> scoreInfoListOne = new ArrayList<ScoreInfo>(); // 生成对象
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_list);
		
		init();
		scorePro();
	}

	/**
	 * 控件初始化
	 */
	public void init(){
		returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		
		recordBtn = (Button)findViewById(R.id.recordBtn);
		recordBtn.setOnClickListener(this);
		
		scoreGrid = (PullToRefreshGridView)findViewById(R.id.scoreGrid);
		// The adapter receives scoreInfoList itself, so handler edits that list in place instead
		// of reassigning it.
		scoreAdapter = new ScoreAdapter(ScoreListActivity.this, scoreInfoList);
		scoreGrid.setAdapter(scoreAdapter);
		scoreGrid.setOnItemClickListener(this);
		scoreGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView){
				Log.e("TAG", "onPullDownToRefresh");
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resetting to page 1 makes handler clear scoreInfoList when the reply arrives.
				pagenow = 1;
				scorePro();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView){
				Log.e("TAG", "onPullUpToRefresh");
				// Example: with totalpage 3, pulls starting from page 1 load pages 2 and 3; at
				// pagenow 3 a pull only closes the refresh indicator.
				if (pagenow >= totalpage){
					scoreGrid.onRefreshComplete();
				} else {
					pagenow = pagenow + 1;
					scorePro();
				}
			}
		});
	}
	
	// Item
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id){
		// position indexes scoreInfoList, the list the adapter shows.
		String sId = scoreInfoList.get(position).getId();
		exchange(sId);
	}
	
	// 按钮监听事件
	@Override
	public void onClick(View v){
		switch (v.getId()){
			case R.id.returnBtn: // 返回
				finish();
				break;
			case R.id.recordBtn: // 兑换记录
				Intent intent = new Intent(this, RecordActivity.class);
				startActivity(intent);
				break;
		}
	}
	
	/**
	 * 获取积分商城
	 */
	public void scorePro(){
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		progressDialog.setCancelable(true);
		
		// Only the fetched page is cleared here; the shown items stay until the first page arrives
		// (handler 1001), so taps and a failed pull-down still find them. Later pages keep what is
		// already shown.
		if (pagenow == 1){ // 如果是第一页则清空数据集合
			scoreInfoListOne.clear();
		}
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("Order", "default");
		// Page number and size go as strings, e.g. pn=2 and ps=6 after one pull-up.
		params.addBodyParameter("pn", pagenow + "");
		params.addBodyParameter("ps", pagesize + "");
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL + "productfree/list.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) { // 请求成功
				Log.e("httpResult===积分商城", "" + response.result + "");
				try {
					JSONObject json = new JSONObject(response.result);
					int res = json.getInt("res");
					if (!"".equals(response.result)) {
						if (res == 1) { // 请求成功
							String elements = json.getString("elements");
							// If elements is not a JSON array, the cast throws and the catch sends
							// 1004.
							JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
							scoreInfoListOne = Constants.gson.fromJson(elementsArray, new TypeToken<ArrayList<ScoreInfo>>() {}.getType());
							// An empty page keeps the previous totalpage but still sends 1001,
							// which on page one clears the grid and adds nothing.
							if (scoreInfoListOne.size() > 0){
								totalpage = json.getInt("totalpage"); // 总页数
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
			public void onFailure(HttpException error, String msg) { // 请求失败
				handler.sendEmptyMessage(1004);
			}
		});
	}
	
	/**
	 * 兑换
	 */
	public void exchange(String id){
		progressDialog = ProgressDialog.show(this, null, "兑换中...");
		progressDialog.setCancelable(true);
		
		String memberId = SharePreferenceUtil.getFromSP(this, "memberId");
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("Memberid", memberId);
		params.addBodyParameter("Productid", id);
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL + "member/exchange/add.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) { // 请求成功
				Log.e("httpResult===积分商城", "" + response.result + "");
				try {
					JSONObject json = new JSONObject(response.result);
					int res = json.getInt("res");
					// Read before the res check so that 1005 can show the server's text; a missing
					// msg throws and sends 1004 instead.
					message = json.getString("msg");
					if (!"".equals(response.result)) {
						if (res == 1) { // 请求成功
							handler.sendEmptyMessage(1003);
						} else {
							handler.sendEmptyMessage(1005);
						}
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(1004);
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) { // 请求失败
				handler.sendEmptyMessage(1004);
			}
		});
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if (progressDialog != null){
				progressDialog.cancel();
			}
			switch (msg.what){
				case 1001: // 异步成功
					// Page one replaces the shown items, and later pages append, e.g. page 2's six
					// items follow page 1's six.
					if (pagenow == 1){
						scoreInfoList.clear();
					}
					scoreInfoList.addAll(scoreInfoListOne);
					// 1001, 1002 and 1004 all stop the pull indicator; the exchange results 1003
					// and 1005 leave it untouched.
					scoreGrid.onRefreshComplete();
					scoreAdapter.notifyDataSetChanged();
					break;
				case 1002:
					Toast.makeText(ScoreListActivity.this, "无相关内容", Toast.LENGTH_SHORT).show();
					scoreGrid.onRefreshComplete();
					break;
				case 1003:
					Toast.makeText(ScoreListActivity.this, "兑换成功", Toast.LENGTH_LONG).show();
					break;
				case 1004:
					Toast.makeText(ScoreListActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
					scoreGrid.onRefreshComplete();
					break;
				case 1005:
					// message holds the msg from the last exchange reply.
					Toast.makeText(ScoreListActivity.this, message, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
}

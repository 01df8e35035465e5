/*
 * Lists the member's delivery addresses and returns the tapped one as a result. addrList() POSTs
 * memberid to the receiver list endpoint; on res 1 the elements string is parsed with Gson into
 * addrInfoList. handler, on the main thread, then rebuilds the adapter from that list. The load
 * runs in onStart, so the list reloads each time the screen comes back (for example after
 * AddrEditActivity adds an address) and again on pull-down. Tapping a row sets RESULT_OK with the
 * chosen AddrInfo under addrInfo and finishes.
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
import com.prisatix.adapter.AddrManAdapter;
import com.prisatix.eneity.AddrInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddrManActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private RelativeLayout returnBtn;
	private Button addAddrBtn;
	PullToRefreshListView addrList;
	
	String whereId;
	/**
	 * Replaced wholesale by each successful load, not appended to; onItemClick indexes into it, so
	 * it must match what the adapter shows.
	 */
	ArrayList<AddrInfo> addrInfoList = new ArrayList<AddrInfo>();
	AddrManAdapter addrManAdapter;
	
	ProgressDialog progressDialog;
	int pagenow = 1;  //当前页
	private int totalpage;  //总页数
	private int pagesize = 10;  //每页显示个数
	String message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addr_manage);
		
		Constants.activity.add(this);
		whereId = getIntent().getStringExtra("whereId");
		init();
	}
	
	public void init(){
		returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		addAddrBtn = (Button)findViewById(R.id.addAddrBtn);
		addAddrBtn.setOnClickListener(this);
		
		addrList = (PullToRefreshListView)findViewById(R.id.addrList);
		// BOTH enables pull-down and pull-up; each gesture has to end with onRefreshComplete or
		// its spinner stays visible.
		addrList.setMode(PullToRefreshBase.Mode.BOTH);
		addrList.setOnItemClickListener(this);
		addrList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Sets the last-updated label to the time of this refresh, with date and time in
				// abbreviated form.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				addrList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Ends the pull-up spinner once pagenow reaches totalpage; with the starting
				// values 1 and 0 this is true at once.
				if(pagenow >= totalpage){
					addrList.onRefreshComplete();
				}
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		addrList();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// AddrInfo is passed as a Serializable extra, the same way AddrEditActivity reads it back.
		intent.putExtra("addrInfo", addrInfoList.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.addAddrBtn:
			Intent intent = new Intent(AddrManActivity.this,AddrEditActivity.class);
			intent.putExtra("titleId", "0");
			startActivity(intent);
			break;
		}
	}
	
	public void addrList(){
		// Each load opens a new dialog, pull-down loads included; handler cancels it on every
		// result.
		progressDialog = ProgressDialog.show(AddrManActivity.this, null, "加载中...");
		progressDialog.setCancelable(true);
		
		String memberId = SharePreferenceUtil.getFromSP(AddrManActivity.this, "memberId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", memberId);
		
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL+"member/receiver/list.aspx";
		
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===地址列表", ""+responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int res = json.getInt("res");
					if(res == 1){
						Gson gson = new Gson();
						JsonParser parser = new JsonParser();
						String elements = json.getString("elements");
						// elements is read as text and parsed again; a value that is not an array
						// fails the cast, is caught, and posts 1004.
						JsonArray elementsArray = (JsonArray)parser.parse(elements);
						addrInfoList = gson.fromJson(elementsArray, new TypeToken<ArrayList<AddrInfo>>(){}.getType());
						handler.sendEmptyMessage(1000);
					}else{
						handler.sendEmptyMessage(1001);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1004);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(1004);
			}
		});
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(progressDialog != null){
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1000:
				// A new adapter is built on every load instead of updating the old one, so the
				// list always mirrors the latest addrInfoList.
				addrManAdapter = new AddrManAdapter(AddrManActivity.this, addrInfoList);
				addrList.setAdapter(addrManAdapter);
				addrList.onRefreshComplete();
				addrManAdapter.notifyDataSetChanged();
				break;

			// Any res other than 1 is reported as no data, and the previously shown list stays in
			// place.
			case 1001:
				addrList.onRefreshComplete();
				Toast.makeText(AddrManActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
				break;
				
			case 1004:
				addrList.onRefreshComplete();
				Toast.makeText(AddrManActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}

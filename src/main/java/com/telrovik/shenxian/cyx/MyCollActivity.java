/*
 * Shows the member's favourites in a pull-to-refresh grid and opens the product page for a tapped
 * item. Each start sends one POST for the whole favourites list, parses the "elements" array with
 * Gson into CollInfo objects, and hands the result to the handler, which builds a new adapter over
 * the list. Pull-down and pull-up only adjust the page counter and the refresh indicator; the
 * counter is not sent with the request.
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
import com.prisatix.adapter.CollAdapter;
import com.prisatix.eneity.CollInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的收藏
 * 
 */
public class MyCollActivity extends Activity implements AdapterView.OnItemClickListener {

	private RelativeLayout returnBtn;// 返回按钮
	private PullToRefreshGridView collGrid;
	ProgressDialog progressDialog;
	/**
	 * Starts at 1; pull-down resets it to 1, pull-up raises it by one while it is below totalpage.
	 */
	int pagenow = 1;// 当前页
	private int pagesize = 6;//每页大小
	/**
	 * Starts at 0 and nothing here changes it, so pull-up always takes the branch that completes
	 * the refresh at once.
	 */
	private int totalpage = 0;//总页数
	/**
	 * Replaced wholesale by each successful reply; onItemClick indexes into it, so it must be the
	 * same list the adapter shows.
	 */
	ArrayList<CollInfo> cInfoList = new ArrayList<CollInfo>();
	CollAdapter collAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_coll);
		init();
	}
	
	/*
	 * 控件初始化
	 */
	public void init(){
		//返回按钮
		returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//收藏列表
		collGrid = (PullToRefreshGridView)findViewById(R.id.collGrid);
		collGrid.setOnItemClickListener(this);
		collGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						Log.e("TAG", "onPullDownToRefresh");
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// 回到第一页
						pagenow = 1;
						// Closes the pull indicator immediately, because pulling down starts no
						// reload.
						collGrid.onRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						Log.e("TAG", "onPullUpToRefresh");
						if(pagenow>=totalpage){
							collGrid.onRefreshComplete();
						}else{
							pagenow++;
						}
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading on every start lets the grid reflect favourites removed or added on other
		// screens.
		collData();
	}
	
	/*
	 * 商品点击跳转
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used directly as an index into cInfoList, matching the adapter built from
		// that list.
		String comId = cInfoList.get(position).getId();
		Intent intent = new Intent(MyCollActivity.this,CommodityInfoActivity.class);
		intent.putExtra("comId", comId);
		startActivity(intent);
	}
	
	///====我的收藏接口====//
	public void collData() {
		// Cancelable, and also closed by the handler on any result message.
		progressDialog = ProgressDialog.show(MyCollActivity.this, null, "加载中...");
		progressDialog.setCancelable(true);

		RequestParams params = new RequestParams();
		//会员userid
		params.addBodyParameter("memberid",
				SharePreferenceUtil.getFromSP(MyCollActivity.this, "memberId"));

		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL + "member/collection/list.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.e("httpResult===收藏列表", "" + response.result);
						try {
							JSONObject json = new JSONObject(response.result);
							int res = json.getInt("res");
							// Runs after parsing, so an empty body never reaches this check:
							// JSONObject throws on it and the catch posts 1004.
							if (!"".equals(response.result)) {
								if (res == 1) {
									String elements = json.getString("elements");//收藏列表
									JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
									// A JSON array of objects becomes an ArrayList of CollInfo via
									// the TypeToken; a non-array "elements" value fails the cast
									// and posts 1004.
									cInfoList = Constants.gson.fromJson(elementsArray,new TypeToken<ArrayList<CollInfo>>(){}.getType());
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
					public void onFailure(HttpException error, String message) {
						handler.sendEmptyMessage(1004);
					}
				});
	}
	
	/**
	 * 1001 shows the list, 1002 reports no content (res other than 1), 1004 reports any network or
	 * parse error.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null)
				progressDialog.cancel();
			switch (msg.what) {
				case 1001:
					// A new adapter is built on every success instead of refreshing the old one,
					// so the adapter always wraps the list just parsed.
					collAdapter = new CollAdapter(MyCollActivity.this, cInfoList);
					collGrid.setAdapter(collAdapter);
					collGrid.onRefreshComplete();
					collAdapter.notifyDataSetChanged();
					break;
				case 1002:
					Toast.makeText(MyCollActivity.this, "无相关内容",Toast.LENGTH_SHORT).show();
					break;
				case 1004:
					Toast.makeText(MyCollActivity.this, "发生错误",Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
}

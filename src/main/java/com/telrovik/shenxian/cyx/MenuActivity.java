/*
 * Shows a paged, pull-to-refresh grid of ClassifyInfo entries for the category id passed in the
 * intent extra "mId". menuData builds a GET URL from pagenow and pagesize and parses the response
 * into cInfoListOne. It then sends 1001 to the handler, which merges that page into cInfoList, the
 * list the adapter displays. Pulling down reloads page 1; pulling up loads the next page until
 * totalpage is reached. Tapping an entry opens MenuInfoActivity with that entry's id.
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

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.adapter.MenuAdapter;
import com.prisatix.eneity.ClassifyInfo;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class MenuActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private RelativeLayout returnBtn;

	private PullToRefreshGridView menuGrid;

	/**
	 * A 1-based current page. Refresh listeners change it before calling menuData, which reads it
	 * when building the URL.
	 */
	int pagenow = 1;

	/**
	 * Six entries are requested per page.
	 */
	private int pagesize = 6;

	ProgressDialog progressDialog;

	String mId;

	MenuAdapter menuAdapter;

	ArrayList<ClassifyInfo> cInfoList = new ArrayList<ClassifyInfo>();

	/**
	 * Holds only the most recently received page; the handler copies it into cInfoList.
	 */
	ArrayList<ClassifyInfo> cInfoListOne = new ArrayList<ClassifyInfo>();

	/**
	 * Set from each successful response and starts at 0, so pull-up loads nothing until page 1 has
	 * arrived.
	 */
	private int totalpage;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (progressDialog != null) {
				progressDialog.cancel();
			}

			switch (msg.what) {
			// Example: page 1 with 6 entries replaces the list, and page 2 with 6 more is
			// appended, giving 12. onRefreshComplete stops the pull indicator in every branch.
			case 1001:
				// 第一页的数据替换原有列表
				if (pagenow == 1) {
					cInfoList.clear();
				}
				cInfoList.addAll(cInfoListOne);
				menuGrid.onRefreshComplete();
				menuAdapter.notifyDataSetChanged();

				break;

			case 1002:
				menuGrid.onRefreshComplete();
				Toast.makeText(MenuActivity.this, "无相关内容",
						Toast.LENGTH_SHORT).show();
				break;

			case 1004:
				menuGrid.onRefreshComplete();
				Toast.makeText(MenuActivity.this, "发生错误", Toast.LENGTH_SHORT)
						.show();
				break;

			}
		}

		;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_s);

		mId = getIntent().getStringExtra("mId");

		init();

		menuData(mId);

	}

	public void init() {
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		menuGrid = (PullToRefreshGridView) findViewById(R.id.menuGrid);
		menuAdapter = new MenuAdapter(MenuActivity.this, cInfoList);
		menuGrid.setAdapter(menuAdapter);
		menuGrid.setOnItemClickListener(this);

		menuGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				Log.e("TAG", "onPullDownToRefresh");
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resetting to page 1 makes the handler clear the old entries instead of appending
				// to them.
				pagenow = 1;
				menuData(mId);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");
				// Example: with totalpage 3 and pagenow 3 no request is sent, and only the spinner
				// is stopped.
				if (pagenow >= totalpage) {
					menuGrid.onRefreshComplete();
				} else {
					pagenow = pagenow + 1;
					menuData(mId);
				}
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes cInfoList directly, the same list the adapter was built with.
		String menuId = cInfoList.get(position).getId();

		Intent intent = new Intent(MenuActivity.this, MenuInfoActivity.class);
		intent.putExtra("menuId", menuId);
		startActivity(intent);
	}

	public void menuData(String mId) {
		HttpUtils http = new HttpUtils();
		// Query fields: order=default, cateid is the category id, pn is the page number, ps is the
		// page size. mId is concatenated without encoding.
		String url = Constants.SERVERURL+"productmenu/list.aspx?"+"order=default"+"&"+"cateid="+mId+"&"+"pn="+pagenow+
				"&"+"ps="+pagesize;

		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===菜谱列表", responseInfo.result + "");

				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int res = jsonObject.getInt("res");
					if (!"".equals(responseInfo.result)) {
						if (res == 1) {
							Gson gson = new Gson();
							JsonParser jsonParser = new JsonParser();
							String elements = jsonObject.getString("elements");
							JsonArray elementsArray = (JsonArray) jsonParser.parse(elements);
							cInfoListOne = gson.fromJson(elementsArray,
									new TypeToken<ArrayList<ClassifyInfo>>() {
									}.getType());
							// totalpage is read from the same response, so the paging limit
							// follows the latest page received.
							totalpage = jsonObject.getInt("totalpage");

							handler.sendEmptyMessage(1001);
						} else {
							// A res other than 1 shows the "no content" toast and leaves the
							// current list unchanged.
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

}

/*
 * Presents a two-level category picker: a list of top-level categories beside a grid of the
 * selected category's subcategories. oneData fetches the top level into oneInfoList, and its
 * success message binds the list and then calls twoData for the first entry. twoData's success
 * message binds the grid from twoInfoList. Tapping a list row reloads the grid for that row, while
 * tapping a grid cell acts on the "where" extra from the starting intent. One handler takes the
 * codes of both requests, so the 1002 and 1004 toasts do not say which level failed.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.adapter.SortGridAdapter;
import com.prisatix.adapter.SortListAdapter;
import com.prisatix.eneity.ClassifyInfo;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class ClassifyActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private RelativeLayout returnBtn;
	private ListView titleList;
	private GridView titleGrid;

	private ArrayList<ClassifyInfo> oneInfoList = new ArrayList<ClassifyInfo>();
	private ArrayList<ClassifyInfo> twoInfoList = new ArrayList<ClassifyInfo>();

	SortListAdapter listAdapter;
	SortGridAdapter gridAdapter;

	ProgressDialog progressDialog;
	
	/**
	 * Read once in onCreate. Only "1" and "0" give grid taps an effect; any other value, including
	 * a missing extra, makes a grid tap do nothing.
	 */
	String where ;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				listAdapter = new SortListAdapter(ClassifyActivity.this,
						oneInfoList);
				titleList.setAdapter(listAdapter);
				listAdapter.notifyDataSetChanged();

				// Loading the top level chains straight into loading the first category's
				// subcategories, so the grid fills without a tap. An empty top level leaves both empty.
				if (oneInfoList.size() > 0) {
					twoData(oneInfoList.get(0).getId());
				}
				break;

			case 1002:
				Toast.makeText(ClassifyActivity.this, "无相关内容",
						Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				// Rebuilt on each load because twoData's callback assigns a new list object rather
				// than filling the one it cleared.
				gridAdapter = new SortGridAdapter(ClassifyActivity.this,
						twoInfoList);
				titleGrid.setAdapter(gridAdapter);
				gridAdapter.notifyDataSetChanged();
				break;
			case 1004:
				Toast.makeText(ClassifyActivity.this, "发生错误",
						Toast.LENGTH_SHORT).show();
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classify);
		
		where=getIntent().getStringExtra("where") ;
		init();
		oneData() ;
	}

	public void init() {
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClassifyActivity.this.finish();
			}
		});
		
		titleList = (ListView) findViewById(R.id.titleList);
		titleList.setOnItemClickListener(this);

		titleGrid = (GridView) findViewById(R.id.titleGrid);
		titleGrid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list and the grid share this listener, so the id of the clicked view picks the
		// branch.
		switch (parent.getId()) {
		case R.id.titleList:
			// listAdapter is set only in the 1001 case, and rows exist only after that, so it is
			// non-null whenever a row can be tapped.
			listAdapter.setSelectItem(position);
			listAdapter.notifyDataSetChanged();
			twoData(oneInfoList.get(position).getId());
			break;

		case R.id.titleGrid:
			// With "1", the subcategory id goes back to the caller as "cId" and this screen
			// closes. With "0", this screen stays open and CommodityActivity starts with that id
			// and with wheres set to "1".
			if("1".equals(where)){
				Intent area = new Intent();
				area.putExtra("cId", twoInfoList.get(position).getId());
				ClassifyActivity.this.setResult(Activity.RESULT_OK,area);//设置返回数据
				ClassifyActivity.this.finish() ;
				
			}else if ("0".equals(where)) {
				Intent intent = new Intent(ClassifyActivity.this,CommodityActivity.class) ;
				intent.putExtra("wheres", "1") ;
				intent.putExtra("cId", twoInfoList.get(position).getId()) ;
				startActivity(intent) ;
				
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 一级分类接口
	 */
	public void oneData() {
		HttpUtils http = new HttpUtils();
		// Both levels use this same endpoint; twoData differs only by the added fid parameter.
		String url = Constants.SERVERURL + "cate/list.aspx?" + "isindex="
				+ "0";
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===一级分类", "" + responseInfo.result);
				try {
					// An empty body makes the JSONObject constructor throw before the emptiness
					// check, so it ends as 1004; a parsed res other than 1 gives 1002.
					JSONObject json = new JSONObject(responseInfo.result);
					int res = json.getInt("res");
					if (!"".equals(responseInfo.result)) {
						if (res == 1) {
							Gson gson = new Gson();
							JsonParser parser = new JsonParser();
							JsonArray jsonarray = (JsonArray) parser.parse(json
									.getString("elements"));
							oneInfoList = gson
									.fromJson(
											jsonarray,
											new TypeToken<ArrayList<ClassifyInfo>>() {
											}.getType());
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
	 * 二级分类接口
	 */
	public void twoData(String id) {
		// 清空上一个分类的二级分类，请求失败时不会留下别的分类的条目
		twoInfoList.clear();
		// Null until the first grid load. After that, the adapter was built on the same list
		// object cleared above, so the grid empties at once.
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL + "cate/list.aspx?" + "isindex="
				+ "0" + "&" + "fid=" + id;
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===二级分类", "" + responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int res = json.getInt("res");
					if (!"".equals(responseInfo.result)) {
						if (res == 1) {
							Gson gson = new Gson();
							JsonParser parser = new JsonParser();
							JsonArray jsonarray = (JsonArray) parser.parse(json
									.getString("elements"));
							twoInfoList = gson
									.fromJson(
											jsonarray,
											new TypeToken<ArrayList<ClassifyInfo>>() {
											}.getType());
							handler.sendEmptyMessage(1003);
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

}

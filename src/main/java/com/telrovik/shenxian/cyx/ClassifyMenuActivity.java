/*
 * Shows a grid of recipe categories from the server and opens MenuActivity for the tapped one.
 * menuClassify sends a GET request from onCreate. Its callback replaces classInfoList with the
 * parsed elements and posts 1001, or posts 1002 when res is not 1, or 1004 on a parse error or a
 * failed request. The handler binds the grid on 1001 and shows a toast otherwise. A tap passes the
 * category's id to MenuActivity under "mId" and leaves this screen open.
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
import com.prisatix.adapter.CMenuAdapter;
import com.prisatix.eneity.ClassifyInfo;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class ClassifyMenuActivity extends Activity    implements AdapterView.OnItemClickListener {

	private RelativeLayout returnBtn;
	private GridView menuGrid;

	private ArrayList<ClassifyInfo> classInfoList=new ArrayList<ClassifyInfo>();
	CMenuAdapter cMenuAdapter;
	ProgressDialog progressDialog;

	Handler handler=new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				// A new adapter is built per load, since the callback swaps in a new list object
				// instead of filling the current one.
				cMenuAdapter = new CMenuAdapter(ClassifyMenuActivity.this,classInfoList);
				menuGrid.setAdapter(cMenuAdapter);
				cMenuAdapter.notifyDataSetChanged() ;
				
				break ;
			case 1002:
				Toast.makeText(ClassifyMenuActivity.this, "无相关内容", Toast.LENGTH_SHORT).show() ;
				break;
			
			case 1004:
				Toast.makeText(ClassifyMenuActivity.this, "发生错误", Toast.LENGTH_SHORT).show() ;
				break ;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classify_menu);

		init();
		menuClassify() ;
	}

	public void init() {
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClassifyMenuActivity.this.finish();
			}
		});
		
		menuGrid = (GridView) findViewById(R.id.menuGrid);
		menuGrid.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps can only come after 1001 has bound the grid, so position indexes the same list the
		// adapter shows.
		String mId = classInfoList.get(position).getId() ;
		
		Intent intent = new Intent(this, MenuActivity.class);
		intent.putExtra("mId", mId);
		this.startActivity(intent);
	}
	/**
	 * 菜谱分类接口
	 */
	public void menuClassify() {
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL + "cate/menulist.aspx";
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===菜谱分类",""+responseInfo.result) ;
				try {
					// A body that isn't JSON, or lacks an integer res, throws here and ends as
					// 1004 before the emptiness check below is reached.
					JSONObject json = new JSONObject(responseInfo.result);
					int res = json.getInt("res") ;
					if(!"".equals(responseInfo.result) ){
						if(res==1){
							Gson gson = new Gson();
							JsonParser parser = new JsonParser();
							// elements is taken as text and reparsed into a Gson JsonArray so Gson
							// can map it to ClassifyInfo objects.
							JsonArray jsonarray = (JsonArray) parser.parse(json.getString("elements"));
							classInfoList=gson.fromJson(jsonarray, new TypeToken<ArrayList<ClassifyInfo>>() {}.getType());
							handler.sendEmptyMessage(1001) ;
						}else {
							handler.sendEmptyMessage(1002) ;
						}
					}
					
				} catch (Exception e) {
					handler.sendEmptyMessage(1004) ;
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(1004) ;
			}
		}) ;
	}
	
	
}

/*
 * Shows a list of areas fetched from the server and hands the tapped area's name back to the
 * calling activity as a result. onCreate wires the views in init, then areaList sends a GET
 * request. Its callback parses the reply into areaInfoList and posts a code to the handler. The
 * handler closes the loading dialog and then binds the list to a fresh adapter (1000) or shows a
 * toast for no data (1001) or an error (1004). A tap reads areaInfoList by position, so it relies
 * on that list being the one the adapter was built from.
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
import com.prisatix.adapter.AreaOneAdapter;
import com.prisatix.eneity.AreaInfo;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class AreaActivity extends Activity {

	private RelativeLayout returnBtn;
	private ListView areaList;
	ArrayList<AreaInfo> areaInfoList=new ArrayList<AreaInfo>();
	AreaOneAdapter areaOneAdapter;
	ProgressDialog progressDialog;
	/**
	 * Every message first cancels the loading dialog, so a code with no case of its own still
	 * closes it.
	 */
	Handler handler=new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1000:
				// A new adapter is built on each load because the callback replaces areaInfoList
				// with a new list object instead of filling the old one.
				areaOneAdapter = new AreaOneAdapter(AreaActivity.this , areaInfoList);
				areaList.setAdapter(areaOneAdapter);
				areaOneAdapter.notifyDataSetChanged() ;
				
				break ;
			case 1001:
				Toast.makeText(AreaActivity.this, "暂无数据", Toast.LENGTH_SHORT).show() ;
				break;
			
			case 1004:
				Toast.makeText(AreaActivity.this, "发生错误", Toast.LENGTH_SHORT).show() ;
				break ;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area);
		
		init() ;
		areaList() ;
		
		
	}

	public void init() {
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AreaActivity.this.finish();
			}
		});
		
		areaList = (ListView) findViewById(R.id.areaList);
		areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent area = new Intent();
				// Only the name goes back, under the key "area", with RESULT_OK; the back button
				// finishes without setting a result, so the caller then sees RESULT_CANCELED.
				area.putExtra("area", areaInfoList.get(position).getName());
				AreaActivity.this.setResult(Activity.RESULT_OK,area);//设置返回数据
				AreaActivity.this.finish() ;
			}
		});
		
	}

	/**
	 * 所在区域接口
	 */
	public void areaList() {
		progressDialog = ProgressDialog.show(AreaActivity.this, null, "加载中...");
		// Cancelable, so the user can dismiss the dialog with back; that does not stop the
		// request, and its reply is still handled.
		progressDialog.setCancelable(true);
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL + "area/list.aspx";
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===所在区域",""+responseInfo.result) ;
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// A body that isn't JSON, or lacks an integer res, throws and lands in the
					// catch as 1004; any res other than 1 counts as no data.
					int res = json.getInt("res") ;
					if(res==1){
						Gson gson = new Gson();
						JsonParser parser = new JsonParser();
						// elements is read out as text and reparsed into a Gson JsonArray so Gson
						// can map each object to an AreaInfo.
						JsonArray jsonarray = (JsonArray) parser.parse(json.getString("elements"));
						areaInfoList=gson.fromJson(jsonarray, new TypeToken<ArrayList<AreaInfo>>() {}.getType());
						handler.sendEmptyMessage(1000) ;
					}else {
						handler.sendEmptyMessage(1001) ;
					}
					
				} catch (Exception e) {
					e.printStackTrace() ;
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

/*
 * Loads the pick-up stations for the caller's "area" extra, lets the user mark one and returns it
 * as the activity result. gainStation posts the area to the server. The response callback stores
 * the parsed list and "webdate" in fields and signals the handler, which builds the adapter on the
 * UI thread. The confirm button reads the adapter's selection, so a station can only be returned
 * after a successful load.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.adapter.AreaAdapter;
import com.prisatix.eneity.AreaInfo;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class StationActivity extends Activity implements View.OnClickListener 
	,AdapterView.OnItemClickListener  {
	private Button returnBtn;
	private Button keepBtn;
	
	
	String message;
	String userMsg;
	/**
	 * Set from "webdate" only on the load path that also creates the adapter, so it is filled
	 * whenever a station is returned.
	 */
	String timeNode;
	String area;
	
	ProgressDialog progressDialog;
	private ListView stationList;
	
	AreaAdapter areaAdapter;
	
	ArrayList<AreaInfo> areaInfoList = new ArrayList<AreaInfo>();
	AreaInfo areaInfo = new AreaInfo();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station);
		
		area = getIntent().getStringExtra("area");
		
		init();
		// init must run first, since the handler later sets the adapter on the list view that init
		// looks up.
		gainStation(area);
	}
	
	public void init() {
		returnBtn = (Button) findViewById(R.id.returnBtn);
		keepBtn = (Button) findViewById(R.id.keepBtn);
		returnBtn.setOnClickListener(this);
		keepBtn.setOnClickListener(this);
		
		stationList = (ListView) findViewById(R.id.stationList);
		stationList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Records the row for the confirm button, which reads it back through getSelectItem.
		areaAdapter.setSelectItem(position);
		areaAdapter.notifyDataSetChanged();
	}

	
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.returnBtn:
				finish();
				break;
			case R.id.keepBtn:
				// The adapter only exists once the station list has loaded
				if(areaAdapter == null || areaAdapter.getSelectItem()<0){
					Toast.makeText(StationActivity.this, "请选择自提站",Toast.LENGTH_SHORT).show();
					break;
				}else{
					areaInfo = areaInfoList.get(areaAdapter.getSelectItem());
				}
				Intent intent=new Intent();
				// AreaInfo must be Serializable or Parcelable for this putExtra overload to
				// compile.
				intent.putExtra("areaInfo", areaInfo);
				intent.putExtra("timeNode", timeNode);
				// The caller reads the "areaInfo" and "timeNode" extras.
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
	}
	
	public void gainStation(String area) {
		// Cancelling the dialog does not stop the request, and the handler still acts on its
		// reply.
		progressDialog = ProgressDialog.show(StationActivity.this, null, "请等待...");
		progressDialog.setCancelable(true);
		RequestParams params = new RequestParams();
		params.addBodyParameter("area", area);
		
		HttpUtils http = new HttpUtils();
		String path = Constants.SERVERURL +"station/list.aspx?";
		http.send(HttpRequest.HttpMethod.POST, path, params,new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.e("httpResult===自提站", responseInfo.result + "");
					JSONObject parObject;
					try {
						parObject = new JSONObject(responseInfo.result);

						// An empty or non-JSON body throws in the constructor, and a missing "res"
						// key throws here. Both end in the catch with 1004.
						int res = parObject.getInt("res");
						if(!"".equals(responseInfo.result)){
							if (res == 1) {
								// For example, res=1 with count=0 shows a fixed text through 1002,
								// while count=3 goes on to parse the stations.
								int count = parObject.getInt("count");
								if(count > 0){											
									timeNode = parObject.getString("webdate");
									String elements = parObject.getString("elements");
									// "elements" holds a JSON array as a string, so it is parsed
									// again and mapped by Gson. A non-array value fails the cast
									// and lands in the catch.
									JsonArray array = (JsonArray) Constants.parser.parse(elements);
									areaInfoList = Constants.gson.fromJson(array,new TypeToken<ArrayList<AreaInfo>>() {
										}.getType());
									handler.sendEmptyMessage(1001);
								}else{
									userMsg = "该区域自提站正在开发中";
									handler.sendEmptyMessage(1002);
								}							
							} else {
								userMsg = parObject.getString("msg");
								handler.sendEmptyMessage(1002);
							}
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
	
	/**
	 * 1001 shows the loaded list, 1002 shows userMsg, and 1004 is a transport failure or an
	 * answer that cannot be read. Every message closes the progress dialog first.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001: // 正确
				// The list view is touched only here, on the thread that owns the handler.
				areaAdapter = new AreaAdapter(StationActivity.this, areaInfoList);
				stationList.setAdapter(areaAdapter);
				areaAdapter.notifyDataSetChanged();
				break;
			case 1002: // 返回错误信息
				Toast.makeText(StationActivity.this, userMsg,Toast.LENGTH_SHORT).show();
				break;
			case 1004:
				Toast.makeText(StationActivity.this, "发生错误",Toast.LENGTH_SHORT ).show();
				break;
			default:
				break;
			}
		}
	};

}

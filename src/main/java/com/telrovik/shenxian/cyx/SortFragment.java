/*
 * Shake-to-win screen that asks the server whether the member may shake today and, on a strong
 * shake, opens ShakeDialogActivity when a promotion was fetched. checkShake runs on every start
 * and stores the reply's res, which sets the prompt through message 1001 or 1002. disData runs
 * once when the view is first built and fills disInfoList from the promotion list. While the
 * fragment is resumed the accelerometer listener watches for shakes; a shake uses up res by
 * sending 1003 and setting it to 0, so later shakes only show the already-shaken toast until the
 * next check.
 */
package com.telrovik.shenxian.cyx;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.eneity.DiscountInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class SortFragment extends Fragment implements AdapterView.OnItemClickListener,
		SensorEventListener {

	private Context context;
	private View mView;

	private TextView contentTV;
	ProgressDialog progressDialog;
	ArrayList<DiscountInfo> disInfoList = new ArrayList<DiscountInfo>();
	String message;
	/**
	 * 1 when the last check allowed a shake; cleared to 0 after one shake is used.
	 */
	int res;
	
	SensorManager sensorManager = null;
	Vibrator vibrator = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			initView(inflater, container);
		}
		return mView;
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		// The view is inflated once per instance, so disData is requested only once, not on each
		// start.
		mView = inflater.inflate(R.layout.shake, container, false);
		context = mView.getContext();
		init();
		disData();
	}

	public void init() {
		sensorManager = (SensorManager) context
				.getSystemService(context.SENSOR_SERVICE);
		vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
		contentTV = (TextView) mView.findViewById(R.id.contentTV);
	}

	public void disData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "5");
		params.addBodyParameter("pn", "1");
		params.addBodyParameter("ps", "1");
		HttpUtils http = new HttpUtils();
		final String url = Constants.SERVERURL + "promotion/list.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.e("httpResult===摇一摇", url + "\n" + response.result);
						try {
							JSONObject json = new JSONObject(response.result);
							int res = json.getInt("res");
							if ("".equals(response.result)) {
								return;
							} else {
								// On success the list is replaced without posting a message; it is
								// only read when a shake sends 1003.
								if (res == 1) {
									Gson gson = new Gson();
									JsonParser parser = new JsonParser();
									String elements = json
											.getString("elements");
									JsonArray elementsArray = (JsonArray) parser
											.parse(elements);
									disInfoList = gson
											.fromJson(
													elementsArray,
													new TypeToken<ArrayList<DiscountInfo>>() {
													}.getType());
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

	@Override
	public void onStart() {
		super.onStart();
		checkShake();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with registration in onResume so shakes are read only while the screen is in
		// front.
		sensorManager.unregisterListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	/**
	 * Codes: 1001 shake allowed, 1002 already shaken or promotion fetch refused, 1003 shake
	 * detected, 1004 error.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				contentTV.setText("摇一摇，摇出半价商品");
				break;
			case 1002:
				contentTV.setText("您今天已摇过，明天再来吧");
				Toast.makeText(context, "您今天已摇过，明天再来吧", Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				// A null or empty promotion list counts as no win; otherwise the dialog activity
				// is opened.
				if (disInfoList == null || disInfoList != null
						&& disInfoList.size() == 0) {
					Toast.makeText(context, "没有摇出半价商品，请再接再厉！", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(context,
							ShakeDialogActivity.class);
					startActivity(intent);
				}
				break;
			case 1004:
				Toast.makeText(context, "发生错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	public void checkShake() {

		HttpUtils http = new HttpUtils();
		// The member id goes in the query string because this check is a GET.
		final String url = Constants.SERVERURL
				+ "member/sign/check.aspx?"
				+ "memberid="
				+ SharePreferenceUtil.getFromSP(context, "memberId");
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {

						Log.e("httpResult===检查摇一摇", response.result + "");
						try {
							JSONObject json = new JSONObject(response.result);
							// res is stored on the field so onSensorChanged can read it later.
							res = json.getInt("res");
							message = json.getString("msg");
							if ("".equals(response.result)) {
								return;
							} else {
								if (res == 1) {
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;	 
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {	 
			// Accelerometer values are in m/s², and gravity alone is about 9.8, so a device at
			// rest stays under 17. Example: readings (3, 18.2, 9.8) pass on the second axis.
			if ((Math.abs(values[0]) > 17||Math.abs(values[1]) > 17 || Math.abs(values[2]) > 17 ))  {
				vibrator.vibrate(500); //提醒
				//执行操作
				if (res == 1) {
					handler.sendEmptyMessage(1003);
					res = 0;
				} else {
					Toast.makeText(context, "您今天已摇过，明天再来吧", Toast.LENGTH_LONG)
							.show();
				}
			}	 
		}	 
	}
}

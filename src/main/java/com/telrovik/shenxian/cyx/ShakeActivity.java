/*
 * Runs a once-a-day shake feature. Each onStart asks the server whether the stored member may
 * still shake and keeps the returned res. The accelerometer listener, registered only between
 * onResume and onPause, reacts to strong movement. A shake vibrates and, when res is 1, opens
 * ShakeDialogActivity once and sets res to 0; otherwise it shows a toast. handler updates the
 * prompt text from the check result.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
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
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import org.json.JSONObject;

/**
 * 描述:摇一摇
 */
public class ShakeActivity extends Activity implements SensorEventListener {
	SensorManager sensorManager = null;
	Vibrator vibrator = null;
	
	private RelativeLayout returnBtn;
	private TextView contentTV;
	
	ProgressDialog progressDialog;
	String message;
	/**
	 * Written both by checkShake's callback and by onSensorChanged; it starts at 0, so shakes
	 * before the check reply only show the toast.
	 */
	int res = 0; // 1代表今天还可以摇，其他代表已摇过
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake);
		
		init();
	}
	
	/**
	 * 控件初始化
	 */
	public void init(){
		sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				ShakeActivity.this.finish();
			}
		});
		
		contentTV = (TextView)findViewById(R.id.contentTV);
	}

	@Override
	protected void onStart(){
		super.onStart();
		// onStart also runs when returning from ShakeDialogActivity, so res is refreshed from the
		// server after each dialog.
		checkShake();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Unregistering here stops sensor events while the screen is not in the foreground;
		// onResume registers again.
		sensorManager.unregisterListener(this);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy){
	}

	@Override
	public void onSensorChanged(SensorEvent event){
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// Values are in m/s²; at rest one axis reads about 9.8 from gravity, so only a jolt
			// above 17 on any axis counts. One shake can fire several events: the first with res 1
			// opens the dialog, and later ones show the toast.
			if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math.abs(values[2]) > 17)){
				vibrator.vibrate(500); // 震动
				if(res == 1){
					Intent intent = new Intent(this, ShakeDialogActivity.class);
					startActivity(intent);
					// Cleared locally so the same shake does not open a second dialog before the
					// next check.
					res = 0;
				}else{
					Toast.makeText(ShakeActivity.this, "您今天已摇过，明天再来吧", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	public void checkShake(){
		HttpUtils http = new HttpUtils();
		// memberid is appended to the query string exactly as stored.
		String url = Constants.SERVERURL + "member/sign/check.aspx?" + "memberid="+ SharePreferenceUtil.getFromSP(this, "memberId");
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) { // 请求成功
				Log.e("httpResult===检查摇一摇", "" + response.result + "");
				try {
					JSONObject json = new JSONObject(response.result);
					// res is stored before msg is read, so a reply lacking msg keeps its res but
					// reports 1004.
					res = json.getInt("res");
					message = json.getString("msg");
					if (!"".equals(response.result)) {
						if (res == 1) { // 请求成功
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
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null){
				progressDialog.cancel();
			}
			switch (msg.what){
				case 1001:
					contentTV.setText("摇一摇，摇出半价商品");
					break;
				case 1002:
					contentTV.setText("您今天已摇过，明天再来吧");
					Toast.makeText(ShakeActivity.this, "您今天已摇过，明天再来吧", Toast.LENGTH_SHORT).show();
					break;
				case 1004:
					Toast.makeText(ShakeActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
}

/*
 * Shows the member's points screen: the return control closes it, two buttons open
 * GainScoreActivity and ScoreListActivity, and the sign button posts a sign-in for the stored
 * memberId. signScore shows a cancellable progress dialog. Its HTTP callback reports the outcome
 * only by sending a code to handler, which cancels that dialog and shows a toast for 1001 (res is
 * 1), 1002 (any other res) or 1004 (request failure or unparsable reply).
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import org.json.JSONObject;

/**
 * 描述:我的积分
 */
public class ScoreActivity extends Activity implements View.OnClickListener{
	private RelativeLayout returnBtn;// 返回按钮
	private Button signBtn, introBtn, shopBtn;
	/**
	 * Reused by the two navigation cases of onClick; each click overwrites it with a new Intent.
	 */
	Intent intent = null;
	
	ProgressDialog progressDialog;
	String message;// 返回提示信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score);
		
		init();
	}

	/**
	 * 控件初始化
	 */
	public void init(){
		returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		
		signBtn = (Button)findViewById(R.id.signBtn);
		introBtn = (Button)findViewById(R.id.introBtn);
		shopBtn = (Button)findViewById(R.id.shopBtn);
		signBtn.setOnClickListener(this);
		introBtn.setOnClickListener(this);
		shopBtn.setOnClickListener(this);
	}
	
	// 按钮监听事件
	@Override
	public void onClick(View v){
		switch (v.getId()){
			case R.id.returnBtn: // 返回
				finish();
				break;
			case R.id.signBtn: // 签到
				signScore();
				break;
			case R.id.introBtn: // 积分介绍
				intent = new Intent(this, GainScoreActivity.class);
				startActivity(intent);
				break;
			case R.id.shopBtn: // 积分商城
				intent = new Intent(this, ScoreListActivity.class);
				startActivity(intent);
				break;
		}
	}
	
	/**
	 * 签到加积分 
	 */
	public void signScore(){
		// Cancellable, so the user can dismiss it before the reply arrives; handler also cancels
		// it on every result code.
		progressDialog = ProgressDialog.show(this, null, "签到中...");
		progressDialog.setCancelable(true);
		
		// Read under the same key that logout in SetUpActivity overwrites with an empty string.
		String memberId = SharePreferenceUtil.getFromSP(this, "memberId");
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", memberId);
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL + "member/sign/add.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) { // 请求成功
				Log.e("httpResult===签到", "" + response.result + "");
				try {
					// An empty or non-JSON body makes this constructor throw, so it ends in 1004;
					// the empty-string check below is only reached with valid JSON.
					JSONObject json = new JSONObject(response.result);
					// getInt throws when res is missing, which also lands in 1004.
					int res = json.getInt("res");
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
	
	/**
	 * Bound to the thread that created the activity, so the toasts and dialog dismissal run there
	 * whichever thread sent the message.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if (progressDialog != null){
				progressDialog.cancel();
			}
			switch (msg.what){
				case 1001: // 签到成功
					Toast.makeText(ScoreActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
					break;
				case 1002:
					Toast.makeText(ScoreActivity.this, "今天已签到", Toast.LENGTH_SHORT).show();
					break;
				case 1004:
					Toast.makeText(ScoreActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
}

/*
 * Logs the user in. The fields are prefilled with the last saved name and password, validated
 * locally as a mobile number and a non-empty password, then POSTed to member/login.aspx. On res 1
 * it saves the name, password and returned memberid to preferences, opens MainActivity and
 * finishes; otherwise the server's msg is shown through handler message 1001. The register and
 * forgot-password buttons open their activities, and Back uses a two-press exit whose static flag
 * resets after two seconds.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText userNameET, userPassET;
	private Button logBtn, registerBtn, forgetBtn;

	String userName, userPass;

	// 进度条
	ProgressDialog progressDialog;

	/**
	 * Shared by all navigation branches; each one assigns a fresh Intent before starting it.
	 */
	Intent intent = null;

	/**
	 * Set from the server's "msg" in the HTTP callback before message 1001 is posted.
	 */
	String userMsg;
	// 退出程序
	private static boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		// Registers this instance in the shared Constants.activity collection before the views are
		// set up.
		Constants.activity.add(this);

		init();
	}

	// 网络数据接口回调
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}

			// Only 1001 and 1004 show anything; message 1000 just cancels the login dialog.
			switch (msg.what) {
			case 1001:
				Toast.makeText(LoginActivity.this, userMsg, Toast.LENGTH_SHORT)
						.show();
				break;
			case 1004:
				Toast.makeText(LoginActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public void init() {

		userNameET = (EditText) this.findViewById(R.id.userNameET);
		userPassET = (EditText) this.findViewById(R.id.userPassET);

		logBtn = (Button) this.findViewById(R.id.logBtn);
		registerBtn = (Button) this.findViewById(R.id.registerBtn);
		forgetBtn = (Button) this.findViewById(R.id.forgetBtn);

		logBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		forgetBtn.setOnClickListener(this);

		final String NAME = SharePreferenceUtil.getFromSP(
				LoginActivity.this, "name");
		final String PASSWORD = SharePreferenceUtil.getFromSP(
				LoginActivity.this, "password");

		// Only non-empty saved values are written into the fields, so a first launch leaves them
		// blank.
		if (!NAME.equals("")) {
			userNameET.setText(NAME);
		}
		if (!PASSWORD.equals("")) {
			userPassET.setText(PASSWORD);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logBtn:

			if (contentLog()) {
				userLogin();
			}

			break;
		case R.id.registerBtn:

			intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);

			break;
		case R.id.forgetBtn:

			intent = new Intent(LoginActivity.this, ForgetActivity.class);
			startActivity(intent);

			break;
		}

	}

	// 登录信息验证
	public boolean contentLog() {

		boolean state = false;

		userName = userNameET.getText().toString().trim();
		userPass = userPassET.getText().toString().trim();

		// The checks run in order (empty name, empty password, then number format), so only the
		// first failing check's toast is shown.
		if ("".equals(userName)) {
			Toast.makeText(LoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if ("".equals(userPass)) {
			Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (!isMobileNO(userName)) {
			Toast.makeText(LoginActivity.this, "手机号码格式错误", Toast.LENGTH_SHORT)
					.show();
		} else {
			state = true;
		}

		return state;

	}

	// 手机号码验证
	public boolean isMobileNO(String mobiles) {
		// Same 11-digit mobile pattern as ForgetActivity, with 13x, 147, 170, 176–178, 15x except
		// 154, and 18x prefixes.
		Pattern p = Pattern
				.compile("^((13[0-9])|(147)|(17[06-8])|(15[^4,\\D])|(18[0-9]))\\d{8}$");

		Matcher m = p.matcher(mobiles);

		return m.matches();

	}

	// 登录
	public void userLogin() {
		progressDialog = ProgressDialog.show(LoginActivity.this, null, "登录中...");
		progressDialog.setCancelable(true);

		RequestParams params = new RequestParams();

		params.addBodyParameter("loginname", userName);
		params.addBodyParameter("loginpwd", userPass);

		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL + "member/login.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===登录", responseInfo.result + "");

				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int res = json.getInt("res");
					userMsg = json.getString("msg");
					if (res == 1) {
						// memberid is read before anything is saved, so a success response without
						// it throws into the catch and stores nothing.
						String memberId = json.getString("memberid");

						// These saved values are what init reads on the next launch to prefill the
						// login fields.
						SharePreferenceUtil.saveToSP(LoginActivity.this,
								"name", userName);
						SharePreferenceUtil.saveToSP(LoginActivity.this,
								"password", userPass);
						SharePreferenceUtil.saveToSP(LoginActivity.this,
								"memberId", memberId);
						
						intent = new Intent(LoginActivity.this, MainActivity.class);
						startActivity(intent);
						finish();

						// Posted after finish so the handler still cancels the "登录中..." dialog.
						handler.sendEmptyMessage(1000);

					} else {
						handler.sendEmptyMessage(1001);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(1004);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回键时提示再按一次退出程序
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitByClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitByClick() {
		if (isExit == false) {
			// Static flag shared by every instance of this class; the Timer thread clears it after
			// 2000 ms. For example, presses at 0 s and 1 s exit, while presses at 0 s and 3 s show
			// the toast twice.
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			TimerTask task = null;
			Timer tExit;
			tExit = new Timer();
			task = new TimerTask() {

				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			};
			tExit.schedule(task, 2000); // 2秒后取消退出状态

		} else {
			this.finish();
			// System.exit(0) ends the whole process, not just this activity.
			System.exit(0);
		}
	}

}

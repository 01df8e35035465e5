/*
 * Runs a three-step sign-up form: phone number, SMS verification code, then password. The step
 * tabs and buttons toggle which content panel is visible and which step label is highlighted.
 * codeBtn validates the phone, generates a six-digit code on the device and sends it through an
 * SMS gateway URL off the UI thread; it starts a 60-second button countdown when the gateway
 * reports success. sureBtn re-checks every field, compares the code and phone with what was sent,
 * and posts the registration. On success it stores the name, password and memberid in shared
 * preferences, opens MainActivity and finishes every activity in Constants.activity. Background
 * results reach the UI only as handler message codes.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.help.MyThreadFactory;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	private RelativeLayout returnBtn;
	/**
	 * Starts true to match the checkbox and is kept in sync by its listener.
	 */
	boolean agreeSelected=true;
	Intent intent=null;
	private LinearLayout oneLin,twoLin,threeLin;
	private LinearLayout conOneLin,conTwoLin,conThreeLin;

	private EditText phoneET,codeET,passET,surePassET;
	private Button nextBtn,sureBtn,codeBtn;
	private TextView text1, text2, text3;
	/**
	 * Last generated code; it is 0 until codeInfo runs and is compared with the typed code as a
	 * string.
	 */
	int codeNum;
	/**
	 * Captured at the moment the code is generated, so changing the number afterwards makes the
	 * code check fail.
	 */
	String codePhone;//验证码发往的手机号
	/**
	 * Holds the server's "msg", which case 1001 shows.
	 */
	String userMessage;
	String phone,pass,surePass,code;
	private TimeCount time;
	private TextView agreeTV;
	private CheckBox checkBtn;
	ProgressDialog progressDialog;
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cancels the dialog for every message, including codes that have no case below.
			if (progressDialog != null)
				progressDialog.cancel();
			switch (msg.what) {
			case 1001:
				Toast.makeText(RegisterActivity.this, userMessage, Toast.LENGTH_SHORT).show();
				break;
			case 1002:
				// The countdown starts only after the gateway's reply begins with "0".
				RegisterActivity.this.time.start();
				break;
			case 1003:
				Toast.makeText(RegisterActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
				break;
			case 1004:
				Toast.makeText(RegisterActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.register);
		// Added to the shared list so a successful registration can finish this screen along with
		// the others.
		Constants.activity.add(this);
		// Runs for 60 s and ticks once per second.
		time = new TimeCount(60000, 1000);
		init();
	}
	public void init(){
		returnBtn=(RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		
		oneLin=(LinearLayout) findViewById(R.id.oneLin);
		twoLin=(LinearLayout) findViewById(R.id.twoLin);
		threeLin=(LinearLayout) findViewById(R.id.threeLin);
		oneLin.setOnClickListener(this);
		twoLin.setOnClickListener(this);
		threeLin.setOnClickListener(this);
		
		conOneLin=(LinearLayout) findViewById(R.id.conOneLin);
		conTwoLin=(LinearLayout) findViewById(R.id.conTwoLin);
		conThreeLin=(LinearLayout) findViewById(R.id.conThreeLin);

		phoneET=(EditText) findViewById(R.id.phoneET);
		codeET=(EditText) findViewById(R.id.codeET);
		passET=(EditText) findViewById(R.id.passET);
		surePassET=(EditText) findViewById(R.id.surePassET);
		
		codeBtn=(Button) findViewById(R.id.codeBtn);
		nextBtn=(Button) findViewById(R.id.nextBtn);
		sureBtn=(Button) findViewById(R.id.sureBtn);
		codeBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		checkBtn=(CheckBox) findViewById(R.id.checkBtn);
		checkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					agreeSelected=true;
				}else{
					agreeSelected=false;
				}
			}
		});
		agreeTV=(TextView) findViewById(R.id.agreeTV);
		agreeTV.setOnClickListener(this);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.oneLin://第一步
			conOneLin.setVisibility(View.VISIBLE);
			conTwoLin.setVisibility(View.GONE);
			conThreeLin.setVisibility(View.GONE);

			text1.setTextColor(getResources().getColor(R.color.darkYellow));
			text2.setTextColor(getResources().getColor(R.color.lightblack));
			text3.setTextColor(getResources().getColor(R.color.lightblack));
			break;
		case R.id.twoLin://第二步
			conOneLin.setVisibility(View.GONE);
			conTwoLin.setVisibility(View.VISIBLE);
			conThreeLin.setVisibility(View.GONE);
			
			text1.setTextColor(getResources().getColor(R.color.lightblack));
			text2.setTextColor(getResources().getColor(R.color.darkYellow));
			text3.setTextColor(getResources().getColor(R.color.lightblack));
			break;
		case R.id.threeLin://第三步
			conOneLin.setVisibility(View.GONE);
			conTwoLin.setVisibility(View.GONE);
			conThreeLin.setVisibility(View.VISIBLE);

			text1.setTextColor(getResources().getColor(R.color.lightblack));
			text2.setTextColor(getResources().getColor(R.color.lightblack));
			text3.setTextColor(getResources().getColor(R.color.darkYellow));
			break;
		case R.id.codeBtn://获取验证码
			// The panel moves to step two even when phone validation fails and no code is sent.
			if (contentCode()) {
				codeInfo();
			}
			conOneLin.setVisibility(View.GONE);
			conTwoLin.setVisibility(View.VISIBLE);
			conThreeLin.setVisibility(View.GONE);
			
			text1.setTextColor(getResources().getColor(R.color.lightblack));
			text2.setTextColor(getResources().getColor(R.color.darkYellow));
			text3.setTextColor(getResources().getColor(R.color.lightblack));
			break;
		case R.id.nextBtn://下一步
			conOneLin.setVisibility(View.GONE);
			conTwoLin.setVisibility(View.GONE);
			conThreeLin.setVisibility(View.VISIBLE);
			
			text1.setTextColor(getResources().getColor(R.color.lightblack));
			text2.setTextColor(getResources().getColor(R.color.lightblack));
			text3.setTextColor(getResources().getColor(R.color.darkYellow));
			break;
		case R.id.sureBtn://确定
			if (contentUserReg()) {
				userRegister();
			}
			break;
		case R.id.returnBtn://返回
			finish();
			break;
		case R.id.agreeTV://用户协议
			intent=new Intent(RegisterActivity.this, AgreementActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 判断信息的合法性
	public boolean contentUserReg() {
		// Checks run in order and the first failure shows its toast and returns false. The trimmed
		// inputs are also stored in fields that userRegister sends.
		boolean flag = false;
		phone = phoneET.getText().toString().trim();
		pass = passET.getText().toString().trim();
		surePass = surePassET.getText().toString().trim();
		code = codeET.getText().toString().trim();
		if ("".equals(phone)) {
			Toast.makeText(RegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else if (!isMobileNO(phone)) {
			Toast.makeText(RegisterActivity.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
		} else if (!(agreeSelected)) {
			Toast.makeText(RegisterActivity.this, "请同意用户协议", Toast.LENGTH_SHORT).show();
		} else if ("".equals(code)) {
			Toast.makeText(RegisterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!code.equals(String.valueOf(codeNum)) || !phone.equals(codePhone)) {
			Toast.makeText(RegisterActivity.this, "验证码输入错误", Toast.LENGTH_SHORT).show();
		} else if ("".equals(pass)) {
			Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if ("".equals(surePass)) {
			Toast.makeText(RegisterActivity.this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!pass.equals(surePass)) {
			Toast.makeText(RegisterActivity.this, "两次密码应相同", Toast.LENGTH_SHORT)
					.show();
		} else {
			flag = true;
		}
		return flag;
	}
	// 判断信息的合法性
	public boolean contentCode() {
		boolean flag = false;
		// Stores the phone that codeInfo then uses for codePhone and the SMS URL.
		phone = phoneET.getText().toString().trim();
		if ("".equals(phone)) {
			Toast.makeText(RegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else if (!isMobileNO(phone)) {
			Toast.makeText(RegisterActivity.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}
	// 判断手机号的合法性
	public boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits with prefix 13x, 147, 170, 176 to 178, 15 followed by any
		// digit but 4, or 18x. For example 13812345678 matches and 15412345678 does not.
		Pattern p = Pattern.compile("^((13[0-9])|(147)|(17[06-8])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	/**
	 * 用户注册
	 */
	public void userRegister() {
		progressDialog = ProgressDialog.show(this, null, "注册中...");
		progressDialog.setCancelable(true);
		RequestParams params = new RequestParams();
		params.addBodyParameter("loginname", phone);
		params.addBodyParameter("loginpwd", pass);
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL + "member/register.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(1004);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("httpResult===注册", "" + responseInfo.result);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							int res=json.getInt("res");
							// Read before res is checked, so a reply without "msg" throws and ends
							// in 1004.
							userMessage=json.getString("msg");
							if(res==1){
								String memberId=json.getString("memberid");
								// 保存用户的信息
								SharePreferenceUtil.saveToSP(RegisterActivity.this, "name", phone);
								SharePreferenceUtil.saveToSP(RegisterActivity.this, "password", pass);
								SharePreferenceUtil.saveToSP(RegisterActivity.this, "memberId", memberId);
								intent=new Intent(RegisterActivity.this, MainActivity.class);
								startActivity(intent);
								// Finishes every tracked activity that is not already finishing,
								// this one included, then empties the list.
								for(Activity activity:Constants.activity){
									if (!activity.isFinishing())
										activity.finish();
								}
								Constants.activity.clear();
								// No case handles 1000, so the handler only cancels the progress
								// dialog.
								handler.sendEmptyMessage(1000);
							}else{
								handler.sendEmptyMessage(1001);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1004);
						}
					}
				});
	}

	/**
	 * 验证码
	 */
	public void codeInfo() {
		progressDialog = ProgressDialog.show(this, null, "发送中...");
		progressDialog.setCancelable(true);
		// nextInt(900000) gives 0 to 899999, so the code is always between 100000 and 999999 and
		// has six digits.
		codeNum = new SecureRandom().nextInt(900000) + 100000;
		codePhone = phone;
		// The blocking HTTP GET runs in a Runnable handed to MyThreadFactory, and the outcome
		// comes back through the handler.
		MyThreadFactory.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The Chinese text parts are URL-encoded in GB2312 around the plain digits of
					// the code.
					String httpUrl = Constants.SMSURL
						+ phone
						+ "&sms="
						+ URLEncoder.encode("您的密码是：", "GB2312")
						+codeNum
						+ URLEncoder.encode(" 。请不要把验证码泄露给其他人 。", "GB2312");
					HttpGet httpRequest = new HttpGet(httpUrl);
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// The body is split on commas; a first field of "0" counts as sent. Any
						// other value, a non-200 status or any exception posts 1003.
						String[] result = EntityUtils.toString(httpResponse.getEntity()).split("\\,");
						Log.e("------------", result[0]);
						if ("0".equals(result[0])) {
							handler.sendEmptyMessage(1002);
						} else {
							handler.sendEmptyMessage(1003);
						}

					} else {
						handler.sendEmptyMessage(1003);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1003);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1003);
				}

			}
		});
	}
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		/**
		 * Total duration and tick interval are both in milliseconds.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			codeBtn.setText("获取验证码");
			codeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The button is disabled on every tick and re-enabled by onFinish. Integer division
			// shows whole seconds, so 45300 ms displays as 45秒.
			codeBtn.setClickable(false);
			codeBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}

/*
 * Runs a two-step password reset for a phone number. In step one it validates the number,
 * generates a six-digit code locally and sends it through an SMS gateway URL on a pooled
 * background thread. The user may continue only when the typed code and number match what was
 * sent. In step two it checks that the two new passwords match and POSTs the number and password
 * to the server's changepwd endpoint. Background results come back as Handler message codes
 * 1000–1004, which close the progress dialog and then show a toast, start the resend countdown, or
 * close the screen.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.help.MyThreadFactory;
import com.prisatix.pub.Constants;

import java.net.URLEncoder;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ForgetActivity extends Activity implements View.OnClickListener {

	private RelativeLayout returnBtn;
	private LinearLayout oneLin,twoLin;
	private EditText phoneET,codeET,passET,surePassET;
	private Button codeBtn,nextBtn,sureBtn;
	
	/**
	 * Sixty-second resend countdown with one-second ticks; it is started only by handler message
	 * 1002, after the gateway reports success.
	 */
	private TimeCount time;
	// 进度条
	ProgressDialog progressDialog;
	
	String phone,code,pass,surePass;
	
	/**
	 * Set together with codePhone in codeInfo and compared in contentForOne, so editing the phone
	 * field after requesting a code makes step one fail.
	 */
	int codeNum;
	String codePhone;//验证码发往的手机号
	
	/**
	 * Filled from the server's "msg" in the HTTP callback before message 1001 is posted, so the
	 * handler shows the text for that response.
	 */
	String userMessage;
	
	

	
	
	
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.forget);
        
        time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
        init();
    }  
  
    //网络数据接口回调
  	Handler handler=new Handler(){
  		@Override
  		public void handleMessage(Message msg) {
  			super.handleMessage(msg);
  			// Each message first cancels the current dialog, so the spinner opened by forgetPass
  			// or codeInfo closes whichever outcome arrives.
  			if(progressDialog!=null){
  				progressDialog.cancel();
  			}
  			
  			switch(msg.what){
  			// 1000 means the reset succeeded, 1001 the server refused with its msg, 1002 the
  			// gateway accepted the SMS, 1003 the SMS failed, and 1004 the reset request hit a
  			// network or parse error.
  			case 1000:
  				ForgetActivity.this.finish();
  				Toast.makeText(ForgetActivity.this, "重置成功", Toast.LENGTH_SHORT).show();
  				break;
  			case 1001:
  				Toast.makeText(ForgetActivity.this, userMessage, Toast.LENGTH_SHORT).show();
  				break;
  			case 1002:
				time.start(); // 开始计时
				break;
  			case 1003:
				Toast.makeText(ForgetActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
				break;
  			case 1004:
				Toast.makeText(ForgetActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
				break;
				
  			}
  			
  		}
  	};	
    
    
    
    
    
    
    
    public void init(){
    	
    	returnBtn=(RelativeLayout) this.findViewById(R.id.returnBtn);
    	returnBtn.setOnClickListener(this);
    	
    	
    	oneLin=(LinearLayout) this.findViewById(R.id.oneLin);
    	twoLin=(LinearLayout) this.findViewById(R.id.twoLin);
    	
    	
    	phoneET=(EditText) this.findViewById(R.id.phoneET);
    	codeET=(EditText) this.findViewById(R.id.codeET);
    	passET=(EditText) this.findViewById(R.id.passET);
    	surePassET=(EditText) this.findViewById(R.id.surePassET);
    	
    	codeBtn=(Button) this.findViewById(R.id.codeBtn);
    	nextBtn=(Button) this.findViewById(R.id.nextBtn);
    	sureBtn=(Button) this.findViewById(R.id.sureBtn);
    	
    	codeBtn.setOnClickListener(this);
    	nextBtn.setOnClickListener(this);
    	sureBtn.setOnClickListener(this);
    	
    	
    	
    }
    

    
    
    @Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.returnBtn:
			this.finish();
			break;
		case R.id.codeBtn:

			// Only the phone number is checked before sending; the code field is ignored here.
			if(contentCode()){
				codeInfo();
			}
			break;
		case R.id.nextBtn:
			
			if(contentForOne()){
				// Moves from step one to step two by swapping panel visibility; both steps live in
				// the same layout.
				oneLin.setVisibility(View.GONE);
				twoLin.setVisibility(View.VISIBLE);
			}
			
			break;
		case R.id.sureBtn:
			if(contentForTwo()){
				forgetPass();
				
			}
			break;
		}
	}    
    
    
    //第一步内容验证
    public boolean contentForOne(){
    	
    	boolean state=false;
    	
    	phone=phoneET.getText().toString().trim();
    	code=codeET.getText().toString().trim();
    	
    	if("".equals(phone)){
    		Toast.makeText(ForgetActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
    	}else if(!isMobileNO(phone)){
    		Toast.makeText(ForgetActivity.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
    	}else if("".equals(code)){
    		Toast.makeText(ForgetActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
    	}else if(!code.equals(String.valueOf(codeNum))||!phone.equals(codePhone)){
    		Toast.makeText(ForgetActivity.this, "验证码输入错误", Toast.LENGTH_SHORT).show();
    	}else{
    		state=true;
    	}
    	
    	
    	
    	return state;
    	
    }
    
    //第二步内容验证
    public boolean contentForTwo(){
    	
    	boolean state=false;
    	
    	// Both fields are trimmed, so leading or trailing spaces never reach the server.
    	pass=passET.getText().toString().trim();
    	surePass=surePassET.getText().toString().trim();
    	
    	if("".equals(pass)){
    		Toast.makeText(ForgetActivity.this, "重置密码不能为空", Toast.LENGTH_SHORT).show();
    	}else if("".equals(surePass)){
    		Toast.makeText(ForgetActivity.this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
    	}else if(!pass.equals(surePass)){
    		Toast.makeText(ForgetActivity.this, "两次密码应相同", Toast.LENGTH_SHORT).show();
    	}else{
    		state=true;
    	}
    	
    	
    	
    	return state;
    	
    }
    
    //发送短信前的手机号验证
    public boolean contentCode(){
    	
    	boolean state=false;
    	
    	phone=phoneET.getText().toString().trim();
    	
    	if("".equals(phone)){
    		Toast.makeText(ForgetActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
    	}else if(!isMobileNO(phone)){
    		Toast.makeText(ForgetActivity.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
    	}else{
    		state=true;
    	}
    	
    	return state;
    }
    
    //手机号码验证
    public boolean isMobileNO(String mobiles) {
		// Requires exactly 11 digits. The prefix is 13x, 147, 170, 176–178, 15x except 154, or
		// 18x, followed by eight more digits; for example 15912345678 passes and 15412345678
		// fails. The pattern is recompiled on every call.
		Pattern p = Pattern
				.compile("^((13[0-9])|(147)|(17[06-8])|(15[^4,\\D])|(18[0-9]))\\d{8}$");

		Matcher m = p.matcher(mobiles);

		return m.matches();

	}
    
    
  //重置密码
  	public void forgetPass() {
  		progressDialog = ProgressDialog.show(ForgetActivity.this, null, "重置中...");
  		progressDialog.setCancelable(true);
  		
  		
  		RequestParams params=new RequestParams();
  		
  		// phone holds the value last validated in step one, because contentForTwo does not reread
  		// it.
  		params.addBodyParameter("mobile", phone);
  		params.addBodyParameter("newpwd", pass);
  		
  	
  		HttpUtils http=new HttpUtils();
  		String url = Constants.SERVERURL + "member/changepwd.aspx";
  		http.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {

  			@Override
  			public void onSuccess(ResponseInfo<String> responseInfo) {
  				Log.e("httpResult===忘记", responseInfo.result+"");
  				
  				try {
  					// A non-JSON body or a missing "res" or "msg" key throws, and the catch
  					// reports 1004.
  					JSONObject json = new JSONObject(responseInfo.result);
  					int res = json.getInt("res");
  					userMessage = json.getString("msg");
					
					
  					if (res == 1) {
						handler.sendEmptyMessage(1000);
					} else {
						handler.sendEmptyMessage(1001);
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
  	
  	
  	public void codeInfo(){
  		
  		
  		progressDialog = ProgressDialog.show(ForgetActivity.this, null, "发送中...");
  		progressDialog.setCancelable(true);
  		
  		// nextInt(900000) yields 0–899999, so adding 100000 gives 100000–999999, which always has
  		// six digits.
  		codeNum =  new Random().nextInt(900000) + 100000;
  		codePhone = phone;
  		
  		
  		// Runs the blocking HttpClient call on the pool from MyThreadFactory rather than the UI
  		// thread; results reach the UI only through handler messages.
  		MyThreadFactory.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				try { 
					// The phone number is appended directly after SMSURL, and the message text
					// around the numeric code is URL-encoded as GB2312.
					String httpUrl=Constants.SMSURL+phone+"&sms="+URLEncoder.encode("您的密码是：", "GB2312")+codeNum+URLEncoder.encode(" 。请不要把验证码泄露给其他人 。", "GB2312");
			
					HttpGet httpRequest=new HttpGet(httpUrl);
					HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);
					// Success needs both HTTP 200 and a first comma-separated field equal to "0":
					// a body of "0,abc" gives 1002, while "-1,abc" or any other status gives 1003.
					if(httpResponse.getStatusLine().getStatusCode()==200){
						String[] result = EntityUtils.toString(httpResponse.getEntity()).split("\\,");

						Log.e("------------", result[0]);
						
						if("0".equals(result[0])){
							handler.sendEmptyMessage(1002);
						}else{
							handler.sendEmptyMessage(1003);
						}
						
					}else{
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
  	
    /**
     * onTick disables the button and shows the whole seconds left, truncated by integer division
     * (42500 ms shows "42秒"); onFinish restores the label and makes the button clickable again.
     */
    class TimeCount extends CountDownTimer {  
        public TimeCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);  
        }  
  
        @Override  
        public void onFinish() {// 计时完毕时触发  
        	codeBtn.setText("获取短信验证码");  
        	codeBtn.setClickable(true);  
        }  
  
        @Override  
        public void onTick(long millisUntilFinished){// 计时过程显示  
        	codeBtn.setClickable(false);  
        	codeBtn.setText(millisUntilFinished / 1000 + "秒");  
        }  
    } 
    
    
    
    
    
    
    
}

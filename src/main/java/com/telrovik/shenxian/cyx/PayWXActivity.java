/*
 * Shows the order number and price passed in the launching intent and, when the pay button is
 * tapped, posts the order id to the server to get WeChat prepay parameters. The HTTP callback
 * never updates the screen itself. It stores what it parsed in fields (payWXInfo, usgMess) and
 * posts a message code to the handler. The handler closes the progress dialog, then either starts
 * payment (1001), shows the server's message (1002) or shows a generic error (1004). payWX builds
 * a PayReq from the parsed fields, hands it to the WeChat SDK and closes the screen.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.prisatix.eneity.PayWXInfo;
import com.prisatix.pub.Constants;

import org.json.JSONObject;

/**
 * 支付微信订单
 */
public class PayWXActivity extends Activity implements View.OnClickListener {

	ProgressDialog progressDialog;
	/**
	 * Replaced by the parsed server response on success; payWX reads it, so it is assigned before
	 * message 1001 is sent.
	 */
	PayWXInfo payWXInfo=new PayWXInfo();//微信支付服务器返回信息
	String orderId;
	String price;
	/**
	 * Holds the server's "msg" text; it is set before 1002 is posted so the handler's toast can
	 * read it.
	 */
	String usgMess;
	
	//组件
	private RelativeLayout returnRel;//返回按钮
	private Button payBtn;//支付按钮
	private TextView orderIdTV;//订单单号
	private TextView priceTV;//价钱
	
	//声明一个IWXAPI并初始化
	IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs before the switch, so the dialog closes for every code, whether the result is
			// success or failure.
			if (progressDialog!=null) {	progressDialog.cancel();	}
			switch (msg.what) {
			case 1001://成功
				// Skips payment if the screen is already closing, for example after the user
				// pressed back while the request ran.
				if (!isFinishing()) {	payWX();	}
				break;
			case 1002://失败，显示服务器返回的信息
				Toast.makeText(PayWXActivity.this, usgMess, Toast.LENGTH_SHORT).show();
				break;
			case 1004://发生错误
				Toast.makeText(PayWXActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pay_wx);
		
		//注册到微信
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
				
		//订单号 价钱
		orderId = getIntent().getStringExtra("orderId");
		// The price is only displayed; the request to the server sends just the order id.
		price = getIntent().getStringExtra("price");
				
		init();
	}
	
	
	/**
	 * 初始化组件
	 * @return void
	 */
	public void init() {
		returnRel = (RelativeLayout) findViewById(R.id.returnBtn);
		returnRel.setOnClickListener(this);
		
		payBtn = (Button) findViewById(R.id.payBtn);
		payBtn.setOnClickListener(this);
		
		orderIdTV = (TextView) findViewById(R.id.orderIdTV); priceTV= (TextView) findViewById(R.id.priceTV);
		orderIdTV.setText("订单号 : "+orderId); priceTV.setText("价格 : ¥ "+price);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn://返回
			finish();
			break;
		case R.id.payBtn://微信支付
			gainWXInfo();
			break;
		}
	}
	
	/**
	 * 获取微信订单信息
	 * @return void
	 */
	public void gainWXInfo() {
		// Cancelling the dialog only hides it. The request keeps running and the handler still
		// acts on its result, unless the user has left this screen.
		progressDialog = ProgressDialog.show(PayWXActivity.this, null, "请等待...");
		progressDialog.setCancelable(true);
		
		RequestParams params = new RequestParams();
		// Fixed payway value sent with every request; PayWebActivity sends 1 for the same field in
		// its URL.
		params.addBodyParameter("orderid",orderId);
		params.addBodyParameter("payway","4");
		
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL+"pay/wechatpay.aspx";//网络请求地址
		
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===微信支付信息",""+responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// getInt throws if "res" is missing or not a number, which the catch turns
					// into 1004. For example, {"res":0,"msg":"x"} sets usgMess to "x" and posts
					// 1002.
					int res = json.getInt("res");//判断是否请求成功
					if(!"".equals(responseInfo.result)){
						if(res == 1){//成功
							// Gson maps the whole response body onto PayWXInfo, which payWX then
							// reads field by field.
							payWXInfo = Constants.gson.fromJson(responseInfo.result, PayWXInfo.class);//解析出来
							
							Log.e("判断是否成功","是否调用该接口");
							handler.sendEmptyMessage(1001);
						}else {//失败 1002
							usgMess = json.getString("msg");
							handler.sendEmptyMessage(1002);
						}
					}
				} catch (Exception e) {
					// Any parse failure ends here, including a failed response whose "msg" is
					// missing.
					handler.sendEmptyMessage(1004);//1004 发生错误
				}
			}
			@Override
			public void onFailure(HttpException exception, String msg) {
				handler.sendEmptyMessage(1004);//1004 发生错误
			}
		});
	}
	
	/**
	 * 微信支付
	 * @return void
	 */
	public void payWX() {
		
		// Registers again with the app id the server returned, so the request is sent under that
		// id.
		wxApi.registerApp(payWXInfo.getAppid());
		
		PayReq req =new PayReq();
		req.appId= payWXInfo.getAppid();
		req.partnerId=payWXInfo.getPartnerid();
		req.prepayId=payWXInfo.getPrepayid();
		req.packageValue = "Sign=WXPay";
		req.nonceStr=payWXInfo.getNoncestr();
		req.timeStamp=payWXInfo.getTimestamp();
		req.sign=payWXInfo.getSign();
		
		//调起微信支付
		wxApi.sendReq(req);
		// Closes as soon as the request is handed off; this screen does not wait for the payment
		// result.
		finish();
	}
}

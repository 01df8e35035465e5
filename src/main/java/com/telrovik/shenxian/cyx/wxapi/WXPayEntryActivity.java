/*
 * Receives WeChat SDK callbacks for this app and shows a payment result. onCreate builds the
 * IWXAPI and hands it the launching intent, and onNewIntent does the same for later intents; the
 * SDK then calls onReq or onResp on this activity. onResp writes a success, failure or cancel
 * message for type 5 responses and closes the screen four seconds later. The return button closes
 * it at once.
 */
package com.telrovik.shenxian.cyx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.telrovik.shenxian.cyx.R;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;
	private RelativeLayout returnRel;
	private TextView resultTV;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pay_result);
			
		// handleIntent passes the intent to this activity's onReq/onResp callbacks.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
		resultTV=(TextView)findViewById(R.id.resultTV);
		returnRel=(RelativeLayout)findViewById(R.id.returnBtn);
		
		returnRel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent() return the newest intent instead of the one that first
		// started the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e(TAG, "onPayFinish, errCode = " + resp.errCode + "\n" + resp.errStr);
		// The view is looked up again here so that onResp does not depend on the field, which
		// onCreate assigns only after handleIntent.
		resultTV=(TextView)findViewById(R.id.resultTV);
		// Responses of any other type are only logged and leave the text unchanged.
		if (resp.getType() == 5) {			
			if(resp.errCode==0){	
				resultTV.setText("支付成功");
				// Each branch keeps the result visible for 4000 ms (4 s) before finish(); a
				// Handler built here posts to this thread's looper.
				Handler handler = new Handler();
                handler.postDelayed(new Runnable(){
                    public void run() {
                    	finish();
                    }
                }, 4000);
				
			}else if(resp.errCode==-1){
				resultTV.setText("支付失败");
				Handler handler = new Handler();
                handler.postDelayed(new Runnable(){
                    public void run() {
                    	finish();
                    }
                }, 4000);
			}else{
				resultTV.setText("用户取消了支付");
				Handler handler = new Handler();
                handler.postDelayed(new Runnable(){
                    public void run() {
                    	finish();
                    }
                }, 4000);
			}
		}
	}
		

}

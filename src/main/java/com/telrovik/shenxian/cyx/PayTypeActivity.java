/*
 * Lets the user choose between two payment methods. Without an orderId extra, the choice goes back
 * to the calling screen as a result. With an orderId, the screen opens the matching payment screen
 * for that order.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

public class PayTypeActivity extends Activity implements View.OnClickListener{

	private RelativeLayout returnRel,zfbPayRel,wxPayRel;
	String orderId,price;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_type);
		orderId=getIntent().getStringExtra("orderId");
		price=getIntent().getStringExtra("price");
		init();
	}

	public void init() {
		returnRel = (RelativeLayout) findViewById(R.id.returnBtn);
		zfbPayRel = (RelativeLayout) findViewById(R.id.zfbPayRel);
		wxPayRel = (RelativeLayout) findViewById(R.id.wxPayRel);
		returnRel.setOnClickListener(this);
		zfbPayRel.setOnClickListener(this);
		wxPayRel.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.zfbPayRel:
			// "".equals is null-safe, so both an empty and a missing orderId take this branch. The
			// caller receives payName and payType "1" with RESULT_OK, and this screen closes.
			if("".equals(orderId)||orderId==null){
				Intent intent0=new Intent();
				intent0.putExtra("payName", "支付宝支付");
				intent0.putExtra("payType", "1");
				setResult(RESULT_OK, intent0);
				finish();
			}else{
				// When there is an order, this screen stays open beneath PayWebActivity, which
				// receives only the orderId.
				Intent intent=new Intent(PayTypeActivity.this,PayWebActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
			}
			break;
		case R.id.wxPayRel:
			// Same test as the first method, but here payType is "4".
			if("".equals(orderId)||orderId==null){
				Intent intent1=new Intent();
				intent1.putExtra("payName", "微信支付");
				intent1.putExtra("payType", "4");
				setResult(RESULT_OK, intent1);
				finish();
			}else{
				// PayWXActivity also receives the price extra read in onCreate.
				Intent intent=new Intent(PayTypeActivity.this,PayWXActivity.class);
				intent.putExtra("orderId", orderId);
				intent.putExtra("price", price);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

}

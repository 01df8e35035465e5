/*
 * Opens the server's payment page for the intent's order id in a WebView and closes itself once a
 * page finishes loading at one of two result URLs. The custom client keeps all navigation inside
 * the WebView. A loading dialog shown after the first load is dismissed each time a page finishes.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prisatix.pub.Constants;

/**
 * 网页支付
 */
public class PayWebActivity extends Activity{

	String orderId;
	ProgressDialog progressDialog;
	
	//组件
	private RelativeLayout returnBtn;//返回按钮
	private WebView webView;//网页
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_web);
		
		orderId = getIntent().getStringExtra("orderId");
		init();
	}
	
	
	/**
	 * 初始化组件
	 * @return void
	 */
	public void init() {
		//返回按钮
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//链接
		String strurl = Constants.SERVERURL+"pay/orderpay.aspx?"+"orderid="+orderId+"&"+"payway=1";
		
		//网页视图
		webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new CustomWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(strurl);
		
		//等待
		progressDialog = ProgressDialog.show(PayWebActivity.this, null, "努力加载中...");
	}
	
	class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressDialog.dismiss();
			Log.e("--------------------",url);
			// This is an exact string match. Constants.PAYURL + "paysuccess.aspx?x=1" would not
			// match, and the page would stay open.
			if(url.equals(Constants.PAYURL + "paysuccess.aspx")) {//返回条件
				Toast.makeText(PayWebActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				finish();
			}else if (url.equals(Constants.PAYURL + "payfail.aspx")) {//返回条件
				Toast.makeText(PayWebActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		
		/**
		 * Load errors are ignored, so the dialog stays up until some page finishes loading.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
		}
	}
}

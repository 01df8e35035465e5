/*
 * Requests a server record (about/detail, id 3), reads its "contents" field and loads that value
 * as a URL in a WebView. Two progress dialogs run in sequence. The handler cancels the request
 * dialog, and on 1001 it shows a second one that onPageFinished dismisses. The callback posts 1001
 * on success, 1002 when "res" is not 1, and 1004 on errors. 1002 has no case, so it only closes
 * the dialog.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.pub.Constants;

import org.json.JSONObject;

/**
 * 平台介绍
 */
public class PlatformActivity extends Activity {

	ProgressDialog progressDialog;
	/**
	 * Passed straight to loadUrl, so it is treated as a URL.
	 */
	String content;//内容
	
	//组件
	private RelativeLayout returnBtn;//返回按钮
	private WebView webView;//web视图
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cancels before the switch, so every code, including 1002, closes the request dialog.
			if(progressDialog!= null){ progressDialog.cancel();  }
			switch (msg.what) {
			case 1001:
				if(isFinishing()){ break; }//已离开本页
				// The client and JavaScript are set up only once the URL has arrived, just before
				// loading.
				webView.setWebViewClient(new CustomWebViewClient());
				webView.getSettings().setJavaScriptEnabled(true);
				webView.loadUrl(content);
				// Replaces the field, so onPageFinished dismisses this second dialog rather than
				// the request one.
				progressDialog = ProgressDialog.show(PlatformActivity.this, null, "努力加载中...");
				break;
			case 1004:
				Toast.makeText(PlatformActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.platform);
		
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);//返回按钮
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		webView = (WebView) findViewById(R.id.webView);//web视图
		
		platformIntro();//网络加载
	}
	
	
	/**
	 * 网络加载
	 * @return void
	 */
	public void platformIntro() {
		// Cancelable: the back key closes the dialog, but the request keeps running and the
		// handler still loads the page unless the screen is finishing.
		progressDialog = ProgressDialog.show(PlatformActivity.this, null, "加载中...");
		progressDialog.setCancelable(true);
		
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL+"about/detail.aspx?id=3";//网络请求地址
		
		
		
		http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===平台介绍",""+responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int res = json.getInt("res");//判断是否请求成功
					if(!"".equals(responseInfo.result)){
						if(res == 1){//成功
							// getString throws if "contents" is missing, which the catch turns
							// into 1004.
							content = json.getString("contents");//获取内容
							handler.sendEmptyMessage(1001);
						}else {//失败
							handler.sendEmptyMessage(1002);
						}
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(1004);//1004 发生错误
				}
			}
			@Override
			public void onFailure(HttpException exception, String msg) {
				handler.sendEmptyMessage(1004);//1004 发生错误
			}
		});
	}

	class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here keeps links inside this WebView.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Dismisses whichever dialog the field holds when the page finishes.
			progressDialog.dismiss();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
		}
	}
}

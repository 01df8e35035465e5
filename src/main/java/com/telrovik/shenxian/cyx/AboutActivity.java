/*
 * Shows an about page: onCreate wires the back button and calls aboutUs, which sends a GET to
 * about/detail.aspx?id=1 and stores the returned contents field. The network callback only posts a
 * message code to handler. handler runs on the main thread, closes the first progress dialog and,
 * for 1001, loads contents into the WebView as a URL. A second progress dialog is then shown and
 * closed by CustomWebViewClient.onPageFinished, so progressDialog is reused for both loading
 * phases.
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

public class AboutActivity extends Activity {

	private WebView webView;
	private RelativeLayout returnBtn;
	/**
	 * URL text taken from the response's contents field; written in the network callback and read
	 * later by handler when it handles 1001.
	 */
	String content;
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		webView = (WebView)findViewById(R.id.webView);
		aboutUs();
	}
	
	public void aboutUs(){
		// setCancelable(true) lets the back key dismiss the dialog, but the request keeps running
		// and its result is still posted to handler.
		progressDialog = ProgressDialog.show(AboutActivity.this, null, "加载中...");
		progressDialog.setCancelable(true);
		
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL+"about/detail.aspx?id=1";
		
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===关于我们", ""+responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// getInt throws if res is missing or is not an int; that lands in the catch
					// and posts 1004.
					int res = json.getInt("res");
					if(!"".equals(responseInfo.result)){
						if(res == 1){
							content = json.getString("contents");
							handler.sendEmptyMessage(1001);
						}else{
							handler.sendEmptyMessage(1002);
						}
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(1004);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(1004);
			}
		});
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(progressDialog != null){
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				// Skips loading when the activity is already finishing, since the reply can arrive
				// after the user has left.
				if(isFinishing()){ break; }//已离开本页
				webView.setWebViewClient(new CustomWebViewClient());
				webView.getSettings().setJavaScriptEnabled(true);
				webView.loadUrl(content);
				progressDialog = ProgressDialog.show(AboutActivity.this, null, "努力加载中...");
				break;
				
			case 1004:
				Toast.makeText(AboutActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	class CustomWebViewClient extends WebViewClient {
	    @Override
	    public void onReceivedError(WebView view, int errorCode,
	            String description, String failingUrl) {
	    }

	    /**
	     * Returning true after loading url in the same view keeps link navigation inside this
	     * WebView instead of handing it to another app.
	     */
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        // 使用WebView加载显示url
	        view.loadUrl(url);
	        // 返回true
	        return true;
	    }
	    
	    @Override
	    public void onPageFinished(WebView view, String url) {
	    	super.onPageFinished(view, url);
	    	// Closes the dialog that case 1001 opened right after loadUrl.
	    	progressDialog.dismiss();
	    }
	}
}

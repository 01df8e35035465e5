/*
 * Sends the user's feedback text to the server with the stored member id and reports the outcome
 * in a toast. suggest shows a progress dialog, then either rejects empty input at once or issues a
 * GET request. Each outcome posts a code to the handler, whose first step is to cancel the dialog.
 * On success the activity finishes and the handler still shows its toast.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SuggestActivity extends Activity implements View.OnClickListener {
	private RelativeLayout returnBtn;
	private Button submitBtn;
	private EditText contentET;

	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest);

		init();
	}

	public void init() {
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);

		submitBtn = (Button) findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(this);

		contentET = (EditText) findViewById(R.id.contentET);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.submitBtn:
			suggest();
			break;
		default:
			break;
		}
	}

	public void suggest() {
		// The dialog is shown before the input check, so even the empty-input path must post a
		// message to close it.
		progressDialog = ProgressDialog.show(SuggestActivity.this, null, "提交中...");
		progressDialog.setCancelable(true);
		String content = contentET.getText().toString().trim();

		if (content == null || "".equals(content)) {
			// Code 100 has no case in the handler and only serves to cancel the dialog.
			handler.sendEmptyMessage(100);
			Toast.makeText(SuggestActivity.this, "请填写反馈意见", Toast.LENGTH_SHORT).show();
		} else {
			// User text goes into the query string, so it must be encoded
			String encodedContent;
			try {
				encodedContent = URLEncoder.encode(content, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support, so this fallback to the raw
				// text does not run in practice.
				encodedContent = content;
			}
			HttpUtils http = new HttpUtils();
			String path = Constants.SERVERURL +"member/feedback/add.aspx?" 
					+ "memberid=" + SharePreferenceUtil.getFromSP(SuggestActivity.this, "memberId") + "&"
					+ "contents=" + encodedContent;
			http.send(HttpRequest.HttpMethod.GET, path,new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.e("httpResult===反馈意见", responseInfo.result + "");
							JSONObject parObject;
							try {
								parObject = new JSONObject(responseInfo.result);
								// An empty or unreadable body throws in the JSONObject
								// constructor, and a missing "res" key throws here. Both lead to
								// 1004.
								int res = parObject.getInt("res");
								if (!"".equals(responseInfo.result)) {
									if (res == 1) {
										// finish only schedules the close, so the message posted
										// next is still delivered and its toast shown.
										finish();
										handler.sendEmptyMessage(1001);
									} else {
										// Any res other than 1 gives the fixed failure toast. The
										// server's text is not shown.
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
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001: // 提交成功
				Toast.makeText(SuggestActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				break;
			case 1002: // 提交失败
				Toast.makeText(SuggestActivity.this, "提交失败",Toast.LENGTH_SHORT ).show();
				break;
			case 1004:
				Toast.makeText(SuggestActivity.this, "发生错误",Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

}

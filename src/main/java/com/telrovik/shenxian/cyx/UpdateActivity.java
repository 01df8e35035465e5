/*
 * Shows the installed version code and, when the update button is pressed, asks
 * Constants.UPDATEURL for the server's version code and download url. handler receives the reply,
 * closes the progress dialog and, on success, calls checkVersion to compare the two codes. A newer
 * server version brings up a dialog that starts UpdateService with the apk url; otherwise an apk
 * under the app's name in Constants.downloadDir is deleted if present.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.pub.Constants;

import java.io.File;

import org.json.JSONObject;

/**
 * 软件升级页面
 */
public class UpdateActivity extends Activity implements View.OnClickListener {
	private RelativeLayout returnBtn;//返回按钮
	private TextView newVersionTV;//最新版本号
	private Button updateBtn;//升级按钮
	
	/**
	 * Both are version codes; serverVersion and updataUrl are only set by a successful GainVer
	 * reply and are read by checkVersion.
	 */
	int serverVersion,localVersion;
	String updataUrl;
	ProgressDialog progressDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		init();
		initGlobal();
	}
	
	public void init(){
		returnBtn=(RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		newVersionTV=(TextView)findViewById(R.id.newVersionTV);
		updateBtn=(Button)findViewById(R.id.updateBtn);
		updateBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.updateBtn:
			GainVer();//获取版本号
			break;
		}
	}
	public void initGlobal(){
		try {
			// versionCode of this package; if the lookup throws, localVersion stays 0 and the
			// label is left unset.
			localVersion = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;//获取软件版本号
			
			newVersionTV.setText("最新版本V " + localVersion);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Expects JSON in which result 0 means success, with an integer Version and a string Url. A
	 * nonzero result posts 1002, which handler meets only by closing the dialog, and any parse or
	 * network failure posts 1004.
	 */
	public void GainVer() {
		progressDialog = ProgressDialog.show(UpdateActivity.this, null, "加载中...");// 开启进度条
		progressDialog.setCancelable(true);// 允许用户取消
		HttpUtils http = new HttpUtils();
		String url = Constants.UPDATEURL;
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===获取版本号", "" + responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);// 将服务端返回的数据封装到json中
					int res = json.getInt("result");// 获取到当前请求值
					if (!"".equals(responseInfo.result)) {
						if (res == 0) {// 访问成功
							serverVersion = json.getInt("Version");
							updataUrl = json.getString("Url");
							handler.sendEmptyMessage(1001);

						} else {// 访问失败或者访问无数据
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
	public void checkVersion() {// 检查版本
		// Only a strictly higher server code counts as new; equal codes take the up-to-date
		// branch.
		if (localVersion < serverVersion) {
			AlertDialog.Builder alert = new AlertDialog.Builder(UpdateActivity.this);
			alert.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用.").setPositiveButton("更新", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent updateIntent = new Intent(UpdateActivity.this, UpdateService.class);
					updateIntent.putExtra("titleId", R.string.app_name);
					updateIntent.putExtra("apkUrl", updataUrl);
					startService(updateIntent);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			alert.create().show();
		} else {
			Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			// A leftover apk from an earlier download is removed once the installed version has
			// caught up with the server.
			File updateFile = new File(Constants.downloadDir, getResources().getString(R.string.app_name) + ".apk");
			if (updateFile.exists()) {
				updateFile.delete();
			}
		}
	}

	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1004:
				Toast.makeText(UpdateActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
				break;
			case 1001:
				// The reply can arrive after the user has left the page, so the version check and
				// its dialog are skipped on a finishing activity.
				if (isFinishing()) break;// 已离开本页
				checkVersion();
				break;
			}
		}
	};

}

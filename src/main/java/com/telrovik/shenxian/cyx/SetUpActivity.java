/*
 * Settings screen: it opens the about, introduction and update screens, dials the service phone
 * passed in the launching Intent's "phone" extra, clears caches, and logs out after confirmation.
 * Logging out stores an empty memberId, calls MainActivity.mainActivity.finishActivity(), opens
 * LoginActivity and closes this screen.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.help.DataCleanManager;
import com.prisatix.help.SharePreferenceUtil;

/**
 * 描述:设置
 */
public class SetUpActivity extends Activity implements View.OnClickListener{
	private RelativeLayout returnBtn;// 返回按钮
	private RelativeLayout aboutRel, introRel, clearRel,updateRel;
	private Button phoneBtn, outBtn;
	Intent intent = null;
	
	/**
	 * Read once in onCreate before init puts it on phoneBtn; with no extra it is null, and both
	 * the label and the tel: URI then contain the text "null".
	 */
	String phone;// 客服电话
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);
		
		phone = getIntent().getStringExtra("phone");

		init();
	}

	/**
	 * 控件初始化
	 */
	public void init(){
		returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		
		aboutRel = (RelativeLayout)findViewById(R.id.aboutRel);
		introRel = (RelativeLayout)findViewById(R.id.introRel);
		clearRel = (RelativeLayout)findViewById(R.id.clearRel);
		updateRel = (RelativeLayout)findViewById(R.id.updateRel);
		aboutRel.setOnClickListener(this);
		introRel.setOnClickListener(this);
		clearRel.setOnClickListener(this);
		updateRel.setOnClickListener(this);
		
		phoneBtn = (Button)findViewById(R.id.phoneBtn);
		outBtn = (Button)findViewById(R.id.outBtn);
		phoneBtn.setOnClickListener(this);
		outBtn.setOnClickListener(this);
		phoneBtn.setText("客服电话 "+phone);
	}
	
	// 按钮监听事件
	@Override
	public void onClick(View v){
		switch (v.getId()){
			case R.id.returnBtn: // 返回
				finish();
				break;
			case R.id.aboutRel: // 关于平台
				intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				break;
			case R.id.introRel: // 玩法介绍
				intent = new Intent(this, PlatformActivity.class);
				startActivity(intent);
				break;
			case R.id.clearRel: // 清除缓存
				// This path and the context go to DataCleanManager, then the xUtils BitmapUtils
				// cache is cleared; the toast shows without checking either result.
				String path = Environment.getExternalStorageDirectory()+"/"+"wwlsx";
				DataCleanManager.cleanApplicationData(this, path);
				BitmapUtils bitmapUtils=new BitmapUtils(this);//清理图片缓存
				bitmapUtils.clearCache();
				Toast.makeText(this, "已清除缓存", Toast.LENGTH_SHORT).show();
				break;
			case R.id.updateRel: // 更新
				intent = new Intent(this, UpdateActivity.class);
				startActivity(intent);
				break;
			case R.id.phoneBtn: // 客服电话
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phone));
				startActivity(intent);
				break;
			case R.id.outBtn: // 退出登录
				//提示框
				new AlertDialog.Builder(this).setTitle("确定退出登录吗?")
				.setPositiveButton("退出登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Other screens read memberId for their requests, so they send an empty id
						// until a new value is saved.
						SharePreferenceUtil.saveToSP(SetUpActivity.this, "memberId", "");
						// Reached through a static reference, so MainActivity must have set
						// mainActivity before this runs, or this line throws.
						MainActivity.mainActivity.finishActivity();
						intent = new Intent(SetUpActivity.this, LoginActivity.class);
						startActivity(intent);
						// Finishing after startActivity removes settings from the back stack
						// behind the login screen.
						finish();
					}
				}).setNegativeButton("暂不退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				break;
		}
	}
}

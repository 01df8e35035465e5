/*
 * Adds or edits a delivery address: titleId "0" from the launching intent means add, and any other
 * value means edit an AddrInfo passed as the addrInfo extra. The area is picked in AreaActivity
 * and comes back through onActivityResult, while the other fields are typed in. On confirm,
 * content validates the form and copies it into name, phone, addr and area. addAddr or reviseAddr
 * then POSTs those values, with isSelected sent as isdefault. Network callbacks only post message
 * codes to handler, which closes the progress dialog and shows a toast for each failure code.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.eneity.AddrInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import org.json.JSONObject;

public class AddrEditActivity extends Activity implements View.OnClickListener{

	private RelativeLayout returnBtn;
	private RelativeLayout areaRel;
	private TextView titleTV;
	private TextView areaTV;
	private EditText nameET;
	private EditText phoneET;
	private EditText addrET;
	private Button sureBtn;
	private CheckBox checkBtn;
	
	/**
	 * Mode flag read from the intent and compared with "0" in both init and onClick, so a null
	 * value selects edit mode.
	 */
	String titleId;
	/**
	 * Request code for AreaActivity, checked in onActivityResult.
	 */
	public static final int AREA = 0;
	String name;
	String phone;
	String addr;
	String area;
	/**
	 * Sent as the isdefault parameter; holds "True" or "False", follows checkBtn, and starts as
	 * "True" for new addresses.
	 */
	String isSelected="True";
	/**
	 * Replaced by the intent's AddrInfo in edit mode; reviseAddr reads its id.
	 */
	AddrInfo addrInfo = new AddrInfo();
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addr_edit);
		
		Constants.activity.add(this);
		titleId = getIntent().getStringExtra("titleId");
		
		init();
	}
	
	public void init(){
		returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		areaRel = (RelativeLayout)findViewById(R.id.areaRel);
		areaRel.setOnClickListener(this);
		
		titleTV = (TextView)findViewById(R.id.titleTV);
		areaTV = (TextView)findViewById(R.id.areaTV);
		nameET = (EditText)findViewById(R.id.nameET);
		phoneET = (EditText)findViewById(R.id.phoneET);
		addrET = (EditText)findViewById(R.id.addrET);
		sureBtn = (Button)findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(this);
		
		checkBtn = (CheckBox)findViewById(R.id.checkBtn);
		checkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isSelected="True";
				}else{
					isSelected="False";
				}
			}
		});
		
		if("0".equals(titleId)){
			titleTV.setText("添加地址");
		}else{
			titleTV.setText("编辑地址");
			// The cast expects the launcher to have put an AddrInfo under addrInfo; the lines
			// below fill the form from it.
			addrInfo = (AddrInfo)getIntent().getSerializableExtra("addrInfo");
			
			nameET.setText(addrInfo.getName());
			phoneET.setText(addrInfo.getMobile());
			addrET.setText(addrInfo.getAddress());
			areaTV.setText(addrInfo.getArea());
			// Only an explicit "False" clears isSelected and the box; any other value, including
			// null, keeps "True".
			if("False".equals(addrInfo.getIsdefault())){
				isSelected="False";
				checkBtn.setChecked(false);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.areaRel:
			Intent intent = new Intent(AddrEditActivity.this,AreaActivity.class);
			startActivityForResult(intent, AREA);
			break;
		case R.id.sureBtn:
			// Both branches validate first; a failed content() check has already shown a toast and
			// sends nothing.
			if("0".equals(titleId)){
				if(content()){
					addAddr();
				}
			}else{
				if(content()){
					reviseAddr();
				}
			}
			break;
		}
	}
	
	/**
	 * Checks the fields in the order name, phone, area, address and stops at the first one that is
	 * empty after trimming, so only one toast shows. For example, a blank name and a blank phone
	 * give only the name prompt. The trimmed values stay in the fields that addAddr and reviseAddr
	 * send.
	 */
	public boolean content(){
		boolean success = false;
		name = nameET.getText().toString().trim();
		phone = phoneET.getText().toString().trim();
		addr = addrET.getText().toString().trim();
		area = areaTV.getText().toString().trim();
		
		if("".equals(name)){
			Toast.makeText(AddrEditActivity.this, "请填写收货人", Toast.LENGTH_SHORT).show();
		}else if("".equals(phone)){
			Toast.makeText(AddrEditActivity.this, "请填写联系号码", Toast.LENGTH_SHORT).show();
		}else if("".equals(area)){
			Toast.makeText(AddrEditActivity.this, "请选择所在区域", Toast.LENGTH_SHORT).show();
		}else if("".equals(addr)){
			Toast.makeText(AddrEditActivity.this, "请填写详细地址", Toast.LENGTH_SHORT).show();
		}else{
			success = true;
		}
		return success;
	}
	
	public void addAddr(){
		progressDialog = ProgressDialog.show(AddrEditActivity.this, null, "添加中...");
		progressDialog.setCancelable(true);
		
		// Identifies the owner of the new address on the server.
		String memberId = SharePreferenceUtil.getFromSP(AddrEditActivity.this, "memberId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", memberId);
		params.addBodyParameter("name", name);
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("area", area);
		params.addBodyParameter("address", addr);
		params.addBodyParameter("isdefault", isSelected);
		
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL+"member/receiver/add.aspx";
		
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===添加地址", ""+responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int res = json.getInt("res");
					if(res == 1){
						// finish() is called before 1000 is posted, and handler has no case for
						// 1000, so on success handler only closes the dialog and the user is back
						// on the previous screen.
						finish();
						handler.sendEmptyMessage(1000);
					}else{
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
	
	public void reviseAddr(){
		progressDialog = ProgressDialog.show(AddrEditActivity.this, null, "修改中...");
		progressDialog.setCancelable(true);
		
		RequestParams params = new RequestParams();
		// Edits are keyed by the server id of the address passed in, not by member id.
		params.addBodyParameter("id", addrInfo.getId());
		params.addBodyParameter("name", name);
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("area", area);
		params.addBodyParameter("address", addr);
		params.addBodyParameter("isdefault", isSelected);
		
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL+"member/receiver/update.aspx";
		
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===修改地址", ""+responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int res = json.getInt("res");
					if(res == 1){
						finish();
						handler.sendEmptyMessage(1000);
					}else{
						handler.sendEmptyMessage(1002);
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or other result leaves the current area text unchanged.
		if(resultCode == Activity.RESULT_OK && requestCode == AREA){
			area = data.getStringExtra("area");
			areaTV.setText(area);
		}
	}
	
	/**
	 * Runs on the main thread; it cancels any dialog first, so every outcome dismisses it,
	 * including codes without a case.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(progressDialog != null){
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				Toast.makeText(AddrEditActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
				break;
				
			case 1002:
				Toast.makeText(AddrEditActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				break;
				
			case 1004:
				Toast.makeText(AddrEditActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}

/*
 * Shows and edits the member profile, starting from the UserInfo passed in the launching intent.
 * The user can take or pick an avatar image. It is cropped to a square 500x500 file whose path is
 * kept in Constants.HEADIMG, and that file is shown once cropping finishes. Saving posts the
 * nickname, the address, the real name (only if none is set yet) and the avatar file, if there is
 * one. onActivityResult dispatches on request codes: 1 for the camera, 2 for the gallery, 111 for
 * the crop and ADDR for the address picker. HEADIMG is cleared on start and when the camera or
 * crop is cancelled, so saving only uploads an image that was actually written.
 */
package com.telrovik.shenxian.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.custom_rounded_pic.CircularImageOther;
import com.prisatix.dialog.ActionSheetDialog;
import com.prisatix.eneity.AddrInfo;
import com.prisatix.eneity.UserInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 个人资料
 */
public class EditdataActivity extends Activity implements View.OnClickListener{
	private RelativeLayout addrRel,messRel;
	private RelativeLayout returnBtn;
	private Button completeBtn;
	private CircularImageOther headImg;
	private EditText nickET,nameET;
	private TextView phoneTV,addrTV;
	
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd ");
	/**
	 * The storage state is read once, when the activity object is created, and is not checked
	 * again for each photo.
	 */
	String userMsg,storageState = Environment.getExternalStorageState();
	Intent intent = null;
	ProgressDialog progressDialog;
	public static final int ADDR = 0;//地址管理
	BitmapUtils bitmapUtils;
	UserInfo userInfo = new UserInfo();
	AddrInfo addrInfo = new AddrInfo();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editdata);
		// Clearing the path stops an avatar file left over from an earlier visit from being
		// uploaded.
		Constants.HEADIMG = "";
		// The launching intent must carry a userInfo extra, because init reads its fields without
		// a null check.
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		bitmapUtils = new BitmapUtils(this);
		init();
	}
	
	
	public void init(){
		returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
		addrRel = (RelativeLayout)findViewById(R.id.addrRel);
		messRel = (RelativeLayout)findViewById(R.id.messRel);
		returnBtn.setOnClickListener(this);
		addrRel.setOnClickListener(this);
		messRel.setOnClickListener(this);
		completeBtn = (Button)findViewById(R.id.completeBtn);
		completeBtn.setOnClickListener(this);
		headImg = (CircularImageOther)findViewById(R.id.headImg);
		headImg.setOnClickListener(this);
		nickET = (EditText)findViewById(R.id.nickET);
		nameET = (EditText)findViewById(R.id.nameET);
		phoneTV = (TextView)findViewById(R.id.phoneTV);
		addrTV = (TextView)findViewById(R.id.addrTV);
		if(userInfo.getRealname()!=null&&!"".equals(userInfo.getRealname())){
			nameET.setText(userInfo.getRealname());
			// Once a real name exists it is locked. reviseInfo matches this by sending realname
			// only when none is stored.
			nameET.setEnabled(false);
		}
		if(userInfo.getFace()!=null&&!"".equals(userInfo.getFace())){
			bitmapUtils.display(headImg, userInfo.getFace());
		}
		if(userInfo.getNickname()!=null&&!"".equals(userInfo.getNickname())){
			nickET.setText(userInfo.getNickname());
		}
		if(userInfo.getAddress()!=null&&!"".equals(userInfo.getAddress())){
			addrTV.setText(userInfo.getAddress());
		}
		// The phone field is filled from the preference stored under the key "name", not from
		// userInfo.
		phoneTV.setText(SharePreferenceUtil.getFromSP(this, "name"));
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.returnBtn:
				finish();
				break;
			case R.id.completeBtn:
				reviseInfo();
				break;
			case R.id.headImg:
				imgsPopWin();
				break;
			case R.id.addrRel:
				intent = new Intent(EditdataActivity.this,AddrManActivity.class);
				intent.putExtra("whereId", "0");
				// The picked address comes back in onActivityResult under ADDR.
				startActivityForResult(intent,ADDR);
				break;
			case R.id.messRel:
				intent = new Intent(EditdataActivity.this,MessageActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * 修改用户信息
	 */
	public void reviseInfo() {
		progressDialog = ProgressDialog.show(EditdataActivity.this,null, "修改中...");
		progressDialog.setCancelable(true);
		String memberId = SharePreferenceUtil.getFromSP(EditdataActivity.this, "memberId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", memberId);
		params.addBodyParameter("nickname", nickET.getText().toString().trim());
	    params.addBodyParameter("address", addrTV.getText().toString().trim());
		// This check uses the stored userInfo, not the field's state, so a name that was already
		// set is never sent again.
		if(userInfo.getRealname()==null||"".equals(userInfo.getRealname())){
			params.addBodyParameter("realname", nameET.getText().toString().trim());
		}
		// The file part is added only when the camera or gallery path has set HEADIMG and it has
		// not been cleared by a cancel.
		if(Constants.HEADIMG!=null&&!"".equals(Constants.HEADIMG)){
		params.addBodyParameter("face", new File(Constants.HEADIMG));
		}
		HttpUtils http = new HttpUtils();
		final String url = Constants.SERVERURL+"member/info/update.aspx";
		http.send(HttpRequest.HttpMethod.POST,
				url, 
				params,
				new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===修改会员","" + responseInfo.result);
				try{
					JSONObject json = new JSONObject(responseInfo.result);
					int res = json.getInt("res");
					userMsg = json.getString("msg");
					if(res ==1){
						// The activity closes before the handler runs. Code 1000 has no case, so
						// the handler only cancels the dialog.
						finish();
						handler.sendEmptyMessage(1000);
					}else{
						handler.sendEmptyMessage(1001);
					}
				}catch(Exception e){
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
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				Toast.makeText(EditdataActivity.this, userMsg, Toast.LENGTH_SHORT).show();
				break;
			case 1004:
				Toast.makeText(EditdataActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * 拍照/相册弹出窗口
	 */
	public void imgsPopWin(){
		new ActionSheetDialog(EditdataActivity.this)
		.builder()
		.setCancelable(true)
		.setCanceledOnTouchOutside(true)
		.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@SuppressLint("SdCardPath")
					@Override
					public void onClick(int which) {
						doTakePhoto();
					}
				})
		.addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						doChoosePhoto();
					}
				}).show();
	}
	
	
	
	/**
	 * *拍照获取图片
	 * */
	@SuppressLint("SdCardPath")
	public void doTakePhoto(){
		// Without mounted external storage, tapping the camera option does nothing.
		if (storageState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			File file = new File(
					Environment.getExternalStorageDirectory() + "/wwlsx");
			if (!file.exists()) {
				file.mkdirs();
			}
			CharSequence format = DateFormat.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA));
			// HEADIMG and EXTRA_OUTPUT point to the same file, so the camera writes exactly where
			// the result code 1 handler and the crop step look for it.
			Constants.HEADIMG = Environment.getExternalStorageDirectory() + "/wwlsx"+"/" +format+".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					Environment.getExternalStorageDirectory() + "/wwlsx", format+".jpg")));
			startActivityForResult(intent, 1);
		}
	}
	
	/**
	 * 选择相册照片
	 */
	public void doChoosePhoto() {
		Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
		getImage.addCategory(Intent.CATEGORY_OPENABLE);
		getImage.setType("image/*");
		startActivityForResult(
				Intent.createChooser(getImage, "Select Picture"), 2);
	}
	
	String filepath = "";
	@SuppressWarnings("deprecation")
	@SuppressLint("SdCardPath")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
	     if(resultCode == RESULT_OK)
	     {
	    	 //拍照后回调
	    	 if(requestCode == 1)
	    	 {
	    		 System.out.println("进入拍照后回调");
	    		 // This is the camera's output. startPhotoZoom crops it back over the same path,
	    		 // because HEADIMG has not changed.
	    		 File picture = new File(Constants.HEADIMG);
	    		 if(picture.exists())
	    		 {
	    			 System.out.println("file is exists");
	    		 }
	    		 startPhotoZoom(Uri.fromFile(picture));
	    	 }
	    	 //选择照片后回调
	    	 if(requestCode == 2){
				// If the picker returned no URI, there is nothing to crop and the method returns
				// before HEADIMG is set.
				if (data == null || data.getData() == null) {
					return;
				}
				//选择相册照片
				filepath = data.getData().toString();
				// The MediaStore DATA column is queried to turn the content URI into a file path
				// on disk.
				Cursor cursor = managedQuery(data.getData(), new String[] { Media.DATA }, null, null, null);
				if (cursor != null) {
					int column_index = cursor.getColumnIndexOrThrow(Media.DATA);
					//文档或云端图片可能没有数据行或文件路径，此时为null
					filepath = cursor.moveToFirst() ? cursor.getString(column_index) : null;
					if (Build.VERSION.SDK_INT < 14) {
						cursor.close();
					}
				}
				// When no file path could be found, the crop is given the picked content URI
				// itself.
				File picture = filepath == null ? null : new File(filepath);
				CharSequence  format = DateFormat.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA));
				if(storageState.equals(android.os.Environment.MEDIA_MOUNTED))
				{
					File file = new File(
							Environment.getExternalStorageDirectory() + "/wwlsx");
					if (!file.exists()) {
						file.mkdirs();
					}
				}
				// A new timestamped file becomes the crop's output, so the picked original image
				// is not overwritten.
				Constants.HEADIMG = Environment.getExternalStorageDirectory() + "/wwlsx"+"/" +format+".jpg";
				startPhotoZoom(picture == null ? data.getData() : Uri.fromFile(picture));//无文件路径时裁剪所选图片
			}
	    	if (requestCode == 111)
			{
				// The crop was written to HEADIMG, not returned in the intent, so the image is
				// loaded from that path.
				bitmapUtils.display(headImg, Constants.HEADIMG);
			}
	    	if(requestCode == ADDR){
	    		// The address screen must return an addrInfo extra with a RESULT_OK result.
	    		addrInfo = (AddrInfo) data.getSerializableExtra("addrInfo");
	    		addrTV.setText(addrInfo.getAddress());
	    	}
	     }else if(requestCode == 1 || requestCode == 111){
	    	 //取消拍照或裁剪，图片未写出
	    	 Constants.HEADIMG = "";
	     }
	}	
	
	/**
	 * *设置图片大小
	 **/
	public void startPhotoZoom(Uri uri)
	{
		// This sets the shared upfileFlag before the crop screen opens.
		Constants.upfileFlag = true;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		//设置图片剪切
		intent.putExtra("crop", "true");
		// An aspect ratio of 1:1 and a size of 500 by 500 make the avatar a square of exactly 500
		// pixels.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("output", Uri.fromFile(new File(Constants.HEADIMG)));
		// With return-data off, the crop result is written only to the output file given just
		// above.
		intent.putExtra("return-data", false);
		startActivityForResult(intent, 111);
		
	}
}

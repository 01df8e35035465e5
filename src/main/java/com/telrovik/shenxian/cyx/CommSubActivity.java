/*
 * Lets a user rate and review one ordered product and posts the review to the server. onCreate
 * takes the OrderProInfo from the intent, then init wires the buttons and three rating bars and
 * fills in the image and name through Assign. The rating listeners keep the latest value of each
 * bar in proScore, serScore and delScore. submitCom sends these with the trimmed text and the
 * stored memberId. The handler closes the progress dialog and shows a toast for success, rejection
 * or error.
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
import android.widget.ImageView;
import android.widget.RatingBar;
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
import com.prisatix.eneity.OrderProInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import org.json.JSONObject;

public class CommSubActivity extends Activity implements View.OnClickListener{

	BitmapUtils bitmapUtils;
	
	private RelativeLayout returnBtn;
	private Button submitBtn;
	private ImageView imgView;
	private TextView nameTV;
	private EditText contentET;
	private RatingBar ratingBarOne,ratingBarTwo,ratingBarThree;
	OrderProInfo orderPro=new OrderProInfo();
	
	/**
	 * All three start at 5.0, so a bar the user never touches still sends a score. Each is sent as
	 * its float text; for example, 4.5 becomes "4.5".
	 */
	float proScore=5.0f,serScore=5.0f,delScore=5.0f;
	
	ProgressDialog progressDialog;
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			
			switch (msg.what) {
			case 1001:
				Toast.makeText(CommSubActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
				break;
			case 1002:
				Toast.makeText(CommSubActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
				break;
			
			case 1004 :
				Toast.makeText(CommSubActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
				break ;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_sub);
		// bitmapUtils and orderPro are both set before init, because init ends by calling Assign,
		// which uses both.
		bitmapUtils=new BitmapUtils(this) ;
		orderPro=(OrderProInfo) getIntent().getSerializableExtra("orderPro") ;
		
		init() ;
	}
	
	public void init(){
		returnBtn=(RelativeLayout) findViewById(R.id.returnBtn) ;
		returnBtn.setOnClickListener(this);
		
		submitBtn=(Button) findViewById(R.id.submitBtn) ;
		submitBtn.setOnClickListener(this);
		
		imgView=(ImageView) findViewById(R.id.imgView) ;
		nameTV=(TextView) findViewById(R.id.nameTV) ;
		contentET=(EditText) findViewById(R.id.contentET) ;
		
		ratingBarOne=(RatingBar) findViewById(R.id.ratingBarOne) ;
		ratingBarOne.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Each listener only stores the value; nothing is sent until the submit button is
				// pressed.
				proScore=rating;
			}
		}) ;

		ratingBarTwo=(RatingBar) findViewById(R.id.ratingBarTwo) ;
		ratingBarTwo.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				serScore=rating;
			}
		}) ;
		 
		ratingBarThree=(RatingBar) findViewById(R.id.ratingBarThree) ;
		ratingBarThree.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				delScore=rating;
			}
		}) ;
		
		Assign() ;
	}
	
	public void Assign(){
		//图片
		bitmapUtils.display(imgView, orderPro.getImgurl());
		//名称
		nameTV.setText(orderPro.getName());
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			this.finish();
			break;
		case R.id.submitBtn:
			submitCom() ;
			break;
		}
	}
	
	public void submitCom(){
		// The dialog is shown before the content check, so the empty branch below has to post a
		// message just to close it.
		progressDialog = ProgressDialog.show(CommSubActivity.this, null, "评论中...");
		progressDialog.setCancelable(true);
		
		String memberId=SharePreferenceUtil.getFromSP(CommSubActivity.this, "memberId") ;
		String content=contentET.getText().toString().trim();
		// Trimming first means text made only of spaces counts as empty, and no request is sent.
		if(content!=null&&!"".equals(content)){
			RequestParams params = new RequestParams();
			params.addBodyParameter("memberid",memberId) ;
			params.addBodyParameter("Detailid",orderPro.getId()) ;
			params.addBodyParameter("productscore",proScore+"") ;
			params.addBodyParameter("servicescore",serScore+"") ;
			params.addBodyParameter("deliverscore",delScore+"") ;
			params.addBodyParameter("Contents",content) ;
			
			HttpUtils http = new HttpUtils();
			String url = Constants.SERVERURL + "comment/add.aspx";
			http.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.e("httpResult===提交评论",""+responseInfo.result) ;
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						int res = json.getInt("res") ;
						if(!"".equals(responseInfo.result) ){
							if(res==1){
								// The screen closes before 1001 is posted; the handler still
								// receives the message, so the dialog is cancelled and the success
								// toast is shown.
								CommSubActivity.this.finish();
								handler.sendEmptyMessage(1001) ;
							}else {
								// Any res other than 1 is shown as a failed review, while a body
								// that isn't JSON or lacks res ends as 1004.
								handler.sendEmptyMessage(1002) ;
							}
						}
						
					} catch (Exception e) {
						handler.sendEmptyMessage(1004) ;
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					handler.sendEmptyMessage(1004)  ;
				}
			}) ;
		}else{
			// no request is sent, so only the progress dialog is dismissed
			handler.sendEmptyMessage(100) ;
			Toast.makeText(CommSubActivity.this, "请填写你的评论哟",Toast.LENGTH_SHORT).show();
		}
	}
	
}

/*
 * Builds the member's personal-center screen: it inflates the layout once, makes this fragment the
 * click listener for every tile, and on each start sends five independent asynchronous POST
 * requests for the profile, favourite count, order count, points and the support phone number.
 * Each response callback only stores the parsed values in fields and posts a numeric code to the
 * shared handler, which copies those fields into the views. The browsing-history count is read
 * directly from the local FoodDataBase instead. Clicks open other screens with the cached values,
 * so what those screens receive depends on which replies have already arrived.
 */
package com.telrovik.shenxian.cyx;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.custom_rounded_pic.CircularImageOther;
import com.prisatix.eneity.UserInfo;
import com.prisatix.help.FoodDataBase;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import org.json.JSONObject;

/**
 * 我的
 * 
 */
public class MyCenterFragment extends Fragment implements View.OnClickListener {

	private Button setUpBtn;//设置按钮
	private CircularImageOther headImg;//头像
	private TextView userNameTV;//用户昵称
	
	//我的收藏，浏览，订单
	private LinearLayout myCollLin;
	private LinearLayout myHisLin;
	private LinearLayout myOrderLin;
	
	//待付款，待发货，待收货，待评论，退款/退货
	private LinearLayout wpayLin;
	private LinearLayout wdeliverGoodsLin;
	private LinearLayout wgoodsReceiptLin;
	private LinearLayout wcomLin;
	private LinearLayout wrefundLin;
	
	//我的积分，分享应用，客服电话，意见反馈
	private RelativeLayout myScoreRel;
	private RelativeLayout myShareRel;
	private RelativeLayout cusSerPhoneRel;
	private RelativeLayout suggestRel;
	
	/**
	 * Inflated root, kept across view re-creation so that initView (and the SDK and database setup
	 * inside it) runs only on the first onCreateView.
	 */
	private View mView;
	private Context context;
	
	//收藏，历史，订单数量
	private TextView myCollTV;
	private TextView myHisTV;
	private TextView myOrderTV;
	BitmapUtils bitmapUtils;
	/**
	 * Support phone number, set only by a successful cusSerPhone reply; until then it is null and
	 * is passed on as-is to SetUpActivity.
	 */
	String phone;
	ProgressDialog progressDialog;
	String userMsg;
	/**
	 * Filled field by field by userInfo() and handed whole to EditdataActivity, so a tap before
	 * the reply arrives sends an object without server data.
	 */
	UserInfo userInfo = new UserInfo();
	/**
	 * Counts and score are kept as the raw strings from the JSON and shown unchanged by the
	 * handler.
	 */
	String collNums;
	String orderNums;
	String myScore;
	private TextView myScoreTV;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Later calls return the cached view; the new inflater and container are ignored.
		if (mView == null) {
			initView(inflater, container);
		}
		return mView;
	}
	
	private void initView(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.my_center, container, false);
		// Cached activity context, used later by the handler's Toast and by showShare.
		context = getActivity();
		bitmapUtils = new BitmapUtils(context);
		//分享初始化
		ShareSDK.initSDK(context);
		//初始化控件
		init();
	}
	
	/*
	 * 获取控件
	 */
	public void init() {
		// Must exist before onStart, which reads the history count from it.
		db = new FoodDataBase(context);
		setUpBtn = (Button)mView.findViewById(R.id.setUpBtn);
		setUpBtn.setOnClickListener(this);
		
		userNameTV = (TextView)mView.findViewById(R.id.userNameTV);
		
		headImg = (CircularImageOther)mView.findViewById(R.id.headImg);
		headImg.setOnClickListener(this);
		
		//我的收藏，历史，订单
		myCollLin = (LinearLayout)mView.findViewById(R.id.myCollLin);
		myHisLin = (LinearLayout)mView.findViewById(R.id.myHisLin);
		myOrderLin = (LinearLayout)mView.findViewById(R.id.myOrderLin);
		
		myCollLin.setOnClickListener(this);
		myHisLin.setOnClickListener(this);
		myOrderLin.setOnClickListener(this);
		
		//收藏数量，历史数量，订单数量
		myCollTV = (TextView)mView.findViewById(R.id.myCollTV);
		myHisTV = (TextView)mView.findViewById(R.id.myHisTV);
		myOrderTV = (TextView)mView.findViewById(R.id.myOrderTV);
		
		//待付款，待发货，待收货，待评论，退款/退货
		wpayLin = (LinearLayout)mView.findViewById(R.id.wpayLin);
		wdeliverGoodsLin = (LinearLayout)mView.findViewById(R.id.wdeliverGoodsLin);
		wgoodsReceiptLin = (LinearLayout)mView.findViewById(R.id.wgoodsReceiptLin);
		wcomLin = (LinearLayout)mView.findViewById(R.id.wcomLin);
		wrefundLin = (LinearLayout)mView.findViewById(R.id.wrefundLin);
		
		wpayLin.setOnClickListener(this);
		wdeliverGoodsLin.setOnClickListener(this);
		wgoodsReceiptLin.setOnClickListener(this);
		wcomLin.setOnClickListener(this);
		wrefundLin.setOnClickListener(this);
		
		//我的积分，分享应用，客服电话，意见反馈
		myScoreRel = (RelativeLayout)mView.findViewById(R.id.myScoreRel);
		myShareRel = (RelativeLayout)mView.findViewById(R.id.myShareRel);
		cusSerPhoneRel = (RelativeLayout)mView.findViewById(R.id.cusSerPhoneRel);
		suggestRel = (RelativeLayout)mView.findViewById(R.id.suggestRel);
		
		myScoreRel.setOnClickListener(this);
		myShareRel.setOnClickListener(this);
		cusSerPhoneRel.setOnClickListener(this);
		suggestRel.setOnClickListener(this);
		
		//我的积分数值
		myScoreTV = (TextView)mView.findViewById(R.id.myScoreTV);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start re-sends all requests, so coming back from any child screen refreshes the
		// counts.
		userInfo();
		collSize();//收藏数量
		orderSize();//订单数量
		myScore();//我的积分
		cusSerPhone();//客服电话
		//历史数量
		myHisTV.setText(db.getcont()+"");
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		// The order tiles all open MyOrderActivity and differ only in the three string extras
		// "where", "status" and "ifLin".
		switch (v.getId()) {
			case R.id.setUpBtn:
				intent = new Intent(getActivity(),SetUpActivity.class);
				intent.putExtra("phone",phone);
				startActivity(intent);
				break;
			case R.id.headImg:
				//编辑会员资料
				intent = new Intent(getActivity(),EditdataActivity.class);
				intent.putExtra("userInfo",userInfo);
				startActivity(intent);
				break;
			case R.id.myCollLin:
				//我的收藏
				intent = new Intent(getActivity(),MyCollActivity.class);
				startActivity(intent);
				break;
			case R.id.myHisLin:
				//我的浏览记录
				intent = new Intent(getActivity(),MyFoodActivity.class);
				startActivity(intent);
				break;
			case R.id.myOrderLin:
				//我的所有订单
				intent = new Intent(getActivity(),MyOrderActivity.class);
				// "where" 0 with an empty status is the only tile that does not filter by status.
				intent.putExtra("where", "0");
				intent.putExtra("status", "");
				intent.putExtra("ifLin", "0");
				startActivity(intent);
				break;
			case R.id.wpayLin:
				//待付款
				intent = new Intent(getActivity(),MyOrderActivity.class);
				intent.putExtra("where", "1");
				intent.putExtra("status", "1");
				intent.putExtra("ifLin", "0");
				startActivity(intent);
				break;
			case R.id.wdeliverGoodsLin:
				//待发货
				intent = new Intent(getActivity(),MyOrderActivity.class);
				intent.putExtra("where", "2");
				intent.putExtra("status", "2");
				intent.putExtra("ifLin", "0");
				startActivity(intent);
				break;
			case R.id.wgoodsReceiptLin:
				//待收货
				intent = new Intent(getActivity(),MyOrderActivity.class);
				intent.putExtra("where", "3");
				intent.putExtra("status", "3");
				intent.putExtra("ifLin", "0");
				startActivity(intent);
				break;
			case R.id.wcomLin:
				//待评论
				intent = new Intent(getActivity(),MyOrderActivity.class);
				intent.putExtra("where", "4");
				intent.putExtra("status", "4");
				intent.putExtra("ifLin", "0");
				startActivity(intent);
				break;
			case R.id.wrefundLin:
				//退款/退货
				intent = new Intent(getActivity(),MyOrderActivity.class);
				//用status区分退款/退货的哪一个
				intent.putExtra("where", "3");
				// Refund/return reuses "where" 3 (the same value as awaiting receipt) and is told
				// apart by status 6 together with ifLin 1; it is the only tile that sets ifLin to
				// 1.
				intent.putExtra("status", "6");
				intent.putExtra("ifLin", "1");
				startActivity(intent);
				break;
			case R.id.myScoreRel:
				//积分
				intent = new Intent(getActivity(),ScoreListActivity.class);
				startActivity(intent);
				break;
			case R.id.myShareRel:
				//分享应用
				showShare();
				break;
			case R.id.cusSerPhoneRel:
				//客服电话
				intent = new Intent(Intent.ACTION_DIAL, Uri  
						.parse("tel:"+(phone==null?"":phone)));
				// With no phone loaded yet, the dialer opens with an empty "tel:" number.
				startActivity(intent);
				break;
			case R.id.suggestRel:
				//意见反馈
				intent = new Intent(getActivity(),SuggestActivity.class);
				startActivity(intent);
				break;
		}
	}
	
	/*
	 * 会员基本信息
	 */
	public void userInfo() {
		// One dialog covers all five requests; the handler cancels it on whichever message arrives
		// first, so it may close before the other replies come in.
		progressDialog = ProgressDialog.show(getActivity(),
				null, "加载中...");
		progressDialog.setCancelable(true);
		String memberId = SharePreferenceUtil.getFromSP(getActivity(),
				"memberId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", memberId);
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL+"member/info/detail.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.e("httpResult===会员基本信息", "" + response.result);
						try {
							JSONObject json = new JSONObject(response.result);
							int res = json.getInt("res");
							// Only res equal to 1 counts as success; any other value posts 100,
							// which the handler matches to no case, so it just closes the dialog.
							if(res == 1){
								//会员昵称
								userInfo.setNickname(json.getString("nickname"));
								//会员真实姓名
								userInfo.setRealname(json.getString("realname"));
								//头像
								userInfo.setFace(json.getString("face"));
								//地址
								userInfo.setAddress(json.getString("address"));
								// Fields are set here in the callback, and the views are updated
								// only when the handler processes 1000.
								handler.sendEmptyMessage(1000);
							}else{
								handler.sendEmptyMessage(100);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1004);
						}

					}
					@Override
					public void onFailure(HttpException error, String message) {
						 // Network failures and JSON errors (for example a missing "res" or
						 // "nickname" key) both end up as 1004, the generic error toast.
						 handler.sendEmptyMessage(1004);
					}
				});
	}
	
	/*
	 * 收藏数量
	 */
	public void collSize(){
		// Same request pattern as userInfo but with no dialog of its own; it reads only "count"
		// from the favourites list endpoint that MyCollActivity also calls.
		String memberId = SharePreferenceUtil.getFromSP(getActivity(),"memberId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", memberId);
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL+"member/collection/list.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.e("httpResult===收藏数量", "" + response.result);
						try {
							JSONObject json = new JSONObject(response.result);
							int res = json.getInt("res");
							if(res == 1){
								// getString also accepts a numeric JSON value and returns its
								// text, so the count shows as sent.
								collNums = json.getString("count");
								handler.sendEmptyMessage(1001);
							}else{
								handler.sendEmptyMessage(100);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1004);
						}
					}

					@Override
					public void onFailure(HttpException error, String message) {
						handler.sendEmptyMessage(1004);
					}
				});
	}
	
	/*
	 * 订单数量
	 */
	public void orderSize(){
		String memberId = SharePreferenceUtil.getFromSP(getActivity(),"memberId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", memberId);
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL+"order/list.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.e("httpResult===订单数量", "" + response.result);
						try {
							JSONObject json = new JSONObject(response.result);
							int res = json.getInt("res");
							// Success posts 1002, failure of the res check posts 100, parse or
							// network errors post 1004.
							if(res ==1){
								orderNums = json.getString("count");
								handler.sendEmptyMessage(1002);
							}else{
								handler.sendEmptyMessage(100);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1004);
						}
					}

					@Override
					public void onFailure(HttpException error, String message) {
						handler.sendEmptyMessage(1004);
					}
				});
	}
	
	/*
	 * 我的积分
	 */
	public void myScore(){
		String memberId = SharePreferenceUtil.getFromSP(getActivity(),"memberId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", memberId);
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL+"member/finance/detail.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.e("httpResult===账户积分", "" + response.result);
						
						try {
							JSONObject json = new JSONObject(response.result);
							int res = json.getInt("res");
							if(res ==1){
								// Points come from the finance detail endpoint's "score" key,
								// shown by handler case 1003.
								myScore = json.getString("score");
								handler.sendEmptyMessage(1003);
							}else{
								handler.sendEmptyMessage(100);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1004);
						}
					}

					@Override
					public void onFailure(HttpException error, String message) {
						handler.sendEmptyMessage(1004);
					}
				});
	}
	
	/*
	 * 客服电话
	 */
	public void cusSerPhone() {
			// Sends no memberid, unlike the other requests here; the reply supplies the number
			// used by the settings and dial tiles.
			RequestParams params = new RequestParams();
			HttpUtils http = new HttpUtils();
			String url = Constants.SERVERURL+"about/contact.aspx";
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							Log.e("httpResult===客服电话", "" + response.result);
							try {
								JSONObject json = new JSONObject(response.result);
								int res = json.getInt("res");
								if(res ==1){
									phone = json.getString("contact_phone");
									// Both branches post 100 because no view shows the phone; the
									// message only serves to cancel the progress dialog.
									handler.sendEmptyMessage(100);
								}else{
									handler.sendEmptyMessage(100);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(1004);
							}
						}
						@Override
						public void onFailure(HttpException error, String message) {
							handler.sendEmptyMessage(1004);
						}
					});
	}
	
	/**
	 * 分享
	 */
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		// Builds a one-key share panel with the app string title and a fixed app page as both text
		// and link, then shows it over the cached context.
		oks.disableSSOWhenAuthorize();
		oks.setTitle(getString(R.string.share));
		oks.setText("http://www.appsite.example/app/appInfo.aspx?id=5784");
		oks.setUrl("http://www.appsite.example/app/appInfo.aspx?id=5784");
		oks.show(context);
	}
	
	/**
	 * Single dispatch point for all request results: 1000 profile, 1001 favourites, 1002 orders,
	 * 1003 points, 1004 error; 100 and any other code only dismiss the dialog.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Null until userInfo() has run once; after that cancelling an already closed dialog
			// repeats harmlessly for every later message.
			if (progressDialog != null)
				progressDialog.cancel();
			switch (msg.what) {
				case 1000:
					//会员昵称
					userNameTV.setText(userInfo.getNickname());
					// Loads the avatar asynchronously from the face URL returned by the server.
					bitmapUtils.display(headImg, userInfo.getFace());
					break;
				case 1001:
					//收藏数量
					myCollTV.setText(collNums);
					break;
				case 1002:
					//订单数量
					myOrderTV.setText(orderNums);
					break;
				case 1003:
					//我的积分
					myScoreTV.setText(myScore);
					break;
				// The same toast is shown once per failing request, so several failures in one
				// start show several toasts.
				case 1004:
					Toast.makeText(context, "发生错误",
							Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Local store queried for the history count via getcont() in onStart.
	 */
	FoodDataBase db;
}

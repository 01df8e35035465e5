/*
 * Shows the order confirmation screen for a cart passed in by intent. The user picks an address,
 * either logistics delivery or station pick-up, a pay type and an expected time, and then the
 * order is posted. Choices come back through onActivityResult, keyed by the four request codes; an
 * address chosen elsewhere can also arrive through the static Constants.addrInfo, which onStart
 * reads. Each new address triggers gainFreight, and both network calls report through handler
 * messages, each of which also dismisses the progress dialog. submitOrder checks the choices in a
 * fixed order and, on success, opens a pay screen with the returned order id and finishes.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.prisatix.adapter.SureCartAdapter;
import com.prisatix.dialog.ActionSheetDialog;
import com.prisatix.dialog.ActionSheetDialog.OnSheetItemClickListener;
import com.prisatix.dialog.ActionSheetDialog.SheetItemColor;
import com.prisatix.eneity.AddrInfo;
import com.prisatix.eneity.AreaInfo;
import com.prisatix.eneity.CartInfo;
import com.prisatix.help.MyListView;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 确定订单
 */
public class OrderActivity extends Activity implements OnClickListener {
	private RelativeLayout returnBtn;		//返回
	private RelativeLayout addrRel;				//地址
	private TextView nameTV;				//姓名
	private TextView phoneTV;				//电话
	private TextView addrTV;				//地址
	private TextView priceTV;				//金额
	private RelativeLayout payTypeRel;			//支付方式
	private TextView payTV;					//支付方式
	private EditText messET;				//给卖家留言

	private CheckBox logDelBtn;				//物流发货
	private CheckBox pickUpBtn;				//自提
	private TextView stationTV;				//自提站点
	private TextView logDelTV;				//运费
	
	private RelativeLayout timeRel;
	private TextView timeTV;
	
	private MyListView orderList;			//商品
	private Button payBtn;					//支付
	
	private RelativeLayout logDelRel;				//物流发货
	private RelativeLayout pickUpRel;				//自提
	
	boolean isSelected = true;
	/**
	 * isSelectedOne marks logistics delivery and isSelectedTwo marks pick-up. The handlers keep at
	 * most one of them true, and both false means no mode is chosen, which the time row and
	 * submitOrder reject.
	 */
	boolean isSelectedOne = true;
	boolean isSelectedTwo = false;
	
	private int tabCom = 0;
	
	/**
	 * Replaced by the address picker result or by Constants.addrInfo. submitOrder treats a null
	 * address as no address chosen, and the pick-up row needs a non-empty area.
	 */
	AddrInfo  addrInfo = new AddrInfo();
	AreaInfo areaInfo = new AreaInfo();
	SureCartAdapter sureCartAdapter;
	
	ArrayList<CartInfo> cartList = new ArrayList<CartInfo>();

	/**
	 * Set by gainFreight and shown by the handler's 1001 case.
	 */
	String freight;			//运费
	/**
	 * Set only by the PAY result. After a successful submit, "1" opens PayWebActivity and any
	 * other value opens PayWXActivity.
	 */
	String payTypeId;
	String payName;
	String orderId;
	String price;
	/**
	 * Sent as expectsenddate. It is cleared whenever the delivery mode row or the pick-up row is
	 * tapped, so a time must be picked again for the current mode.
	 */
	String time;
	Intent intent = null;
	String value;
	/**
	 * Hour threshold returned with the chosen station; the TIME result parses it as an integer to
	 * decide between one and two days ahead.
	 */
	String timeNode;
	
	/**
	 * Request codes that onActivityResult uses to tell the four child screens' results apart.
	 */
	public static final int ADDR = 0;
	public static final int AREA = 1;
	public static final int TIME = 2;
	public static final int PAY = 3;
	
	/**
	 * Created in submitOrder; every handler message cancels it.
	 */
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
        
		//界面传入
		cartList = (ArrayList<CartInfo>) getIntent().getSerializableExtra("cartList");
		price = getIntent().getStringExtra("price");
		
		init();
	}
	
	/**
	 * 初始化
	 */
	public void init(){
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);				//返回
		returnBtn.setOnClickListener(this);
		addrRel = (RelativeLayout) findViewById(R.id.addrRel);					//地址
		addrRel.setOnClickListener(this);
		timeRel = (RelativeLayout) findViewById(R.id.timeRel);					//时间
		timeRel.setOnClickListener(this);
		payTypeRel = (RelativeLayout) findViewById(R.id.payTypeRel);			//支付方式
		payTypeRel.setOnClickListener(this);

		logDelTV = (TextView) findViewById(R.id.logDelTV);
		timeTV = (TextView) findViewById(R.id.timeTV);
		nameTV = (TextView) findViewById(R.id.nameTV);							//地址
		phoneTV = (TextView) findViewById(R.id.phoneTV);						//地址
		addrTV = (TextView) findViewById(R.id.addrTV);							//地址
		priceTV = (TextView) findViewById(R.id.priceTV);						//价格
		stationTV = (TextView) findViewById(R.id.stationTV);					//自提站点
		payTV = (TextView) findViewById(R.id.payTV);							//支付方式
		messET = (EditText) findViewById(R.id.messET);							//留言
		
		logDelBtn = (CheckBox) findViewById(R.id.logDelBtn);
		pickUpBtn = (CheckBox) findViewById(R.id.pickUpBtn);
		
		logDelRel = (RelativeLayout) findViewById(R.id.logDelRel);
		logDelRel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The saved time is interpreted per mode, so changing mode discards it.
				time = "";
				timeTV.setText("期望收货时间  ");
				
				// Toggles delivery: if it is on it turns off, leaving no mode; otherwise it turns
				// on. Pick-up is cleared in both cases.
				if(isSelectedOne){
					isSelectedOne = false;
					logDelBtn.setChecked(false);
					
					isSelectedTwo = false;
					pickUpBtn.setChecked(false);
				}else{
					isSelectedOne = true;
					logDelBtn.setChecked(true);
					
					isSelectedTwo = false;
					pickUpBtn.setChecked(false);
				}
			}
		});
		
		pickUpRel = (RelativeLayout) findViewById(R.id.pickUpRel);
		pickUpRel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				time = "";
				timeTV.setText("期望收货时间  ");
				
				// Both modes are cleared first. Pick-up is set only when StationActivity returns
				// RESULT_OK to the AREA branch, so backing out of it leaves no mode chosen.
				isSelectedOne = false;
				logDelBtn.setChecked(false);
				
				isSelectedTwo = false;
				pickUpBtn.setChecked(false);
				
				// The station list is requested for the address area, so an address must be chosen
				// first.
				if(addrInfo.getArea() != null && !"".equals(addrInfo.getArea())){
					intent = new Intent(OrderActivity.this, StationActivity.class);
					intent.putExtra("area", addrInfo.getArea());
					startActivityForResult(intent, AREA);
				}else{
					Toast.makeText(OrderActivity.this, "请先选择地址", Toast.LENGTH_SHORT).show();
				} 
			}
		});
		
		payBtn = (Button) findViewById(R.id.payBtn);							//确定支付
		payBtn.setOnClickListener(this);
		
		orderList = (MyListView) findViewById(R.id.orderList);					//商品
		sureCartAdapter = new SureCartAdapter(OrderActivity.this, cartList);
		orderList.setAdapter(sureCartAdapter);
		priceTV.setText("总计 : ￥" + price);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Constants.ifadd is a static flag set outside this class. It is reset below so that later
		// onStart calls do not refetch freight for the same address.
		if(Constants.ifadd){
			addrInfo = Constants.addrInfo;
			
			nameTV.setText("收货人: " + addrInfo.getName());
			phoneTV.setText(addrInfo.getMobile());
			addrTV.setText(addrInfo.getAddress());
			
			//查询物流费
			gainFreight();
			
			Constants.ifadd = false;
		}
	}

	//按钮反应
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.addrRel:
			Intent intent = new Intent(OrderActivity.this, AddrManActivity.class);
			intent.putExtra("whereId", "1");
			startActivityForResult(intent, ADDR);
			break;
		case R.id.payTypeRel:
			// No order exists yet, so orderId and price are empty; only the chosen pay type comes
			// back, through the PAY result.
			Intent intent2 = new Intent(OrderActivity.this, PayTypeActivity.class);
			intent2.putExtra("orderId", "");
			intent2.putExtra("price", "");
			startActivityForResult(intent2, PAY);
			break;
		case R.id.timeRel:
			// value records which mode opened TimeActivity, and onActivityResult reads it to
			// decide how to handle the returned time.
			if(isSelectedOne){
				value = "0";
				intent = new Intent(OrderActivity.this, TimeActivity.class);
				intent.putExtra("value", value);
				startActivityForResult(intent, TIME);
			}else if(isSelectedTwo){
				value = "1";
				intent = new Intent(OrderActivity.this, TimeActivity.class);
				intent.putExtra("value", value);
				startActivityForResult(intent, TIME);
			}else{
				Toast.makeText(OrderActivity.this, "请选择配送方式", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.payBtn:
			submitOrder();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 时间选择
	 */
	public void timePopWin() {
		// Each of the three sheet items fills time from the current year, month, day and hour and
		// shows it in timeTV. An hour above 22 selects the branches whose day part is 2 or 1;
		// otherwise the day part is 1. The month part is raised by one only on the last one or two
		// days of a month, with months grouped as 31-day months, February taken as 28 days, and
		// the rest as 30 days.
		Calendar c = Calendar.getInstance();		//当前时间
		final int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so adding one gives 1 to 12.
		final int month = c.get(Calendar.MONTH)+1;	//($month -1)
		final int date = c.get(Calendar.DAY_OF_MONTH);
		final int hour = c.get(Calendar.HOUR_OF_DAY);

		new ActionSheetDialog(OrderActivity.this)
				.builder()
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("8:30 - 11:30", SheetItemColor.Blue,new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Example: at hour 23 on day 30 of month 5, a 31-day month, time becomes
						// "year-6-1 8:30 - 11:30".
						if(hour>22){							//一个时间节点
							if(month ==1 || month == 3 || month == 5 || month ==7 || month == 8 || month ==10 || month == 12){					//大月
								if(date == 31){
									time = year+"-"+(month+1)+"-"+2+" "+"8:30 - 11:30";
								}else if(date == 30){
									time = year+"-"+(month+1)+"-"+1+" "+"8:30 - 11:30";
								}else{
									time = year+"-"+(month)+"-"+2+" "+"8:30 - 11:30";
								}
							}else{
								if(month ==2){								//2月
									if(date == 28){
										time = year+"-"+(month+1)+"-"+2+" "+"8:30 - 11:30";
									}else if(date == 27){
										time = year+"-"+(month+1)+"-"+1+" "+"8:30 - 11:30";
									}else{
										time = year+"-"+(month)+"-"+2+" "+"8:30 - 11:30";
									}
								}else{								//小月
									if(date == 30){
										time = year+"-"+(month+1)+"-"+2+" "+"8:30 - 11:30";
									}else if(date == 29){
										time = year+"-"+(month+1)+"-"+1+" "+"8:30 - 11:30";
									}else{
										time = year+"-"+(month)+"-"+2+" "+"8:30 - 11:30";
									}
								}
							}
						}else{								//一个时间节点
							if(month ==1 || month == 3 || month == 5 || month ==7 || month == 8 || month ==10 || month == 12){					//大月
								if(date == 31){
									time = year+"-"+(month+1)+"-"+1+" "+"8:30 - 11:30";
								}else{
									time = year+"-"+(month)+"-"+1+" "+"8:30 - 11:30";
								}
							}else{
								if(month ==2){								//2月
									if(date == 28){
										time = year+"-"+(month+1)+"-"+1+" "+"8:30 - 11:30";
									}else{
										time = year+"-"+(month)+"-"+1+" "+"8:30 - 11:30";
									}
								}else{								//小月
									if(date == 30){
										time = year+"-"+(month+1)+"-"+1+" "+"8:30 - 11:30";
									}else{
										time = year+"-"+(month)+"-"+1+" "+"8:30 - 11:30";
									}
								}
							}
						}
						timeTV.setText("期望收货时间  " + time);
					}
				})
				
				.addSheetItem("12:30 - 16:30", SheetItemColor.Blue,new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// The second and third items build time through the same branches as the
						// first.
						if(hour>22){							//一个时间节点
							if(month ==1 || month == 3 || month == 5 || month ==7 || month == 8 || month ==10 || month == 12){					//大月
								if(date == 31){
									time = year+"-"+(month+1)+"-"+2+" "+"8:30 - 11:30";
								}else if(date == 30){
									time = year+"-"+(month+1)+"-"+1+" "+"8:30 - 11:30";
								}else{
									time = year+"-"+(month)+"-"+2+" "+"8:30 - 11:30";
								}
							}else{
								if(month ==2){								//2月
									if(date == 28){
										time = year+"-"+(month+1)+"-"+2+" "+"8:30 - 11:30";
									}else if(date == 27){
										time = year+"-"+(month+1)+"-"+1+" "+"8:30 - 11:30";
									}else{
										time = year+"-"+(month)+"-"+2+" "+"8:30 - 11:30";
									}
								}else{								//小月
									if(date == 30){
										time = year+"-"+(month+1)+"-"+2+" "+"8:30 - 11:30";
									}else if(date == 29){
										time = year+"-"+(month+1)+"-"+1+" "+"8:30 - 11:30";
									}else{
										time = year+"-"+(month)+"-"+2+" "+"8:30 - 11:30";
									}
								}
							}
						}else{								//一个时间节点
							if(month ==1 || month == 3 || month == 5 || month ==7 || month == 8 || month ==10 || month == 12){					//大月
								if(date == 31){
									time = year+"-"+(month+1)+"-"+1+" "+"8:30 - 11:30";
								}else{
									time = year+"-"+(month)+"-"+1+" "+"8:30 - 11:30";
								}
							}else{
								if(month ==2){								//2月
									if(date == 28){
										time = year+"-"+(month+1)+"-"+1+" "+"8:30 - 11:30";
									}else{
										time = year+"-"+(month)+"-"+1+" "+"8:30 - 11:30";
									}
								}else{								//小月
									if(date == 30){
										time = year+"-"+(month+1)+"-"+1+" "+"8:30 - 11:30";
									}else{
										time = year+"-"+(month)+"-"+1+" "+"8:30 - 11:30";
									}
								}
							}
						}
						timeTV.setText("期望收货时间  " + time);
					}
				})
				
				.addSheetItem("17:30 - 20:30", SheetItemColor.Blue,new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						if(hour>22){							//一个时间节点
							if(month ==1 || month == 3 || month == 5 || month ==7 || month == 8 || month ==10 || month == 12){					//大月
								if(date == 31){
									time = year+"-"+(month+1)+"-"+2+" "+"8:30 - 11:30";
								}else if(date == 30){
									time = year+"-"+(month+1)+"-"+1+" "+"8:30 - 11:30";
								}else{
									time = year+"-"+(month)+"-"+2+" "+"8:30 - 11:30";
								}
							}else{
								if(month ==2){								//2月
									if(date == 28){
										time = year+"-"+(month+1)+"-"+2+" "+"8:30 - 11:30";
									}else if(date == 27){
										time = year+"-"+(month+1)+"-"+1+" "+"8:30 - 11:30";
									}else{
										time = year+"-"+(month)+"-"+2+" "+"8:30 - 11:30";
									}
								}else{								//小月
									if(date == 30){
										time = year+"-"+(month+1)+"-"+2+" "+"8:30 - 11:30";
									}else if(date == 29){
										time = year+"-"+(month+1)+"-"+1+" "+"8:30 - 11:30";
									}else{
										time = year+"-"+(month)+"-"+2+" "+"8:30 - 11:30";
									}
								}
							}
						}else{								//一个时间节点
							if(month ==1 || month == 3 || month == 5 || month ==7 || month == 8 || month ==10 || month == 12){					//大月
								if(date == 31){
									time = year+"-"+(month+1)+"-"+1+" "+"8:30 - 11:30";
								}else{
									time = year+"-"+(month)+"-"+1+" "+"8:30 - 11:30";
								}
							}else{
								if(month ==2){								//2月
									if(date == 28){
										time = year+"-"+(month+1)+"-"+1+" "+"8:30 - 11:30";
									}else{
										time = year+"-"+(month)+"-"+1+" "+"8:30 - 11:30";
									}
								}else{								//小月
									if(date == 30){
										time = year+"-"+(month+1)+"-"+1+" "+"8:30 - 11:30";
									}else{
										time = year+"-"+(month)+"-"+1+" "+"8:30 - 11:30";
									}
								}
							}
						}
						timeTV.setText("期望收货时间  " + time);
					}
				})
				
				.show();
	}
	
	/**
	 * 提交订单
	 */
	public void submitOrder() {
		// The dialog is shown before validation, so each rejected check sends 100, which only
		// cancels the dialog in the handler.
		progressDialog = ProgressDialog.show(OrderActivity.this, null, "请等待...");
		progressDialog.setCancelable(true);
		
		// Checks run in order: address, pay type, mode, then time. Only the first failing check
		// shows its toast and the request is not sent.
		if(addrInfo.getAddress() == null){
	    	handler.sendEmptyMessage(100);
			Toast.makeText(OrderActivity.this, "请选择收货地址", Toast.LENGTH_SHORT).show();
		}else if(payTypeId == null || "".equals(payTypeId)){
	    	handler.sendEmptyMessage(100);
			Toast.makeText(OrderActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
		}else if(!isSelectedOne && !isSelectedTwo){
	    	handler.sendEmptyMessage(100);
			Toast.makeText(OrderActivity.this, "请选择发货方式", Toast.LENGTH_SHORT).show();
		}else{
			if(time == null || "".equals(time)){
				handler.sendEmptyMessage(100);
				Toast.makeText(OrderActivity.this, "请选择期望收货时间", Toast.LENGTH_SHORT).show();
			}else{
				String memberId = SharePreferenceUtil.getFromSP(OrderActivity.this, "memberId");
				// Receiver is sent as "name,mobile,address" in one field.
				String addr = addrInfo.getName()+","+addrInfo.getMobile()+","+addrInfo.getAddress();
				String product = "";
				// Each cart line becomes productid_buycount_stockid followed by a comma, so two
				// items give "12_2_5,30_1_7," with a trailing comma.
				for(int i=0;i<cartList.size();i++){
					product = product+cartList.get(i).getProductid()+"_"+cartList.get(i).getBuycount()+"_"+cartList.get(i).getStockid() + ",";
				}
				RequestParams params = new RequestParams();
				params.addBodyParameter("memberid", memberId);
				params.addBodyParameter("receiver", addr);
				params.addBodyParameter("place", addrInfo.getArea());
				params.addBodyParameter("products", product);
				params.addBodyParameter("payway", payTypeId);
				// areaInfo keeps its initial instance until a station is returned from
				// StationActivity, and its station is sent only with a pick-up order.
				params.addBodyParameter("stationid", isSelectedTwo ? areaInfo.getId() : null);
				params.addBodyParameter("remark", messET.getText().toString().trim());
				params.addBodyParameter("expectsenddate", time);
				HttpUtils http = new HttpUtils();
				String url = Constants.SERVERURL+"order/add.aspx?";
				// Posts the form to order/add.aspx. The callbacks run later and report only
				// through the handler or by starting the pay screen.
				http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("httpResult===提交订单", "" + responseInfo.result);
						
						try {
							// The body is parsed before the empty check, so an empty response
							// throws here and ends in 1004.
							JSONObject json = new JSONObject(responseInfo.result);
							//提交信息
							int res = json.getInt("res");
							
							if("".equals(responseInfo.result)){
								
							}else if(res == 1){
								orderId = json.getString("orderid");
								
								// Price is passed only to PayWXActivity; PayWebActivity gets just
								// the order id.
								if("1".equals(payTypeId)){	
									Intent intent = new Intent(OrderActivity.this, PayWebActivity.class);
									intent.putExtra("orderId", orderId);
									startActivity(intent);
								}else{
									//微信支付	--------------------------------------------------------
									Intent intent = new Intent(OrderActivity.this, PayWXActivity.class);
									intent.putExtra("orderId", orderId);
									intent.putExtra("price", price);
									startActivity(intent);
								}
								
								// The pay screen is started before finish so that it takes this
								// screen's place. The 1001 message then cancels the dialog and
								// rewrites the freight label.
								finish();
								
								handler.sendEmptyMessage(1001);
							}else{
								// Any res other than 1 shows the submit-failure toast.
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e1) {
							handler.sendEmptyMessage(1004);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Transport failures and parse errors share code 1004 and the same generic
						// toast.
						handler.sendEmptyMessage(1004);
					}
				});
			}

		}
	}
	
	/**
	 * 获取运费
	 */
	public void gainFreight() {
		HttpUtils http = new HttpUtils();
		// The query carries the address area and the order total received at creation.
		final String url = Constants.SERVERURL+"station/getfreight.aspx?" + 
				"area="+addrInfo.getArea()+
				"&"+"orderprice="+price;
		http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("httpResult===获取运费", url + "\n" + responseInfo.result);
						
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							int res = json.getInt("res");
							
							if("".equals(responseInfo.result)){
								
							}else if(res == 1){
								// Stored before the message is sent, so the handler's 1001 case
								// reads the new value.
								freight = json.getString("freight");
								handler.sendEmptyMessage(1001);
							}else{
								// Code 100 only cancels the dialog, so the freight label keeps its
								// previous text.
								handler.sendEmptyMessage(100);
							}
						} catch (Exception e1) {
							handler.sendEmptyMessage(1004);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(1004);
					}
				});
	}
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread even when HTTP callbacks send to it. Codes used are 100, 1001, 1002 and 1004.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// The null check covers freight results that arrive before any submit has created the
			// dialog.
			if(progressDialog != null){
				progressDialog.cancel();
			}
			
			switch (msg.what) {
			case 1001:
				logDelTV.setText("物流发货 ( 运费: ￥"+freight+" )");
				break;
			case 1002:
				Toast.makeText(OrderActivity.this, "提交订单失败", Toast.LENGTH_SHORT).show();
				break;
			case 1004:
				Toast.makeText(OrderActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so backing out of any child screen keeps the previous
		// choices.
		if(resultCode == RESULT_OK){
			if(requestCode == ADDR){
				// A new address replaces the old one and refetches freight, because freight
				// depends on the area.
				addrInfo = (AddrInfo) data.getSerializableExtra("addrInfo");
				
				nameTV.setText("收货人: " + addrInfo.getName());
				phoneTV.setText(addrInfo.getMobile());
				addrTV.setText(addrInfo.getAddress());
				
				//查询物流费
				gainFreight();
			}
			
			if(requestCode == AREA){
				// timeNode arrives with the station and must be set before a pick-up time result
				// is processed.
				areaInfo = (AreaInfo) data.getSerializableExtra("areaInfo");
				timeNode = data.getStringExtra("timeNode");
				
				stationTV.setText("自提站 ("+areaInfo.getName()+")");
				
				// Choosing a station is what actually switches the mode to pick-up.
				isSelectedOne = false;
				logDelBtn.setChecked(false);
				
				isSelectedTwo = true;
				pickUpBtn.setChecked(true);
			}
			
			if(requestCode == PAY){
				// payName is only displayed, while payTypeId is what submitOrder sends and
				// branches on.
				payName = data.getStringExtra("payName");
				payTypeId = data.getStringExtra("payType");
				
				payTV.setText(payName);
			}
			
			if(requestCode == TIME){
				// TimeActivity returns the slot text. In pick-up mode a computed date is prefixed
				// to it below.
				time = data.getStringExtra("time");

				// "0" is delivery mode, where the returned text is used as it is.
				if("0".equals(value)){
					timeTV.setText("期望收货时间  " + time);
				}else{
					//时间判断
					Calendar c = Calendar.getInstance();		//当前时间
					int year = c.get(Calendar.YEAR);
					int month = c.get(Calendar.MONTH)+1;	//($month -1)
					int date = c.get(Calendar.DAY_OF_MONTH);
					int hour = c.get(Calendar.HOUR_OF_DAY);
					
					// timeNode must hold an integer string from the AREA result, otherwise
					// Integer.valueOf throws here.
					int index = Integer.valueOf(timeNode);
					
					// If the current hour is past the station's threshold, the date is two days
					// ahead, otherwise one. Example: hour above the threshold on day 29 of month 4
					// gives "year-5-1 " plus the slot; on day 10 of month 4 it gives "year-4-12 "
					// plus the slot.
					if(hour>index){							//一个时间节点
						// Months are grouped by length (31 days, February as long as it is this
						// year, otherwise 30) so the last days of a month move the date into the
						// next month, and those of December into January of the next year.
						if(month ==1 || month == 3 || month == 5 || month ==7 || month == 8 || month ==10 || month == 12){					//大月
							if(date == 31){
								// month/12 is 1 only in December, and month%12+1 wraps 12 to 1. So
								// December 31 gives "(year+1)-1-2 " plus the slot.
								time = (year+month/12)+"-"+(month%12+1)+"-"+2+" "+time;
							}else if(date == 30){
								time = (year+month/12)+"-"+(month%12+1)+"-"+1+" "+time;
							}else{
								time = year+"-"+(month)+"-"+(date+2)+" "+time;
							}
						}else{
							if(month ==2){								//2月
								// getActualMaximum gives February's real length this year, 28 or
								// 29, so the last two days both roll into month 3.
								if(date == c.getActualMaximum(Calendar.DAY_OF_MONTH)){
									time = year+"-"+(month+1)+"-"+2+" "+time;
								}else if(date == c.getActualMaximum(Calendar.DAY_OF_MONTH)-1){
									time = year+"-"+(month+1)+"-"+1+" "+time;
								}else{
									time = year+"-"+(month)+"-"+(date+2)+" "+time;
								}
							}else{								//小月
								if(date == 30){
									time = year+"-"+(month+1)+"-"+2+" "+time;
								}else if(date == 29){
									time = year+"-"+(month+1)+"-"+1+" "+time;
								}else{
									time = year+"-"+(month)+"-"+(date+2)+" "+time;
								}
							}
						}
					}else{								//一个时间节点
						// One day ahead: day 31 of a 31-day month moves to day 1 of the next
						// month; otherwise the day is raised by one, so day 15 of month 3 gives
						// "year-3-16 " plus the slot.
						if(month ==1 || month == 3 || month == 5 || month ==7 || month == 8 || month ==10 || month == 12){					//大月
							if(date == 31){
								time = (year+month/12)+"-"+(month%12+1)+"-"+1+" "+time;
							}else{
								time = year+"-"+(month)+"-"+(date+1)+" "+time;
							}
						}else{
							if(month ==2){								//2月
								if(date == c.getActualMaximum(Calendar.DAY_OF_MONTH)){
									time = year+"-"+(month+1)+"-"+1+" "+time;
								}else{
									time = year+"-"+(month)+"-"+(date+1)+" "+time;
								}
							}else{								//小月
								if(date == 30){
									time = year+"-"+(month+1)+"-"+1+" "+time;
								}else{
									time = year+"-"+(month)+"-"+(date+1)+" "+time;
								}
							}
						}
					}
					
					// Both modes end by showing the final time string; submitOrder sends that same
					// string as expectsenddate.
					timeTV.setText("期望收货时间  " + time);
				}
			}
		}
	}
}

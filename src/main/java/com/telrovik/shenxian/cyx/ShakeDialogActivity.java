/*
 * Shows one promoted product in a dialog and adds it to the member's cart. Requests chain through
 * the Handler: disData fetches the promotion (message 1000), Assign shows it and calls gainComInfo
 * for the product's detail and specs, and a tap on the cart icon runs ifStockNums, whose positive
 * stock result (1005) triggers addCart. Spec choices live in the static Selected map and in
 * SelectedSpec's data, both indexed by spec position to match aosList. ifStockNums reads these
 * choices back and opens the spec popup when a spec has none chosen. Every handled message first
 * closes the loading dialog, and failures end in a toast.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.adapter.SpecListAdapter;
import com.prisatix.eneity.AttrOrSpecInfo;
import com.prisatix.eneity.DiscountInfo;
import com.prisatix.eneity.GoodsInfo;
import com.prisatix.eneity.StockInfo;
import com.prisatix.help.MyListView;
import com.prisatix.help.SelectedSpec;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShakeDialogActivity extends Activity implements View.OnClickListener{
	
	BitmapUtils bitmapUtils;
	
	private Button cancelBtn;
	private ImageView imgView;
	private TextView titleTV,newPriceTV,oldPriceTV;
	private PopupWindow popW;
	private ImageView cartImg;
	private TextView contentTV;
	
	
	
	ProgressDialog progressDialog;
	/**
	 * Replaced by the promotion reply; only element 0 is ever read, for display, the detail
	 * lookup, the stock query and the cart request.
	 */
	ArrayList<DiscountInfo> disInfoList=new ArrayList<DiscountInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_dialog);
		bitmapUtils=new BitmapUtils(this);
		
		// The window fills the screen in both directions.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		//设置锁屏常亮、透明
		Window window = getWindow();
        android.view.WindowManager.LayoutParams wl = window.getAttributes();
        // Assigning replaces the whole flag set, so keep-screen-on is the only flag left; alpha
        // 0.9 makes the dialog slightly see-through.
        wl.flags = android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        wl.alpha = 0.9f;
        window.setAttributes(wl);
        
		// Views must be bound before disData starts, because its results are written into them.
		init();
		// Drops the specs of the product shown before, which stay until this product's detail arrives.
		SelectedSpec.setinitdata(Selected);
		disData();
	}
	public void init(){
		cancelBtn=(Button)findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		cartImg=(ImageView)findViewById(R.id.cartImg);
		cartImg.setOnClickListener(this);
		imgView=(ImageView)findViewById(R.id.imgView);
		titleTV=(TextView)findViewById(R.id.titleTV);
		newPriceTV=(TextView)findViewById(R.id.newPriceTV);
		oldPriceTV=(TextView)findViewById(R.id.oldPriceTV);
		contentTV=(TextView)findViewById(R.id.contentTV);
		
	}
	public void Assign(){
		// Passes only for a non-null, non-empty list; an empty promotion list ends in the "no
		// content" toast instead.
		if(disInfoList!=null&&(disInfoList==null||disInfoList.size()!=0)){
			bitmapUtils.display(imgView, disInfoList.get(0).getImgurl());
			titleTV.setText(disInfoList.get(0).getName());
			newPriceTV.setText("￥"+disInfoList.get(0).getCurrentprice());
			oldPriceTV.setText("￥"+disInfoList.get(0).getPrice());
			//中划线
			oldPriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
			if(disInfoList.size()>0){
				// The detail request needs the promoted product's id, and its specs are what the
				// cart check later reads.
				gainComInfo(disInfoList.get(0).getId());
			}
		}else{
			handler.sendEmptyMessage(1002);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancelBtn:
			finish();
			break;
		case R.id.cartImg:
			ifStockNums();
			break;
		}
	}
	public void disData() {
		// Cancelable, so back closes it; the handler also cancels it when any reply arrives.
		progressDialog=ProgressDialog.show(this, null, "请稍等...");
		progressDialog.setCancelable(true);
		
		RequestParams params=new RequestParams();
		params.addBodyParameter("type", "5");
		params.addBodyParameter("pn", "1");
		params.addBodyParameter("ps", "1");
		HttpUtils http=new HttpUtils();
		final String url=Constants.SERVERURL+"promotion/list.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===摇一摇", url+"\n"+responseInfo.result);
				try {
					// An empty or non-JSON body throws here, as does a missing res or elements
					// key, and each ends as message 1004.
					JSONObject json=new JSONObject(responseInfo.result);
					int res = json.getInt("res");
					if (!"".equals(responseInfo.result)) {
						if (res==1) {
							Gson gson= new Gson();
							JsonParser parser = new JsonParser();	
							String elements = json.getString("elements");
							JsonArray elementsArray = (JsonArray) parser.parse(elements);
							// Gson maps each element of the array to a DiscountInfo; the list
							// replaces the field wholesale.
							disInfoList =  gson.fromJson(elementsArray, new TypeToken<ArrayList<DiscountInfo>>(){}.getType());
							handler.sendEmptyMessage(1000);
						} else {
							handler.sendEmptyMessage(1002);
						}
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(1004);
				}
			}
			@Override
			public void onFailure(HttpException error, String errorMsg) {
				handler.sendEmptyMessage(1004);
			}
		});
	}
	public void gainComInfo(String id) {
		HttpUtils http=new HttpUtils();
		String stockurl=Constants.SERVERURL+"product/detail.aspx?"+"id="+id;
		http.send(HttpRequest.HttpMethod.GET, stockurl, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===商品详细",  responseInfo.result+"");
				try {
					JSONObject json=new JSONObject(responseInfo.result);
					int res = json.getInt("res");
					if (!"".equals(responseInfo.result)) {
						if (res==1) {
							// The whole reply maps onto GoodsInfo, which the spec popup later uses
							// for its picture, name and price.
							goodsInfo = Constants.gson.fromJson(responseInfo.result, GoodsInfo.class);
							String spec = json.getString("spec");
							JSONArray specdata=new JSONArray(spec);

							// Selected is static. setinitdata clears the entries of an earlier
							// instance before this loop fills it.
							SelectedSpec.setinitdata(Selected);
							
							for (int i = 0; i < specdata.length(); i++) {//主
								JSONObject spdata=specdata.getJSONObject(i);
								String name=(String) spdata.get("name");
								String value=(String) spdata.get("value");
								
								HashMap<String, HashMap<Integer,ArrayList<Boolean>>> savespec=new HashMap<String, HashMap<Integer,ArrayList<Boolean>>>();
								// Each value is a comma list. For example "red,blue" gives two
								// options whose flags start [false,false], so the user must pick
								// one, while a single option gives [true] and counts as already
								// chosen.
								String[] values = value.split(",");
								ArrayList<Boolean> listbool =new ArrayList<Boolean>();
								for (int j = 0; j < values.length; j++) {//给数组赋值
									if(values.length==1){
										listbool.add(true);
									}else{
										listbool.add(false);
									}
								}
								
								// The inner map is keyed by the same index i as the outer one;
								// ifStockNums reads it back with get(i).
								HashMap<Integer, ArrayList<Boolean>> isbooldata = new HashMap<Integer, ArrayList<Boolean>>();//第n,与判斷是否状态
								isbooldata.put(i, listbool);
								
								savespec.put(name, isbooldata);//主
								Selected.put(i, savespec);							
								// Both maps receive the same savespec object, so a change made
								// through either one is seen through the other.
								SelectedSpec.getdata().put(i, savespec);//规格结果
								AttrOrSpecInfo aosInfo=new AttrOrSpecInfo(name,values);
								// aosList order matches index i, which lets ifStockNums pair
								// getdata entry i with aosList entry i.
								aosList.add(aosInfo);
							}
							// The handler has no case for 1001, so its only effect is closing the
							// loading dialog.
							handler.sendEmptyMessage(1001);
						} else {
							handler.sendEmptyMessage(1002);
						}
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(1004);
				}
			}
			@Override
			public void onFailure(HttpException error, String errorMsg) {
				handler.sendEmptyMessage(1004);
			}
		});
	}
	ArrayList<AttrOrSpecInfo> aosList=new ArrayList<AttrOrSpecInfo>();
	StockInfo stockInfo=new StockInfo();
	GoodsInfo goodsInfo=new GoodsInfo();
	/**
	 * Shared by every instance; keyed by spec position, then spec name, then the same position
	 * again.
	 */
	private static HashMap<Integer, HashMap<String, HashMap<Integer, ArrayList<Boolean>>>> Selected = new HashMap<Integer, HashMap<String, HashMap<Integer,ArrayList<Boolean>>>>();
	// 判断库存
	public void ifStockNums(){
		// 商品尚未加载时无法查询库存
		if(disInfoList==null||disInfoList.isEmpty()){
			return;
		}
		
		// Walks positions 0 to size-1, so getdata and aosList must both hold one entry per spec,
		// in the same order.
		HashMap<Integer, HashMap<String, HashMap<Integer, ArrayList<Boolean>>>> getdata = SelectedSpec.getdata();
		
		JSONObject specJson=new JSONObject();
		
		RequestParams params=new RequestParams();
		params.addBodyParameter("productid", disInfoList.get(0).getId());
		if(getdata.size()!=0){
			for (int i = 0; i < getdata.size(); i++) {
				HashMap<String, HashMap<Integer, ArrayList<Boolean>>> specMap = getdata.get(i);
				HashMap<Integer, ArrayList<Boolean>> boolMap = specMap.get(aosList.get(i).getName());
				ArrayList<Boolean> flags = boolMap.get(i);
				
				String chosen=new String();
				// No true flag means nothing was chosen for this spec: the spec popup opens and no
				// stock request is sent.
				if(!flags.contains(true)){
					showPopSpec();
					return;
				}
				// If several flags are true, the last one wins. For example, flags [false,true]
				// with values [red, blue] give chosen "blue".
				for (int j = 0; j < flags.size(); j++) {
					if(flags.get(j)){
						String[] value = aosList.get(i).getValue();
						chosen=value[j];
					}
				}
				try {
					specJson.put(aosList.get(i).getName(), chosen);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Sent as a JSON object mapping spec name to chosen value, e.g. {"color":"blue"}; a
			// product without specs sends an empty string instead.
			params.addBodyParameter("spec", specJson.toString());
		}else{
			params.addBodyParameter("spec", "");
		}
		
		HttpUtils http = new HttpUtils(); 
		String url=Constants.SERVERURL+"stock/getstock.aspx";
		http.send(HttpRequest.HttpMethod.POST,url,params, new RequestCallBack<String>() {
			  @Override
			  public void onSuccess(ResponseInfo<String> responseInfo) {	
				  Log.e("httpResult===库存", responseInfo.result+"");
				 
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int res = json.getInt("res");
					if (res == 1) {
						int stock = json.getInt("stock");
						// Zero stock stops here with a toast; only a positive count goes on to
						// addCart through message 1005.
						if (stock==0) {
							Toast.makeText(ShakeDialogActivity.this, "库存不足", Toast.LENGTH_SHORT).show();
						} else {
							stockInfo.setStock(stock+"");
							stockInfo.setPrice(json.getString("price"));
							// addCart puts this stock id into its request, so the cart entry
							// matches the chosen specs.
							stockInfo.setStockid(json.getString("stockid"));
							handler.sendEmptyMessage(1005);
						}
					} else {
						handler.sendEmptyMessage(1004);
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
	public void addCart(){
		HttpUtils http=new HttpUtils();
		// Adds one unit of the stock entry found by ifStockNums, for the member id kept in shared
		// preferences.
		String url=Constants.SERVERURL+"member/shoppingcar/add.aspx?"
				+"productid="+disInfoList.get(0).getId()+"&"
				+"memberid="+SharePreferenceUtil.getFromSP(getApplicationContext(),"memberId")+"&"
				+"buycount="+1+"&"
				+"stockid="+stockInfo.getStockid();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===加入购物车", responseInfo.result+"");
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int res = json.getInt("res");
					// msg is stored before res is checked, so the handler can show it for message
					// 1007.
					message = json.getString("msg");
					if (res == 1) {
						handler.sendEmptyMessage(1006);
					} else {
						handler.sendEmptyMessage(1007);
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
	String message;
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cancelling before the switch hides the loading dialog whatever the outcome,
			// including the unhandled 1001.
			if(progressDialog!=null){
				progressDialog.cancel();
			}
			switch(msg.what){
			case 1000:
				Assign();
				break;
			case 1002:
				Toast.makeText(ShakeDialogActivity.this, "无相关内容", Toast.LENGTH_SHORT).show();
				break;
			case 1004:
				Toast.makeText(ShakeDialogActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
				break;
			case 1005:
				addCart();
				break;
			case 1006:
				contentTV.setText("恭喜你获取一份半价商品，物品已加入你的购物车");
				break;
			case 1007:
				contentTV.setText(message);
				Toast.makeText(ShakeDialogActivity.this, message, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	public void showPopSpec() {
		final LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 引入窗口配置文件
		View view = mLayoutInflater.inflate(R.layout.pop_spec, null);
		ImageView imgView = (ImageView) view.findViewById(R.id.imgView);
		// goodsInfo comes from gainComInfo; until that reply arrives it is the default object
		// created with the field.
		bitmapUtils.display(imgView,goodsInfo.getImgurl());
		TextView titleTV = (TextView) view.findViewById(R.id.titleTV);
		titleTV.setText(goodsInfo.getName());
		TextView newPriceTV=(TextView) view.findViewById(R.id.newPriceTV);
		newPriceTV.setText(goodsInfo.getPrice());
		Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popW.dismiss();// 让popupwindow消失								
			}
		});
		MyListView specList=(MyListView) view.findViewById(R.id.specList);
		// The list shows one row per entry in aosList, in spec order.
		SpecListAdapter specAdapter=new SpecListAdapter(this,aosList);
		specList.setAdapter(specAdapter);
		// 得到当前的窗口管理器
		WindowManager wm = this.getWindowManager();
		// 设置PopupWindow的大小为总高度的3分之2
		int height = wm.getDefaultDisplay().getHeight()
				- wm.getDefaultDisplay().getHeight() / 3-100;
		/* 创建PopupWindow对象，指定宽度和高度 */
		popW = new PopupWindow(view, WindowManager.LayoutParams.FILL_PARENT,
				height);
		// 设置颜色
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置背景颜色
		popW.setBackgroundDrawable(dw);
		// 设置可以获取焦点
		popW.setFocusable(true);
		// 设置可以使用外面的焦点
		popW.setOutsideTouchable(true);
		// 设置使用动画
		popW.setAnimationStyle(R.style.anim_menu_bottombar);
		// 更新窗口状态
		popW.update();
		// 显示窗口
		popW.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		// 设置背景颜色变暗
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the dialog behind the popup; the dismiss listener then sets alpha to a fully opaque
		// 1.
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		// 设置PopupWindow关闭监听，当PopupWindow关闭，背景不透明
		popW.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}
}

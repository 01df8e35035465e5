/*
 * Lists products from the server page by page, sorted by a chosen order and filtered by keyword or
 * category, and lets a row's product be added to the cart. Network callbacks mostly report by
 * posting numbered messages to handler, which closes the progress dialog and then updates the
 * list, shows a toast or starts the next request. comInfoListOne holds each fetched page until
 * message 1001 appends it to comInfoList, which the adapter shows. Adding to the cart is a chain
 * (gainSpec, then ifStockNums, then addCart), each step started by the previous step's message and
 * sharing cId and stockInfo.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.adapter.CommodityAdapter;
import com.prisatix.eneity.AttrOrSpecInfo;
import com.prisatix.eneity.CommodityInfo;
import com.prisatix.eneity.StockInfo;
import com.prisatix.help.FoodDataBase;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommodityActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * A where value of "0" means keyword search using kw. Any other value means category mode
	 * using classifyId, with cName as the title.
	 */
	String where,kw,classifyId,cName;
	private TextView text1,text2,text3;
	private PullToRefreshListView commodityList;
	CommodityAdapter commodityAdapter;
	ArrayList<CommodityInfo> comInfoList = new ArrayList<CommodityInfo>();
	/**
	 * Holds only the last fetched page. gainComData replaces it with the Gson result, and message
	 * 1001 appends it to comInfoList.
	 */
	ArrayList<CommodityInfo> comInfoListOne = new ArrayList<CommodityInfo>();
	ProgressDialog progressDialog;
	/**
	 * The 1-based page number sent as "pn". It is reset to 1 before a fresh load so that
	 * gainComData clears the lists.
	 */
	int pagenow = 1;
	private int pagesize = 10;
	/**
	 * The total page count reported by the server, updated only when a page comes back non-empty.
	 * Pull-up stops once pagenow reaches it.
	 */
	private int totalpage;
	private LinearLayout classifyLin;
	private RelativeLayout returnBtn,comRel,priceRel,salesRel;
	/**
	 * Request code for ClassifyActivity. onActivityResult reloads only when this code comes back
	 * with RESULT_OK.
	 */
	public final static int COMMODITY = 0;
	Intent intent = null;
	private PopupWindow popW;
	/**
	 * Sort key sent as the "order" parameter: "default", "price" or "volume", set by the three tab
	 * clicks.
	 */
	String type = "default";
	/**
	 * Product id of the item being added to the cart. It is set by cartItem and read by
	 * ifStockNums and addCart.
	 */
	String cId;
	/**
	 * Server text from the last add-to-cart reply, shown by message 1013.
	 */
	String message;
	private TextView titleTV;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commodity);
		where = getIntent().getStringExtra("wheres");
		// In keyword mode classifyId stays null and is still sent as "cateid" alongside "kw".
		if ("0".equals(where)) {
			kw = getIntent().getStringExtra("kw");
		}else{
			classifyId = getIntent().getStringExtra("cId");
			cName = getIntent().getStringExtra("cName");
		}
		
		init();// 初始化组件
		// init must run first, because gainComData notifies the adapter that init creates. This
		// loads page 1 with the default order.
		gainComData(type,classifyId);//获取商品数据
	}
	
	public void init(){
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		classifyLin = (LinearLayout) findViewById(R.id.classifyLin);
		classifyLin.setOnClickListener(this);
		comRel = (RelativeLayout) findViewById(R.id.comRel);
		priceRel = (RelativeLayout) findViewById(R.id.priceRel);
		salesRel = (RelativeLayout) findViewById(R.id.salesRel);
		comRel.setOnClickListener(this);
		priceRel.setOnClickListener(this);
		salesRel.setOnClickListener(this);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		titleTV = (TextView) findViewById(R.id.titleTV);
		
		commodityList = (PullToRefreshListView) findViewById(R.id.commodityList);
		// BOTH mode enables pull-down to reload and pull-up to fetch the next page.
		commodityList.setMode(PullToRefreshBase.Mode.BOTH);
		commodityAdapter = new CommodityAdapter(this, comInfoList);
		commodityAdapter.setCart(cartItem);//添加到购物车的监听器
		commodityList.setAdapter(commodityAdapter);
		commodityList.setOnItemClickListener(this);//ListView item的点击事件
		commodityList
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// Resetting to page 1 makes gainComData clear the current rows before the new
				// first page arrives.
				pagenow = 1;
				gainComData(type,classifyId);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Example: with totalpage 3 and pagenow 3, no request is sent and the refresh
				// indicator is just closed. With pagenow 2, the page becomes 3 and is fetched and
				// appended.
				if (pagenow >= totalpage) {
					commodityList.onRefreshComplete();
				} else {
					pagenow++;
					gainComData(type,classifyId);
				}
			}
		});
		
		titleTV.setText(cName);
	}
	
	/**存浏览的数据到本地*/
	public void setFoodDB(int index) {
		// Copies six fields of the row at index into a new CommodityInfo and saves it through
		// FoodDataBase. A DbException is only printed, so a failed save does not affect
		// navigation.
		try {
			FoodDataBase db = new FoodDataBase(this);
			CommodityInfo comInfo = new CommodityInfo();
			comInfo.setId(comInfoList.get(index).getId());
			comInfo.setImgurl(comInfoList.get(index).getImgurl());
			comInfo.setName(comInfoList.get(index).getName());
			comInfo.setPrice(comInfoList.get(index).getPrice());
			comInfo.setScore(comInfoList.get(index).getScore());
			comInfo.setVolume(comInfoList.get(index).getVolume());
			db.save(comInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used as an index into comInfoList, the same list the adapter shows.
		String comId = comInfoList.get(position).getId();
		Intent intent = new Intent(this, CommodityInfoActivity.class);
		intent.putExtra("comId", comId);
		startActivity(intent);
		// The browsing record is saved after the detail screen is started, and both use the same
		// row.
		setFoodDB(position);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.classifyLin:
			// A category picked there comes back as "cId" and is handled in onActivityResult.
			intent = new Intent(this, ClassifyActivity.class);
			intent.putExtra("where", "1");
			startActivityForResult(intent, COMMODITY);
			break;
		case R.id.comRel:
			// Each sort tab highlights its own label, stores its sort key and reloads from page 1
			// so that rows in the old order are cleared.
			text1.setTextColor(getResources().getColor(R.color.darkYellow));
			text2.setTextColor(getResources().getColor(R.color.lightblack));
			text3.setTextColor(getResources().getColor(R.color.lightblack));
			type = "default";
			pagenow = 1;
			gainComData(type,classifyId);
			break;
		case R.id.priceRel:
			text1.setTextColor(getResources().getColor(R.color.lightblack));
			text2.setTextColor(getResources().getColor(R.color.darkYellow));
			text3.setTextColor(getResources().getColor(R.color.lightblack));
			type = "price";
			pagenow = 1;
			gainComData(type,classifyId);
			break;
		case R.id.salesRel:
			text1.setTextColor(getResources().getColor(R.color.lightblack));
			text2.setTextColor(getResources().getColor(R.color.lightblack));
			text3.setTextColor(getResources().getColor(R.color.darkYellow));
			type = "volume";
			pagenow = 1;
			gainComData(type,classifyId);
			break;
		}
	}
	
	//加入购物车：记下商品id并解析其规格
	CommodityAdapter.Cart cartItem = new CommodityAdapter.Cart() {
		// Field initializers run before onCreate, so this listener already exists when init passes
		// it to the adapter. It fires for a row's cart action with that row's product.
		@Override
		public void onClick(CommodityInfo commodityInfo, int position) {
			cId = commodityInfo.getId();
			gainSpec(commodityInfo.getSpec());
		}

	};
	
	ArrayList<AttrOrSpecInfo> aosList = new ArrayList<AttrOrSpecInfo>();
	StockInfo stockInfo = new StockInfo();
	/**解析当前商品规格*/
	public void gainSpec(String spec){
		// Expects a JSON array of objects with a "name" and a comma-separated "value". For
		// example, [{"name":"size","value":"S,M"}] gives one entry with values S and M. Earlier
		// specs are cleared first so that another product's options never carry over. On any
		// exception the trace is printed and message 1014 is never sent, so the stock check does
		// not start.
		aosList.clear();
		try {
			JSONArray specdata = new JSONArray(spec);
			for (int i = 0; i < specdata.length(); i++) {
				JSONObject spdata = specdata.getJSONObject(i);
				String name = (String) spdata.get("name");
				String value = (String)spdata.get("value");
				String[] values = value.split(",");
				AttrOrSpecInfo aosInfo = new AttrOrSpecInfo(name, values);
				aosList.add(aosInfo);
			}
			handler.sendEmptyMessage(1014);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**获取库存情况*/
	public void ifStockNums() {
		// Asks the server for the stock of product cId in one spec combination, built by mapping
		// each spec name to one of its values.
		JSONObject specJson = new JSONObject();
		String value = new String();
		RequestParams params = new RequestParams();
		params.addBodyParameter("productid", cId);
		if(aosList.size()>0){
			for (int i = 0; i < aosList.size(); i++) {
				for (int j = 0; j < aosList.get(i).getValue().length; j++) {
					// Every pass reads index 0, so value ends up as the first option of the spec,
					// for example "S" for values S and M.
					value = aosList.get(i).getValue()[0];
				}
				
				try {
					specJson.put(aosList.get(i).getName(), value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// With specs present, the map is sent as a JSON string such as {"size":"S"}. With
			// none, "spec" is sent empty.
			params.addBodyParameter("spec", specJson.toString());
		}else{
			params.addBodyParameter("spec","");
		}
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL + "stock/getstock.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params, 
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("httpResult===库存", responseInfo.result + "");
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							int res = json.getInt("res");
							if (res == 1) {
								int stock = json.getInt("stock");
								// A zero stock only shows a toast and posts no message, which ends
								// the cart chain here.
								if(stock == 0){
									Toast.makeText(CommodityActivity.this, "库存不足", Toast.LENGTH_SHORT).show();
								}else{
									// stockInfo keeps the returned stock, price and stock id.
									// addCart reads stockid from it, which is why addCart runs
									// only via message 1011.
									stockInfo.setStock(stock+"");//设置当前商品库存
									stockInfo.setPrice(json.getString("price"));
									stockInfo.setStockid(json.getString("stockid"));
									handler.sendEmptyMessage(1011);
								}
							} else {
								handler.sendEmptyMessage(1004);
							}
						} 
						catch (Exception e) {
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
	
	/** 加入购物车 */
	public void addCart(){
		// Adds one unit of product cId, in the stock entry found by ifStockNums, to the cart of
		// the member id stored in shared preferences. All values go directly into a GET query
		// string.
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL + "member/shoppingcar/add.aspx?"
				+ "productid=" + cId + "&" 
				+ "memberid=" + SharePreferenceUtil.getFromSP(this, "memberId") + "&"
				+ "buycount=1"+ "&"
				+ "stockid=" +stockInfo.getStockid();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===加入购物车", responseInfo.result + "");
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int res = json.getInt("res");
					// Read before the branch so that message 1013 can show the server's reason
					// when res is not 1.
					message = json.getString("msg");
					if (res == 1) {
						/**刷新购物车*/
						handler.sendEmptyMessage(1012);
					} else {
						handler.sendEmptyMessage(1013);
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
	
	/**
	 * Fetches one page of products with the given order and category, plus kw in keyword mode, and
	 * shows a cancelable progress dialog until the handler closes it. When pagenow is 1, both
	 * lists are cleared and the adapter is notified first, so a reload starts empty while later
	 * pages are appended.
	 */
	public void gainComData(String type,String classifyId){
		progressDialog = ProgressDialog.show(this, null, "请稍等...");
		progressDialog.setCancelable(true);
		if(pagenow==1){
			comInfoListOne.clear();
			comInfoList.clear();
			commodityAdapter.notifyDataSetChanged();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("order", type);
		params.addBodyParameter("cateid", classifyId);
		params.addBodyParameter("pn", String.valueOf(pagenow));
		params.addBodyParameter("ps", String.valueOf(pagesize));
		if ("0".equals(where)) {
			params.addBodyParameter("kw", kw);
		}
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL + "product/list.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===商品列表", url+ "\n"+ responseInfo.result + "");
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int res = json.getInt("res");
					if (!"".equals(responseInfo.result)) {
						if (res == 1) {
							Gson gson = new Gson();
							JsonParser parser = new JsonParser();
							String elements = json.getString("elements");
							JsonArray elementsArray = (JsonArray) parser.parse(elements);
							// Replaces comInfoListOne with the parsed page. It is added to
							// comInfoList not here but in message 1001, handled by handler.
							comInfoListOne = gson.fromJson(elementsArray, 
									new TypeToken<ArrayList<CommodityInfo>>(){}	.getType());
							// An empty page keeps the old totalpage, so the pull-up limit does not
							// change.
							if(comInfoListOne.size()>0){
								totalpage = json.getInt("totalpage");
							}
							handler.sendEmptyMessage(1001);
						} else {
							handler.sendEmptyMessage(1002);
						}
					}
				} 
				catch (Exception e) {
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
	 * Requests one product's detail by id and only reports success, refusal or error through
	 * handler messages. No data from the reply is kept.
	 */
	public void gainComInfo(String comId) {
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL + "product/detail.aspx?" + "id="+ comId ;
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("httpResult===商品详细", responseInfo.result + "");
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							int res = json.getInt("res");
							if (!"".equals(responseInfo.result)) {
								if (res == 1) {
									handler.sendEmptyMessage(1003);
								} else {
									handler.sendEmptyMessage(1002);
								}
							}
						} 
						catch (Exception e) {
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
	 * Created on the main thread, so it handles every posted status code there. Each message first
	 * cancels the progress dialog, including the messages from the cart chain.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (null != progressDialog) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001: // 更新ListView
				// Appends the last fetched page. For page 1, the list was already cleared in
				// gainComData.
				comInfoList.addAll(comInfoListOne);
				commodityList.onRefreshComplete();
				commodityAdapter.notifyDataSetChanged();
				break;
			case 1002: // 无相关内容
				commodityList.onRefreshComplete();
				Toast.makeText(CommodityActivity.this, "无相关内容", Toast.LENGTH_SHORT).show();
				break;
			case 1004: // 发生错误&&关闭刷新动画
				commodityList.onRefreshComplete();
				Toast.makeText(CommodityActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
				break;
			case 1011:// 加入购物车
				addCart();
				break;
			case 1012:// 刷新购物车
				// Sets the shared static flag Constants.fragment for other screens to read.
				Constants.fragment = true;
				Toast toast = Toast.makeText(CommodityActivity.this, "恭喜，已添加至购物车", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				// Treats the default toast view as a LinearLayout. The icon is inserted at index 0
				// so that it appears before the text.
				LinearLayout toastView = (LinearLayout) toast.getView();
				ImageView toastIcon = new ImageView(CommodityActivity.this);
				toastIcon.setImageResource(R.drawable.aa);
				toastView.addView(toastIcon, 0);
				toast.show();
				break;
			case 1013:// 提示信息
				Toast.makeText(CommodityActivity.this, message, Toast.LENGTH_SHORT).show();
				break;
			case 1014:// 检查库存情况
				// The specs are parsed by now, so the stock check for the chosen product starts.
				ifStockNums();
				break;
			}
		}
	};
	
	/** 显示价格选项 */
	public void showPopPrice(){
		// Shows a drop-down under the price tab, as wide as that tab and shifted up by 20 pixels.
		// Both of its buttons close it and highlight the price label without changing type or
		// reloading. The ColorDrawable background, together with focusable and outside-touchable,
		// lets a tap outside dismiss it.
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.price_popw, null);
		Button highBtn = (Button) view.findViewById(R.id.highBtn);
		highBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popW.dismiss();
				text1.setTextColor(getResources().getColor(R.color.lightblack));
				text2.setTextColor(getResources().getColor(R.color.darkYellow));
				text3.setTextColor(getResources().getColor(R.color.lightblack));
			}
		});
		Button lowBtn = (Button) view.findViewById(R.id.lowBtn);
		lowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popW.dismiss();
				text1.setTextColor(getResources().getColor(R.color.lightblack));
				text2.setTextColor(getResources().getColor(R.color.darkYellow));
				text3.setTextColor(getResources().getColor(R.color.lightblack));
			}
		});
		int width = priceRel.getWidth();
		popW = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		final ColorDrawable dw = new ColorDrawable();
		popW.setBackgroundDrawable(dw);
		popW.setFocusable(true);
		popW.setOutsideTouchable(true);
		popW.setAnimationStyle(R.style.PopupWindowAnimation);
		popW.update();
		popW.showAsDropDown(priceRel, 0, -20);
		popW.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from ClassifyActivity reloads. The new category id replaces
		// classifyId, and page 1 is fetched in the current sort order.
		if(resultCode == RESULT_OK){
			if(requestCode == COMMODITY){
				classifyId = data.getStringExtra("cId");
				pagenow = 1;
				gainComData(type, classifyId);
			}
		}
	}
}

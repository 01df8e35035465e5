/*
 * Shows a paged, pull-to-refresh list of products for the category id passed in the launching
 * Intent, and lets the user open a product's details or add it to the shopping cart. Each network
 * callback posts a numeric code to one Handler, which cancels the progress dialog and then acts on
 * that code. Adding to the cart is a chain through the Handler: a cart click stores the product id
 * and parses its spec JSON (1014), which starts a stock query (1011), whose success triggers the
 * add-to-cart request (1012 or 1013). Paging state lives in pagenow and totalpage; each fetched
 * page is parsed into comInfoListOne and then appended to comInfoList, the list the adapter
 * displays.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

/**
 * 商品列表
 */

public class PublicHomeActivity extends Activity implements AdapterView.OnItemClickListener{
	private RelativeLayout returnBtn;
	private TextView titleTV;

	/** 上拉刷新控件 */
	private PullToRefreshListView commodityList;
	/** 商品列表所有信息 */
	ArrayList<CommodityInfo> comInfoList = new ArrayList<CommodityInfo>();
	/** 当前页请求到的商品信息 */
	ArrayList<CommodityInfo> comInfoListOne = new ArrayList<CommodityInfo>();
	/** 商品列表数据源 */
	CommodityAdapter commodityAdapter;
	/** 分类id */
	String classifyId;
	/** 显示分类名的标题 */
	String title;
	/** 当前页*/
	int pagenow = 1;
	/** 总页数*/
	private int totalpage;
	/** 显示页面大小*/
	private int pagesize = 10;

	/** 等待进度条 */
	ProgressDialog progressDialog;
	/** 服务器返回的提示消息，加入购物车 */
	String message;

	/** 商品Id，用于加入购物车，库存查询 */
	String cId;

	/** 属性或规格 */
	ArrayList<AttrOrSpecInfo> aosList = new ArrayList<AttrOrSpecInfo>();

	/** 商品库存信息（加入购物车） */
	StockInfo stockInfo = new StockInfo();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_home);
	
		// 获取跳转过来时所携带的Intent，并取值
		classifyId = getIntent().getStringExtra("cId");
		// 获取显示分类名的标题
		title = getIntent().getStringExtra("title");
		// init must run before gainComData, because gainComData calls notifyDataSetChanged on
		// commodityAdapter, which is only created in init.
		init();
		// 进入界面后请求获取商品列表（网络获取） 
		gainComData(classifyId);
	}
	/**
	 * 初始化控件及点击、刷新事件
	 */
	public void init(){
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTV = (TextView) findViewById(R.id.titleTV);
		commodityList = (PullToRefreshListView) findViewById(R.id.commodityList);
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
		// page.
		commodityList.setMode(PullToRefreshBase.Mode.BOTH);
		commodityAdapter = new CommodityAdapter(this, comInfoList);
		// cartItem is a field initialised when the activity is constructed, so it is already set
		// here; it routes the adapter's cart clicks back into this activity.
		commodityAdapter.setCart(cartItem);
		commodityList.setAdapter(commodityAdapter);
		commodityList.setOnItemClickListener(this);
		commodityList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resetting to page 1 makes gainComData clear both lists before the request, so
				// the fresh first page replaces the old items instead of being appended.
				pagenow = 1;
				gainComData(classifyId);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// totalpage is only set from a response with at least one item, so before any page
				// arrives it is 0 and no request is made; for example, with pagenow 3 and
				// totalpage 3 this only stops the refresh animation.
				if (pagenow >= totalpage) {
					commodityList.onRefreshComplete();
				} else {
					pagenow++;
					gainComData(classifyId);
				}
			}
		});
		titleTV.setText(title);
	}
	
	/**
	 * 加入最近浏览数据库
	 * @param index 序号
	 */
	public void setFoodDB(int index){
		// Copies only six fields (id, image url, name, price, score, volume) from the shown item
		// into a new object and saves it; index must be a valid position in comInfoList.
		try {
			FoodDataBase db = new FoodDataBase(this);
			CommodityInfo comInfo = new CommodityInfo();
			/*
			 * id，imgurl，name，price，score，volume
			 */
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
	/*
	 * 商品条目的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 获取商品Id
		String comId = comInfoList.get(position).getId();
		// 跳转到商品详情界面
		Intent intent = new Intent(this,CommodityInfoActivity.class);
		// 将商品Id通过Intent传递到下一个界面
		intent.putExtra("comId", comId);
		// Opens the detail screen first, then records the same item in the recent-browse database.
		startActivity(intent);
		setFoodDB(position);
	}
	
	/**
	 * 获取规格
	 * @param spec 规格json
	 */
	public void gainSpec(String spec) {

		// Drops the previous product's specs so the stock query only sends this product's
		// attributes.
		aosList.clear();

		try {
			// 解析规格json数组
			JSONArray specdata = new JSONArray(spec);
			
			for (int i = 0; i < specdata.length(); i++) {

				JSONObject spdata = specdata.getJSONObject(i);
				String name = (String) spdata.get("name");
				String specvalue = (String) spdata.get("value");
				// For example, {"name":"size","value":"S,M,L"} becomes an entry named size with
				// the values {"S","M","L"}.
				String[] values = specvalue.split(",");
				AttrOrSpecInfo aosInfo = new AttrOrSpecInfo(name, values);
				aosList.add(aosInfo);
			}
			// Sent only after every element has parsed; an exception skips it, so no stock query
			// or cart request follows.
			handler.sendEmptyMessage(1014);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 判断 库存接口的访问
	 */
	public void ifStockNums()
	{
		JSONObject specJson = new JSONObject();
		String value = new String();
		RequestParams params = new RequestParams();
		params.addBodyParameter("productid", cId);
		
		// 每个规格取第一个值
		if (aosList.size()>0) {

			// Maps each spec name to its first value; specs size {"S","M"} and color {"red"} give
			// {"size":"S","color":"red"}.
			for (int i = 0; i < aosList.size(); i++) {
				for (int j = 0; j < aosList.get(i).getValue().length; j++) {
					value = aosList.get(i).getValue()[0];
				}
				try {
					specJson.put(aosList.get(i).getName(), value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			params.addBodyParameter("spec", specJson.toString());
		}else {
			// A product without specs sends an empty spec string.
			params.addBodyParameter("spec", "");
		}
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL + "stock/getstock.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.e("httpResult===库存", response.result + "");
				try {
					JSONObject json = new JSONObject(response.result);
					int res = json.getInt("res");
					// res 1 means success; a stock of 0 ends the chain with a toast, otherwise
					// stock, price and stockid are stored in stockInfo for addCart to read.
					if (res == 1) {
						int nums = json.getInt("stock");
						if (nums == 0) {
							Toast.makeText(PublicHomeActivity.this, "库存不足", Toast.LENGTH_SHORT).show();
						}else{
							stockInfo.setStock(nums+"");
							stockInfo.setPrice(json.getString("price"));
							stockInfo.setStockid(json.getString("stockid"));
							handler.sendEmptyMessage(1011);
						}
					}else {// 请求异常
						handler.sendEmptyMessage(1004);
					}
				} catch (Exception e) {
					e.printStackTrace();// 请求异常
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
	 * 加入购物车
	 */
	public void addCart()
	{
		HttpUtils http = new HttpUtils();
		
		// Reads cId and the stockid left by the last successful stock query, so it must only run
		// after that query (via code 1011); the buy count is always 1 and the member id comes from
		// shared preferences.
		String url = Constants.SERVERURL + "member/shoppingcar/add.aspx?"
				+ "productid="+cId+"&"
				+ "memberid="+SharePreferenceUtil.getFromSP(this, "memberId")+"&"
				+ "buycount=1"+"&"
				+ "stockid="+stockInfo.getStockid();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.e("httpResult===加入购物车", response.result + "");
				try {
					JSONObject json = new JSONObject(response.result);
					int res = json.getInt("res");
					// Kept in a field so case 1013 can show the server's own text.
					message = json.getString("msg");
					if (res == 1) {
						// 自定义toast,提示商品已加入购物车
						handler.sendEmptyMessage(1012);
					}else{// 提示信息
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
	 * 加入购物车接口
	 */
	CommodityAdapter.Cart cartItem = new CommodityAdapter.Cart(){

		// cId is set before gainSpec because ifStockNums and addCart both read it later in the
		// chain.
		@Override
		public void onClick(CommodityInfo commodityInfo, int position) {

			// 将商品Id赋值给变量cId,用于网络请求（加入购物车，库存接口）
			cId = commodityInfo.getId();
			
			gainSpec(commodityInfo.getSpec());
			
		}
	};
	/**
	 * 获取商品列表
	 * @param classifyId 分类Id
	 */
	public void gainComData(String classifyId) {
		// 圆形滚动条
		progressDialog = ProgressDialog.show(this, null, "请稍等...");
		// A cancelable dialog can be dismissed with Back; the request still runs and its result is
		// still handled.
		progressDialog.setCancelable(true);
		
		// On the first page both lists are emptied and the adapter refreshed, so stale items
		// disappear while the reload is in flight.
		if (pagenow == 1) {
			comInfoListOne.clear();
			comInfoList.clear();
			commodityAdapter.notifyDataSetChanged();
		}
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("order", "default");
		params.addBodyParameter("cateid", classifyId);
		// pn is the 1-based page number and ps the page size of 10; pagenow 2 asks for the second
		// page of 10.
		params.addBodyParameter("pn", pagenow+"");
		params.addBodyParameter("ps", pagesize+"");

		HttpUtils http = new HttpUtils();
		final String url = Constants.SERVERURL+"product/list.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.e("httpResult===商品列表", url+"\n"+response.result
						+ "");
				JSONObject json;
				try {
					json = new JSONObject(response.result);
					int res = json.getInt("res");
					if (!"".equals(response.result)) {
						if (res == 1) {

							Gson gson = new Gson();
							JsonParser parser = new JsonParser();
							String elements = json.getString("elements");
							JsonArray array = (JsonArray) parser.parse(elements);
							// The page replaces comInfoListOne instead of being added to the shown
							// list here; appending happens in case 1001 of the handler.
							comInfoListOne = gson.fromJson(array, new TypeToken<ArrayList<CommodityInfo>>() {}.getType());
							// totalpage only changes when the page has items, so an empty page
							// keeps the earlier total.
							if (comInfoListOne.size()>0) {
								totalpage = json.getInt("totalpage");
							}
							handler.sendEmptyMessage(1001);
						}else {
							handler.sendEmptyMessage(1002);//无内容
						}
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(1004);//请求异常
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(1004);//请求异常
			}

			
		});

	}

	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs the activity
	 * and handleMessage runs there; every message cancels the progress dialog before its code is
	 * handled.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001://刷新列表
				
				// Appends the current page; on page 1 the list was cleared in gainComData, so the
				// result is just that page.
				comInfoList.addAll(comInfoListOne);
				commodityList.onRefreshComplete();
				commodityAdapter.notifyDataSetChanged();
				break;
			case 1002://无相关内容
				commodityList.onRefreshComplete();
				Toast.makeText(PublicHomeActivity.this, "无相关内容", Toast.LENGTH_SHORT).show();
				break;
			case 1004://发生错误
				commodityList.onRefreshComplete();
				Toast.makeText(PublicHomeActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
				break;
			case 1011://加入购物车接口
				addCart();
				break;
			case 1012://自定义吐丝，商品加入购物车
				Constants.fragment = true;
				// 自定义toast
				Toast toast = Toast.makeText(PublicHomeActivity.this,
						"恭喜，已添加至购物车", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				// Puts the icon at child index 0 of the toast's layout, ahead of the message text,
				// and centres the toast on screen.
				LinearLayout toastView = (LinearLayout) toast.getView();
				ImageView toastIcon = new ImageView(PublicHomeActivity.this);
				toastIcon.setImageResource(R.drawable.aa);
				toastView.addView(toastIcon, 0);
				toast.show();
				break;
			case 1013:// 提示信息
				Toast.makeText(PublicHomeActivity.this, message, Toast.LENGTH_SHORT).show();
				break;
			case 1014://库存接口
				// Code 1014 comes from gainSpec; the stock query here leads to 1011 and then
				// addCart.
				ifStockNums();
				break;
			default:
				break;
			}
		}
	};

}

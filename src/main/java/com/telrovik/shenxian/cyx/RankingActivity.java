/*
 * Shows a paged, pull-to-refresh list of products requested with attr=hot, opens a product's
 * detail screen on a row tap, and lets the user add a product to the shopping cart from a row's
 * cart callback. Network callbacks mostly report back by posting numeric codes to handler, which
 * closes the progress dialog and then updates the list or moves the cart flow on. The cart flow is
 * a chain: gainSpec parses the product's spec, code 1014 runs ifStockNums, code 1011 runs addCart,
 * and code 1012 or 1013 reports the result. Paging state (pagenow, totalpage) is shared by the
 * refresh listener and gainComData.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.adapter.CommodityAdapter;
import com.prisatix.eneity.AttrOrSpecInfo;
import com.prisatix.eneity.CommodityInfo;
import com.prisatix.eneity.StockInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingActivity extends Activity implements AdapterView.OnItemClickListener{
	CommodityAdapter commodityAdapter;
	/**
	 * comInfoList is the list the adapter displays; comInfoListOne holds only the page most
	 * recently parsed and is appended to comInfoList when code 1001 arrives.
	 */
	ArrayList<CommodityInfo> comInfoList = new ArrayList<CommodityInfo>();
	ArrayList<CommodityInfo> comInfoListOne = new ArrayList<CommodityInfo>();
	/**
	 * pagenow is 1-based and sent as pn; totalpage comes from the server reply and caps pull-up
	 * paging.
	 */
	int pagenow = 1;
	private int pagesize = 10;
	private int totalpage;
	ProgressDialog progressDialog;
	String type = "default";//默认
	String classifyId;
	/**
	 * aosList is filled by gainSpec and read by ifStockNums; stockInfo is filled from the stock
	 * reply and its stockid is read by addCart.
	 */
	ArrayList<AttrOrSpecInfo> aosList = new ArrayList<AttrOrSpecInfo>();
	StockInfo stockInfo = new StockInfo();
	String message;
	
	private RelativeLayout returnBtn;
    private PullToRefreshListView rankingList;
    
    /**
     * Product id of the most recent cart click, read later by both ifStockNums and addCart; a new
     * click before the chain finishes replaces it for the remaining steps.
     */
    String cId;
    
    /**
     * Entry point of the cart chain, called by the adapter for a row's cart action.
     */
    CommodityAdapter.Cart cartItem = new CommodityAdapter.Cart() {
		
		@Override
		public void onClick(CommodityInfo commodityInfo, int position) {
			cId = commodityInfo.getId();
			gainSpec(commodityInfo.getSpec());
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranking);
		init();
		gainComData(type, null);
	}
	
	public void init(){
		returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rankingList = (PullToRefreshListView)findViewById(R.id.rankingList);
		// BOTH enables pull-down (reload from page 1) and pull-up (next page).
		rankingList.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter is given comInfoList itself, so the code changes that list in place with
		// clear and addAll and then notifies, instead of assigning a new list.
		commodityAdapter = new CommodityAdapter(this, comInfoList);
		commodityAdapter.setCart(cartItem);
		rankingList.setAdapter(commodityAdapter);
		rankingList.setOnItemClickListener(this);
		rankingList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resetting to page 1 makes gainComData clear the shown list before the request
				// goes out.
				pagenow = 1;
				gainComData(type, classifyId);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// With totalpage 3 and pagenow 3 no request is made and the refresh indicator is
				// just closed; with pagenow 2 it becomes 3 and that page is fetched and appended.
				if (pagenow >= totalpage) {
					rankingList.onRefreshComplete();
				} else {
					pagenow += 1;
					gainComData(type, classifyId);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position is used directly as an index into comInfoList to get the product id
		// passed as "comId".
		String comId = comInfoList.get(position).getId();
		Intent intent = new Intent(this,CommodityInfoActivity.class);
		intent.putExtra("comId", comId);
		startActivity(intent);
	}
	
	/**
	 * Parses a JSON array of objects with string "name" and comma-separated "value", e.g.
	 * [{"name":"color","value":"red,blue"}] gives one entry named color with values red and blue.
	 */
	public void gainSpec(String spec){
		aosList.clear();
		try {
			JSONArray specdata = new JSONArray(spec);
			for(int i = 0;i < specdata.length(); i++){
				JSONObject spdata = specdata.getJSONObject(i);
				String name = (String)spdata.get("name");
				String[] values = ((String)spdata.get("value")).split(",");
				AttrOrSpecInfo aosInfo = new AttrOrSpecInfo(name, values);
				aosList.add(aosInfo);
			}
			// Posted only after every entry parsed; any parse error stops the chain with just a
			// stack trace and no message to the user.
			handler.sendEmptyMessage(1014);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Queries stock for product cId by POST, choosing one value per spec name; a positive stock
	 * continues the chain with code 1011.
	 */
	public void ifStockNums(){
		JSONObject specJson = new JSONObject(); 
		String value = new String();
		RequestParams params = new RequestParams();
		params.addBodyParameter("productid", cId);
		if ( aosList.size() > 0) {
			for (int i = 0; i < aosList.size(); i++) {
				// The inner loop leaves value as the first value of each spec, so
				// {"color":"red,blue"} is sent as {"color":"red"}.
				for (int j = 0; j < aosList.get(i).getValue().length; j++) {
					value = aosList.get(i).getValue()[0];
				}
				try {
					specJson.put(aosList.get(i).getName(),value); 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			params.addBodyParameter("spec", specJson.toString());
		}else{
			// Products without specs send an empty spec parameter.
			params.addBodyParameter("spec", "");//无spec
		}
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL + "stock/getstock.aspx";
		http.send(HttpRequest.HttpMethod.POST, url,params,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("httpResult===库存", "" + responseInfo.result);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							int res = json.getInt("res");
							if (res == 1) {
								int stock = json.getInt("stock");
								// A stock of zero shows its toast right here and posts no code, so
								// the chain stops.
								if (stock == 0) {
									Toast.makeText(RankingActivity.this, "库存不足", Toast.LENGTH_SHORT).show();
								}else{
									stockInfo.setStock(stock+"");
									stockInfo.setPrice(json.getString("price"));
									stockInfo.setStockid(json.getString("stockid"));
									handler.sendEmptyMessage(1011);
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
	
	/**
	 * Adds one unit of product cId with the stock id from the stock reply, for the member id read
	 * from shared preferences, via a GET query string.
	 */
	public void addCart(){
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL + "member/shoppingcar/add.aspx?"
				+ "productid="+cId+"&"
				+ "memberid="+SharePreferenceUtil.getFromSP(this, "memberId")+"&"
				+ "buycount=1"+"&"
				+ "stockid="+stockInfo.getStockid();
		http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("httpResult===加入购物车", "" + responseInfo.result);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							int res = json.getInt("res");
							// Kept in a field so code 1013 can show the server's own message.
							message = json.getString("msg");
							if (res == 1) {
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
	 * Shows a cancelable progress dialog and fetches page pagenow of size pagesize; the URL is
	 * built from the order type, the fixed attr=hot, pn and ps.
	 */
	public void gainComData(String type, String classifyId) {
		progressDialog = ProgressDialog.show(this, null, "请稍等...");
		progressDialog.setCancelable(true);
		// Only a first-page load clears both lists and redraws, so later pages append to what is
		// shown.
		if (pagenow == 1) {
			comInfoListOne.clear();
			comInfoList.clear();
			commodityAdapter.notifyDataSetChanged();
		}
		HttpUtils http = new HttpUtils();

		String url = Constants.SERVERURL + "product/list.aspx?" + "order="
				+ type + "&" 
				+ "attr=hot"+ "&" 
				+ "pn=" + pagenow + "&" + "ps=" + pagesize;

		http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("httpResult===商品列表", url + "\n" + responseInfo.result);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							int res = json.getInt("res");
							// An empty body already fails the JSONObject parse above and lands in
							// the catch, giving code 1004.
							if (!"".equals(responseInfo.result)) {
								if (res == 1) {
									Gson gson = new Gson();
									JsonParser parser = new JsonParser();
									String elements = json.getString("elements");
									JsonArray elementsArray = (JsonArray) parser
											.parse(elements);
									comInfoListOne = gson
											.fromJson(elementsArray,
													new TypeToken<ArrayList<CommodityInfo>>() {
													}.getType());
									// totalpage is updated only when the page has items, so an
									// empty page keeps the previous limit.
									if (comInfoListOne.size() > 0) {
										totalpage = json.getInt("totalpage");
									}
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
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(1004);
					}
				});
	}
	
	/**
	 * Created on the thread that builds the activity, so its messages are handled there and may
	 * touch the views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is cancelled for every code, including the cart-chain codes that do not
			// open one.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:// 加载商品列表
				comInfoList.addAll(comInfoListOne);
				rankingList.onRefreshComplete();
				commodityAdapter.notifyDataSetChanged();
				break;
			case 1002:
				rankingList.onRefreshComplete();
				Toast.makeText(RankingActivity.this, "无相关内容", Toast.LENGTH_SHORT).show();
				break;
			case 1004:
				rankingList.onRefreshComplete();
				Toast.makeText(RankingActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
				break;
			case 1011:// 加入购物车
				addCart();
				break;
			case 1012:
				// Sets the shared Constants.fragment flag, then shows a centered toast with an
				// icon inserted as the first child of the toast's view, which is cast to
				// LinearLayout.
				Constants.fragment = true;
				Toast toast = Toast.makeText(RankingActivity.this, "恭喜，已添加至购物车", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				LinearLayout toastView = (LinearLayout) toast.getView();
	            ImageView toastIcon = new ImageView(RankingActivity.this);
	            toastIcon.setImageResource(R.drawable.aa);
	            toastView.addView(toastIcon, 0);
	            toast.show();
				break;
			case 1013:
				Toast.makeText(RankingActivity.this, message, Toast.LENGTH_SHORT).show();
				break;
			case 1014:// 查询库存
				ifStockNums();
				break;
			default:
				break;
			}
		}
	};
}

/*
 * Shows a paged list of promotion items from the server and lets the user open an item or add it
 * to the cart. A pull-down reloads from page 1, and a pull-up asks for the next page until
 * totalpage is reached. Every network callback reports back by sending a numeric code to the
 * shared handler, which closes the progress dialog and then updates the list or shows a toast. The
 * cart path is a fixed chain: the item's spec string is parsed into aosList, the stock is checked
 * for the first value of each spec, and only then is one unit added. That chain shares cId,
 * stockInfo and message between its steps.
 */
package com.telrovik.shenxian.cyx;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.prisatix.adapter.DisAdapter;
import com.prisatix.eneity.AttrOrSpecInfo;
import com.prisatix.eneity.DiscountInfo;
import com.prisatix.eneity.StockInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountFragment extends Fragment implements AdapterView.OnItemClickListener{
	private View mView;
	
	private PullToRefreshListView disList;
	ArrayList<DiscountInfo> disInfoList = new ArrayList<DiscountInfo>();
	ArrayList<DiscountInfo> disInfoListOne = new ArrayList<DiscountInfo>();
	int pagenow =1;
	private int totalpage;
	private int pagesize =10;
	String cId;
	ProgressDialog progressDialog;
	DisAdapter disAdapter;
	ArrayList<AttrOrSpecInfo> aosList = new ArrayList<AttrOrSpecInfo>();
	StockInfo stockInfo = new StockInfo();
	String message;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and the first page is fetched only once. If the fragment's view is
		// created again, the existing list and its data are reused and nothing is requested again.
		if (mView == null) {
			initView(inflater, container);
		}
		return mView;
	}
	
	/**
	 * 初始化View
	 * 
	 * @param inflater
	 * @param container
	 */
	private void initView(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.discount, container, false);
		init();
		disData();
	}
	
	public void init(){
		disList = (PullToRefreshListView)mView.findViewById(R.id.disList);
		// BOTH turns on the pull-down gesture (reload) and the pull-up gesture (next page).
		disList.setMode(PullToRefreshBase.Mode.BOTH);
		disAdapter=new DisAdapter(getActivity(),disInfoList);
		// The callback has to be attached before the adapter is shown. It is what starts the spec,
		// stock and cart chain when an item's cart control is tapped.
		disAdapter.setCart(cartItem);
		disList.setAdapter(disAdapter);
		disList.setOnItemClickListener(this);
		disList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

	           @Override
	           public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	               String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
	                       DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
	                               | DateUtils.FORMAT_ABBREV_ALL);

	               // Update the LastUpdatedLabel
	               refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	               // Resetting to page 1 makes disData clear the staging list and makes the
	               // handler replace disInfoList instead of appending to it.
	               pagenow =1;
	               disData();
	           }

	           @Override
	           public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	        	   // With pagenow=2 and totalpage=2, the pull-up only stops the refresh spinner.
	        	   // With pagenow=1 it moves to page 2 and fetches it.
	        	   if(pagenow>=totalpage){
	        		   disList.onRefreshComplete();
	        	   }else {
	        		   pagenow++;
	        		   disData();
				}
	           }
	       });
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is used directly as an index into disInfoList, the list the adapter shows.
		String comId = disInfoList.get(position).getId();
		Intent intent = new Intent(getActivity(), CommodityInfoActivity.class);
		intent.putExtra("comId", comId);
		startActivity(intent);
		
	}
	@Override
    public void onStart() {
        super.onStart();
    }

	/**
	 * 每日惠/本周特惠接口
	 */
	public void disData(){
		// A new dialog is shown for every page request, and the handler cancels it whatever the
		// result.
		progressDialog = ProgressDialog.show(getActivity(),null, "请稍等...");
		progressDialog.setCancelable(true);
		if(pagenow==1){
			// disInfoListOne holds only the newest page, which the handler then merges into
			// disInfoList.
			disInfoListOne.clear();
		}
		RequestParams params = new RequestParams(); 
		// pn is the 1-based page number and ps is the page size, 10 items here.
		params.addBodyParameter("type","7");
		params.addBodyParameter("pn",pagenow+"");
		params.addBodyParameter("ps",pagesize+"");
		HttpUtils http = new HttpUtils();
		final String url = Constants.SERVERURL + "promotion/list.aspx";
		http.send(HttpRequest.HttpMethod.POST,
				url,
				params,
 				new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===每日惠/本周特惠",url+"\n"+responseInfo.result);
						try{
							JSONObject json = new JSONObject(responseInfo.result);
							// If res is missing or the body is not JSON, an exception is thrown
							// and code 1004 is sent.
							int res = json.getInt("res");
							if(!"".equals(responseInfo.result)){
								if(res ==1){
									Gson gson = new Gson();
									JsonParser parser = new JsonParser();
									String elements = json.getString("elements");
									JsonArray elementsArray = (JsonArray) parser.parse(elements);
									// The staging list is replaced by a new list decoded from the
									// elements array.
									disInfoListOne = gson.fromJson(elementsArray, new TypeToken<ArrayList<DiscountInfo>>() {}.getType());
								// totalpage is updated only when the page has items. An empty page
								// keeps the previous total.
								if(disInfoListOne.size()>0){
									totalpage =json.getInt("totalpage");
								}
									handler.sendEmptyMessage(1001);
								}else{
									handler.sendEmptyMessage(1002);
								}
						}
						}catch(Exception e){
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
	 * 商品点击加入购物车
	 */
	DisAdapter.Cart cartItem = new DisAdapter.Cart(){

		@Override
		public void onClick(
				com.prisatix.eneity.DiscountInfo discountInfo,
				int position) {
			// The product id is kept in a field because the later stock and add-to-cart requests
			// read it from there.
			cId = discountInfo.getId();
			gainSpec(discountInfo.getSpec());
		}};
	
	/**
	 * Every request result ends up here on the handler's thread. The dialog is cancelled first,
	 * then nothing more is done if the fragment no longer has an activity.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			// An answer that arrives after the screen was left has no activity to show it in.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1001:
				// Page 1 replaces the shown list and later pages are appended. For example,
				// pagenow=3 adds the third batch of 10 after the first 20.
				if(pagenow==1) disInfoList.clear();
				disInfoList.addAll(disInfoListOne);
				disList.onRefreshComplete();
				disAdapter.notifyDataSetChanged();
				break;
			case 1002:
				Toast.makeText(getActivity(), "无相关内容", Toast.LENGTH_SHORT).show();
				// A failed pull-up undoes its page increment, so the next pull-up asks for the
				// same page again. For example, pagenow goes from 3 back to 2.
				if(disList.isRefreshing()&&pagenow>1) pagenow--;
				disList.onRefreshComplete();
				break;
			case 1004:
				Toast.makeText(getActivity(), "发生错误", Toast.LENGTH_SHORT).show();
				if(disList.isRefreshing()&&pagenow>1) pagenow--;
				disList.onRefreshComplete();
				break;
			case 1011:
				// Code 1011 is sent only after the stock check found stock, so the cart request
				// always has a stockid.
				addCart();
				break;
			case 1012:
				Constants.fragment=true;
				Toast toast=Toast.makeText(getActivity(), "恭喜，已添加至购物车", Toast.LENGTH_SHORT);  
		        toast.setGravity(Gravity.CENTER, 0, 0);  
		        LinearLayout toastView = (LinearLayout) toast.getView();  
		        ImageView toastIcon = new ImageView(getActivity());  
		        toastIcon.setImageResource(R.drawable.aa);  
		        // The toast's own view is cast to a LinearLayout, and the icon is inserted at
		        // index 0 so it appears before the text.
		        toastView.addView(toastIcon, 0);  
		        toast.show();
				break;
			case 1013:
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				break;
			case 1014:
				ifStockNums();
				break;
			default:
				break;
			}
		};
		
	};
	
	/**
	 * 抽取规格数据
	 * @param spec
	 */
	public void gainSpec(String spec){
		// The list is cleared so that specs from a previously tapped product are not sent with
		// this one.
		aosList.clear();
		try{
			// The spec must be a JSON array of name and value objects, with values separated by
			// commas. For example, [{"name":"color","value":"red,blue"}] becomes
			// AttrOrSpecInfo("color", ["red","blue"]).
			JSONArray specdata= new JSONArray(spec);
			for(int i=0;i<specdata.length();i++){
				JSONObject spdata= specdata.getJSONObject(i);
				String name =(String)spdata.get("name");
				String value =(String)spdata.get("value");
				String[] values = (value).split(",");
				AttrOrSpecInfo aosInfo = new AttrOrSpecInfo(name,values);
				aosList.add(aosInfo);
				}
			// This is reached only if the whole spec parses. A parse error ends the chain here,
			// without a stock check or a toast.
			handler.sendEmptyMessage(1014);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 抽取规格后判断库存
	 */
	public void ifStockNums(){
		JSONObject specJson = new JSONObject();
		String value = new  String();
		RequestParams params = new RequestParams();
		params.addBodyParameter("productid", cId);
		// Each spec name is paired with its first listed value. Continuing the example, spec is
		// sent as {"color":"red"}. A product with no specs sends an empty spec.
		if(aosList.size()>0){
			for(int i=0;i<aosList.size();i++){
				for(int j=0;j<aosList.get(i).getValue().length;j++){
					value = aosList.get(i).getValue()[0];
				}
		    	try {
					specJson.put(aosList.get(i).getName(), value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			params.addBodyParameter("spec",specJson.toString());
		}else{
			params.addBodyParameter("spec", "");
		}
		HttpUtils http = new HttpUtils();
		final String url = Constants.SERVERURL+"stock/getstock.aspx";
		http.send(HttpRequest.HttpMethod.POST, 
				url,
				params , new RequestCallBack<String>(){

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.e("httpResult===库存","" + responseInfo.result);
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						int res = json.getInt("res");
						if(res ==1){
							int stock = json.getInt("stock");
							// A stock of 0 ends the chain with a toast, and no cart request is
							// made.
							if(stock==0){
								Toast.makeText(getActivity(), "库存不足", Toast.LENGTH_SHORT).show();
							}else {
								stockInfo.setStock(stock+"");
								stockInfo.setPrice(json.getString("price"));
								// The stockid is stored so that addCart can put it in its query
								// string.
								stockInfo.setStockid(json.getString("stockid"));
								handler.sendEmptyMessage(1011);
							}
						}else {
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
	 * 商品点击加入购物车
	 */
	public void addCart(){
		HttpUtils http = new HttpUtils();
		// The query string is built by concatenation, with buycount fixed at 1 and memberid read
		// from shared preferences.
		final String url = Constants.SERVERURL
				+ "member/shoppingcar/add.aspx?" + "productid=" + cId + "&"
				+ "memberid=" + SharePreferenceUtil.getFromSP(getActivity(), "memberId")
				+ "&" + "buycount=1"  + "&" + "stockid=" + stockInfo.getStockid();
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("httpResult===加入购物车", "" + responseInfo.result);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							int res = json.getInt("res");
							// msg is read before the branch so that code 1013 can show the
							// server's reason. If msg is missing, code 1004 is sent even when res
							// is 1.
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

}

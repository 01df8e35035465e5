/*
 * Shows a paged, pull-to-refresh list of promotion items with a countdown to the next slot, and
 * lets a row's cart action add that item to the shopping cart. Every network callback reports back
 * by posting a numeric code to handler, which runs on the main thread, closes the progress dialog
 * and then updates the list or countdown or starts the next request. Adding to the cart is a
 * chain: cartItem parses the item's spec, code 1014 fetches stock, 1011 sends the cart request,
 * and 1012 or 1013 shows the outcome. While isRun is true, a background thread ticks timeHandler
 * about once a second to drive the countdown.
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
import com.prisatix.time.ConversionUtil;
import com.prisatix.time.Difference;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayDisActivity extends Activity implements AdapterView.OnItemClickListener {
	private RelativeLayout returnBtn;
	private TextView timeTV;
	private PullToRefreshListView disList;
	
	/**
	 * Backs the adapter and is only changed on the main thread inside handler; disInfoListOne
	 * holds just the page most recently parsed, which case 1001 then appends here.
	 */
	ArrayList<DiscountInfo> disInfoList=new ArrayList<DiscountInfo>();//优惠数据
	ArrayList<DiscountInfo> disInfoListOne=new ArrayList<DiscountInfo>();
	/**
	 * Pages are 1-based; a pull-up increments this before loading, and handler rolls it back by
	 * one if that load fails.
	 */
	int pagenow=1;//当前页
	/**
	 * Set only when a page returns at least one item, so an empty page keeps the previous value;
	 * while it is 0, any pull-up just ends the refresh.
	 */
	private int totalpage;//总页数
	private int pagesize=10;//每页数量
	
	/**
	 * Hour of the next slot as sent by the server; it is shown as "hour : 00" and passed to
	 * Difference.customTime to seed the countdown.
	 */
	int nextslot;//下一场时间
	/**
	 * Six single-digit cells for the countdown: two each for hours, minutes and seconds, all
	 * filled by setview.
	 */
	private TextView tm_1;
	private TextView tm_2;
	private TextView tm_3;
	private TextView tm_4;
	private TextView tm_5;
	private TextView tm_6;
	
	DisAdapter disAdapter;
	String cId;//优惠的商品id
	/**
	 * Filled by gainSpec from the tapped item's spec and read by ifStockNums; cId and stockInfo
	 * carry that same item through to addCart.
	 */
	ArrayList<AttrOrSpecInfo> aosList=new ArrayList<AttrOrSpecInfo>();//获取规格（和属性）对象
	StockInfo stockInfo=new StockInfo();//获取库存对象
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.today_dis);
		// init must run first so that disList and the adapter exist before disData's result
		// reaches handler.
		init();disData();
	}
	public void init(){
		timeTV=(TextView)findViewById(R.id.timeTV);
		tm_1=(TextView)findViewById(R.id.tm_1);
		tm_2=(TextView)findViewById(R.id.tm_2);
		tm_3=(TextView)findViewById(R.id.tm_3);
		tm_4=(TextView)findViewById(R.id.tm_4);
		tm_5=(TextView)findViewById(R.id.tm_5);
		tm_6=(TextView)findViewById(R.id.tm_6);
		
		returnBtn=(RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		disList = (PullToRefreshListView) findViewById(R.id.disList);// 找到listview数据源
		// BOTH enables pull-down to reload page 1 and pull-up to load the next page.
		disList.setMode(PullToRefreshBase.Mode.BOTH);// 模式设置
		disAdapter = new DisAdapter(this,disInfoList);
        // cartItem is a field initializer, so it is already set by the time onCreate calls init.
        disAdapter.setCart(cartItem);
		disList.setAdapter(disAdapter);
		disList.setOnItemClickListener(this);
		disList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 更新最后更新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resetting to 1 makes disData clear disInfoListOne and makes handler case 1001
				// clear disInfoList before appending, so the list is replaced rather than
				// extended.
				pagenow = 1;
				disData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Past the last known page there is nothing to fetch, so only the refresh
				// indicator is stopped; for example, with totalpage 3, pagenow 3 stops here while
				// pagenow 2 goes on to load page 3.
				if (pagenow >= totalpage) {
					disList.onRefreshComplete();
				} else {
					pagenow++;
					disData();
				}
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes disInfoList directly, which works because the adapter was built on this
		// same list.
		String comId = disInfoList.get(position).getId();
		Intent intent = new Intent(this, CommodityInfoActivity.class);
		intent.putExtra("comId", comId);
		startActivity(intent);
	}
	
	@Override
	public void onStart() {
		super.onStart(); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开页面时停止倒计时线程
		time_long=0;
		isRun=false;
	}
	 
	/**
	 * Expects a JSON array of objects with a string name and a comma-separated value; for example,
	 * [{"name":"color","value":"red,blue"}] gives one entry with options red and blue. It posts
	 * 1014 to start the stock check only after the whole array parses; a parse error is just
	 * logged and the cart chain stops there.
	 */
	public void gainSpec(String spec){
		aosList.clear();
		try {
			JSONArray specdata = new JSONArray(spec);// 获取到规格数据
			
			for (int i = 0; i < specdata.length(); i++) {
				JSONObject spdata = specdata.getJSONObject(i);// 获取到每个规格具体
				String name = (String) spdata.get("name");// 名称
				String[] values = ((String) spdata.get("value")).split(",");// 选项，用“，”隔开

				AttrOrSpecInfo aosInfo = new AttrOrSpecInfo(name, values);
				aosList.add(aosInfo);
			}
			handler.sendEmptyMessage(1014);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Sends the product id plus a spec object that maps each spec name to its first option, or an
	 * empty string when there are no specs; for example, color=red,blue and size=M,L send
	 * {"color":"red","size":"M"}. A positive stock fills stockInfo and posts 1011 so addCart runs
	 * next, zero stock only shows a toast, and any other outcome posts 1004.
	 */
	public void ifStockNums(){
		JSONObject specJson=new JSONObject();
		String value = new String();
		RequestParams params = new RequestParams();
		// 添加请求参数
		params.addBodyParameter("productid", cId);
		if(aosList.size()>0){
			for(int i=0;i<aosList.size();i++){
				for(int j=0;j<aosList.get(i).getValue().length;j++){
					value=aosList.get(i).getValue()[0];
				}
				try {
					specJson.put(aosList.get(i).getName(),value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			params.addBodyParameter("spec", specJson.toString());
		}else{
			params.addBodyParameter("spec", "");
		}
		HttpUtils http = new HttpUtils();
		String url=Constants.SERVERURL+"stock/getstock.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("httpResult===库存", "" + responseInfo.result);
						try {
							JSONObject json = new JSONObject(responseInfo.result);// 将服务端返回的数据封装到json中
							int res = json.getInt("res");// 获取到当前请求值
							if(res==1){
								int stock=json.getInt("stock");//获取当前库存
								if(stock==0){
									Toast.makeText(TodayDisActivity.this, "库存不足", Toast.LENGTH_SHORT).show();
								}else{
									
									
									stockInfo.setStock(stock+"");
									stockInfo.setPrice(json.getString("price"));
									stockInfo.setStockid(json.getString("stockid"));
									
									handler.sendEmptyMessage(1011);
								}
							}else{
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
	 * Builds the query string by hand from cId, the stored member id and stockInfo's stockid,
	 * always with buycount 1, so it depends on ifStockNums having filled stockInfo for the same
	 * cId. The server's msg is kept in message so that case 1013 can show it.
	 */
	public void addCart(){
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL + "member/shoppingcar/add.aspx?" + "productid=" + (cId) + "&"
				+ "memberid=" + (SharePreferenceUtil.getFromSP(this, "memberId")) + "&" + "buycount=" + 1 + "&"
				+ "stockid=" + (stockInfo.getStockid());
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===加入购物车", "" + responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);// 将服务端返回的数据封装到json中
					int res = json.getInt("res");// 获取到当前请求值
					message = json.getString("msg");// 服务端返回提示
					if (res == 1) {// 加入购物车成功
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
	String message;
	 /**
	  * Loads page pagenow of the promotion list: the parsed page goes into disInfoListOne off the
	  * main thread, and handler case 1001 merges it into disInfoList. A res other than 1 posts
	  * 1002, and a parse or network failure posts 1004.
	  */
	 public void disData() {
			// 开启进度条
			progressDialog = ProgressDialog.show(this, null, "请稍等...");
			// 允许用户取消
			progressDialog.setCancelable(true);
	    	// On page 1 the previous buffer is dropped; on later pages it is replaced outright by
	    	// the parse result.
	    	if(pagenow==1){
	    		disInfoListOne.clear();
	    	}
	        RequestParams params = new RequestParams();
	        params.addBodyParameter("type", "6");
			params.addBodyParameter("pn", pagenow+"");// 当前页
			params.addBodyParameter("ps", pagesize+"");// 每页数量
	        HttpUtils http = new HttpUtils();
	        final String url=Constants.SERVERURL + "promotion/list.aspx";
	        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.e("httpResult===今日", url+"\n"+responseInfo.result);
					try {
						JSONObject json = new JSONObject(responseInfo.result);// 将服务端返回的数据封装到json中
						int res = json.getInt("res");// 获取到当前请求值
						if (!"".equals(responseInfo.result)) {
							if (res == 1) {// 访问成功
								nextslot=json.getInt("nextslot");//下一场时间
								Gson gson = new Gson();
								JsonParser parser = new JsonParser();
								String elements = json.getString("elements");// 获取产品列表数据
								JsonArray elementsArray = (JsonArray) parser.parse(elements);
								disInfoListOne = gson.fromJson(elementsArray,new TypeToken<ArrayList<DiscountInfo>>() {}.getType());
								if (disInfoListOne.size() > 0) {// 判断返回值
									totalpage = json.getInt("totalpage");
								}
								handler.sendEmptyMessage(1001);
							} else {// 访问失败或者访问无数据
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
	 * Created as a field on the main thread, so it handles messages there, and every view and list
	 * update from the network callbacks happens here. The progress dialog is closed first for
	 * every code, including the cart-chain codes.
	 */
	Handler handler = new  Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1002:
				Toast.makeText(TodayDisActivity.this, "无相关内容", Toast.LENGTH_SHORT).show();
				// If a pull-up had already advanced pagenow, this undoes it so the same page is
				// requested next time; page 1 is never decremented.
				if(disList.isRefreshing()&&pagenow>1) pagenow--;
				disList.onRefreshComplete();
				break;
			case 1004:
				Toast.makeText(TodayDisActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
				if(disList.isRefreshing()&&pagenow>1) pagenow--;
				disList.onRefreshComplete();
				break;
			case 1011:
				addCart();
				break;
			case 1012:
				Constants.fragment=true;
				Toast toast=Toast.makeText(TodayDisActivity.this, "恭喜，已添加至购物车", Toast.LENGTH_SHORT);
				 toast.setGravity(Gravity.CENTER, 0, 0); 
				 LinearLayout toastView = (LinearLayout)toast.getView();  
		            ImageView toastIcon = new ImageView(TodayDisActivity.this);  
		            toastIcon.setImageResource(R.drawable.aa);  
		            toastView.addView(toastIcon,0);  
		            toast.show(); 
				break;
			case 1013:
				Toast.makeText(TodayDisActivity.this, message, Toast.LENGTH_SHORT).show();
				break;
			case 1014:
				ifStockNums();
				break;
			case 1001:
				timeTV.setText(nextslot+" : 00");
				// Only a load that arrives while no countdown is running starts one; later loads
				// just update the label. After the countdown reaches zero and clears isRun, the
				// next successful load restarts it from the current time.
				if(!isRun){
					Calendar c = Calendar.getInstance();
					// The current wall-clock hour, minute and second together with nextslot give
					// the starting countdown value.
					time_long=Difference.customTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), nextslot);
					setview();
					startRun();
				}
				// Page 1 replaces the shown list; every other page is appended after what is
				// already shown.
				if(pagenow==1) disInfoList.clear();
				disInfoList.addAll(disInfoListOne);
				disList.onRefreshComplete();
				disAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	/**
	 * Callback the adapter invokes for a row's cart action; it starts the chain by recording the
	 * item id and parsing the item's spec.
	 */
	DisAdapter.Cart cartItem = new DisAdapter.Cart() {

		@Override
		public void onClick(DiscountInfo discountInfo, int position) {
			cId = discountInfo.getId();
			gainSpec(discountInfo.getSpec());
		}
	};
	
	/**
	 * Splits time_long through ConversionUtil.Gettime into hour, minute and second strings, then
	 * writes two digits per unit; for example, 1 h 5 min 42 s shows 01 05 42. Reaching 0:0:0
	 * clears isRun, which ends the ticking thread, and any other value sets it.
	 */
	private void setview() {
		ArrayList<String> timelist = ConversionUtil.Gettime(time_long);
		int hour = Integer.parseInt(timelist.get(0));
		int minute = Integer.parseInt(timelist.get(1));
		int second = Integer.parseInt(timelist.get(2));
		System.out.println();
		if(hour==0&&minute==0&&second==0){
			isRun=false;
		}else{
			isRun=true;
		}

		if (hour > 9) {
			// Only two hour cells exist, so anything above 99 is shown as 99; a value such as 23
			// becomes 2 and 3.
			if (hour > 99) {
				tm_1.setText("9");
				tm_2.setText("9");
			} else {
				tm_1.setText((hour / 10 % 10) + "");
				tm_2.setText((hour % 10) + "");
			}
		} else {
			tm_1.setText("0");
			tm_2.setText(hour + "");
		}

		if (minute > 9) {
			tm_3.setText((minute / 10 % 10) + "");
			tm_4.setText((minute % 10) + "");
		} else {
			tm_3.setText("0");
			tm_4.setText(minute + "");
		}
		if (second > 9) {
			tm_5.setText((second / 10 % 10) + "");
			tm_6.setText((second % 10) + "");
		} else {
			tm_5.setText("0");
			tm_6.setText(second + "");
		}
		
	}
	/**
	 * volatile because the ticking thread reads it while the main thread writes it in setview and
	 * onDestroy.
	 */
	private volatile boolean isRun = false;
	/**
	 * Countdown value, decremented by one per tick in computeTime and never taken below zero.
	 */
	private int time_long = 0;
	private Handler timeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:					
				computeTime();
				break;
			default:
				break;
			}
		};
	};
	  private void startRun(){
          // Sleeps one second before each post, so the first decrement lands about a second after
          // start; computeTime runs on the main thread through timeHandler, not on this thread.
          new Thread(new Runnable() {
                  @Override
                  public void run() {
                          while(isRun){
                                  try {
                                          Thread.sleep(1000);
                                          Message message = Message.obtain();
                                          message.what = 1;
                                          
                                          timeHandler.sendMessage(message);
                                  } catch (Exception e) {
                                          e.printStackTrace();
                                  }
                          }
                  }
          }).start();
  }
    private void computeTime(){
	    // The guard holds time_long at 0 once reached; setview then sees all zeros and clears
	    // isRun.
	    if(time_long>0) time_long--;
    	setview();
    }
	}

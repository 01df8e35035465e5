/*
 * Lists the member's orders from the server in a pull-to-refresh list, filtered by a status tab
 * and loaded page by page. Intent extras choose the starting status filter, which tab is
 * highlighted and whether allLin is shown. onStart and each tab click reset to page 1 and call
 * myOrderList. myOrderList posts memberid, status, page number and page size, parses the reply
 * into orderInfoListOne and sends a code to handler. handler then either appends that page to
 * orderInfoList, the list the adapter shows, or shows a message. The refresh listener and the
 * reply share pagenow and totalpage, which lets pull-up stop at the last page.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.adapter.OrderAdapter;
import com.prisatix.eneity.OrderInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyOrderActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private RelativeLayout returnBtn,allRel,payRel,sendGoodRel,receiveGoodRel,commRel;
	private LinearLayout allLin;
	private TextView text1,text2,text3,text4,text5;
	private ImageView img1,img2,img3,img4,img5;
	
	/**
	 * pagenow is the 1-based page to request. totalpage comes from the server and stays 0 until a
	 * non-empty page arrives.
	 */
	int pagenow=1;
	private int pagesize=5;
	private int totalpage;
	ProgressDialog progressDialog;
	/**
	 * where chooses the highlighted tab, status is the filter sent to the server, and an ifLin of
	 * "1" hides allLin. All three come from intent extras and may be null.
	 */
	String where,ifLin,status;
	private PullToRefreshListView orderList;
	OrderAdapter  orderAdapter;
	
	/**
	 * orderInfoList is the list the adapter shows. It only grows in handleMessage and is cleared
	 * when page 1 is requested. orderInfoListOne holds the last page parsed from a reply.
	 */
	ArrayList<OrderInfo> orderInfoList=new ArrayList<OrderInfo>();
	ArrayList<OrderInfo> orderInfoListOne=new ArrayList<OrderInfo>();
	
	/**
	 * The Handler is created with the activity on the main thread, so handleMessage runs there and
	 * can safely touch views and the adapter's list.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The loading dialog held in progressDialog is closed for every message, before the
			// code is examined.
			if(progressDialog != null){
				progressDialog.cancel();
			};
			switch (msg.what) {
			case 1001:
				// Appends the page instead of replacing the list. For example, page 2 of five
				// orders follows page 1, giving ten rows. Page 1 starts from an empty list because
				// myOrderList cleared it.
				orderInfoList.addAll(orderInfoListOne);
				orderList.onRefreshComplete();
				orderAdapter.notifyDataSetChanged();
				break;
			case 1002:
				// Sent when res is not 1. Existing rows stay as they are, so after a page-1
				// request the list is empty.
				orderList.onRefreshComplete();
				Toast.makeText(MyOrderActivity.this, "无相关内容", Toast.LENGTH_SHORT).show();
				break;
			case 1004:
				// Sent on an HTTP failure or on any exception while reading the reply.
				orderList.onRefreshComplete();
				Toast.makeText(MyOrderActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order);
		where=getIntent().getStringExtra("where");
		status=getIntent().getStringExtra("status");
		ifLin=getIntent().getStringExtra("ifLin");
		init();
	}

	
	public void init(){
		returnBtn=(RelativeLayout) findViewById(R.id.returnBtn);
		allRel=(RelativeLayout) findViewById(R.id.allRel);
		payRel=(RelativeLayout) findViewById(R.id.payRel);
		sendGoodRel=(RelativeLayout) findViewById(R.id.sendGoodRel);
		receiveGoodRel=(RelativeLayout) findViewById(R.id.receiveGoodRel);
		commRel=(RelativeLayout) findViewById(R.id.commRel);
		returnBtn.setOnClickListener(this);
		allRel.setOnClickListener(this);
		payRel.setOnClickListener(this);
		sendGoodRel.setOnClickListener(this);
		receiveGoodRel.setOnClickListener(this);
		commRel.setOnClickListener(this);
		allLin=(LinearLayout) findViewById(R.id.allLin);
		text1=(TextView) findViewById(R.id.text1);
		text2=(TextView) findViewById(R.id.text2);
		text3=(TextView) findViewById(R.id.text3);
		text4=(TextView) findViewById(R.id.text4);
		text5=(TextView) findViewById(R.id.text5);
		img1=(ImageView) findViewById(R.id.img1);
		img2=(ImageView) findViewById(R.id.img2);
		img3=(ImageView) findViewById(R.id.img3);
		img4=(ImageView) findViewById(R.id.img4);
		img5=(ImageView) findViewById(R.id.img5);
		orderList=(PullToRefreshListView) findViewById(R.id.orderList);
		// BOTH enables both pull-down and pull-up on the list.
		orderList.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter is bound to orderInfoList itself. Adding to or clearing that list and then
		// calling notifyDataSetChanged updates the rows.
		orderAdapter=new OrderAdapter(this,orderInfoList);
		orderList.setAdapter(orderAdapter);
		orderList.setOnItemClickListener(this);
		orderList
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
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// Pull-down reloads page 1 with the current status, which clears the list before
				// the request is sent.
				pagenow = 1;
				myOrderList(status);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Stops at the last page. With totalpage 3, a pull-up on page 3 only closes the
				// indicator, while a pull-up on page 2 requests page 3. Before any non-empty reply
				// totalpage is 0, so pull-up does nothing.
				if (pagenow >= totalpage) {
					orderList.onRefreshComplete();
				} else {
					pagenow++;
					myOrderList(status);

				}
			}
		});
		
		
		// ifwhere only styles the tab named by where. The request filter is status, which was read
		// separately.
		ifwhere();
		if("1".equals(ifLin)){
			allLin.setVisibility(View.GONE);
		}else{
			allLin.setVisibility(View.VISIBLE);
		}
	}
	
	public void ifwhere(){
		// Each branch colours one tab's text dark yellow and shows only that tab's image, mapping
		// "0" to text1/img1 through "4" to text5/img5. Any other value, including null, keeps the
		// styling from the layout.
		if("0".equals(where)){
			text1.setTextColor(getResources().getColor(R.color.darkYellow));
			text2.setTextColor(getResources().getColor(R.color.lightblack));
			text3.setTextColor(getResources().getColor(R.color.lightblack));
			text4.setTextColor(getResources().getColor(R.color.lightblack));
			text5.setTextColor(getResources().getColor(R.color.lightblack));
			img1.setVisibility(View.VISIBLE);
			img2.setVisibility(View.GONE);
			img3.setVisibility(View.GONE);
			img4.setVisibility(View.GONE);
			img5.setVisibility(View.GONE);
		}else if("1".equals(where)){
			text1.setTextColor(getResources().getColor(R.color.lightblack));
			text2.setTextColor(getResources().getColor(R.color.darkYellow));
			text3.setTextColor(getResources().getColor(R.color.lightblack));
			text4.setTextColor(getResources().getColor(R.color.lightblack));
			text5.setTextColor(getResources().getColor(R.color.lightblack));
			img1.setVisibility(View.GONE);
			img2.setVisibility(View.VISIBLE);
			img3.setVisibility(View.GONE);
			img4.setVisibility(View.GONE);
			img5.setVisibility(View.GONE);
		}else if("2".equals(where)){
			text1.setTextColor(getResources().getColor(R.color.lightblack));
			text2.setTextColor(getResources().getColor(R.color.lightblack));
			text3.setTextColor(getResources().getColor(R.color.darkYellow));
			text4.setTextColor(getResources().getColor(R.color.lightblack));
			text5.setTextColor(getResources().getColor(R.color.lightblack));
			img1.setVisibility(View.GONE);
			img2.setVisibility(View.GONE);
			img3.setVisibility(View.VISIBLE);
			img4.setVisibility(View.GONE);
			img5.setVisibility(View.GONE);
		}else if("3".equals(where)){
			text1.setTextColor(getResources().getColor(R.color.lightblack));
			text2.setTextColor(getResources().getColor(R.color.lightblack));
			text3.setTextColor(getResources().getColor(R.color.lightblack));
			text4.setTextColor(getResources().getColor(R.color.darkYellow));
			text5.setTextColor(getResources().getColor(R.color.lightblack));
			img1.setVisibility(View.GONE);
			img2.setVisibility(View.GONE);
			img3.setVisibility(View.GONE);
			img4.setVisibility(View.VISIBLE);
			img5.setVisibility(View.GONE);
		}else if("4".equals(where)){
			text1.setTextColor(getResources().getColor(R.color.lightblack));
			text2.setTextColor(getResources().getColor(R.color.lightblack));
			text3.setTextColor(getResources().getColor(R.color.lightblack));
			text4.setTextColor(getResources().getColor(R.color.lightblack));
			text5.setTextColor(getResources().getColor(R.color.darkYellow));
			img1.setVisibility(View.GONE);
			img2.setVisibility(View.GONE);
			img3.setVisibility(View.GONE);
			img4.setVisibility(View.GONE);
			img5.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Runs every time the activity becomes visible, including on return from another screen,
		// and reloads from page 1 so the lists are cleared first.
		pagenow = 1;
		myOrderList(status);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.allRel://全部订单
			// Each tab resets to page 1, sets status ("" for all, "1" to "4" for the others) and
			// sends the request before restyling the tabs. The styling follows the same mapping as
			// ifwhere.
			pagenow=1;
			status="";
			myOrderList(status);
			text1.setTextColor(getResources().getColor(R.color.darkYellow));
			text2.setTextColor(getResources().getColor(R.color.lightblack));
			text3.setTextColor(getResources().getColor(R.color.lightblack));
			text4.setTextColor(getResources().getColor(R.color.lightblack));
			text5.setTextColor(getResources().getColor(R.color.lightblack));
			img1.setVisibility(View.VISIBLE);
			img2.setVisibility(View.GONE);
			img3.setVisibility(View.GONE);
			img4.setVisibility(View.GONE);
			img5.setVisibility(View.GONE);
			break;
		case R.id.payRel://待付款 
			pagenow=1;
			status="1";
			myOrderList(status);
			text1.setTextColor(getResources().getColor(R.color.lightblack));
			text2.setTextColor(getResources().getColor(R.color.darkYellow));
			text3.setTextColor(getResources().getColor(R.color.lightblack));
			text4.setTextColor(getResources().getColor(R.color.lightblack));
			text5.setTextColor(getResources().getColor(R.color.lightblack));
			img1.setVisibility(View.GONE);
			img2.setVisibility(View.VISIBLE);
			img3.setVisibility(View.GONE);
			img4.setVisibility(View.GONE);
			img5.setVisibility(View.GONE);
			break;
		case R.id.sendGoodRel://待发货
			pagenow=1;
			status="2";
			myOrderList(status);
			text1.setTextColor(getResources().getColor(R.color.lightblack));
			text2.setTextColor(getResources().getColor(R.color.lightblack));
			text3.setTextColor(getResources().getColor(R.color.darkYellow));
			text4.setTextColor(getResources().getColor(R.color.lightblack));
			text5.setTextColor(getResources().getColor(R.color.lightblack));
			img1.setVisibility(View.GONE);
			img2.setVisibility(View.GONE);
			img3.setVisibility(View.VISIBLE);
			img4.setVisibility(View.GONE);
			img5.setVisibility(View.GONE);
			break;
		case R.id.receiveGoodRel://待收货
			pagenow=1;
			status="3";
			myOrderList(status);
			text1.setTextColor(getResources().getColor(R.color.lightblack));
			text2.setTextColor(getResources().getColor(R.color.lightblack));
			text3.setTextColor(getResources().getColor(R.color.lightblack));
			text4.setTextColor(getResources().getColor(R.color.darkYellow));
			text5.setTextColor(getResources().getColor(R.color.lightblack));
			img1.setVisibility(View.GONE);
			img2.setVisibility(View.GONE);
			img3.setVisibility(View.GONE);
			img4.setVisibility(View.VISIBLE);
			img5.setVisibility(View.GONE);
			break;
		case R.id.commRel:	//待评价
			pagenow=1;
			status="4";
			myOrderList(status);
			text1.setTextColor(getResources().getColor(R.color.lightblack));
			text2.setTextColor(getResources().getColor(R.color.lightblack));
			text3.setTextColor(getResources().getColor(R.color.lightblack));
			text4.setTextColor(getResources().getColor(R.color.lightblack));
			text5.setTextColor(getResources().getColor(R.color.darkYellow));
			img1.setVisibility(View.GONE);
			img2.setVisibility(View.GONE);
			img3.setVisibility(View.GONE);
			img4.setVisibility(View.GONE);
			img5.setVisibility(View.VISIBLE);
			break;
	
		default:
			break;
		}
	}
	
	public void myOrderList(String status){
		// Each request shows a new dialog and stores it in progressDialog. The user can cancel it.
		progressDialog = ProgressDialog.show(MyOrderActivity.this, null, "加载中...");
		progressDialog.setCancelable(true);
		// On page 1, both lists are emptied and the adapter is notified before the request. Old
		// rows therefore disappear at once, even if the request later fails.
		if (pagenow == 1) {
			orderInfoListOne.clear();
			orderInfoList.clear();
			orderAdapter.notifyDataSetChanged();
		}
		
		// The memberId stored in shared preferences decides whose orders are listed.
		String memberId=SharePreferenceUtil.getFromSP(this, "memberId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", memberId);
		params.addBodyParameter("status", status);
		// The page number and page size are sent as strings, for example pn "2" and ps "5" for the
		// second page of five.
		params.addBodyParameter("pn", pagenow+"");
		params.addBodyParameter("ps",pagesize+"");
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL + "order/list.aspx";
		// Neither callback touches views. Each outcome is passed to handler as a message code.
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(1004);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===我的订单", "" + responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// A reply that is not a JSON object, or that has no integer res, throws here
					// and ends in 1004. An empty reply falls into this case.
					int res = json.getInt("res");

					if (!"".equals(responseInfo.result)) {
						if (res != 1) {
							handler.sendEmptyMessage(1002);
						} else {
							// elements holds the JSON array as text. It is parsed into a JsonArray
							// and mapped by gson to OrderInfo objects. A value that is not an
							// array fails the cast and ends in 1004.
							String elements = json.getString("elements");
							JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
							orderInfoListOne = Constants.gson.fromJson(elementsArray, new TypeToken<ArrayList<OrderInfo>>() {
							}.getType());
							// totalpage is read only from a non-empty page, so an empty page keeps
							// the last known count. 1001 is still sent in that case and appends
							// nothing.
							if(orderInfoListOne.size()>0){
								totalpage = json.getInt("totalpage");
							}
							
							handler.sendEmptyMessage(1001);
						}
					}

				} catch (Exception e) {
					handler.sendEmptyMessage(1004);
				}
			}
		});
	}
}

/*
 * Shows the member's shopping cart in a pull-to-refresh list, lets the user tick rows, keeps a
 * running total and hands the ticked rows to OrderActivity. gainCart posts the member id to the
 * cart endpoint, appends every element's products into cartInfoList, and reports to the
 * main-thread handler with 1000 (loaded), 1002 (res not 1) or 1004 (bad reply or network failure).
 * On 1000 the handler builds a new adapter sharing the static isSelected and numsGood maps, keyed
 * by list position. The static setChecked and countPrice read the static adapter, list and views,
 * so they need a finished load before they are called.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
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
import com.prisatix.adapter.CartNewAdapter;
import com.prisatix.eneity.CartInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopCartNewFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private PullToRefreshListView cartList;
	private static CartNewAdapter cartNewAdapter;
	private static CheckBox allCheck;
	private static TextView priceTV;
	private Button payMentBtn;
	private int totalpage;
	/**
	 * Rows in server order; index i here is the key for row i in isSelected and numsGood.
	 */
	private static ArrayList<CartInfo> cartInfoList = new ArrayList<CartInfo>();
	/**
	 * Position to ticked state; the adapter is given this same map in the 1000 case, so ticks made
	 * there are seen here.
	 */
	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	/**
	 * Position to the quantity the user will buy, reseeded from buycount on each load.
	 */
	private static HashMap<Integer, Integer> numsGood = new HashMap<Integer, Integer>();
	private static int choose = 0;
	/**
	 * Sum of quantity times currentprice over ticked rows, as of the last countPrice call.
	 */
	private static float price = 0;
	private View mView;
	String message;
	ProgressDialog progressDialog;
	/**
	 * While this is 1, gainCart clears cartInfoList before appending, so a pull-down refresh
	 * replaces rows instead of doubling them.
	 */
	int pagenow = 1;
	private int pagesize = 10;
	Intent intent = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once per fragment instance and reused, so init and its listeners
		// are set up only once.
		if (mView == null) {
			initView(inflater, container);
		}
		return mView;
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.shop_cart, container, false);
		init();
	}

	public void init() {

		allCheck = (CheckBox) mView.findViewById(R.id.allCheck);
		allCheck.setOnClickListener(this);

		payMentBtn = (Button) mView.findViewById(R.id.payMentBtn);
		payMentBtn.setOnClickListener(this);

		priceTV = (TextView) mView.findViewById(R.id.priceTV);
		cartList = (PullToRefreshListView) mView.findViewById(R.id.cartList);
		// BOTH turns on the pull-down and the pull-up gesture.
		cartList.setMode(PullToRefreshBase.Mode.BOTH);
		cartList.setOnItemClickListener(this);
		cartList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				pagenow = 1;
				gainCart();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// With no further page the pull-up only stops the spinner.
				if (pagenow >= totalpage) {
					cartList.onRefreshComplete();
				} else {
					pagenow++;
				}
			}
		});
	}

	/**
	 * Each time the fragment starts, the total and select-all box are reset and the cart is
	 * reloaded; the 1000 case then unticks every row, so nothing stays selected across visits.
	 */
	public void onStart() {
		super.onStart();
		choose = 0;
		price = 0;
		priceTV.setText("总计 : ￥0.00");
		allCheck.setChecked(false);
		gainCart();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payMentBtn:// 结算
			// choose is the number of selected items found by the last recount.
			if (choose > 0) {// 选择标示大于0
				ArrayList<CartInfo> cartList = gainChopGoods();
				intent = new Intent(getActivity(), OrderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("cartList", cartList);
				intent.putExtras(bundle);
				// The float becomes text through concatenation, e.g. 25.0f is sent as "25.0".
				intent.putExtra("price", price + "");// 将商品价格传递
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "请选择商品", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.allCheck:
			// Before the first load there are no rows to select.
			if (cartNewAdapter == null) {
				break;
			}
			// Ticking all is followed by a full recount; unticking sets the zero total and choose
			// directly, since no row can then count.
			if (allCheck.isChecked()) {
				for (int i = 0; i < cartInfoList.size(); i++) {
					cartNewAdapter.getIsSelected().put(i, true);
				}
				countPrice();
			} else {
				for (int i = 0; i < cartInfoList.size(); i++) {
					cartNewAdapter.getIsSelected().put(i, false);
				}
				priceTV.setText("总计 : ￥0.00");
				choose = 0;
			}
			cartNewAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Built on the main thread, this handler carries network outcomes to the views; every outcome
	 * first cancels the loading dialog.
	 */
	Handler handler = new Handler() {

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
			// Example: rows with buycount "2" and "1" give numsG {0=2, 1=1} and isSelected
			// {0=false, 1=false}.
			case 1000:
				cartNewAdapter = new CartNewAdapter(getActivity(),
						cartInfoList);
				cartNewAdapter.setIsSelected(isSelected);
				cartNewAdapter.setNumsG(numsGood);
				for (int i = 0; i < cartInfoList.size(); i++) {
					cartNewAdapter.getIsSelected().put(i, false);
					cartNewAdapter.getNumsG().put(i,
							Integer.valueOf(cartInfoList.get(i).getBuycount()));
				}
				cartList.setAdapter(cartNewAdapter);
				cartList.onRefreshComplete();
				cartNewAdapter.notifyDataSetChanged();
				break;
			case 1002:
				cartList.onRefreshComplete();
				Toast.makeText(getActivity(), "无相关内容", Toast.LENGTH_SHORT).show();
				break;
			case 1004:
				cartList.onRefreshComplete();
				Toast.makeText(getActivity(), "发生错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	public void gainCart() {

		// The dialog opens before the request and stays until the handler gets one of the three
		// outcomes, or the user backs out since it is cancelable.
		progressDialog = ProgressDialog.show(getActivity(), null, "加载中...");
		progressDialog.setCancelable(true);
		if (pagenow == 1) {
			cartInfoList.clear();
		}
		String memberId = SharePreferenceUtil.getFromSP(getActivity(),
				"memberId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", memberId);
		HttpUtils http = new HttpUtils();
		final String url = Constants.SERVERURL
				+ "member/shoppingcar/list.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.e("httpResult===购物车", url + "\n" + response.result);
						try {
							JSONObject json = new JSONObject(response.result);
							// Only res 1 counts as success; the elements array holds objects that
							// each carry a JSON string of products.
							if (json.getInt("res") == 1) {
								String elements = json.getString("elements");
								JSONArray array = new JSONArray(elements);
								for (int i = 0; i < array.length(); i++) {
									String products = array.getJSONObject(i)
											.getString("products");
									JsonArray arrays = (JsonArray) Constants.parser
											.parse(products);
									ArrayList<CartInfo> productList = Constants.gson
											.fromJson(
													arrays,
													new TypeToken<ArrayList<CartInfo>>() {
													}.getType());
									// Products from all elements are appended in order, so
									// positions stay contiguous across elements.
									cartInfoList.addAll(productList);
								}
								handler.sendEmptyMessage(1000);
							} else {
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							// Any exception, such as a missing key or malformed JSON, is shown as
							// the generic error.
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
	 * 选中按钮回调函数
	 */
	public static void setChecked(int tab) {
		// The select-all box ends up ticked only when the map holds no false; an empty map also
		// counts as all ticked.
		HashMap<Integer, Boolean> selected = cartNewAdapter.getIsSelected();
		if (selected.containsValue(false)) {
			allCheck.setChecked(false);
		} else {
			allCheck.setChecked(true);
		}
		cartNewAdapter.notifyDataSetChanged();
		countPrice();
	}

	/**
	 * 计算选中的商品总价
	 */
	public static void countPrice() {
		// Recomputes from scratch; each index must have entries in both maps and a currentprice
		// that parses as a float. Example: row 0 at "12.5" with quantity 2 ticked and row 1 at "3"
		// with quantity 1 unticked give choose 1 and text "总计 : ￥25.0".
		price = 0;
		choose = 0;
		for (int i = 0; i < cartInfoList.size(); i++) {
			float currentprice = Float
					.valueOf(cartInfoList.get(i).getCurrentprice());
			int number = cartNewAdapter.getNumsG().get(i);
			if (cartNewAdapter.getIsSelected().get(i)) {
				choose++;
				price += number * currentprice;
			}
		}
		priceTV.setText("总计 : ￥" + price);
	}

	/**
	 * 
	 * 该方法是获取选中的商品以便将选中的商品传递到订单界面
	 * 
	 */
	public ArrayList<CartInfo> gainChopGoods() {
		// Builds new CartInfo objects carrying only six fields, with buycount taken from the
		// quantity in numsG rather than the server's value.
		ArrayList<CartInfo> chooCartList = new ArrayList<CartInfo>();
		for (int i = 0; i < cartInfoList.size(); i++) {
			if (cartNewAdapter.getIsSelected().get(i)) {
				CartInfo cartInfo = new CartInfo();
				cartInfo.setBuycount(""
						+ String.valueOf(cartNewAdapter.getNumsG().get(i)));
				cartInfo.setName(cartInfoList.get(i).getName());
				cartInfo.setImgurl(cartInfoList.get(i).getImgurl());
				cartInfo.setCurrentprice(cartInfoList.get(i).getCurrentprice());
				cartInfo.setProductid(cartInfoList.get(i).getProductid());
				cartInfo.setStockid(cartInfoList.get(i).getStockid());
				chooCartList.add(cartInfo);
			}
		}
		return chooCartList;
	}

}

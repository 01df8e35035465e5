/*
 * Hosts a five-tab bottom bar that swaps fragments inside R.id.ll_main_container and keeps a
 * cart-count badge (text6) current. init binds the views, builds the fragments and adds only the
 * home fragment. onClick recolours the tabs, adds the chosen fragment the first time it is picked,
 * then hides all five and shows that one. gainCart posts the stored memberId, fills cartInfoList
 * in the network callback and sends message 1000 to the handler, which redraws the badge. Back
 * must be pressed twice within two seconds to exit.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.eneity.CartInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab views are looked up in init with findViewById, so onClick and the handler rely on init
 * having run first in onCreate.
 */
public  class MainActivity extends FragmentActivity implements View.OnClickListener  {
	
	protected static final String TAG = "MainActivity";

	private LinearLayout homeLin,sortLin,cartLin,discountLin,centerLin;
	
	private ImageView img1,img2,img3,img4,img5;
	
	/**
	 * text1 to text5 are the tab labels, and text6 is the cart badge that shows the number of cart
	 * items.
	 */
	private TextView text1,text2,text3,text4,text5,text6;
	
	/** 两次返回键退出 */
	private static boolean isExit = false;
	
	/**
	 * Set to this instance in onCreate so that finishActivity can close it through a static
	 * reference.
	 */
	public static Activity main;
	
	/**
	 * Holds the CartInfo items from the latest cart response; its size is the badge number.
	 */
	ArrayList<CartInfo> cartInfoList = new ArrayList<CartInfo>();
	
	public static MainActivity mainActivity = new MainActivity();
	
	ProgressDialog progressDialog;
	
	/**
	 * The no-argument Handler binds to the thread that builds the activity. Network callbacks
	 * therefore reach the views only through message codes: 1000 redraws the badge, 1002 and 1004
	 * show toasts.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Any progress dialog is cancelled first, whatever the message code.
			if (progressDialog != null) {
					progressDialog.cancel();
			}
			
			switch (msg.what) {
			case 1002:
				Toast.makeText(MainActivity.this, "无相关内容", Toast.LENGTH_SHORT)
						.show();
				break;

			case 1004:
				Toast.makeText(MainActivity.this, "发生错误", Toast.LENGTH_SHORT)
						.show();
				break;

			// Example: a response holding 3 products sets the badge to "3" and shows it; an empty
			// list hides the badge entirely rather than showing "0".
			case 1000:
				if (cartInfoList.size() > 0) {
					text6.setText(String.valueOf(cartInfoList.size()));
					text6.setVisibility(View.VISIBLE);
				}else {
					text6.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The xUtils injection runs before init, and init then assigns every view field itself
		// with findViewById.
		ViewUtils.inject(this);
		init();
		main = this ;
		// onStart follows onCreate, so on a first launch the cart is requested both here and in
		// onStart.
		gainCart();
		
	}

	private void init() {
		homeLin = (LinearLayout) findViewById(R.id.homeLin);
		sortLin = (LinearLayout) findViewById(R.id.sortLin);
		cartLin = (LinearLayout) findViewById(R.id.cartLin);
		discountLin = (LinearLayout) findViewById(R.id.discountLin);
		centerLin = (LinearLayout) findViewById(R.id.centerLin);
		
		homeLin.setOnClickListener(this);
		sortLin.setOnClickListener(this);
		discountLin.setOnClickListener(this);
		centerLin.setOnClickListener(this);
		cartLin.setOnClickListener(this);
		
		
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		img4 = (ImageView) findViewById(R.id.img4);
		img5 = (ImageView) findViewById(R.id.img5);
		
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);
		text5 = (TextView) findViewById(R.id.text5);
		text6 = (TextView) findViewById(R.id.text6);
		
		homePageFragment = new HomePageFragment();
		sortFragment = new SortFragment();
		discountFragment = new DiscountFragment();
		myCenterFragment = new MyCenterFragment();
		shopCartNewFragment = new ShopCartNewFragment();
		shakeFragment = new ShakeFragment();
		
		FragmentManager fm  = getSupportFragmentManager();
		FragmentTransaction transction = fm.beginTransaction();
		
		// Only the home fragment is attached up front; the sort, discount, centre and cart
		// fragments are added lazily on their first tab click.
		if (!homePageFragment.isAdded()) {
			
			transction.add(R.id.ll_main_container, homePageFragment).show(homePageFragment).commit();
			
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// The list is emptied before the asynchronous request, but the badge keeps its old number
		// until the handler receives 1000.
		cartInfoList.clear();
		gainCart();
	}

	
	private HomePageFragment homePageFragment;
	
	private SortFragment sortFragment;
	
	private DiscountFragment discountFragment;
	
	private MyCenterFragment myCenterFragment;
	
	private ShakeFragment shakeFragment;
	
	private ShopCartNewFragment shopCartNewFragment;
	

	


	@Override
	public void onClick(View v) {
		FragmentManager fm  = getSupportFragmentManager();
		FragmentTransaction transction = fm.beginTransaction();
		
		// Each case gives the tapped tab its "_y_" drawable and darkYellow label and gives the
		// other four their "_w_" drawable and lightGray labels. Any new tab has to update all five
		// images and labels in every case.
		switch (v.getId()) {
		
		case R.id.homeLin:
			img1.setBackgroundResource(R.drawable.home_y_4);
			img2.setBackgroundResource(R.drawable.sort_w_4);
			img3.setBackgroundResource(R.drawable.discount_w_4);
			img4.setBackgroundResource(R.drawable.center_w_4);
			img5.setBackgroundResource(R.drawable.cart_w_4);
			
			text1.setTextColor(getResources().getColor(R.color.darkYellow));
			text2.setTextColor(getResources().getColor(R.color.lightGray));
			text3.setTextColor(getResources().getColor(R.color.lightGray));
			text4.setTextColor(getResources().getColor(R.color.lightGray));
			text5.setTextColor(getResources().getColor(R.color.lightGray));
			// All five fragments are hidden and then the chosen one is shown, so exactly one is
			// visible. The home case needs no add step because init already added it.
			transction.hide(homePageFragment).hide(sortFragment).hide(discountFragment).hide(myCenterFragment).hide(shopCartNewFragment).show(homePageFragment).commit();
			
			break;
			
		case R.id.sortLin:
			
			img1.setBackgroundResource(R.drawable.home_w_4);
			img2.setBackgroundResource(R.drawable.sort_y_4);
			img3.setBackgroundResource(R.drawable.discount_w_4);
			img4.setBackgroundResource(R.drawable.center_w_4);
			img5.setBackgroundResource(R.drawable.cart_w_4);
			
			text1.setTextColor(getResources().getColor(R.color.lightGray));
			text2.setTextColor(getResources().getColor(R.color.darkYellow));
			text3.setTextColor(getResources().getColor(R.color.lightGray));
			text4.setTextColor(getResources().getColor(R.color.lightGray));
			text5.setTextColor(getResources().getColor(R.color.lightGray));
			
			// The fragment is added only when it is not yet attached; adding it a second time into
			// the same transaction flow would throw.
			if (!sortFragment.isAdded()) {
				transction.add(R.id.ll_main_container, sortFragment);
			}
			
			transction.hide(homePageFragment).hide(sortFragment).hide(discountFragment).hide(myCenterFragment).hide(shopCartNewFragment).show(sortFragment).commit();
			
			break;
		case R.id.cartLin:
			img1.setBackgroundResource(R.drawable.home_w_4);
			img2.setBackgroundResource(R.drawable.sort_w_4);
			img3.setBackgroundResource(R.drawable.discount_w_4);
			img4.setBackgroundResource(R.drawable.center_w_4);
			img5.setBackgroundResource(R.drawable.cart_y_4);
			
			text1.setTextColor(getResources().getColor(R.color.lightGray));
			text2.setTextColor(getResources().getColor(R.color.lightGray));
			text3.setTextColor(getResources().getColor(R.color.lightGray));
			text4.setTextColor(getResources().getColor(R.color.lightGray));
			text5.setTextColor(getResources().getColor(R.color.darkYellow));
			// Opening the cart hides the badge; it reappears only after a later gainCart response
			// reports items.
			text6.setVisibility(View.GONE);
			if (!shopCartNewFragment.isAdded()) {
				transction.add(R.id.ll_main_container, shopCartNewFragment);
				
			}else{
				// show() on an already-added fragment does not run its lifecycle, so onStart is
				// called directly to let the cart fragment update itself on every visit.
				shopCartNewFragment.onStart();
			}
			
			transction.hide(homePageFragment).hide(sortFragment).hide(discountFragment).hide(myCenterFragment).hide(shopCartNewFragment).show(shopCartNewFragment).commit();
			break;
		case R.id.discountLin:
			img1.setBackgroundResource(R.drawable.home_w_4);
			img2.setBackgroundResource(R.drawable.sort_w_4);
			img3.setBackgroundResource(R.drawable.discount_y_4);
			img4.setBackgroundResource(R.drawable.center_w_4);
			img5.setBackgroundResource(R.drawable.cart_w_4);
			
			text1.setTextColor(getResources().getColor(R.color.lightGray));
			text2.setTextColor(getResources().getColor(R.color.lightGray));
			text3.setTextColor(getResources().getColor(R.color.darkYellow));
			text4.setTextColor(getResources().getColor(R.color.lightGray));
			text5.setTextColor(getResources().getColor(R.color.lightGray));
			if (!discountFragment.isAdded()) {
				transction.add(R.id.ll_main_container, discountFragment);
			}
			transction.hide(homePageFragment).hide(sortFragment).hide(discountFragment).hide(myCenterFragment).hide(shopCartNewFragment).show(discountFragment).commit();
			
			break;
			
		case R.id.centerLin:
			img1.setBackgroundResource(R.drawable.home_w_4);
			img2.setBackgroundResource(R.drawable.sort_w_4);
			img3.setBackgroundResource(R.drawable.discount_w_4);
			img4.setBackgroundResource(R.drawable.center_y_4);
			img5.setBackgroundResource(R.drawable.cart_w_4);
			
			text1.setTextColor(getResources().getColor(R.color.lightGray));
			text2.setTextColor(getResources().getColor(R.color.lightGray));
			text3.setTextColor(getResources().getColor(R.color.lightGray));
			text4.setTextColor(getResources().getColor(R.color.darkYellow));
			text5.setTextColor(getResources().getColor(R.color.lightGray));
			if (!myCenterFragment.isAdded()) {
				transction.add(R.id.ll_main_container, myCenterFragment);
			}
			transction.hide(homePageFragment).hide(sortFragment).hide(discountFragment).hide(myCenterFragment).hide(shopCartNewFragment).show(myCenterFragment).commit();
			
			break;

		default:
			break;
		}
	}
	
	public void gainCart() {
		
		// The member id comes from shared preferences and is sent as the "memberid" POST body
		// field.
		String memberId = SharePreferenceUtil.getFromSP(this, "memberId");
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", memberId);
		
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL + "member/shoppingcar/list.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				Log.e("httpResult===购物车", url+"\n"+responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// Only res == 1 carries an "elements" array; any other value is treated as an
					// empty cart.
					int res = jsonObject.getInt("res");
					if (res==1) {
						String elements = jsonObject.getString("elements");
						// Each element of "elements" is an object whose "products" field is itself
						// a JSON array string.
						JSONArray elementsArray = new JSONArray(elements);
						cartInfoList.clear();
						for (int i = 0; i < elementsArray.length(); i++) {
							JSONObject jObject = elementsArray.getJSONObject(i);
							String products = jObject.getString("products");
							
							JsonArray productsArray = (JsonArray) Constants.parser.parse(products);
							// Each element's "products" array is parsed with Gson and added to
							// cartInfoList, so the badge counts the items of every element.
							cartInfoList.addAll(Constants.gson.fromJson(productsArray, 
									new TypeToken<ArrayList<CartInfo>>() {
									}.getType()));
						}
													
						// Message 1000 moves the badge update onto the handler's thread.
						handler.sendEmptyMessage(1000);
						
					}else {
						// An empty cart is res 0; a count from an earlier answer must not stay.
						cartInfoList.clear();
						handler.sendEmptyMessage(1000);
					}
					
				} catch (Exception e) {
					handler.sendEmptyMessage(1004);
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// A transport failure only shows the error toast and leaves the badge as it was.
				handler.sendEmptyMessage(1004);
			}
		});
		
	}
	
	
	/**
	 * Only the first back event (repeat count 0) is handled, so holding the key down cannot
	 * trigger both presses. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitByClick();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * isExit is static, so the two-press window is shared by every instance. The Timer runs its
	 * reset on its own thread after 2000 ms; a second press before then finishes the activity and
	 * ends the process with System.exit(0).
	 */
	private void exitByClick() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后重置退出标志

		} else {
			finish();
			System.exit(0);
		}
	}
	
	/**
	 * Closes whichever instance was last stored in main by onCreate, not necessarily the one this
	 * method is called on.
	 */
	public void finishActivity() {
		main.finish();
	}
	

}

/*
 * Runs the shop home screen: two banner carousels, six product sections, a discount grid with a
 * countdown, a search box and a city label from the location service. Each server request runs
 * asynchronously and reports back only by posting a numeric code to `handler`, which then binds
 * the matching adapter or moves to the next step. Adding to the cart always runs as a chain:
 * `gainSpec` (or `gainComInfo`) posts 1014, then `ifStockNums` posts 1011, then `addCart` posts
 * 1012 or 1013. The countdown uses a separate `timeHandler`, fed once a second by a worker thread
 * while `isRun` holds.
 */
package com.telrovik.shenxian.cyx;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.prisatix.adapter.DishomeAdapter;
import com.prisatix.adapter.GoodsHomeAdapter;
import com.prisatix.adapter.HomePublicadapter;
import com.prisatix.adapter.MyViewPager;
import com.prisatix.adapter.PublicAdapter;
import com.prisatix.adapter.TitleAdapter;
import com.prisatix.eneity.AttrOrSpecInfo;
import com.prisatix.eneity.CommodityInfo;
import com.prisatix.eneity.DiscountInfo;
import com.prisatix.eneity.GoodsInfo;
import com.prisatix.eneity.HomeImgInfo;
import com.prisatix.eneity.StockInfo;
import com.prisatix.eneity.TitleInfo;
import com.prisatix.eneity.ValueInfo;
import com.prisatix.help.MyGridView;
import com.prisatix.help.MyListView;
import com.prisatix.help.SelectedSpec;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;
import com.prisatix.time.ConversionUtil;
import com.prisatix.time.Difference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomePageFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Shared image loader, created in `initView`; message 1006 uses it for the header image
	 * `imgOne`, while each banner builds its own loader per picture.
	 */
	BitmapUtils bitmapUtils;// 下载图片使用的类
	private View mView;
	ProgressDialog progressDialog;
	/**
	 * Created fresh by each `initViewPage` call and used only to post `loopPlay`; `onDestroy`
	 * removes the callback only when it has been created.
	 */
	private Handler mHandler = null;
	@ViewInject(R.id.custom_space)
	private LinearLayout mCustomSpace = null;// 动态添加小圆圈的容器

	@ViewInject(R.id.viewpager)
	private ViewPager viewpager = null;

	/**
	 * Set true once the first banner's auto-play has been posted and never reset, so `loopPlay` is
	 * posted at most once, even though the check sits inside the per-image loop.
	 */
	private boolean loopPlayState = false;// 自动循环播放状态
	private ArrayList<View> views;
	private ArrayList<View> roundview;
	/**
	 * Index of the page last selected in the first banner, written by `MyPageChangeListener`
	 * before it recolours the dots.
	 */
	private int currentiem;

	/**
	 * Replaced wholesale by the `gainImg("1")` response; `ClickListener` and `loopPlay` read it by
	 * position, so its size must match the number of pages.
	 */
	private ArrayList<HomeImgInfo> ImgInfoList = new ArrayList<HomeImgInfo>();
	private Handler mHandler1 = null;
	@ViewInject(R.id.custom_space1)
	private LinearLayout mCustomSpace1 = null;// 动态添加小圆圈的容器

	@ViewInject(R.id.viewpager1)
	private ViewPager viewpager1 = null;

	private boolean loopPlayState1 = false;// 自动循环播放状态
	private ArrayList<View> views1;
	private ArrayList<View> roundview1;
	private int currentiem1;

	private ArrayList<HomeImgInfo> ImgInfoListOne = new ArrayList<HomeImgInfo>();
	/**
	 * Rebuilt by `initlocation` on every `onStart` and stopped in `onStop` and `onDestroy`.
	 */
	private LocationClient mLocationClient;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * True while the countdown has time left; `startRun`'s worker thread loops on it and
	 * `SurplusTime` sets it false once hours, minutes and seconds all reach zero.
	 */
	private boolean isRun=false;
	/**
	 * Remaining countdown value; it is set from message 2 and lowered by one on each tick message
	 * 1, which the worker thread sends about once a second.
	 */
	private int time_long=0;
	private TextView tm_1,tm_2,tm_3,tm_4,tm_5,tm_6;
	/**
	 * Public static copy, rewritten whenever `time_long` is set or lowered, so it always holds the
	 * latest remaining value.
	 */
	public static int tl=0;
	
 
	/**
	 * Drives the countdown. what 1 is a one-second tick handled by `computeTime`. what 2 carries
	 * the starting value as an Integer in obj and starts the worker thread.
	 */
	private Handler timeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				computeTime();
			} else if (msg.what == 2) {
				// Ignoring a new start while `isRun` is true keeps a second worker thread from
				// doubling the tick rate.
				if (!isRun) {
					time_long = (Integer) msg.obj;
					tl=time_long;
					SurplusTime();
					startRun();
				}
			}
		}
	};
	private ImageView messImg,cartImg,searchImg;
	private TextView cityTV,titleSCTV,newPriceTV;
	private LinearLayout scLin,moreSCLin,moreTSLin,moreRLLin,moreSCHLin,moreSGLin,moreSHCLin;
	private ImageView imgOne;
	private MyListView scList;
	private EditText searchNameET;
	private MyGridView tsList,rlList,schList,sgList,shcList,titleGV,proGV;
	Intent intent=null;
	private PopupWindow popW;
	/**
	 * `scone` and `spec` hold the id and spec of the first product in section 232, stored by
	 * message 1006 and used by `cartImg` and `scLin`. `cId` is the product the cart chain is
	 * working on and is read by `ifStockNums` and `addCart`. `message` holds the server text that
	 * message 1013 shows.
	 */
	String scone,cId,spec,message;
	/**
	 * Read from every promotion response before `res` is checked; message 1003 passes `nextslot`
	 * to `Difference.customTime` to get the countdown start.
	 */
	int nextslot,currslot;
	ArrayList<TitleInfo> titleList = new ArrayList<TitleInfo>();
	TitleAdapter titleAdapter;
	ArrayList<DiscountInfo> disList = new ArrayList<DiscountInfo>();
	DishomeAdapter dishomeAdapter;
	ArrayList<CommodityInfo> scInfoList = new ArrayList<CommodityInfo>();
	ArrayList<CommodityInfo> scInfoListOne = new ArrayList<CommodityInfo>();
	GoodsHomeAdapter scAdapter;
	ArrayList<CommodityInfo> tsInfoList = new ArrayList<CommodityInfo>();
	PublicAdapter tsAdapter;
	ArrayList<CommodityInfo> rlInfoList = new ArrayList<CommodityInfo>();
	HomePublicadapter rlAdapter;
	ArrayList<CommodityInfo> schInfoList = new ArrayList<CommodityInfo>();
	HomePublicadapter schAdapter;
	ArrayList<CommodityInfo> sgInfoList = new ArrayList<CommodityInfo>();
	HomePublicadapter sgAdapter;
	ArrayList<CommodityInfo> shcInfoList = new ArrayList<CommodityInfo>();
	HomePublicadapter shcAdapter;
	/**
	 * Product detail state: `aosList` holds each spec's name and options for the stock query, and
	 * `stockInfo` holds the stock id that `addCart` sends.
	 */
	ArrayList<ValueInfo> vinfoList = new ArrayList<ValueInfo>();
	GoodsInfo goodsInfo = new GoodsInfo();
	ArrayList<AttrOrSpecInfo> aosList = new ArrayList<AttrOrSpecInfo>();
	StockInfo stockInfo = new StockInfo();
	/**
	 * Static selection flags filled by `gainComInfo`, keyed by spec index, then spec name, then
	 * spec index again, giving one Boolean per option.
	 */
	private static HashMap<Integer, HashMap<String, HashMap<Integer, ArrayList<Boolean>>>> Selected = new HashMap<Integer, HashMap<String, HashMap<Integer, ArrayList<Boolean>>>>();
	
	/**
	 * Cart buttons inside the section adapters all act the same way: they record the tapped
	 * product's id in `cId` and hand its spec string to `gainSpec`, which starts the add-to-cart
	 * chain.
	 */
	DishomeAdapter.Cart cartItem = new DishomeAdapter.Cart() {
		
		@Override
		public void onClick(DiscountInfo discountInfo, int position) {
			cId=discountInfo.getId();
			gainSpec(discountInfo.getSpec());
			
		}
	};
	GoodsHomeAdapter.Cart1 cartItem1 = new GoodsHomeAdapter.Cart1() {
		
		@Override
		public void onClick(CommodityInfo commodityInfo, int position) {
			cId=commodityInfo.getId();
			gainSpec(commodityInfo.getSpec());
		}
	};
	PublicAdapter.Cart2 cartItem2 = new PublicAdapter.Cart2() {
		
		@Override
		public void onClick(CommodityInfo commodityInfo, int position) {
			cId=commodityInfo.getId();
			gainSpec(commodityInfo.getSpec());
		}
	};
	HomePublicadapter.Cart3 cartItem3 = new HomePublicadapter.Cart3() {
		
		@Override
		public void onClick(CommodityInfo commodityInfo, int position) {
			cId=commodityInfo.getId();
			gainSpec(commodityInfo.getSpec());
		}
	};
	
	/**
	 * The inflated view is kept in `mView`, so a later view creation returns it as is and `init`
	 * and its requests run only the first time.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			initView(inflater, container);
		}

		return mView;
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {

		mView = inflater.inflate(R.layout.home_page,
				container, false);
		
		bitmapUtils = new BitmapUtils(getActivity());
		ViewUtils.inject(this, mView);
		init();
	}

	/**
	 * Looks up the views and registers this fragment as their click or item-click listener, then
	 * fires two banner requests and six product requests. The responses can arrive in any order,
	 * because each one posts its own message code.
	 */
	public void init() {
		
		messImg = (ImageView)mView. findViewById(R.id.messImg);
		messImg.setOnClickListener(this);
		cityTV = (TextView)mView.findViewById(R.id.cityTV);
		scLin = (LinearLayout)mView.findViewById(R.id.scLin);
		scLin.setOnClickListener(this);
		moreSCLin = (LinearLayout)mView.findViewById(R.id.moreSCLin);
		moreSCLin.setOnClickListener(this);
		imgOne = (ImageView)mView.findViewById(R.id.imgOne);
		titleSCTV = (TextView)mView.findViewById(R.id.titleSCTV);
		newPriceTV = (TextView)mView.findViewById(R.id.newPriceTV);
		cartImg = (ImageView)mView.findViewById(R.id.cartImg);
		cartImg.setOnClickListener(this);
		scList = (MyListView)mView.findViewById(R.id.scList);
		scList.setOnItemClickListener(this);
		moreTSLin = (LinearLayout)mView. findViewById(R.id.moreTSLin);
		moreTSLin.setOnClickListener(this);
		tsList = (MyGridView)mView.findViewById(R.id.tsList);
		tsList.setOnItemClickListener(this);
		moreRLLin = (LinearLayout)mView.findViewById(R.id.moreRLLin);
		moreRLLin.setOnClickListener(this);
		rlList = (MyGridView)mView. findViewById(R.id.rlList);
		rlList.setOnItemClickListener(this);
		moreSCHLin = (LinearLayout)mView.findViewById(R.id.moreSCHLin);
		moreSCHLin.setOnClickListener(this);
		schList = (MyGridView)mView. findViewById(R.id.schList);
		schList.setOnItemClickListener(this);
		moreSGLin = (LinearLayout)mView.findViewById(R.id.moreSGLin);
		moreSGLin.setOnClickListener(this);
		sgList = (MyGridView)mView. findViewById(R.id.sgList);
		sgList.setOnItemClickListener(this);
		moreSHCLin = (LinearLayout)mView. findViewById(R.id.moreSHCLin);
		moreSHCLin.setOnClickListener(this);
		shcList = (MyGridView)mView. findViewById(R.id.shcList);
		shcList.setOnItemClickListener(this);
		searchImg = (ImageView)mView.findViewById(R.id.searchImg);
		searchImg.setOnClickListener(this);
		searchNameET = (EditText)mView. findViewById(R.id.searchNameET);
		gainImg("1");
		gainImg("2");
		// Each id picks a section: `gainGoods` asks for 2 items for "231" and 3 for the others,
		// and the matching "more" button in `onClick` opens `PublicHomeActivity` with the same id.
		gainGoods("231");
		gainGoods("232");
		gainGoods("102");
		gainGoods("103");
		gainGoods("101");
		gainGoods("107");		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// `position` indexes the list behind the tapped view. For `scList` that is
		// `scInfoListOne`, which no longer holds the header item, so position 0 is the section's
		// second product.
		switch (parent.getId()) {
		case R.id.scList:
						
				String comId=scInfoListOne.get(position).getId();

				intent=new Intent(getActivity(), CommodityInfoActivity.class);
				intent.putExtra("comId", comId);
				startActivity(intent);
			
			break;
		case R.id.tsList:
			
			String comId1=tsInfoList.get(position).getId();

			intent=new Intent(getActivity(), CommodityInfoActivity.class);
			intent.putExtra("comId", comId1);
			startActivity(intent);

			break;
		case R.id.rlList:
			
			String comId2=rlInfoList.get(position).getId();

			intent=new Intent(getActivity(), CommodityInfoActivity.class);
			intent.putExtra("comId", comId2);
			startActivity(intent);
			break;
		case R.id.schList:
			
			String comId3=schInfoList.get(position).getId();

			intent=new Intent(getActivity(), CommodityInfoActivity.class);
			intent.putExtra("comId", comId3);
			startActivity(intent);
			break;
		case R.id.sgList:
			
			String comId4=sgInfoList.get(position).getId();

			intent=new Intent(getActivity(), CommodityInfoActivity.class);
			intent.putExtra("comId", comId4);
			startActivity(intent);
			break;
		case R.id.shcList:
			
			String comId5=shcInfoList.get(position).getId();

			intent=new Intent(getActivity(), CommodityInfoActivity.class);
			intent.putExtra("comId", comId5);
			startActivity(intent);
			break;
		
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cartImg:
			
			// The header cart icon adds the section 232 product shown in the header, using the id
			// and spec that message 1006 stored.
			cId=scone;
			gainSpec(spec);
			break;
		case R.id.messImg:
			intent = new Intent(getActivity(), MessageActivity.class);
			startActivity(intent);
			break;
		case R.id.searchImg:
			
			String kw=searchNameET.getText().toString().trim();
			
			// Any trimmed keyword, including an empty one, is passed to `CommodityActivity`
			// together with the flag `wheres` set to "0".
			intent = new Intent(getActivity(), CommodityActivity.class);
			intent.putExtra("wheres", "0");
			intent.putExtra("kw", kw);
			startActivity(intent);
			
			break;
		case R.id.moreSCLin:
			
			// Each "more" button opens `PublicHomeActivity` with the category id that `init` used
			// to fill the section, plus a title to display.
			intent = new Intent(getActivity(), PublicHomeActivity.class);
			intent.putExtra("cId", "232");
			intent.putExtra("title", "杭帮菜");
			startActivity(intent);
			break;
		case R.id.scLin:

			String comId=scone;
			intent = new Intent(getActivity(), CommodityInfoActivity.class);
			intent.putExtra("comId", comId);
			startActivity(intent);
			break;
		case R.id.moreTSLin:
			
			intent = new Intent(getActivity(), PublicHomeActivity.class);
			intent.putExtra("cId", "231");
			intent.putExtra("title", "川湘菜");
			startActivity(intent);
			break;
		case R.id.moreRLLin:
			
			intent = new Intent(getActivity(), PublicHomeActivity.class);
			intent.putExtra("cId", "102");
			intent.putExtra("title", "安徽菜");
			startActivity(intent);
			break;
		case R.id.moreSCHLin:
			
			intent = new Intent(getActivity(), PublicHomeActivity.class);
			intent.putExtra("cId", "103");
			intent.putExtra("title", "精品菜");
			startActivity(intent);
			break;
		case R.id.moreSGLin:
			
			intent = new Intent(getActivity(), PublicHomeActivity.class);
			intent.putExtra("cId", "101");
			intent.putExtra("title", "闽粤菜 ");
			startActivity(intent);
			break;
		case R.id.moreSHCLin:
			
			intent = new Intent(getActivity(), PublicHomeActivity.class);
			intent.putExtra("cId", "107");
			intent.putExtra("title", "水果");
			startActivity(intent);
			break;
	
		}
	}

	
	/**
	 * Turns a spec JSON array into `aosList` and then posts 1014 so the stock query runs. Each
	 * entry's comma-separated value becomes an options array, for example
	 * `[{"name":"size","value":"S,M"}]` gives `AttrOrSpecInfo("size", ["S","M"])`. The list is
	 * cleared first, so a previous product's specs never leak into the query. If parsing throws,
	 * the trace is printed, no message is posted and the chain stops there.
	 */
	public void gainSpec(String spec){
		aosList.clear();
		try {
			JSONArray specdata = new JSONArray(spec);
			for (int i = 0; i < specdata.length(); i++) {
				JSONObject spdata = specdata.getJSONObject(i);
				String name = (String) spdata.get("name");
				String value = (String) spdata.get("value");
				String[] values = value.split(",");
				AttrOrSpecInfo aosInfo = new AttrOrSpecInfo(name, values);
				aosList.add(aosInfo);
				
			}
			handler.sendEmptyMessage(1014);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * banner：为每张图片建立 ImageView 与小圆点，
	 * 首次加载时从第一张开始自动轮播。
	 */
	private void initViewPage(ArrayList<HomeImgInfo> list) {
		// Builds one full-size, centre-cropped `ImageView` and one 10×10 dot per banner entry,
		// then attaches a `MyViewPager` adapter and a page listener that keeps the dots in step.
		mHandler = new Handler();
		views = new ArrayList<View>();
		roundview = new ArrayList<View>();

		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ArrayList<String> vpageimg = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			HomeImgInfo homeImgInfo=list.get(i);
			String imageurl=homeImgInfo.getImageurl();
			vpageimg.add(imageurl);
		}
		for (int i = 0; i < vpageimg.size(); i++) {
			ImageView iv = new ImageView(getActivity());
			iv.setLayoutParams(mParams);

			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

			iv.setOnClickListener(new ClickListener(i));
			// Each picture gets its own `BitmapUtils` bound to the current activity, separate from
			// the fragment's shared `bitmapUtils`.
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			bitmapUtils.display(iv, vpageimg.get(i));
			views.add(iv);// 这行别忘了要，不然划不动
			View iv_round = new View(getActivity());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					10, 10);
			layoutParams.setMargins(5, 0, 5, 0);
			iv_round.setLayoutParams(layoutParams);
			// Only the first dot starts focused, which matches `setCurrentItem(0)` below.
			if (i == 0) {
				iv_round.setBackgroundResource(R.drawable.dot_focused);
			} else {
				iv_round.setBackgroundResource(R.drawable.dot_normal);
			}
			mCustomSpace.addView(iv_round);
			roundview.add(iv_round);
			// The first pass of the loop starts the 3-second auto-play; later passes find
			// `loopPlayState` true. With an empty list the loop body never runs, and auto-play is
			// not started.
			if (ImgInfoList != null) {
				if (!loopPlayState) {
					viewpager.setCurrentItem(0);
					mHandler.postDelayed(loopPlay, 3000);
					loopPlayState = true;
				}
			}
		} 
		// The adapter receives both the views and the URL list.
		MyViewPager myviewpager = new MyViewPager(views, getActivity(),vpageimg);
		viewpager.setAdapter(myviewpager);
		viewpager.setOnPageChangeListener(new MyPageChangeListener());
		
		viewpager.setCurrentItem(0);

	}

	/**
	 * Same construction as `initViewPage` for the second banner, using its own handler, lists, dot
	 * container, pager, `loopPlay1` and `ClickListener1`.
	 */
	private void initViewPage1(ArrayList<HomeImgInfo> list) {
		mHandler1 = new Handler();
		views1 = new ArrayList<View>();
		roundview1 = new ArrayList<View>();

		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ArrayList<String> vpageimg = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			HomeImgInfo homeImgInfo=list.get(i);
			String imageurl=homeImgInfo.getImageurl();
			vpageimg.add(imageurl);
		}
		for (int i = 0; i < vpageimg.size(); i++) {
			ImageView iv = new ImageView(getActivity());
			iv.setLayoutParams(mParams);

			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

			iv.setOnClickListener(new ClickListener1(i));
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			bitmapUtils.display(iv, vpageimg.get(i));
			views1.add(iv);
			View iv_round = new View(getActivity());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					10, 10);
			layoutParams.setMargins(5, 0, 5, 0);
			iv_round.setLayoutParams(layoutParams);
			if (i == 0) {
				iv_round.setBackgroundResource(R.drawable.dot_focused);
			} else {
				iv_round.setBackgroundResource(R.drawable.dot_normal);
			}
			mCustomSpace1.addView(iv_round);
			roundview1.add(iv_round);
			if (ImgInfoListOne != null) {
				if (!loopPlayState1) {
					viewpager1.setCurrentItem(0);
					mHandler1.postDelayed(loopPlay1, 3000);
					loopPlayState1 = true;
				}
			}
		}
		MyViewPager myviewpager = new MyViewPager(views1, getActivity(),vpageimg);
		viewpager1.setAdapter(myviewpager);
		viewpager1.setOnPageChangeListener(new MyPageChangeListener1());
		viewpager1.setCurrentItem(0);
	}

	/**
	 * Captures the page index when the view is built and looks up `getToid()` in `ImgInfoList`
	 * only when the banner is tapped, then opens the product detail with that id.
	 */
	private final class ClickListener implements View.OnClickListener {
		private int mPosition;

		public ClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			
			final String comId=ImgInfoList.get(mPosition).getToid();
			intent=new Intent(getActivity(), CommodityInfoActivity.class);
			intent.putExtra("comId", comId);
			startActivity(intent);
			
		}
	}
	
	/**
	 * Second-banner version of `ClickListener`, reading `ImgInfoListOne`.
	 */
	private final class ClickListener1 implements View.OnClickListener {
		private int mPosition;

		public ClickListener1(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			
			final String comId=ImgInfoListOne.get(mPosition).getToid();
			intent=new Intent(getActivity(), CommodityInfoActivity.class);
			intent.putExtra("comId", comId);
			startActivity(intent);
			
		}
	}
	

	/**
	 * On each page change, only the dot whose index equals the new page gets the focused drawable.
	 * For example, selecting page 2 of 4 focuses dot 2 and resets dots 0, 1 and 3.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			currentiem = position;
			for (int i = 0; i < roundview.size(); i++) {
				if (currentiem == i) {

					roundview.get(i).setBackgroundResource(
							R.drawable.dot_focused);
				} else {

					roundview.get(i).setBackgroundResource(
							R.drawable.dot_normal);
				}
			}
		}

	}
	
	private class MyPageChangeListener1 implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			currentiem1 = position;
			for (int i = 0; i < roundview1.size(); i++) {
				if (currentiem1 == i) {

					roundview1.get(i).setBackgroundResource(
							R.drawable.dot_focused);
				} else {

					roundview1.get(i).setBackgroundResource(
							R.drawable.dot_normal);
				}
			}
		}

	}
	
	
	Runnable loopPlay = new Runnable() {

		@Override
		public void run() {
			// 到最后一张时回到第一张，否则翻到下一张，每 3 秒一次
			int index = viewpager.getCurrentItem();
			// With 3 images the pager moves 0 → 1 → 2, and at index 2 (size minus 1) it goes back
			// to 0.
			if (index == (ImgInfoList.size() - 1)) {
				index = 0;
				viewpager.setCurrentItem(index);
			} else {
				index++;
				viewpager.setCurrentItem(index);
			}
			// Posting itself again keeps the 3-second cycle going until onDestroy removes it.
			mHandler.postDelayed(loopPlay, 3000);
		}
	};
	
	/**
	 * Second-banner loop, wrapping on `ImgInfoListOne.size()` and reposting itself through
	 * `mHandler1` every 3000 ms.
	 */
	Runnable loopPlay1 = new Runnable() {

		@Override
		public void run() {
			
			int index = viewpager1.getCurrentItem();
			if (index == (ImgInfoListOne.size() - 1)) {
				index = 0;
				viewpager1.setCurrentItem(index);
			} else {
				index++;
				viewpager1.setCurrentItem(index);
			}
			mHandler1.postDelayed(loopPlay1, 3000);
		}
	};
	
	
	/**
	 * 轮播图：type 为 1 时填充第一组轮播，否则填充第二组。
	 */
	public void gainImg(final String id) {

		// Loads one banner's entries from `home/adlist.aspx` using `type=id`. When `res` is 1, the
		// `elements` array becomes a `HomeImgInfo` list: "1" fills the first banner and any other
		// id fills the second. Other `res` values post 1002, and any exception or network failure
		// posts 1004.
		HttpUtils http = new HttpUtils();

		String url = Constants.SERVERURL + "home/adlist.aspx?" + "type=" + id;

		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===图片", responseInfo.result + "");

				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int res = json.getInt("res");
					// An empty body already fails in the `JSONObject` constructor above and falls
					// into the catch with 1004, so only non-empty text reaches this test.
					if (!"".equals(responseInfo.result)) {
						if (res == 1) {
							Gson gson = new Gson();
							JsonParser parser = new JsonParser();
							String elements2 = json.getString("elements");
							JsonArray elements2Array = (JsonArray) parser
									.parse(elements2);

							if ("1".equals(id)) {
								ImgInfoList = gson
										.fromJson(
												elements2Array,
												new TypeToken<List<HomeImgInfo>>() {
												}.getType());
								initViewPage(ImgInfoList);
							} else {
								ImgInfoListOne = gson
										.fromJson(
												elements2Array,
												new TypeToken<List<HomeImgInfo>>() {
												}.getType());
								initViewPage1(ImgInfoListOne);
							}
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
	 * 标题
	 */
	public void titleData(){
		// The dialog is closed by `handler` on the next message of any code, not only this
		// request's own result.
		progressDialog = ProgressDialog.show(getActivity(), null, "加载中...");// 创建并显示进度框
		progressDialog.setCancelable(true);
		HttpUtils http = new HttpUtils();
		final String url = Constants.SERVERURL + "home/iconlist.aspx";
		
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===标题", responseInfo.result+"");
				
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int res = json.getInt("res");
	
					if (!"".equals(responseInfo.result)) {
						if (res == 1) {

							Gson gson = new Gson();
							JsonParser parser = new JsonParser();
							String elements = json.getString("elements");
							JsonArray elementsArray = (JsonArray) parser
									.parse(elements);
							titleList = gson.fromJson(elementsArray, new TypeToken<ArrayList<TitleInfo>>() {
							}.getType());
							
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
	 * 今日剁手价
	 */
	public void disData(){
		
		// POSTs an empty parameter set. Because `currslot` and `nextslot` are read before `res`, a
		// response missing either key throws and posts 1004 instead of 1002.
		RequestParams params = new RequestParams();
		HttpUtils http = new HttpUtils();
		final String url = Constants.SERVERURL + "promotion/list.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===今日剁手价", url+"\n"+responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int res = json.getInt("res");
					currslot = json.getInt("currslot");
					nextslot = json.getInt("nextslot");
					
					if (!"".equals(responseInfo.result)) {
						if (res == 1) {
							Gson gson = new Gson();
							JsonParser parser = new JsonParser();
							String elements = json.getString("elements");
							JsonArray elementsArray = (JsonArray) parser
									.parse(elements);
							disList = gson.fromJson(elementsArray, new TypeToken<ArrayList<DiscountInfo>>() {
							}.getType());
							
							// 1003 both binds the discount grid and starts the countdown toward
							// `nextslot`.
							handler.sendEmptyMessage(1003);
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
	 * 商品列表
	 */
	public void gainGoods(final String id){
		// Builds a product-list URL for one category, page 1. For example, "102" gives
		// `product/list.aspx?order=default&cateid=102&pn=1&ps=3`, and "231" asks for `ps=2`.
		HttpUtils http = new HttpUtils();
		String url;
		if ("231".equals(id)) {
			url = Constants.SERVERURL + "product/list.aspx?" + "order="
					+ "default" + "&" + "cateid=" + id + "&" + "pn=" + 1 + "&"
					+ "ps=" + 2;
		} else {
			url = Constants.SERVERURL + "product/list.aspx?" + "order="
					+ "default" + "&" + "cateid=" + id + "&" + "pn=" + 1 + "&"
					+ "ps=" + 3;
		}
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===chan ping", url+"\n"+responseInfo.result);
				
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					
					int res = json.getInt("res");
					if (!"".equals(responseInfo.result)) {
						if (res == 1) {
							String elements = json.getString("elements");
							JsonArray elementsArray = (JsonArray) Constants.parser
									.parse(elements);
							
							// Each known id fills its own list and posts its own code: 231 posts
							// 1005, 232 posts 1006, 102 posts 1007, 103 posts 1008, 101 posts 1009
							// and 107 posts 1010. An id outside these, with `res` 1, posts
							// nothing.
							if ("231".equals(id)) {
								tsInfoList = Constants.gson.fromJson(
										elementsArray,
									new TypeToken<ArrayList<CommodityInfo>>() {
									}.getType());
								handler.sendEmptyMessage(1005);
							} else if ("232".equals(id)) {
								scInfoList = Constants.gson.fromJson(
										elementsArray,
									new TypeToken<ArrayList<CommodityInfo>>() {
									}.getType());
								handler.sendEmptyMessage(1006);
							} else if ("102".equals(id)) {
								rlInfoList = Constants.gson.fromJson(
										elementsArray,
									new TypeToken<ArrayList<CommodityInfo>>() {
									}.getType());
								handler.sendEmptyMessage(1007);
							} else if ("103".equals(id)) {
								schInfoList = Constants.gson.fromJson(
										elementsArray,
									new TypeToken<ArrayList<CommodityInfo>>() {
									}.getType());
								handler.sendEmptyMessage(1008);
							} else if ("101".equals(id)) {
								sgInfoList = Constants.gson.fromJson(
										elementsArray,
									new TypeToken<ArrayList<CommodityInfo>>() {
									}.getType());
								handler.sendEmptyMessage(1009);
							} else if ("107".equals(id)) {
								shcInfoList = Constants.gson.fromJson(
										elementsArray,
									new TypeToken<ArrayList<CommodityInfo>>() {
									}.getType());
								handler.sendEmptyMessage(1010);
							}
							
							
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
	 * 商品细节
	 */
	public void gainComInfo(String id){

		// Loads one product's detail. The whole body becomes `goodsInfo`, each spec adds selection
		// flags and an `AttrOrSpecInfo` entry, and `attr` becomes `vinfoList`. It then posts 1014
		// so the stock query follows. Unlike `gainSpec`, it adds to `aosList` without clearing it.
		// Other `res` values post 1015.
		HttpUtils http = new HttpUtils();
		final String url = Constants.SERVERURL
				+ "product/detail.aspx?"+"id=" + id;

		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===商品详细", responseInfo.result+"");
				
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int res = json.getInt("res");
					if (!"".equals(responseInfo.result)) {
						if (res == 1) {
							goodsInfo = Constants.gson.fromJson(responseInfo.result, GoodsInfo.class);
							
							String spec = json.getString("spec");
							JSONArray specdata = new JSONArray(spec);
							SelectedSpec.setinitdata(Selected);
							for (int i = 0; i < specdata.length(); i++) {
								JSONObject spdata = specdata.getJSONObject(i);
								String name = (String) spdata.get("name");
								String value = (String) spdata.get("value");
								HashMap<String, HashMap<Integer, ArrayList<Boolean>>> savespec = new HashMap<String, HashMap<Integer, ArrayList<Boolean>>>();
								String[] values = value.split(",");
								ArrayList<Boolean> listbool = new ArrayList<Boolean>();
								
								// 只有一个可选值时默认选中
								for (int j = 0; j < values.length; j++) {
									// For example, value "red" gives [true], while "red,blue"
									// gives [false, false].
									if (values.length == 1) {
										listbool.add(true);
									} else {
										listbool.add(false);
									}
								}
						
								
								// The flags are stored under the spec's index in both `Selected`
								// and the map returned by `SelectedSpec.getdata()`.
								HashMap<Integer, ArrayList<Boolean>> isbooldata = new HashMap<Integer, ArrayList<Boolean>>();
								isbooldata.put(i, listbool);
								savespec.put(name, isbooldata);
								Selected.put(i, savespec);
								SelectedSpec.getdata().put(i, savespec);
								
								AttrOrSpecInfo aosInfo = new AttrOrSpecInfo(name, values);
								aosList.add(aosInfo);
							}
							String attr = json.getString("attr");
							JsonArray array = (JsonArray) Constants.parser.parse(attr);

							vinfoList = Constants.gson.fromJson(
									array,
									new TypeToken<ArrayList<ValueInfo>>() {
									}.getType());

							handler.sendEmptyMessage(1014);
						} else {
							handler.sendEmptyMessage(1015);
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
	 * 查询库存
	 */
	public void ifStockNums() {

		// Asks the server for stock of product `cId` in one spec combination, built by taking each
		// spec's first option. For example, specs ("size", ["S","M"]) and ("color", ["red"]) send
		// `{"size":"S","color":"red"}`, and no specs send an empty `spec` field. A positive stock
		// is saved in `stockInfo` and posts 1011. A stock of 0 shows a toast and ends the chain.
		JSONObject specJson = new JSONObject();
		String value = new String();
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("productid", cId);
		if (aosList.size() > 0) {
			// 每个规格取第一个可选值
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
		} else {
			params.addBodyParameter("spec", "");
		}
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL + "stock/getstock.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===库存", responseInfo.result + "");
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int res = json.getInt("res");
					if (res == 1) {
						int stock = json.getInt("stock");
						if (stock == 0) {
							Toast.makeText(getActivity(), "库存不足", Toast.LENGTH_SHORT)
									.show();
						} else {
							// `addCart` reads `stockid` from here, so this store has to come
							// before message 1011.
							stockInfo.setStock(stock + "");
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
	 * 加入购物车
	 */
	public void addCart() {
		
		// Posts one unit (`buycount` "1") of `cId` in the stock variant found by `ifStockNums`,
		// for the member id kept in shared preferences. The server's `msg` is kept in `message`
		// before `res` is checked, so 1013 can show the server's own reason.
		RequestParams params = new RequestParams();
		params.addBodyParameter("productid", cId);
		params.addBodyParameter("memberid",
				SharePreferenceUtil.getFromSP(getActivity(), "memberId"));
		params.addBodyParameter("buycount", "1");
		params.addBodyParameter("stockid", stockInfo.getStockid());

		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL + "member/shoppingcar/add.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===加入购物车", responseInfo.result + "");
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int res = json.getInt("res");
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
	 * Central dispatcher for every request result: 1001–1010 bind data, 1002/1015 mean no content,
	 * 1004 means error, 1011–1014 step the cart chain. It closes the progress dialog first,
	 * whatever the code.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog!=null) {
				progressDialog.cancel();
			}
			// An answer that arrives after the screen was left has no activity to show it in.
			if (getActivity() == null) {
				return;
			}

			switch (msg.what) {
			case 1001:
				// Codes 1001 and 1003 set adapters on `titleGV` and `proGV`; `init` does not look
				// these two grids up.
				titleAdapter = new TitleAdapter(getActivity(), titleList);
				titleGV.setAdapter(titleAdapter);
				titleAdapter.notifyDataSetChanged();
				break;
			case 1002:
				Toast.makeText(getActivity(), "无相关内容", Toast.LENGTH_SHORT).show();
				break;
			case 1004:
				Toast.makeText(getActivity(), "发生错误", Toast.LENGTH_SHORT).show();
				break;
			case 1003: {
				dishomeAdapter = new DishomeAdapter(getActivity(), disList);
				dishomeAdapter.setCart(cartItem);
				proGV.setAdapter(dishomeAdapter);
				dishomeAdapter.notifyDataSetChanged();
				
				// Converts the current wall-clock hour, minute and second plus `nextslot` into the
				// countdown start. That value goes to `timeHandler` as message 2, so `time_long`,
				// the thread and the digit views are only touched there.
				Calendar c = Calendar.getInstance();
				int gainhour = c.get(Calendar.HOUR_OF_DAY);
				int gainminute = c.get(Calendar.MINUTE);
				int gainsecond = c.get(Calendar.SECOND);

				int timelong = Difference.customTime(gainhour, gainminute,
						gainsecond, nextslot);
				Message message = Message.obtain();
				message.what = 2;
				message.obj = timelong;
				timeHandler.sendMessage(message);
				
				break;
			}
			case 1005:
				tsAdapter = new PublicAdapter(getActivity(), tsInfoList);
				tsAdapter.setCart2(cartItem2);
				tsList.setAdapter(tsAdapter);
				tsAdapter.notifyDataSetChanged();
				break;
			case 1006:
				if (scInfoList.size() > 0) {
					scone=scInfoList.get(0).getId();
					spec=scInfoList.get(0).getSpec();
					titleSCTV.setText(scInfoList.get(0).getName());
					newPriceTV.setText("￥"+scInfoList.get(0).getPrice());
					bitmapUtils.display(imgOne, scInfoList.get(0).getImgurl());
					// `scInfoListOne` points to the same list object as `scInfoList`. `remove(0)`
					// therefore also drops the header product from `scInfoList`, and the list view
					// shows the rest.
					scInfoListOne=scInfoList;
					scInfoListOne.remove(0);
					
					scAdapter=new GoodsHomeAdapter(getActivity(), scInfoListOne);
					scAdapter.setCart1(cartItem1);
					scList.setAdapter(scAdapter);
					scAdapter.notifyDataSetChanged();			
				}
				break;
			case 1007:
				rlAdapter = new HomePublicadapter(getActivity(), rlInfoList);
				rlAdapter.setCart3(cartItem3);
				rlList.setAdapter(rlAdapter);
				rlAdapter.notifyDataSetChanged();
				break;
			case 1008:
				schAdapter = new HomePublicadapter(getActivity(), schInfoList);
				schAdapter.setCart3(cartItem3);
				schList.setAdapter(schAdapter);
				schAdapter.notifyDataSetChanged();
				break;
			case 1009:
				sgAdapter = new HomePublicadapter(getActivity(), sgInfoList);
				sgAdapter.setCart3(cartItem3);
				sgList.setAdapter(sgAdapter);
				sgAdapter.notifyDataSetChanged();
				break;
			case 1010:
				shcAdapter = new HomePublicadapter(getActivity(), shcInfoList);
				shcAdapter.setCart3(cartItem3);
				shcList.setAdapter(shcAdapter);
				shcAdapter.notifyDataSetChanged();
				break;
			case 1011:
				// Chain order: 1014 runs `ifStockNums`, its 1011 runs `addCart`, and that ends in
				// 1012 on success or 1013 with the server's text.
				addCart();
				break;
			case 1012: {
				// On success, `Constants.fragment` is set and the cart is refreshed through
				// `MainActivity.main`. The toast's default view is cast to `LinearLayout` so an
				// icon can be placed at index 0, ahead of the text.
				Constants.fragment=true;
				Toast toast = Toast.makeText(getActivity(), "恭喜，已添加至购物车", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);

				LinearLayout toastView = (LinearLayout) toast.getView();
				ImageView toastIcon = new ImageView(getActivity());
				toastIcon.setImageResource(R.drawable.aa);
				toastView.addView(toastIcon, 0);

				toast.show();
				((MainActivity)MainActivity.main).gainCart();
				
				break;
			}
			case 1013:
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				break;
			case 1014:
				ifStockNums();
				break;
			case 1015:
				Toast.makeText(getActivity(), "无相关内容", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * 获取地址
	 */
	private void initlocation() {
		// Builds a new client on each call, asks for `bd09ll` coordinates with address details so
		// `getCity` is filled, registers `myListener`, then starts the client and requests one
		// fix.
		mLocationClient = new LocationClient(getActivity());
		LocationClientOption option = new LocationClientOption();
		 option.setCoorType("bd09ll");//设置返回值的坐标类型
		//设置需要地址信息
		 option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(myListener);
		mLocationClient.start();
		mLocationClient.requestLocation();
		if (null == mLocationClient || !mLocationClient.isStarted()) {
			Log.d("LocSDK4", "locClient is null or not started");
		}
	}
	/**
	 * 实现定位回调监听
	 */
	 public class MyLocationListener implements BDLocationListener {
		 @Override
		public void onReceiveLocation(BDLocation location) {
			 // Drops every "市" character from the city before showing it, so "杭州市" shows as "杭州";
			 // a null city leaves the label as it was.
			 String city = location.getCity();
			 if (city != null) {
				 cityTV.setText(city.replace("市", ""));
			 }
			 
		 }
	 }
	
	@Override
	public void onStart() {
		super.onStart();
		// Each `onStart` builds and starts a new location client; `onStop` stops it.
		initlocation();
	}

	@Override
	public void onStop() {
		super.onStop();
		// 离开页面时停止定位，onStart 时重新定位
		mLocationClient.stop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops location and removes any pending banner loop posts, so no `loopPlay` or
		// `loopPlay1` callback runs after destruction.
		mLocationClient.stop();
		// 停止轮播
		if (mHandler != null) mHandler.removeCallbacks(loopPlay);
		if (mHandler1 != null) mHandler1.removeCallbacks(loopPlay1);
	}
	
	/*
	 * 分割剩馀时间
	 */
	public void SurplusTime() {
		// Splits `time_long` through `ConversionUtil.Gettime` into hour, minute and second and
		// shows each as two digits. For example, hour 37 shows "3","7", hour 5 shows "0","5", and
		// any hour above 99 is capped to "9","9". All three at zero clears `isRun`, which ends the
		// worker thread's loop after its current sleep.
		ArrayList<String> timelist = ConversionUtil.Gettime(time_long);
		int hour = Integer.parseInt(timelist.get(0));
		int minute = Integer.parseInt(timelist.get(1));
		int second = Integer.parseInt(timelist.get(2));
		if (hour == 0 && minute == 0 && second == 0) {
			isRun = false;
		} else {
			isRun = true;
		}
		if (hour > 9) {
			if (hour > 99) {
				tm_1.setText("9");
				tm_2.setText("9");
			} else {
				tm_1.setText((hour / 10) % 10 + "");
				tm_2.setText(hour % 10 + "");
			}
		} else {
			tm_1.setText("0");
			tm_2.setText(hour + "");
		}

		if (minute > 9) {
			tm_3.setText((minute / 10) % 10 + "");
			tm_4.setText(minute % 10 + "");
		} else {
			tm_3.setText("0");
			tm_4.setText(minute + "");
		}

		if (second > 9) {
			tm_5.setText((second / 10) % 10 + "");
			tm_6.setText(second % 10 + "");
		} else {
			tm_5.setText("0");
			tm_6.setText(second + "");
		}

	}
	
	
	
	private void startRun() {
		// Each loop pass sleeps 1000 ms, then posts a what=1 tick. The decrement and redraw happen
		// in `timeHandler`, not on this thread, which only reads `isRun`.
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (isRun) {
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

	private void computeTime() {
		// Lowers the count by one, mirrors it into `tl`, and redraws the digits; `SurplusTime`
		// also decides whether the thread keeps ticking.
		time_long--;
		tl=time_long;
		SurplusTime();
	}

}

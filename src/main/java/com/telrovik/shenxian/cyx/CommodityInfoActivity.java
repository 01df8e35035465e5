/*
 * Displays one product's detail page, identified by the "comId" intent extra. onCreate fires four
 * independent HTTP requests: the detail with specs and attributes, the collection status, the
 * first page of comments, and the detail images. Their callbacks post numeric codes to the shared
 * handler, which updates the views. Spec choices live in a nested map of per-value flags, kept in
 * the static Selected field and in SelectedSpec.getdata() and indexed in step with aosList. Adding
 * to the cart is a two-step chain: the cart button first checks stock for the chosen specs, and
 * only a positive stock reply (code 1005) sends the add request, which needs the stockid saved by
 * the check.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.prisatix.adapter.AssessAdapter;
import com.prisatix.adapter.FoodAdapter;
import com.prisatix.adapter.ImageOneAdapter;
import com.prisatix.adapter.SpecListAdapter;
import com.prisatix.eneity.AssessInfo;
import com.prisatix.eneity.AttrOrSpecInfo;
import com.prisatix.eneity.GoodsInfo;
import com.prisatix.eneity.ImgUrlInfo;
import com.prisatix.eneity.StockInfo;
import com.prisatix.eneity.ValueInfo;
import com.prisatix.help.MyGridView;
import com.prisatix.help.MyListView;
import com.prisatix.help.SelectedSpec;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详细页
 */
public class CommodityInfoActivity extends Activity implements OnClickListener{
	
	/**
	 * Container for the detail images built in handler case 1003; the image tab shows it and the
	 * description tab hides it.
	 */
	ViewGroup group;
	private TextView text1,text2;
	private MyGridView desGV;
	private RelativeLayout returnBtn,specRel,imgRel,conRel;
	private LinearLayout shareLin,collLin,moreComLin;
	private Button reduceBtn,plusBtn,cartBtn;
	private EditText numsET;
	
	private ImageView imgView,collImg;
	private TextView titleTV,collTV,stockTV,salesTV,scoreTV,priceTV;
	private MyListView assessList;
	private RequestQueue mRequestQueue;
	
	private PopupWindow popW;
	
	/**
	 * Replaced by the Gson result in gainComInfo; Assign and the spec popup read the name, image
	 * and prices from it.
	 */
	GoodsInfo goodsInfo=new GoodsInfo();
	
	/**
	 * One entry per spec, holding its name and its split values; position i matches key i in
	 * Selected and SelectedSpec.getdata(), and ifStockNums depends on that match.
	 */
	ArrayList<AttrOrSpecInfo> aosList=new ArrayList<AttrOrSpecInfo>();//规格
	
	/**
	 * Static, so it outlives this activity and is shared by every instance. Layout is spec index →
	 * spec name → the same index → one flag per value. For example, a spec "size" with values
	 * "S,M,L" at index 1 becomes 1 → {size → {1 → [false,false,false]}}.
	 */
	private static HashMap<Integer, HashMap<String, HashMap<Integer, ArrayList<Boolean>>>> Selected = 
			new HashMap<Integer, HashMap<String, HashMap<Integer, ArrayList<Boolean>>>>();
	
	BitmapUtils bitmapUtils;
	
	/**
	 * True means the product is not collected yet, so a click on collLin adds it; false means it
	 * is collected, so a click removes it. Set by ifColl, addColl and deleteColl.
	 */
	private boolean boolColl=false;
	
	String comId;
	/**
	 * Comment paging: pagenow is the last requested page (1-based), pagesize is the number of
	 * items per page, and totalpage comes from the server reply for a non-empty page.
	 */
	private int pagenow=1;
	private int pagesize=2;
	private int totalpage;
	
	/**
	 * The product id must be read before any request goes out, because the request methods build
	 * their URLs or bodies from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.commodity_info);
		bitmapUtils = new BitmapUtils(this);
		ShareSDK.initSDK(this);
		comId=getIntent().getStringExtra("comId");
		
		WindowManager wm=this.getWindowManager();
		// width and height both take the screen width, so init makes the main image a square as
		// wide as the display; height1 keeps the full display height for image decoding in case
		// 1003.
		width=wm.getDefaultDisplay().getWidth();
		height=width;
		width1=wm.getDefaultDisplay().getWidth();
		height1=wm.getDefaultDisplay().getHeight();
		// Volley queue used for the detail images in case 1003; onDestroy cancels its requests
		// tagged "ImageGet".
		mRequestQueue = Volley.newRequestQueue(this);
		init();
		// Drops the specs of the product shown before, which stay until this product's detail arrives.
		SelectedSpec.setinitdata(Selected);
		// The four requests run independently, and their replies may arrive in any order.
		gainComInfo(comId);
		ifColl();
		goodsComm();
		imgInfo(comId);
		Log.e("comId参数", ""+comId);
	}
	
	ProgressDialog progressDialog;
	/**
	 * Must run before any request is sent, because the callbacks and the handler write to the
	 * views found here. The comment adapter is bound to assInfoList, so each later page needs only
	 * addAll plus a notify.
	 */
	public void init(){
		imgRel=(RelativeLayout)findViewById(R.id.imgRel);
		conRel=(RelativeLayout)findViewById(R.id.conRel);
		imgRel.setOnClickListener(this);
		conRel.setOnClickListener(this);
		text1=(TextView)findViewById(R.id.text1);
		text2=(TextView)findViewById(R.id.text2);
		group=(ViewGroup) this .findViewById(R.id.viewGroup);
		desGV=(MyGridView)findViewById(R.id.desGV);
		
		returnBtn=(RelativeLayout)findViewById(R.id.returnBtn);
		specRel=(RelativeLayout)findViewById(R.id.specRel);
		returnBtn.setOnClickListener(this);
		specRel.setOnClickListener(this);
		
		shareLin=(LinearLayout)findViewById(R.id.shareLin);
		collLin=(LinearLayout)findViewById(R.id.collLin);
		moreComLin=(LinearLayout)findViewById(R.id.moreComLin);
		shareLin.setOnClickListener(this);
		collLin.setOnClickListener(this);
		moreComLin.setOnClickListener(this);
		
		reduceBtn=(Button)findViewById(R.id.reduceBtn);
		plusBtn=(Button)findViewById(R.id.plusBtn);
		cartBtn=(Button)findViewById(R.id.cartBtn);
		reduceBtn.setOnClickListener(this);
		plusBtn.setOnClickListener(this);
		cartBtn.setOnClickListener(this);
		
		numsET=(EditText)findViewById(R.id.numsET);
		
		imgView=(ImageView)findViewById(R.id.imgView);
		collImg=(ImageView)findViewById(R.id.collImg);
		titleTV=(TextView)findViewById(R.id.titleTV);
		collTV=(TextView)findViewById(R.id.collTV);
		stockTV=(TextView)findViewById(R.id.stockTV);
		salesTV=(TextView)findViewById(R.id.salesTV);
		scoreTV=(TextView)findViewById(R.id.scoreTV);
		priceTV=(TextView)findViewById(R.id.priceTV);
		assessList=(MyListView) findViewById(R.id.assessList);
		assessAdapter=new AssessAdapter(this,assInfoList);
		assessList.setAdapter(assessAdapter);
		
		numsET.setText("1");
		// Applies the square size computed in onCreate to the main image.
		ViewGroup.LayoutParams lp=imgView.getLayoutParams();
		lp.width=width;lp.height=height;
		imgView.setLayoutParams(lp);
	
	}
	/**
	 * Sets the list's height to the full height of all rows plus the dividers between them.
	 * Example: three rows measuring 100 px with a 2 px divider give 300 + 2×2 = 304 px.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Every row is inflated fresh with no recycled view; measure(0, 0) passes unspecified
			// specs, so each row reports its natural size.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		//listView.getDividerHeight()获取子项间分隔符占用的高度 params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	/**
	 * Copies the loaded GoodsInfo into the header views; called from handler case 1001 after
	 * gainComInfo has replaced goodsInfo.
	 */
	public void Assign(){
		bitmapUtils.display(imgView,goodsInfo.getImgurl());
		titleTV.setText(goodsInfo.getName());
		stockTV.setText("库存 "+goodsInfo.getStock());
		salesTV.setText("销量 "+goodsInfo.getVolume());
		scoreTV.setText("评分 "+goodsInfo.getScore());
		priceTV.setText("¥"+goodsInfo.getCurrentprice());
	}
	@Override
	public void onClick(View v) {
		// The quantity text is read on every click, though only the reduce and plus branches use
		// it.
		String nums=numsET.getText().toString().trim();
		switch(v.getId()){
		case R.id.returnBtn://返回
			finish();
			break;
		
		case R.id.reduceBtn:
			if(nums!=null&&!"".equals(nums)){
				goodsNums=Integer.valueOf(nums);
				// The quantity never goes below 1: at 1 the reduce button leaves the text
				// unchanged.
				if(goodsNums>1){
					goodsNums=goodsNums-1;
					numsET.setText(goodsNums+"");
				}
			}else{
				Toast.makeText(getApplicationContext(), "购买数量不能为空", Toast.LENGTH_SHORT).show();
			}
			break;//减
		
		case R.id.plusBtn:
			if(nums!=null&&!"".equals(nums)){
				// Plus adds 1 with no upper limit here; stock is checked only when the cart button
				// is pressed.
				goodsNums=Integer.valueOf(nums);
				goodsNums=goodsNums+1;
				numsET.setText(goodsNums+"");
			}else{
				Toast.makeText(getApplicationContext(), "购买数量不能为空", Toast.LENGTH_SHORT).show();
			}
			break;//加
		
		case R.id.shareLin:
			showShare();
			break;
		
		case R.id.collLin://收藏
			// Because boolColl is true only while the product is not collected, this branch adds
			// and the other removes.
			if(boolColl){
				addColl();
			}else{
				deleteColl();
			}
			break;
		
		case R.id.specRel://规格
			// An empty spec map means the detail reply listed no specs, so there is nothing to
			// choose.
			if(SelectedSpec.getdata().size()==0){
				Toast.makeText(this, "无需选择规格", Toast.LENGTH_SHORT).show();
			}else{
				showPopSpec();
			}
			break;
		
		case R.id.moreComLin://更多评价
			// The page number is advanced before the request, and case 1008 appends the new page
			// after the ones already shown.
			pagenow=pagenow+1;
			goodsComm();
			break;
		// The two tabs swap visibility between the detail images (group) and the attribute grid
		// (desGV) and highlight the active label.
		case R.id.imgRel:
			group.setVisibility(View.VISIBLE);
			desGV.setVisibility(View.GONE);
			text1.setTextColor(getResources().getColor(R.color.darkYellow));
			text2.setTextColor(getResources().getColor(R.color.lightblack));
			break;
		case R.id.conRel:
			group.setVisibility(View.GONE);
			desGV.setVisibility(View.VISIBLE);
			text1.setTextColor(getResources().getColor(R.color.lightblack));
			text2.setTextColor(getResources().getColor(R.color.darkYellow));
			break;
		// Starts the cart chain; the add request itself is sent only from handler case 1005.
		case R.id.cartBtn:
			ifStockNums();
			break;
		}
	}
	ArrayList<ImgUrlInfo> imgurlList=new ArrayList<ImgUrlInfo>();
	/**
	 * Fetches the list of detail image URLs. A res of 1 fills imgurlList and posts 1003, any other
	 * res posts 1002, and a parse or network failure posts 1004.
	 */
	public void imgInfo(String id){
		HttpUtils http= new HttpUtils();
		String url = Constants.SERVERURL+"product/imglist.aspx?"
				+"id="+id;
		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===图片详细",""+responseInfo.result);
				try{
					JSONObject json=new JSONObject(responseInfo.result);
					int res=json.getInt("res");
					if("".equals(responseInfo.result)){
						return;
					}
					if(res==1){
						String elements=json.getString("elements");
						// getString returns the array's JSON text, which is re-parsed into a Gson
						// JsonArray before it is mapped to ImgUrlInfo objects.
						JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
						imgurlList=Constants.gson.fromJson(elementsArray,new TypeToken<ArrayList<ImgUrlInfo>>() {}.getType());
						handler.sendEmptyMessage(1003);
					}else{
						handler.sendEmptyMessage(1002);//无相关内容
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
	ArrayList<ValueInfo> vinfoList=new ArrayList<ValueInfo>();
	/**
	 * Loads the product detail. The whole reply is mapped to GoodsInfo, its "spec" array builds
	 * the selection flags and aosList, and its "attr" array fills vinfoList for the description
	 * grid; then it posts 1001.
	 */
	public void gainComInfo(String id){
		HttpUtils http= new HttpUtils();
		String url = Constants.SERVERURL+"product/detail.aspx?"
				+"id="+id;
		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===商品详细",""+responseInfo.result);
				try{
					JSONObject json=new JSONObject(responseInfo.result);
					int res=json.getInt("res");
					if("".equals(responseInfo.result)){
						return;
					}
					if(res==1){
						goodsInfo=Constants.gson.fromJson(responseInfo.result, GoodsInfo.class);
						//取出客户端规格
						String spec=json.getString("spec");
						JSONArray specdata=new JSONArray(spec);
						SelectedSpec.setinitdata(Selected);
						for(int i=0;i<specdata.length();i++){
							JSONObject spdata=specdata.getJSONObject(i);
							String name=(String) spdata.get("name");
							String value=(String) spdata.get("value");
							//初始化选中状态 规格只有一项时选中 否则全部未选中
							HashMap<String, HashMap<Integer, ArrayList<Boolean>>> savespec=new HashMap<String, HashMap<Integer, ArrayList<Boolean>>>();
							// Values arrive comma-separated. "red,blue,grey" gives three flags,
							// all false, while a single value gives [true], so that spec already
							// counts as chosen and ifStockNums will not reopen the popup for it.
							String[] values = value.split(",");
							ArrayList<Boolean> listbool = new ArrayList<Boolean>();
							for(int j=0;j<values.length;j++){
								if(values.length==1){
									listbool.add(true);//规格只有一项的时候 直接选中状态
								}else{
									listbool.add(false);//初始化时设置未选中状态
								}
							}
							HashMap<Integer, ArrayList<Boolean>> isbooldata=new HashMap<Integer, ArrayList<Boolean>>();
							isbooldata.put(i, listbool);
							savespec.put(name, isbooldata);
							// The same entry goes into the static Selected map and into
							// SelectedSpec.getdata(), both keyed by the spec's position i.
							Selected.put(i, savespec);
							SelectedSpec.getdata().put(i, savespec);
							AttrOrSpecInfo aosInfo=new AttrOrSpecInfo(name, values);
							aosList.add(aosInfo);
							/**
							 * [名字=颜色,数据项=[黄色,蓝色,灰色]]
							 * [名字=尺寸,数据项=[大,中,小]]
							 * 数据结构：
							 * 0=[颜色=[0=[false,false,false]]]
							 * 1=[尺寸=[1=[false,false,false]]]
							 */
						}
						//取出商品详细简介
						String attr=json.getString("attr");
						// attr is re-parsed the same way as the image list and mapped to ValueInfo
						// entries, which FoodAdapter shows in the grid.
						JsonArray array = (JsonArray) Constants.parser.parse(attr);
						vinfoList=Constants.gson.fromJson(array,new TypeToken<ArrayList<ValueInfo>>() {}.getType());
								//解析对应的值
						handler.sendEmptyMessage(1001);
					}else{
						handler.sendEmptyMessage(1002);//无相关内容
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
	 * 检测库存
	 */
	public void ifStockNums(){
		// Builds the spec JSON from the current flags and asks the server for stock. Iterating i
		// from 0 to size-1 expects the map keys to be exactly 0..n-1 and aosList.get(i) to name
		// the spec stored at key i, which is how gainComInfo sets them up.
		HashMap<Integer, HashMap<String, HashMap<Integer, ArrayList<Boolean>>>> getdata = SelectedSpec.getdata();
		JSONObject specJson=new JSONObject();
		RequestParams params = new RequestParams();
		params.addBodyParameter("productid", comId);
		if(getdata.size()!=0){
			for(int i=0;i<getdata.size();i++){//规格的数组长度
				HashMap<String, HashMap<Integer, ArrayList<Boolean>>> specMap = getdata.get(i);
				HashMap<Integer, ArrayList<Boolean>> boolMap = specMap.get(aosList.get(i).getName());
				ArrayList<Boolean> flags = boolMap.get(i);
				
				String chosen=new String();//储存当前系统选择的规格 比如颜色 蓝色
				if(!flags.contains(true)){//如果该规格没有任何一项 被选中 弹出切规格框继续用户选择规格
					showPopSpec();
					return;
				}
				// If several flags are true, the loop keeps the last one. For example, flags
				// [false,true,false] with values {red,blue,grey} put "blue" under the spec's name.
				for(int j=0;j<flags.size();j++){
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
			// Sent as one JSON object such as {"color":"blue","size":"M"}; a product without specs
			// sends an empty string instead.
			params.addBodyParameter("spec", specJson.toString());
		}else{
			params.addBodyParameter("spec", "");
		}
		HttpUtils http= new HttpUtils();
		String url = Constants.SERVERURL+"stock/getstock.aspx";
		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===库存",""+responseInfo.result);
				try{
					JSONObject json=new JSONObject(responseInfo.result);
					int res=json.getInt("res");
					if(res==1){
						int stock=json.getInt("stock");
						// Zero stock stops the chain with a toast. Otherwise the returned count,
						// price and stockid are kept in stockInfo, and 1005 sends the add request.
						if(stock==0){
							Toast.makeText(CommodityInfoActivity.this, "库存不足", Toast.LENGTH_SHORT).show();
						}else{
							stockInfo.setStock(stock+"");
							stockInfo.setPrice(json.getString("price"));
							stockInfo.setStockid(json.getString("stockid"));
							handler.sendEmptyMessage(1005);//库存足够添加购物车
						}
					}else{
						handler.sendEmptyMessage(1004);//出错不能添加购物车
					}
				}catch(Exception e){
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
	 * Filled by the stock reply; addCart reads its stockid, so it holds usable data only after a
	 * successful ifStockNums.
	 */
	StockInfo stockInfo=new StockInfo();
	/**
	 * 添加购物车
	 */
	public void addCart(){
		// Adds the chosen stock item to the member's cart through query parameters: the memberId
		// from shared preferences, the quantity text as typed, and the stockid saved by
		// ifStockNums. The server msg is stored in message before res is checked, so case 1007 can
		// show it.
		HttpUtils http= new HttpUtils();
		String url = Constants.SERVERURL+"member/shoppingcar/add.aspx?"
				+"productid="+comId+"&"
				+"memberid="+SharePreferenceUtil.getFromSP(getApplicationContext(), "memberId")+"&"
				+"buycount="+numsET.getText().toString().trim()+"&"
				+"stockid="+stockInfo.getStockid();
		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===加入购物车",""+responseInfo.result);
				try{
					JSONObject json=new JSONObject(responseInfo.result);
					int res=json.getInt("res");
					message=json.getString("msg");
					if(res==1){
						handler.sendEmptyMessage(1006);//添加成功
					}else{
						handler.sendEmptyMessage(1007);//显示返回的提示信息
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
	 * 是否已收藏
	 */
	public void ifColl(){
		// Asks whether this member has collected the product, then sets the star, the label and
		// boolColl directly in the callback. Code 100 matches no handler case; its only effect is
		// that the handler cancels any open progress dialog.
		String memberId = SharePreferenceUtil.getFromSP(this.getApplicationContext(), "memberId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", memberId);
		params.addBodyParameter("id", comId);
		HttpUtils http= new HttpUtils();
		String url = Constants.SERVERURL+"member/collection/check.aspx";
		http.send(HttpMethod.POST, url,params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===是否已收藏",""+responseInfo.result);
				try{
					JSONObject json=new JSONObject(responseInfo.result);
					int res=json.getInt("res");
					if(res==1){
						handler.sendEmptyMessage(100);
						boolColl=false;
						collTV.setText("已收藏");
						collImg.setBackgroundResource(R.drawable.star_img_y);
					}else{
						handler.sendEmptyMessage(100);
						boolColl=true;
						collTV.setText("收藏");
						collImg.setBackgroundResource(R.drawable.star_img_w);
					}
				}catch(Exception e){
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
	 * 添加收藏
	 */
	public void addColl(){
		// Shows a cancelable progress dialog, which the handler dismisses on the next message of
		// any code. On res 1 the star turns to collected and boolColl becomes false; otherwise the
		// server msg is shown and the state stays as it was.
		progressDialog = ProgressDialog.show(CommodityInfoActivity.this, null, "添加中...");
		progressDialog.setCancelable(true);
		String memberId = SharePreferenceUtil.getFromSP(this.getApplicationContext(), "memberId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", memberId);
		params.addBodyParameter("id", comId);
		HttpUtils http= new HttpUtils();
		String url = Constants.SERVERURL+"member/collection/add.aspx";
		http.send(HttpMethod.POST, url,params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===添加收藏",""+responseInfo.result);
				try{
					JSONObject json=new JSONObject(responseInfo.result);
					int res=json.getInt("res");
					String mess=json.getString("msg");
					if(res==1){
						handler.sendEmptyMessage(100);
						collTV.setText("已收藏");
						collImg.setBackgroundResource(R.drawable.star_img_y);
						boolColl=false;
					}else{
						handler.sendEmptyMessage(100);
						Toast.makeText(getApplicationContext(), mess, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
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
	 * 取消收藏
	 */
	public void deleteColl(){
		// Mirror of addColl: on res 1 the star turns back to uncollected and boolColl becomes
		// true, so the next click adds again.
		progressDialog = ProgressDialog.show(CommodityInfoActivity.this, null, "取消中...");
		progressDialog.setCancelable(true);
		String memberId = SharePreferenceUtil.getFromSP(this.getApplicationContext(), "memberId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", memberId);
		params.addBodyParameter("id", comId);
		HttpUtils http= new HttpUtils();
		String url = Constants.SERVERURL+"member/collection/delete.aspx";
		http.send(HttpMethod.POST, url,params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===取消收藏",""+responseInfo.result);
				try{
					JSONObject json=new JSONObject(responseInfo.result);
					int res=json.getInt("res");
					String mess=json.getString("msg");
					if(res==1){
						handler.sendEmptyMessage(100);
						collTV.setText("收藏");
						collImg.setBackgroundResource(R.drawable.star_img_w);
						boolColl=true;
					}else{
						handler.sendEmptyMessage(100);
						Toast.makeText(getApplicationContext(), mess, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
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
	 * 商品评价
	 */
	ArrayList<AssessInfo> assInfoList=new ArrayList<AssessInfo>();
	/**
	 * Holds only the latest page; case 1008 appends it to assInfoList, which backs the adapter.
	 */
	ArrayList<AssessInfo> assInfoListOne=new ArrayList<AssessInfo>();
	AssessAdapter assessAdapter;
	/**
	 * Requests page pagenow of the comments, pagesize items at a time. Example: with pagesize 2
	 * and totalpage 3, two "more" clicks bring pagenow to 3, and case 1008 then hides the link
	 * because 3 >= 3. If the first page is empty, totalpage stays 0 and the link hides at once.
	 */
	public void goodsComm(){
		HttpUtils http= new HttpUtils();
		String url = Constants.SERVERURL+"comment/list.aspx?"
				+"Productid="+comId+"&"
				+"Memberid="+SharePreferenceUtil.getFromSP(getApplicationContext(), "memberId")+"&"
				+"Pn="+pagenow+"&"
				+"Ps="+pagesize;
		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===商品评价",""+responseInfo.result);
				try{
					JSONObject json=new JSONObject(responseInfo.result);
					int res=json.getInt("res");
					if(res==1){
						String elements=json.getString("elements");
						JsonArray array = (JsonArray) Constants.parser.parse(elements);
						assInfoListOne=Constants.gson.fromJson(array,new TypeToken<ArrayList<AssessInfo>>() {}.getType());
						// totalpage is updated only when a page has items; an empty page keeps the
						// previous value.
						if(assInfoListOne.size()>0){
							totalpage=json.getInt("totalpage");
						}
						handler.sendEmptyMessage(1008);
					}else{
						handler.sendEmptyMessage(100);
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
	 * 将图片缩放到指定宽高
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {  
        // Scales each axis independently, so the aspect ratio can change: a 400×200 bitmap zoomed
        // to 200×200 uses factors 0.5 and 1.0. It returns a new filtered bitmap built through the
        // matrix.
        int w = bitmap.getWidth();  
        int h = bitmap.getHeight();  
        Matrix matrix = new Matrix();  
        float scaleWidth = ((float) width / w);  
        float scaleHeight = ((float) height / h);  
        matrix.postScale(scaleWidth, scaleHeight);  
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);  
        return newbmp;  
	}	
	//定义宽高
	int width;
	int height;
	
	/**
	 * width1 and height1 hold the display size; case 1003 quarters height1 to limit the height of
	 * the decoded detail images.
	 */
	int width1;
	int height1;
	ImageOneAdapter imageOneAdapter;
	FoodAdapter foodAdapter;
	/**
	 * Mirrors the quantity text only while the reduce or plus button is being handled.
	 */
	int goodsNums;
	/**
	 * Server msg from the last add-to-cart reply, shown by case 1007.
	 */
	String message;
	
	//处理网络请求结果
	Handler handler=new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// Cancelling first means any reply, success or error, closes a dialog opened by
			// addColl or deleteColl.
			if(progressDialog!=null){progressDialog.cancel();}
			switch (msg.what) {
			case 1001://文字图片
				Log.e("httpResult===文字描述", ""+vinfoList.size());
				foodAdapter=new FoodAdapter(CommodityInfoActivity.this, vinfoList);
				desGV.setAdapter(foodAdapter);
				foodAdapter.notifyDataSetChanged();
				Assign();
				break;
			case 1002://无相关内容
				Toast.makeText(CommodityInfoActivity.this, "无相关内容", Toast.LENGTH_SHORT).show();
				break;
			case 1003://图片详细
				// height1 becomes a quarter of the display height and, together with the screen
				// width, bounds the size each image is decoded to.
				height1=height1/4;
				
				ImageView[] imageViews = new ImageView[imgurlList.size()];
				for(int i=0;i<imageViews.length;i++){
					ImageView imageView = new ImageView(CommodityInfoActivity.this);
					LayoutParams params = new LayoutParams(
				               LayoutParams.WRAP_CONTENT,
				               LayoutParams.WRAP_CONTENT);
					imageView.setLayoutParams(params);
					imageViews[i] = imageView;
					ImageLoader imageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
       				// The white drawable is shown while an image loads and if it fails.
       				ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.white_bg, R.drawable.white_bg);
       				imageLoader.get(imgurlList.get(i).getImgurl(), listener,width, height1);
       				group.addView(imageViews[i]);
				}
				// Clearing the list after the views are built means a later 1003 adds only the
				// images from a newer reply.
				imgurlList.clear();
				break;
			case 1004://发生错误
				Toast.makeText(CommodityInfoActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
				break;
			case 1005://添加购物车
				addCart();
				break;
			case 1006://添加成功
				Constants.fragment=true;
				Toast t=Toast.makeText(CommodityInfoActivity.this, "恭喜，已添加至购物车", Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				// The icon is inserted at index 0 of the toast's own layout, which places it
				// before the text; the cast needs the toast view to be a LinearLayout.
				LinearLayout toastView = (LinearLayout) t.getView();
				ImageView toastIcon = new ImageView(getApplicationContext());
				toastIcon.setImageResource(R.drawable.aa);
				toastView.addView(toastIcon, 0);
				t.show();
				break;
			
			case 1007://显示返回的提示信息
				Toast.makeText(CommodityInfoActivity.this,message, Toast.LENGTH_SHORT).show();
				break;
			case 1008:
				assInfoList.addAll(assInfoListOne);
				assessAdapter.notifyDataSetChanged();
				if(pagenow>=totalpage){
					moreComLin.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	/**
	 * 自定制规格对话框
	 */
	public void showPopSpec(){
		
		// Opens a bottom popup with the product image, name and price and a spec list built by
		// SpecListAdapter from aosList. The sure button only dismisses the popup; ifStockNums
		// reads the chosen flags later.
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.pop_spec, null); 
		ImageView imgView=(ImageView)view.findViewById(R.id.imgView);
		bitmapUtils.display(imgView,goodsInfo.getImgurl());
		TextView titleTV=(TextView)view.findViewById(R.id.titleTV);
		titleTV.setText(goodsInfo.getName());
		TextView newPriceTV=(TextView)view.findViewById(R.id.newPriceTV);
		newPriceTV.setText(goodsInfo.getPrice());
		Button sureBtn=(Button)view.findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				popW.dismiss();
			}
		});
		MyListView specList=(MyListView) view.findViewById(R.id.specList);
		SpecListAdapter specAdapter=new SpecListAdapter(this,aosList);
		specList.setAdapter(specAdapter);
		
		WindowManager wm = this.getWindowManager();
		int height = wm.getDefaultDisplay().getHeight();
		int displayHeight = wm.getDefaultDisplay().getHeight();
		// Both locals read the display height. The popup is therefore that height minus a third
		// of it minus 100 px, e.g. 1920 − 640 − 100 = 1180.
		height=height-displayHeight/3-100;
		// The popup fills the width and takes the reduced height computed above, anchored to the
		// bottom of the screen.
		popW =new PopupWindow(view,LayoutParams.MATCH_PARENT, height);
		ColorDrawable dw = new ColorDrawable(0xb0000000);  
		//下面这两个设置 是让点击PopupWindow以外的地方能取消掉PopupWindow
		popW.setBackgroundDrawable(dw);
		popW.setFocusable(true);//加上这个popupwindow中的ListView才可以接收点击事件
		popW.setOutsideTouchable(true);//点击屏幕其它地方取消掉PopupWindow
		popW.setAnimationStyle(R.style.anim_menu_bottombar);
		popW.update();
		popW.showAtLocation(view, Gravity.BOTTOM, 0, 0); 
		
		final WindowManager.LayoutParams lp = getWindow().getAttributes();  
        // The activity window is dimmed to half opacity while the popup shows; the dismiss
        // listener restores full opacity, so both the sure button and an outside touch undim it.
        lp.alpha = 0.5f;  
        getWindow().setAttributes(lp);  
        
        popW.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp=getWindow().getAttributes();  
				lp.alpha=1f;  
				getWindow().setAttributes(lp);
			}
  
        });
	}
	/**
	 * 分享
	 */
	private void showShare() {
		// Opens the share panel with the share string as its title; the text and URL are fixed
		// values and do not depend on comId.
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(getString(R.string.share));
		// text是分享文本，所有平台都需要这个字段
		oks.setText("http://www.appsite.example/app/appInfo.aspx?id="+"5784");
		// url在微信、印象笔记和Linked-In中不能为空
		oks.setUrl("http://www.appsite.example/app/appInfo.aspx?id="+"5784");
		// 启动分享GUI
		oks.show(this);
		}
	/**
	 * Cancels Volley requests tagged "ImageGet" when the page closes; requests without that tag
	 * are not affected.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("结束图片队列", "======");
		mRequestQueue.cancelAll("ImageGet");
	}
	
}

/*
 * Shows one recipe: it reads a menu id from the launching intent, then fires two independent GET
 * requests, one for the recipe details and one for its image list. Each network callback parses
 * its JSON, replaces the matching list field and posts a code to the shared handler, which updates
 * the views on the handler's thread. The details response fills the header image, title,
 * description and a grid of ValueInfo rows; the image response fills a second grid. Two header
 * tabs switch between the image grid and the description text.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.adapter.FoodAdapter;
import com.prisatix.adapter.ImageAdapter;
import com.prisatix.eneity.ImgUrlInfo;
import com.prisatix.eneity.MenuInfo;
import com.prisatix.eneity.ValueInfo;
import com.prisatix.help.MyGridView;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 
 * 类描述：食谱详情
 */
public class MenuInfoActivity extends Activity implements View.OnClickListener{
	private RelativeLayout returnBtn,imgRel,conRel;
	private ImageView imgView;
	private TextView titleTV,text1,text2,conTV;
	private LinearLayout shareLin;
	private MyGridView foodGV,imgGV;
	/**
	 * Replaced, not appended to, when the details response succeeds; Assign wraps whichever list
	 * is current in a new adapter.
	 */
	private ArrayList<ValueInfo> vinfoList=new ArrayList<ValueInfo>();
	/**
	 * Replaced by imgInfo's parse; the handler's 1003 branch builds the image grid adapter from
	 * it.
	 */
	private ArrayList<ImgUrlInfo> imgurlList=new ArrayList<ImgUrlInfo>();
	ImageAdapter imageAdapter;
	FoodAdapter foodAdapter;
	ProgressDialog progressDialog;
	String menuId;
	MenuInfo menuInfo=new MenuInfo();
	BitmapUtils bitmapUtils;
	/**
	 * Pixel size for the header image, fixed once in onCreate from the display width.
	 */
	int width,height;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_info);	
		bitmapUtils=new BitmapUtils(this);
		// Passed unchanged as the id query parameter of both requests.
		menuId=getIntent().getStringExtra("menuId");
		width=getWindowManager().getDefaultDisplay().getWidth();
		// Header height is one third of the screen width, e.g. a 1080 px wide display gives a 1080
		// x 360 header.
		height=width/3;
		init();
		// The two requests run independently and may answer in either order; their success
		// branches touch different views, so neither depends on the other.
		menuDataInfo(menuId);
		imgInfo(menuId);
	}
	@SuppressWarnings("deprecation")
	public void init(){
		returnBtn=(RelativeLayout)findViewById(R.id.returnBtn);
		imgRel=(RelativeLayout)findViewById(R.id.imgRel);
		conRel=(RelativeLayout)findViewById(R.id.conRel);
		returnBtn.setOnClickListener(this);
		imgRel.setOnClickListener(this);
		conRel.setOnClickListener(this);
		imgView=(ImageView)findViewById(R.id.imgView);
		titleTV=(TextView)findViewById(R.id.titleTV);
		text1=(TextView)findViewById(R.id.text1);
		text2=(TextView)findViewById(R.id.text2);
		conTV=(TextView)findViewById(R.id.conTV);
		foodGV=(MyGridView)findViewById(R.id.foodGV);		
		imgGV=(MyGridView)findViewById(R.id.imgGV);	
		// Sizes the header before any bitmap arrives, so the loaded image fills the computed width
		// and height.
		ViewGroup.LayoutParams lp=imgView.getLayoutParams();
		lp.width=width;
		lp.height=height;
		imgView.setLayoutParams(lp);
	}
	/**
	 * Must only run after menuDataInfo has replaced menuInfo and vinfoList; it builds a fresh
	 * adapter because the list object itself was swapped.
	 */
	public void Assign(){
		bitmapUtils.display(imgView, menuInfo.getImgurl());
		titleTV.setText(menuInfo.getName());
		conTV.setText(menuInfo.getDes());
		foodAdapter=new FoodAdapter(MenuInfoActivity.this,vinfoList);
		foodGV.setAdapter(foodAdapter);
		foodAdapter.notifyDataSetChanged();
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.returnBtn:
			finish();
			break;
		case R.id.imgRel:
			// Image tab: shows the image grid, hides the description and highlights text1 while
			// dimming text2; conRel does the reverse.
			imgGV.setVisibility(View.VISIBLE);
			conTV.setVisibility(View.GONE);
			text1.setTextColor(getResources().getColor(R.color.darkYellow));
			text2.setTextColor(getResources().getColor(R.color.lightblack));
			break;
		case R.id.conRel:
			imgGV.setVisibility(View.GONE);
			conTV.setVisibility(View.VISIBLE);
			text1.setTextColor(getResources().getColor(R.color.lightblack));
			text2.setTextColor(getResources().getColor(R.color.darkYellow));
			break;
		}
	}
	/**
	 * Created as a field initializer, so it binds to the looper of the thread constructing the
	 * activity, and handleMessage runs there. Codes: 1001 details ready, 1002 server returned a
	 * res other than 1, 1003 images ready, 1004 parse or network error.
	 */
	Handler handler=new Handler(){
	    public void handleMessage(Message msg){
	    	super.handleMessage(msg);    	
	    	// Dismisses a progress dialog only if one has been assigned; otherwise this is
	    	// skipped.
	    	if(progressDialog!=null){
	    		progressDialog.cancel();
	    	}	 	    	
	    	switch(msg.what){
	    	case 1001:  
	    		Assign();	    		
						
	    		break;	    		
	    	case 1002:		    		
	    		Toast.makeText(MenuInfoActivity.this, "无相关内容", Toast.LENGTH_SHORT).show();
	    		
	    		break;
	    	case 1003:
	    		imageAdapter=new ImageAdapter(MenuInfoActivity.this, imgurlList);
	    		imgGV.setAdapter(imageAdapter);
	    		imageAdapter.notifyDataSetChanged();
	    		break;
	    	case 1004:
	    		Toast.makeText(MenuInfoActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
	    		break;
	    	}
	 }
   };
	/**
	 * 食谱详细
	 */
	public void menuDataInfo(String id){
		HttpUtils http=new HttpUtils();
		String url=Constants.SERVERURL+"productmenu/detail.aspx?"+"id="+id;
		http.send(HttpRequest.HttpMethod.GET,
			url,
		    new RequestCallBack<String>(){
		        @Override
		        public void onSuccess(ResponseInfo<String> response) {
		        	Log.e("httpResult===菜谱详细", response.result+"");
		        	String attr;
		        	int res;
		            try {
		            	JSONObject json=new JSONObject(response.result);
		            	res=json.getInt("res");
		            	if("".equals(response.result)){
		            	
		            	}else if(res==1){		            		
		            		// The whole response body maps onto MenuInfo, while its attr field is
		            		// parsed separately below into the ingredient list.
		            		menuInfo=Constants.gson.fromJson(response.result, MenuInfo.class);
		            		attr=json.getString("attr");
		            		// The cast needs attr to hold a JSON array; any other value throws
		            		// ClassCastException, which the catch turns into code 1004.
		            		JsonArray elementsArray=(JsonArray) Constants.parser.parse(attr);
		            		vinfoList=Constants.gson.fromJson(elementsArray,
									new TypeToken<ArrayList<ValueInfo>>(){}.getType());	
		            		handler.sendEmptyMessage(1001);
		            	}else{
		            		handler.sendEmptyMessage(1002);
		            	}
		            } catch (Exception e) {
		              handler.sendEmptyMessage(1004);
		            }
		        }

		        @Override
		        public void onFailure(HttpException error, String message) {
		          handler.sendEmptyMessage(1004);
		        }
		    });
	}
	/**
	 * Same shape as menuDataInfo but reads the elements array from the imglist endpoint into
	 * ImgUrlInfo objects and signals 1003.
	 */
	public void imgInfo(String id){
		HttpUtils http=new HttpUtils();
		String url=Constants.SERVERURL+"productmenu/imglist.aspx?"+"id="+id;
		http.send(HttpRequest.HttpMethod.GET,
			url,
		    new RequestCallBack<String>(){
		        @Override
		        public void onSuccess(ResponseInfo<String> response) {
		        	Log.e("httpResult===图片详细", response.result+"");
		        	String elements;
		        	int res;
		            try {
		            	JSONObject json=new JSONObject(response.result);
		            	res=json.getInt("res");
		            	if("".equals(response.result)){
		            	
		            	}else if(res==1){
		            		elements=json.getString("elements");
		            		JsonArray elementsArray=(JsonArray) Constants.parser.parse(elements);
		            		imgurlList=Constants.gson.fromJson(elementsArray,
									new TypeToken<ArrayList<ImgUrlInfo>>(){}.getType());
		            		handler.sendEmptyMessage(1003);
		            	}else{
		            		handler.sendEmptyMessage(1002);
		            	}
		            } catch (Exception e) {
		              handler.sendEmptyMessage(1004);
		            }
		        }

		        @Override
		        public void onFailure(HttpException error, String message) {
		          handler.sendEmptyMessage(1004);
		        }
		    });
	}
}

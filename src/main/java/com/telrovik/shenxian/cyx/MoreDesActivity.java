/*
 * Shows extra product details on two tabs. One is a grid of ValueInfo rows passed in by the
 * launching intent and displayed immediately. The other is a list of product images fetched from
 * the server by id. The image request's callback replaces imgurlList and posts a code to the
 * handler. The handler then attaches the image adapter or shows a toast.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.adapter.FoodAdapter;
import com.prisatix.adapter.ImageOneAdapter;
import com.prisatix.eneity.ImgUrlInfo;
import com.prisatix.eneity.ValueInfo;
import com.prisatix.help.MyGridView;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 
 * 类描述：更多详情
 */
public class MoreDesActivity extends Activity implements View.OnClickListener{
	private RelativeLayout returnBtn,imgRel,conRel;
	private TextView text1,text2;
	private MyGridView desGV;
	private ListView imgList;
	ImageOneAdapter imageOneAdapter;
	FoodAdapter foodAdapter;
	ProgressDialog progressDialog;
	/**
	 * Replaced in onCreate by the list carried in the intent; the empty list here is only the
	 * initial value.
	 */
	ArrayList<ValueInfo> vinfoList=new ArrayList<ValueInfo>();
	ArrayList<ImgUrlInfo> imgurlList=new ArrayList<ImgUrlInfo>();
	String comId;
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_des);	
		// The caller supplies the detail rows serialized in the intent, so this tab needs no
		// network call.
		vinfoList=(ArrayList<ValueInfo>) getIntent().getSerializableExtra("vinfoList");
		comId=getIntent().getStringExtra("comId");
		init();
		// Only the images are fetched; comId goes unchanged into the id query parameter.
		imgInfo(comId);
	}
	@SuppressWarnings("deprecation")
	public void init(){
		returnBtn=(RelativeLayout)findViewById(R.id.returnBtn);
		imgRel=(RelativeLayout)findViewById(R.id.imgRel);
		conRel=(RelativeLayout)findViewById(R.id.conRel);
		returnBtn.setOnClickListener(this);
		imgRel.setOnClickListener(this);
		conRel.setOnClickListener(this);
		text1=(TextView)findViewById(R.id.text1);
		text2=(TextView)findViewById(R.id.text2);
		imgList=(ListView)findViewById(R.id.imgList);		
		desGV=(MyGridView)findViewById(R.id.desGV);	
		// Relies on onCreate having set vinfoList before init runs; calling init earlier would
		// bind the empty initial list.
		foodAdapter=new FoodAdapter(MoreDesActivity.this,vinfoList);
		desGV.setAdapter(foodAdapter);
		foodAdapter.notifyDataSetChanged();
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.returnBtn:
			finish();
			break;
		// Image tab: shows the image list, hides the detail grid and highlights text1; conRel does
		// the reverse.
		case R.id.imgRel:
			imgList.setVisibility(View.VISIBLE);
			desGV.setVisibility(View.GONE);
			text1.setTextColor(getResources().getColor(R.color.darkYellow));
			text2.setTextColor(getResources().getColor(R.color.lightblack));
			break;
		case R.id.conRel:
			imgList.setVisibility(View.GONE);
			desGV.setVisibility(View.VISIBLE);
			text1.setTextColor(getResources().getColor(R.color.lightblack));
			text2.setTextColor(getResources().getColor(R.color.darkYellow));
			break;
		}
	}
	/**
	 * Handles 1002 (res not 1), 1003 (images parsed) and 1004 (parse or network error); any other
	 * code only cancels the dialog if set.
	 */
	Handler handler=new Handler(){
	    public void handleMessage(Message msg){
	    	super.handleMessage(msg);    	
	    	if(progressDialog!=null){
	    		progressDialog.cancel();
	    	}	 	    	
	    	switch(msg.what){
	    	case 1002:		    		
	    		Toast.makeText(MoreDesActivity.this, "无相关内容", Toast.LENGTH_SHORT).show();
	    		
	    		break;
	    	case 1003:
	    		imageOneAdapter=new ImageOneAdapter(MoreDesActivity.this,imgurlList);
	    		imgList.setAdapter(imageOneAdapter);
	    		imageOneAdapter.notifyDataSetChanged();
	    		break;
	    	case 1004:
	    		Toast.makeText(MoreDesActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
	    		break;
	    	}
	 }
  };
	/**
	 * 爆品详情图片
	 */
	public void imgInfo(String id){
		HttpUtils http=new HttpUtils();
		// Product image endpoint, keyed by the product id rather than a menu id.
		String url=Constants.SERVERURL+"product/imglist.aspx?"+"id="+id;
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
		            		// The cast needs elements to be a JSON array; anything else throws and
		            		// is reported as code 1004.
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

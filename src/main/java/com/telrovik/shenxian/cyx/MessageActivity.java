/*
 * Shows a paged private-message list in a pull-to-refresh list view. Pulling down reloads page 1,
 * and pulling up requests the next page until the server's total page count is reached. gainMess
 * fetches one page of pagesize items and merges it into messInfoList. It then posts a result code
 * to the handler, which rebuilds the adapter or shows a toast. Every handler branch ends the
 * refresh animation. pagenow and totalpage are the shared paging state between the refresh
 * listener and the response callback.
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
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.adapter.MessAdapter;
import com.prisatix.eneity.MessInfo;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 私信列表
 */
public class MessageActivity extends Activity implements AdapterView.OnItemClickListener{
	private RelativeLayout returnBtn;
	private PullToRefreshListView messList;
	MessAdapter messAdapter;
	ArrayList<MessInfo>messInfoList=new ArrayList<MessInfo>();
	String message;
	ProgressDialog progressDialog;
	/**
	 * One-based page index sent as pn; pull-down resets it to 1 and pull-up raises it by one
	 * before each request.
	 */
	int pagenow=1;
	@SuppressWarnings("unused")
	private int totalpage;
	/**
	 * Sent as ps, so each request asks for at most 10 messages.
	 */
	private int pagesize=10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		init();
		gainMess();
	}
	public void init(){
		returnBtn=(RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		messList=(PullToRefreshListView)findViewById(R.id.messList);
		// BOTH enables pull-down (reload) and pull-up (next page) gestures.
		messList.setMode(PullToRefreshBase.Mode.BOTH);
		messList.setOnItemClickListener(this);
		messList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

		    @Override
		    public void onPullDownToRefresh(
		            PullToRefreshBase<ListView> refreshView) {
		        // Do work to refresh the list here.
		        String label = DateUtils.formatDateTime(
		        		MessageActivity.this.getApplicationContext(), System.currentTimeMillis(),
		                DateUtils.FORMAT_SHOW_TIME
		                        | DateUtils.FORMAT_SHOW_DATE
		                        | DateUtils.FORMAT_ABBREV_ALL);
		        // Update the LastUpdatedLabel
		        refreshView.getLoadingLayoutProxy()
		                .setLastUpdatedLabel(label);
		       
		        // Resetting before the request makes the response replace the list instead of
		        // appending to it.
		        pagenow=1;
		        gainMess();
		    }

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {		
				// With pagenow 3 and totalpage 3 no request is sent; the refresh indicator is
				// simply stopped.
				if(pagenow>=totalpage){
					messList.onRefreshComplete();
				}else{
					// Incremented before gainMess so the URL it builds asks for the following
					// page.
					pagenow=pagenow+1;			
					gainMess();
				}			
			}

		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	/**
	 * Each branch calls onRefreshComplete, so the pull indicator stops whether the load succeeded,
	 * was empty or failed.
	 */
	Handler handler=new Handler(){
    public void handleMessage(Message msg){
    	super.handleMessage(msg);    	
    	if(progressDialog!=null){
    		progressDialog.cancel();
    	}	 	    	
    	switch(msg.what){
    	case 1000:
    		// gainMess replaces messInfoList with a new list (the pages so far), so the adapter is rebuilt around it.
    		messAdapter=new MessAdapter(MessageActivity.this, messInfoList);
    		messList.setAdapter(messAdapter);
    		messList.onRefreshComplete();
    		messAdapter.notifyDataSetChanged();	    		    		
    		break;	    		
    	case 1001:		    		
    		Toast.makeText(MessageActivity.this, "无相关内容", Toast.LENGTH_SHORT).show();
    		messList.onRefreshComplete();
    		break;
    	case 1004:
    		Toast.makeText(MessageActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
    		messList.onRefreshComplete();
    		break;
    	}
   }
  };
	/**
	 * 获得私信
	 */
	public void gainMess(){
		// A new cancelable dialog is shown per request; the handler cancels it whichever code
		// arrives.
		progressDialog = ProgressDialog.show(MessageActivity.this, null, "加载中..."); 
    	progressDialog.setCancelable(true);
		HttpUtils http=new HttpUtils();
		// For example, on the second pull-up page the query is pn=2&ps=10.
		String url=Constants.SERVERURL+"system/messagelist.aspx?pn="+pagenow+"&ps="+pagesize;
		http.send(HttpRequest.HttpMethod.GET,
			url,
		    new RequestCallBack<String>(){
		        @Override
		        public void onSuccess(ResponseInfo<String> response) {
		        	Log.e("httpResult===私信", response.result+"");
		        	int res;
		            try {
		              JSONObject json=new JSONObject(response.result);
		              res=json.getInt("res");
		              if(res==1){
		            	  Gson gson=new Gson();
                      JsonParser parser=new JsonParser();
                      String elements=json.getString("elements");
                      JsonArray elementsArray=(JsonArray)parser.parse(elements);
		            	  ArrayList<MessInfo> page=gson.fromJson(elementsArray, new TypeToken<ArrayList<MessInfo>>() {}.getType());
		            	  // Earlier pages are inserted before the new one. Loading pages 1 and 2
		            	  // of 10 items gives 20 entries, oldest page first. On page 1 the new
		            	  // page alone replaces the list.
		            	  if(pagenow>1){
		            		  page.addAll(0, messInfoList);
		            	  }
		            	  messInfoList=page;
		            	  // Read after messInfoList is already replaced, so a missing totalpage
		            	  // key reaches the catch with the list updated but no 1000 posted.
		            	  totalpage=json.getInt("totalpage");
		            	  handler.sendEmptyMessage(1000);
		              }else{		            	  
		            	  // Any res other than 1 leaves the list unchanged and shows the
		            	  // no-content toast.
		            	  handler.sendEmptyMessage(1001);
		              }
		            } catch (Exception e) {
		              e.printStackTrace();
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

/*
 * Shows a list of shipping addresses (receiver name, mobile, address) that belongs to the caller,
 * with an edit and a delete control on each row. Edit opens AddrEditActivity with titleId "1" and
 * the row's AddrInfo. Delete posts the address id to the server's member/receiver/delete.aspx
 * endpoint behind a progress dialog. When the server answers res 1, the entry is removed from the
 * shared list and the rows are redrawn. Every outcome is passed to the handler as a message code;
 * the handler closes the dialog and shows a toast for a failure or an error.
 */
package com.prisatix.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrovik.shenxian.cyx.AddrEditActivity;
import com.telrovik.shenxian.cyx.R;
import com.prisatix.eneity.AddrInfo;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 
* @类名: AddrManAdapter
* @功能描述: 收货地址管理
 */
public class AddrManAdapter extends BaseAdapter {
	
	private Context context;
	
	private LayoutInflater layoutInflater;
	
	private Holder holder;
	
	private ArrayList<AddrInfo> addrInfoList = new ArrayList<AddrInfo>();
	
	public AddrManAdapter(Context context,ArrayList<AddrInfo> addrInfoList){
		this.context = context;
		// The caller's list is kept by reference, so a delete here also removes the entry from the
		// list the caller holds.
		this.addrInfoList = addrInfoList;
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return addrInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return addrInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh Holder is filled only when a row view is inflated; a recycled view brings back
		// its tagged Holder, so the findViewById lookups run once per row view.
		holder = new Holder();
		if(convertView==null){
			convertView = layoutInflater.inflate(R.layout.addrman_list_item, null);
			
			holder.nameTV = (TextView)convertView.findViewById(R.id.nameTV);
			holder.phoneTV = (TextView)convertView.findViewById(R.id.phoneTV);
			holder.addrTV = (TextView)convertView.findViewById(R.id.addrTV);
			holder.editLin = (LinearLayout)convertView.findViewById(R.id.editLin);
			holder.deleteLin = (LinearLayout)convertView.findViewById(R.id.deleteLin);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		// Texts are set on every bind, because a recycled view still shows the entry it was last
		// bound to.
		holder.nameTV.setText(addrInfoList.get(position).getName());
		
		holder.phoneTV.setText(addrInfoList.get(position).getMobile());
		
		holder.addrTV.setText(addrInfoList.get(position).getAddress());
		
		//编辑收货地址
		holder.editLin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context,AddrEditActivity.class);
				it.putExtra("titleId", "1");
				// AddrInfo is Serializable, so the whole entry goes along as the extra and
				// AddrEditActivity reads it back under the same key.
				it.putExtra("addrInfo", addrInfoList.get(position));
				context.startActivity(it);
			}
		});
		
		//删除收货地址
		holder.deleteLin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteAddr(addrInfoList.get(position).getId(),position);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holds the dialog of the most recent delete; the handler cancels whatever this refers to when
	 * a result arrives.
	 */
	ProgressDialog progressDialog;
	/****
	 * 
	* @方法名: deleteAddr 
	* @功能描述: 删除收货地址
	* @param addrId
	* @param position
	 */
	public void deleteAddr(String addrId,final int position){
		// The entry is captured as an object because the list can change while the request is in
		// flight, and the index would then point at another address.
		final AddrInfo addr = addrInfoList.get(position);
		// 显示删除进度
		progressDialog = ProgressDialog.show(context, null,
				"删除中...");
		// The user can dismiss the dialog, but the request still runs and its callback still
		// fires.
		progressDialog.setCancelable(true);	
		
		RequestParams params=new RequestParams();
		params.addBodyParameter("id", addrId);
		
		HttpUtils http = new HttpUtils();
			String url = Constants.SERVERURL + "member/receiver/delete.aspx";//接口URL
			http.send(HttpRequest.HttpMethod.POST, url,params,new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.e("httpResult===删除地址",""+responseInfo.result);
							try {
								JSONObject json = new JSONObject(responseInfo.result);
								// A body that is not JSON, or has no "res" field, throws here and
								// ends in the catch with code 1004.
								int res = json.getInt("res");
								if (res == 1) {
									// The address captured at click time is removed, and the list is
									// redrawn right away.
									addrInfoList.remove(addr);
									notifyDataSetChanged();
									
									// Code 1000 has no case in the handler, so a successful delete
									// only closes the dialog and shows no toast.
									handler.sendEmptyMessage(1000);
									
								}else{
									
									handler.sendEmptyMessage(1001);
									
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
	 * The no-argument Handler posts to the looper of the thread that builds the adapter. Every
	 * message cancels the dialog first; only 1001 and 1004 add a toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				break;

			case 1004:
				Toast.makeText(context, "发生错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * One Holder is stored as the tag of each row view, holding its three texts and its two
	 * clickable areas.
	 */
	public class Holder{
		TextView nameTV;//收货人
		TextView phoneTV;
		TextView addrTV;
		LinearLayout editLin;
		LinearLayout deleteLin;
	}

}

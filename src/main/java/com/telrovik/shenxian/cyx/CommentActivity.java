/*
 * Shows the order's products, which the caller passes in, as a list and opens the detail screen of
 * any product that is tapped. onCreate must read the "orderPro" extra before init runs. init hands
 * that list to CommentAdapter, and onItemClick later reads the same list by position to get the
 * product id it sends as "comId". The back button only finishes the screen.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.prisatix.adapter.CommentAdapter;
import com.prisatix.eneity.OrderProInfo;
import com.prisatix.help.SprListView;

import java.util.ArrayList;

public class CommentActivity extends Activity implements AdapterView.OnItemClickListener{
	private SprListView commList;
	CommentAdapter commentAdapter;
	private RelativeLayout returnBtn;
	ArrayList<OrderProInfo> orderPList = new ArrayList<OrderProInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);

		// The cast is unchecked, so the extra must be an ArrayList of OrderProInfo. It replaces
		// the empty list built at field setup.
		orderPList = (ArrayList<OrderProInfo>) getIntent().getSerializableExtra("orderPro");
		
		init();
	}
	
	public void init(){
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		commList = (SprListView) findViewById(R.id.commList);
		commentAdapter = new CommentAdapter(this, orderPList);
		commList.setAdapter(commentAdapter);
		commList.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		String comId = orderPList.get(position).getProductid();
		Intent intent = new Intent(this, CommodityInfoActivity.class);
		intent.putExtra("comId", comId);
		startActivity(intent);
	}
}

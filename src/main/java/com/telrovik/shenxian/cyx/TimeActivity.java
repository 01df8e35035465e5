/*
 * Shows three fixed time slots and returns the tapped slot's text to the caller as the activity
 * result; the title depends on the value extra.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisatix.adapter.TimeAdapter;
import com.prisatix.eneity.AreaInfo;

import java.util.ArrayList;

/**
 * 选择时间段: value "0" 配送, "1" 自提; 点击一项以 time 返回
 */
public class TimeActivity extends Activity {

	private RelativeLayout returnBtn;
	private TextView titleTV;
	private ListView timeList;
	private ArrayList<AreaInfo> timeInfoList = new ArrayList<AreaInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time);

		titleTV = (TextView) findViewById(R.id.titleTV);
		// Any value other than "1", including a missing extra, gives the delivery-time title.
		titleTV.setText("1".equals(getIntent().getStringExtra("value")) ? "自提时间" : "收货时间");
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the result as RESULT_CANCELED, so the caller
				// gets no time.
				finish();
			}
		});

		String[] times = { "8:30 - 11:30", "12:30 - 16:30", "17:30 - 20:30" };
		for (String time : times) {
			// Each slot is wrapped in an AreaInfo only so that TimeAdapter can show its name.
			AreaInfo info = new AreaInfo();
			info.setName(time);
			timeInfoList.add(info);
		}
		timeList = (ListView) findViewById(R.id.timeList);
		timeList.setAdapter(new TimeAdapter(this, timeInfoList));
		timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The position indexes timeInfoList directly, which matches because the adapter is
				// built on that same list.
				intent.putExtra("time", timeInfoList.get(position).getName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}

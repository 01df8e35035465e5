/*
 * Test screen whose single button opens CommodityActivity.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * 测试跳转
 */
public class TestClassActivity extends Activity {
	private Button btnOne;
	Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_class);
		btnOne = (Button) findViewById(R.id.btnOne);
		btnOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap builds a new explicit intent with no extras and starts
				// CommodityActivity.
				intent = new Intent(TestClassActivity.this,
						CommodityActivity.class);
				startActivity(intent);
			}
		});

	}

}

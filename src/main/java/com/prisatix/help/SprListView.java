/*
 * A plain ListView subclass that adds no behaviour beyond the framework's.
 */
package com.prisatix.help;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SprListView extends ListView {

	public SprListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

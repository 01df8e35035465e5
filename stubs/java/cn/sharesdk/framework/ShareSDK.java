package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK: OnekeyShare shares through the system, so there is nothing to set up.
 */
public class ShareSDK {
	public static void initSDK(Context context) {
	}
}

/*
 * Holds app-wide settings and shared state as public static fields: server, SMS, update and
 * payment URLs, shared Gson and JsonParser instances, version numbers, screen metrics, address
 * data, an Activity list and boolean flags. It has no methods, so any code can read or reassign
 * these values at any time. Every field except APP_ID is non-final and starts with the value shown
 * here.
 */
package com.prisatix.pub;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.prisatix.eneity.AddrInfo;

import java.util.ArrayList;

public class Constants {

	/**
	 * Base JSON endpoint; kept non-final, so it can be reassigned at runtime.
	 */
	public static String SERVERURL = "http://server.example/json/";

	/**
	 * 短信网关地址（到 mobile= 为止）
	 */
	public static String SMSURL = "http://203.0.113.10/qd/SMSSendYD?extdsrcid&usr=YOUR_SMS_USER&pwd=YOUR_SMS_PASSWORD&mobile=";

	/**
	 * 版本更新检查地址
	 */
	public static String UPDATEURL = "http://app.vendor.example/Default.aspx?id=YOUR_APP_ID";

	/**
	 * 网页支付结果页地址（以斜杠结尾）
	 */
	public static String PAYURL = "http://203.0.113.10:8092/apipay/";

	/**
	 * Both versions start at 0 until other code assigns them.
	 */
	public static int serverVersion = 0;
	public static int localVersion = 0;

	/**
	 * One Gson and one JsonParser are shared, so callers need not build their own.
	 */
	public static Gson gson = new Gson();
	public static JsonParser parser = new JsonParser();

	public static String upLoadApkUrl = "";
	public static String PHOTO_PATH = ""; // 图像路径;
	public static String HEADIMG = "";

	/**
	 * Relative path with no leading slash, ending in a slash so file names can be appended.
	 */
	public static String downloadDir = "shenxianapp/download/";

	// Activity
	public static ArrayList<Activity> activity = new ArrayList<Activity>();
	/**
	 * One mutable AddrInfo instance is shared by every reader.
	 */
	public static AddrInfo addrInfo = new AddrInfo();

	/**
	 * The only constant here that cannot be reassigned.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	/**
	 * 地址选择数据发生改变
	 */
	public static boolean ifadd = false;

	/**
	 * 判断用户是否已登陆
	 */
	public static boolean upfileFlag = false;
	
	/**
	 * 判断是否收到通知
	 */
	public static boolean fragment = false;
	
	/**
	 * 分享地址
	 */
	public static String url;
	
	/**
	 * 手机密度
	 */
	public static float density = 0F;
	
	/**
	 * 缩放比例
	 */
	public static float scale;
	
	public static int scaleHeight = 0;
	
	public static int mScreenHeight = 0;
	
	/**
	 * 屏幕宽
	 */
	public static int mWidth;
	
	/**
	 * 屏幕高
	 */
	public static int mHeight;
	public static int mScreenWidth = 0;
}

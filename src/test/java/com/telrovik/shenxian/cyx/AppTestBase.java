package com.telrovik.shenxian.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.prisatix.pub.Constants;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stub.server.ShopServer;

/** Runs the app against the shop-server stand-in on this machine; the steps the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static ShopServer server;

	@Before
	public void pointAtServer() {
		if (server == null) {
			server = ShopServer.start(0);
		}
		Constants.SERVERURL = server.shopUrl();
		Constants.SMSURL = server.smsUrl();
		Constants.UPDATEURL = server.updateUrl();
		Constants.PAYURL = server.url() + "apipay/";
	}

	/** Lets the requests still under way answer within the test that sent them, so that none reaches the next test. */
	@After
	public void answerRequestsUnderWay() throws Exception {
		Field f = HttpUtils.class.getDeclaredField("EXECUTOR");
		f.setAccessible(true);
		final ThreadPoolExecutor requests = (ThreadPoolExecutor) f.get(null);
		waitUntil(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
		ShadowLooper.idleMainLooper();
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Stores the member as login does. */
	protected void signIn(String memberId) {
		context().getSharedPreferences("Info", Context.MODE_PRIVATE).edit().putString("memberId", memberId).commit();
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	protected void waitToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	private static HttpServer fixed;
	private static volatile String answer;

	/** Points the app at a server that gives every request this JSON answer (e.g. a refusal, res 0). */
	static void answerAll(String json) throws Exception {
		if (fixed == null) {
			fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			fixed.createContext("/", ex -> {
				byte[] b = answer.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			});
			fixed.start();
		}
		answer = json;
		Constants.SERVERURL = "http://127.0.0.1:" + fixed.getAddress().getPort() + "/";
	}

	/** Asks the stand-in server directly (form fields "a=b&c=d"), as a second client would. */
	static JSONObject ask(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.SERVERURL + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	/** Registers a new member and signs in as it. */
	String newMember() throws Exception {
		String id = ask("member/register.aspx", String.format("loginname=13%09d&loginpwd=123456",
				System.nanoTime() % 1000000000L)).getString("memberid");
		signIn(id);
		return id;
	}

	/** The rows of the member's cart on the server. */
	static JSONArray cart(String m) throws Exception {
		return ask("member/shoppingcar/list.aspx", "memberid=" + m).getJSONArray("elements").getJSONObject(0)
				.getJSONArray("products");
	}

	static void addCart(String m, String productid, String stockid, int count) throws Exception {
		ask("member/shoppingcar/add.aspx", "memberid=" + m + "&productid=" + productid + "&stockid=" + stockid
				+ "&buycount=" + count);
	}

	static void addAddr(String m, String name) throws Exception {
		ask("member/receiver/add.aspx", "memberid=" + m + "&name=" + name
				+ "&mobile=13800138000&area=西湖区&address=文三路1号&isdefault=True");
	}

	/** Makes an order of the given items ("pid_count_stockid,…") and gives it the status. */
	static String addOrder(String m, String products, String status) throws Exception {
		String id = ask("order/add.aspx", "memberid=" + m + "&receiver=王,13800138000,文三路1号&place=西湖区&products="
				+ products + "&payway=4&stationid=&remark=&expectsenddate=8:30 - 11:30").getString("orderid");
		if (!"1".equals(status)) {
			ask("order/update.aspx", "memberid=" + m + "&orderid=" + id + "&status=" + status);
		}
		return id;
	}

	static ListView list(Activity a, int id) {
		return list(a.getWindow().getDecorView(), id);
	}

	static ListView list(View screen, int id) {
		View v = screen.findViewById(id);
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** Row i of the list, laid out tall enough to hold every row. */
	static View row(ListView lv, int i) {
		lv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(5000, MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 5000);
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	/** A fresh view of item i, as the list's adapter makes it. */
	static View item(AdapterView<?> list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** The product a tap on the row opens. */
	static String opens(Activity a, AdapterView<?> list, int i) {
		list.performItemClick(null, i, i);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CommodityInfoActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("comId");
	}

	/** Drags the list down from its top (refresh) or up from its end (next page), as a finger does. */
	static void pull(PullToRefreshAdapterViewBase<? extends AbsListView> p, boolean up) {
		AbsListView l = p.getRefreshableView();
		View root = p.getRootView();
		for (int i = 0; i < 2; i++) {
			root.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			l.setSelection(up ? l.getCount() - 1 : 0);
		}
		float y = up ? p.getHeight() - 10 : 10, step = up ? -10 : 10;
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 40; i++) {
			p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y + i * step, 0));
		}
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y + 40 * step, 0));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void click(View v, int id) {
		v.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static void click(Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
	}

	/** Clicks the view; the next screen started (null if none). */
	static Intent clickStarts(Activity a, int id) {
		click(a, id);
		return shadowOf(a).getNextStartedActivity();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The next screen started (by any activity) of the given class. */
	static Intent started(Activity a, Class<?> c) {
		Intent i;
		while ((i = shadowOf(a).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
				return i;
			}
		}
		fail("not started: " + c.getSimpleName());
		return null;
	}

	static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent i) throws Exception {
		return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	/** Hands the fragment's handler an answer that arrives after its screen was left. */
	static void lateAnswer(Object fragment, int what) throws Exception {
		Field h = fragment.getClass().getDeclaredField("handler");
		h.setAccessible(true);
		((Handler) h.get(fragment)).sendEmptyMessage(what);
		ShadowLooper.idleMainLooper();
	}

	/** Takes the tab's fragment off its screen, then hands it an answer that arrives late. */
	static void answerAfterLeaving(FragmentActivity a, Fragment f, int what) throws Exception {
		a.getSupportFragmentManager().beginTransaction().remove(f).commit();
		ShadowLooper.idleMainLooper();
		lateAnswer(f, what);
	}

	/** Hands the result the child screen set back to the screen that asked for it. */
	static void back(Activity from, Intent request, Activity child) {
		shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}
}

package com.telrovik.shenxian.cyx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.pub.Constants;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;

/** What the cart, order, address and my-order tests share: server set-up and screen steps. */
public abstract class CartOrderBase extends AppTestBase {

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
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 5000);
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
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

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent i) throws Exception {
		return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	/** Hands the result the child screen set back to the screen that asked for it. */
	static void back(Activity from, Intent request, Activity child) {
		shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}
}

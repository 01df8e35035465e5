/*
 * Drives the order-list screen in Robolectric against the server reached through ask. Each test
 * makes a new member, adds orders, opens MyOrderActivity through openOrders, acts on list rows and
 * then checks both the list and the status the server stored. openOrders has to run first, because
 * it sets ctl, act and lv, which rowIn and every assertion read. statusOf reads a status straight
 * from order/list.aspx, so those checks don't go through the screen.
 */
package com.telrovik.shenxian.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.pub.Constants;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** My orders (MyOrderActivity, OrderAdapter) and commenting an order's products. */
public class MyOrderTest extends AppTestBase {

	/**
	 * Set by openOrders and replaced on each call, so a test works on only one order screen at a
	 * time.
	 */
	ActivityController<MyOrderActivity> ctl;
	MyOrderActivity act;
	ListView lv;

	/**
	 * Builds the activity with the given status extra, then takes it fully through setup and
	 * blocks until the list holds exactly rows entries. Callers must know how many rows the first
	 * page holds, or the wait never ends.
	 */
	void openOrders(String status, final int rows) throws Exception {
		ctl = Robolectric.buildActivity(MyOrderActivity.class, new Intent(context(), MyOrderActivity.class)
				.putExtra("where", "0").putExtra("status", status).putExtra("ifLin", "0")).setup();
		act = ctl.get();
		lv = list(act, R.id.orderList);
		waitUntil(() -> lv.getCount() == rows);
	}

	/**
	 * Returns the first row whose state label matches state exactly. The AssertionError carries
	 * the state, so a missing row says which one was sought.
	 */
	View rowIn(String state) {
		for (int i = 0; i < lv.getCount(); i++) {
			if (text(row(lv, i), R.id.orderStateTV).equals(state)) {
				return row(lv, i);
			}
		}
		throw new AssertionError(state);
	}

	/**
	 * Scans the member's unfiltered order list for orderId. It returns null if the order isn't
	 * listed, so an assertEquals on it fails instead of throwing.
	 */
	static String statusOf(String m, String orderId) throws Exception {
		JSONArray a = ask("order/list.aspx", "memberid=" + m + "&status=").getJSONArray("elements");
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString("id").equals(orderId)) {
				return a.getJSONObject(i).getString("status");
			}
		}
		return null;
	}

	@Test
	public void tabsAndPaging() throws Exception {
		String m = newMember();
		// Adds six orders of status 1 and one of status 3, seven in all.
		for (int i = 0; i < 6; i++) {
			addOrder(m, "15_1_151,", "1");
		}
		addOrder(m, "13_2_131,", "3");
		openOrders("", 5);
		// Pulling with true loads the next page: the first page's 5 rows plus the remaining 2 give
		// 7.
		pull((PullToRefreshListView) act.findViewById(R.id.orderList), true);
		waitUntil(() -> lv.getCount() == 7);
		ctl.pause().stop().restart().resume();	// back from another screen (restart() runs onStart)
		// Coming back to the screen reloads only the first page, so the count falls back to 5.
		waitUntil(() -> lv.getCount() == 5);
		click(act, R.id.receiveGoodRel);
		assertEquals(0, lv.getCount());	// the list is told its rows are gone before the reply
		waitUntil(() -> lv.getCount() == 1);
		assertEquals("待收货", text(row(lv, 0), R.id.orderStateTV));
		// The single row is the status-3 order, product 13 bought 2 times, hence "×2".
		assertEquals("×2", text(row(lv, 0), R.id.numsTV));
	}

	@Test
	public void failedRefreshEnds() throws Exception {
		String m = newMember();
		addOrder(m, "15_1_151,", "1");
		openOrders("", 1);
		PullToRefreshListView p = (PullToRefreshListView) act.findViewById(R.id.orderList);
		// Nothing listens on port 1 of the loopback address, so the pull's request fails. The test
		// then checks that the refresh indicator is stopped instead of left spinning.
		Constants.SERVERURL = "http://127.0.0.1:1/";
		pull(p, false);
		waitToast("发生错误");
		assertFalse(p.isRefreshing());
	}

	@Test
	public void cancelAndConfirmReceipt() throws Exception {
		String m = newMember();
		String unpaid = addOrder(m, "15_1_151,", "1");
		String sent = addOrder(m, "13_1_131,", "3");
		openOrders("", 2);
		click(rowIn("待付款"), R.id.cancelBtn);
		waitUntil(() -> lv.getCount() == 1);
		click(rowIn("待收货"), R.id.receiveBtn);
		waitUntil(() -> lv.getCount() == 0);
		// Checks the status codes that the cancel and receive actions leave on the server.
		assertEquals("10", statusOf(m, unpaid));
		assertEquals("4", statusOf(m, sent));
	}

	@Test
	public void returnAndPay() throws Exception {
		String m = newMember();
		String sent = addOrder(m, "15_1_151,", "3");
		String unpaid = addOrder(m, "13_1_131,", "1");
		openOrders("", 2);
		click(rowIn("待收货"), R.id.returnBtn);
		waitToast("申请退货成功");
		// The returned order leaves the list at once, leaving only the unpaid one.
		assertEquals(1, lv.getCount());
		assertEquals("6", statusOf(m, sent));

		click(rowIn("待付款"), R.id.payBtn);
		// PayTypeActivity is started with the unpaid order's id, and the zfb option passes the
		// same id on to PayWebActivity.
		Intent type = started(act, PayTypeActivity.class);
		assertEquals(unpaid, type.getStringExtra("orderId"));
		Activity pay = open(type);
		click(pay, R.id.zfbPayRel);
		assertEquals(unpaid, started(pay, PayWebActivity.class).getStringExtra("orderId"));
	}

	@Test
	public void commentAProduct() throws Exception {
		String m = newMember();
		addOrder(m, "15_1_151,13_2_131,", "4");
		// Filter "4" is the status that order was created with, so exactly its one row shows.
		openOrders("4", 1);
		click(row(lv, 0), R.id.commentBtn);
		Intent i = started(act, CommentActivity.class);
		assertEquals(2, ((ArrayList<?>) i.getSerializableExtra("orderPro")).size());
		Activity list = open(i);
		ListView cl = (ListView) list.findViewById(R.id.commList);
		// Row 1 is the second product in "15_1_151,13_2_131,", product 13, whose name is checked
		// next.
		View r1 = row(cl, 1);
		assertEquals("红富士苹果", text(r1, R.id.nameTV));
		click(r1, R.id.commLin);
		final Activity sub = open(started(list, CommSubActivity.class));
		assertEquals("红富士苹果", text(sub, R.id.nameTV));
		click(sub, R.id.submitBtn);
		// Submitting with no text is refused with a toast, and the screen stays open.
		assertEquals("请填写你的评论哟", ShadowToast.getTextOfLatestToast());
		((RatingBar) sub.findViewById(R.id.ratingBarOne)).setRating(3);
		((RatingBar) sub.findViewById(R.id.ratingBarTwo)).setRating(4);
		type(sub, R.id.contentET, "很新鲜");
		click(sub, R.id.submitBtn);
		waitToast("评论成功");
		assertTrue(sub.isFinishing());
		// The comment is looked up on the server under product 13 to prove it was stored against
		// that product.
		assertTrue(ask("comment/list.aspx", "productid=13&pn=1&ps=20").getJSONArray("elements").toString()
				.contains("很新鲜"));
	}
}

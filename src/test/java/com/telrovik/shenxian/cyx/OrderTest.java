/*
 * Covers checkout on OrderActivity, opened by openOrder with the extras the cart passes. choose
 * and payBy each open a sub-screen (address, station, time, pay type), make a pick there and hand
 * its result back to the same order screen through back, so the choices build up on one instance
 * in the order the test calls them. Each test then taps pay and checks the started pay screen, and
 * the order the server recorded with status 1: its id and, in one test, its pay price. The last
 * test walks the checks the screen makes before paying, one missing choice at a time.
 */
package com.telrovik.shenxian.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.prisatix.eneity.CartInfo;
import com.prisatix.pub.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

/** Confirming an order (OrderActivity and the screens it asks) and paying it. */
public class OrderTest extends AppTestBase {

	/** The order screen as the cart's checkout opens it, for one item of 9.80 × 2. */
	OrderActivity openOrder() throws Exception {
		// One cart line: product 15, stock 151, count 2 at 9.80.
		CartInfo c = new CartInfo();
		c.setProductid("15");
		c.setStockid("151");
		c.setBuycount("2");
		c.setName("有机西兰花");
		c.setCurrentprice("9.80");
		ArrayList<CartInfo> items = new ArrayList<CartInfo>();
		items.add(c);
		// The price extra is given as 2 × 9.80 = 19.6, the line's total.
		Intent i = new Intent(context(), OrderActivity.class).putExtra("cartList", items).putExtra("price", "19.6");
		return open(i);
	}

	/** Opens the screen that the tap on the order screen asks, taps a row of its list (then the button
	 *  keep, if any) and hands its result back. */
	Activity choose(Activity order, int tap, Class<?> screen, int list, final int row, int keep) throws Exception {
		click(order, tap);
		Intent req = started(order, screen);
		Activity a = open(req);
		final ListView lv = list(a, list);
		// The sub-screen's list fills asynchronously, so the wait needs an adapter and more than
		// row entries before the row can be clicked.
		waitUntil(() -> lv.getAdapter() != null && lv.getCount() > row);
		lv.performItemClick(null, row, row);
		if (keep != 0) {
			click(a, keep);
		}
		// Delivers the sub-screen's result back to the order screen. Without it the order screen
		// never sees the pick.
		back(order, req, a);
		return a;
	}

	void payBy(Activity order, int payRel) throws Exception {
		click(order, R.id.payTypeRel);
		Intent req = started(order, PayTypeActivity.class);
		Activity pay = open(req);
		click(pay, payRel);
		back(order, req, pay);
	}

	@Test
	public void deliveryOrderPaidByWeChat() throws Exception {
		String m = newMember();
		addCart(m, "15", "151", 2);
		addAddr(m, "王小二");
		final OrderActivity order = openOrder();
		choose(order, R.id.addrRel, AddrManActivity.class, R.id.addrList, 0, 0);
		assertEquals("收货人: 王小二", text(order, R.id.nameTV));
		// The freight shows only after an address is picked, and it shows asynchronously, hence
		// the wait.
		waitUntil(() -> text(order, R.id.logDelTV).contains("运费: ￥8"));
		// Time row 1 is the "12:30 - 16:30" slot asserted below.
		choose(order, R.id.timeRel, TimeActivity.class, R.id.timeList, 1, 0);
		assertEquals("期望收货时间  12:30 - 16:30", text(order, R.id.timeTV));
		payBy(order, R.id.wxPayRel);
		assertEquals("微信支付", text(order, R.id.payTV));
		click(order, R.id.payBtn);
		// Paying finishes the order screen and starts the pay screen for the wx option.
		waitUntil(() -> order.isFinishing());

		Intent wx = started(order, PayWXActivity.class);
		String id = wx.getStringExtra("orderId");
		JSONObject orders = ask("order/list.aspx", "memberid=" + m + "&status=1");
		assertEquals(id, orders.getJSONArray("elements").getJSONObject(0).getString("id"));
		// After ordering, the member's cart list must no longer answer res 1.
		assertTrue(ask("member/shoppingcar/list.aspx", "memberid=" + m).getInt("res") != 1);

		final PayWXActivity pay = open(wx);
		assertEquals("订单号 : " + id, text(pay, R.id.orderIdTV));
		click(pay, R.id.payBtn);
		waitUntil(() -> pay.isFinishing());
		Activity result = open(started(pay, com.telrovik.shenxian.cyx.wxapi.WXPayEntryActivity.class));
		// Tapping pay on PayWXActivity finishes it and starts WXPayEntryActivity, which here shows
		// the cancelled-payment text.
		assertEquals("用户取消了支付", text(result, R.id.resultTV));
	}

	/** Pick-up at a station, with the date put before the slot (month and year ends included), paid on the web page. */
	@Test
	public void pickUpOrderPaidOnTheWeb() throws Exception {
		String m = newMember();
		addAddr(m, "李四");
		final OrderActivity order = openOrder();
		View v = order.getWindow().getDecorView();
		click(v, R.id.pickUpRel);
		// Picking up at a station is refused until an address is chosen.
		assertEquals("请先选择地址", ShadowToast.getTextOfLatestToast());
		choose(order, R.id.addrRel, AddrManActivity.class, R.id.addrList, 0, 0);
		Activity station = choose(order, R.id.pickUpRel, StationActivity.class, R.id.stationList, 1, R.id.keepBtn);
		// The station screen is asked with the area of the chosen address.
		assertEquals("西湖区", station.getIntent().getStringExtra("area"));
		assertEquals("自提站 (黄龙自提站)", text(v, R.id.stationTV));
		assertTrue(((CheckBox) v.findViewById(R.id.pickUpBtn)).isChecked());

		choose(order, R.id.timeRel, TimeActivity.class, R.id.timeList, 0, 0);
		Calendar c = Calendar.getInstance();
		// The date is tomorrow, or the day after from 15:00 on (hour > 14). Calendar.add rolls
		// over month and year ends, so the 31st at 10:00 gives the 1st of the next month.
		c.add(Calendar.DAY_OF_MONTH, c.get(Calendar.HOUR_OF_DAY) > 14 ? 2 : 1);
		// MONTH is zero-based, hence + 1. No zero padding is applied, to match the screen's text.
		String day = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
		assertTrue(text(v, R.id.timeTV).endsWith(" " + day + " 8:30 - 11:30"));

		payBy(order, R.id.zfbPayRel);
		click(v, R.id.payBtn);
		waitUntil(() -> order.isFinishing());
		Intent web = started(order, PayWebActivity.class);
		String id = web.getStringExtra("orderId");
		assertEquals(id, ask("order/list.aspx", "memberid=" + m + "&status=1").getJSONArray("elements")
				.getJSONObject(0).getString("id"));

		// The web pay page the server serves for this order with payway 1.
		String page = Constants.SERVERURL + "pay/orderpay.aspx?orderid=" + id + "&payway=1";
		for (String end : new String[] { "paysuccess", "payfail" }) {
			// A fresh PayWebActivity for each ending, because reaching either end page finishes
			// it.
			PayWebActivity pay = open(web);
			WebView w = (WebView) pay.findViewById(R.id.webView);
			assertEquals(page, shadowOf(w).getLastLoadedUrl());
			shadowOf(w).getWebViewClient().onPageFinished(w, Constants.PAYURL + end + ".aspx");
			assertTrue(pay.isFinishing());
		}
		assertTrue(ShadowToast.showedToast("支付成功") && ShadowToast.showedToast("支付失败"));
		// Fetches the pay page itself and checks that it returns markup.
		assertTrue(new String(new java.net.URL(page).openStream().readAllBytes(), "UTF-8").contains("<"));
	}

	/** A station chosen and then given up for delivery is not sent with the order, which pays the freight. */
	@Test
	public void deliveryAfterPickUpHasNoStation() throws Exception {
		String m = newMember();
		addAddr(m, "李四");
		final OrderActivity order = openOrder();
		choose(order, R.id.addrRel, AddrManActivity.class, R.id.addrList, 0, 0);
		// The station is chosen first, and the logDelRel tap then switches the order to delivery.
		choose(order, R.id.pickUpRel, StationActivity.class, R.id.stationList, 1, R.id.keepBtn);
		click(order, R.id.logDelRel);
		choose(order, R.id.timeRel, TimeActivity.class, R.id.timeList, 0, 0);
		payBy(order, R.id.zfbPayRel);
		click(order, R.id.payBtn);
		waitUntil(() -> order.isFinishing());
		// 19.60 for the goods plus 8 freight gives 27.60, so delivery was charged and the station
		// dropped.
		assertEquals("27.60", ask("order/list.aspx", "memberid=" + m + "&status=1").getJSONArray("elements")
				.getJSONObject(0).getString("payprice"));
	}

	@Test
	public void eachMissingChoiceIsTold() throws Exception {
		String m = newMember();
		addAddr(m, "张三");
		OrderActivity order = openOrder();
		View v = order.getWindow().getDecorView();
		// Each tap on pay names the first missing choice: address, then pay type.
		click(v, R.id.payBtn);
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		choose(order, R.id.addrRel, AddrManActivity.class, R.id.addrList, 0, 0);
		click(v, R.id.payBtn);
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		payBy(order, R.id.zfbPayRel);
		// After one logDelRel tap, pay is refused and timeRel won't open. A second tap leaves only
		// the time missing.
		click(v, R.id.logDelRel);
		click(v, R.id.payBtn);
		assertEquals("请选择发货方式", ShadowToast.getTextOfLatestToast());
		click(v, R.id.timeRel);
		assertEquals("请选择配送方式", ShadowToast.getTextOfLatestToast());
		click(v, R.id.logDelRel);
		click(v, R.id.payBtn);
		assertEquals("请选择期望收货时间", ShadowToast.getTextOfLatestToast());
	}
}

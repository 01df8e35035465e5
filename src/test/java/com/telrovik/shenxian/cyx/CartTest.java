package com.telrovik.shenxian.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.eneity.CartInfo;
import com.prisatix.pub.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** The cart tab (ShopCartNewFragment in MainActivity). */
public class CartTest extends AppTestBase {

	MainActivity main;
	View cart;
	ListView lv;

	/** The cart tab, once it lists the given number of rows. */
	void openCart(final int rows) throws Exception {
		main = open(MainActivity.class);
		tab(R.id.cartLin).performClick();
		waitUntil(() -> main.findViewById(R.id.cartList) != null);
		cart = (View) main.findViewById(R.id.cartList).getParent();
		lv = list(cart, R.id.cartList);
		waitUntil(() -> lv.getCount() == rows);
	}

	/** A tab of the main screen's tab bar (rows of the home page use the same ids). */
	View tab(int id) {
		return ((View) main.findViewById(R.id.homeLin).getParent()).findViewById(id);
	}

	static float total(View cart) {
		View bar = (View) cart.findViewById(R.id.allCheck).getParent();
		return Float.parseFloat(text(bar, R.id.priceTV).replace("总计 : ￥", ""));
	}

	@Test
	public void selectCountAndCheckOut() throws Exception {
		String m = newMember();
		addCart(m, "15", "151", 2);
		addCart(m, "13", "131", 1);
		openCart(2);
		View r0 = row(lv, 0);
		assertEquals("有机西兰花", text(r0, R.id.titleTV));
		assertEquals("￥9.80", text(r0, R.id.priceTV));
		assertEquals("2", text(r0, R.id.numsET));
		((EditText) r0.findViewById(R.id.numsET)).setText("0");
		assertEquals("2", text(r0, R.id.numsET));
		click(r0, R.id.checkBtn);
		assertEquals(19.6f, total(cart), 0.01f);
		click(r0, R.id.plusBtn);
		assertEquals(29.4f, total(cart), 0.01f);
		click(row(lv, 0), R.id.reduceBtn);
		click(cart, R.id.allCheck);
		assertEquals(32.4f, total(cart), 0.01f);

		click(cart, R.id.payMentBtn);
		Intent order = started(main, OrderActivity.class);
		@SuppressWarnings("unchecked")
		ArrayList<CartInfo> items = (ArrayList<CartInfo>) order.getSerializableExtra("cartList");
		assertEquals(2, items.size());
		assertEquals("15_2_151", items.get(0).getProductid() + "_" + items.get(0).getBuycount() + "_"
				+ items.get(0).getStockid());
		assertEquals(32.4f, Float.parseFloat(order.getStringExtra("price")), 0.01f);
	}

	/** The rows after a deleted one keep their counts and selection. */
	@Test
	public void deleteKeepsLaterRows() throws Exception {
		String m = newMember();
		addCart(m, "15", "151", 2);
		addCart(m, "13", "131", 1);
		addCart(m, "3", "31", 4);
		openCart(3);
		click(row(lv, 2), R.id.checkBtn);
		click(row(lv, 0), R.id.deleteBtn);
		waitUntil(() -> lv.getCount() == 2);
		assertEquals("1", text(row(lv, 0), R.id.numsET));
		assertEquals("4", text(row(lv, 1), R.id.numsET));
		click(row(lv, 1), R.id.plusBtn);
		assertEquals(210f, total(cart), 0.01f);
		assertEquals(2, cart(m).length());
	}

	/**
	 * After unselecting every row (one by one, with select-all, or by deleting the selected row), checkout asks
	 * to choose instead of opening an empty order.
	 */
	@Test
	public void nothingSelectedAsksToChoose() throws Exception {
		String m = newMember();
		addCart(m, "15", "151", 1);
		addCart(m, "13", "131", 1);
		openCart(2);
		click(row(lv, 0), R.id.checkBtn);
		click(row(lv, 0), R.id.checkBtn);
		click(cart, R.id.payMentBtn);
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		click(cart, R.id.allCheck);
		click(cart, R.id.allCheck);
		click(cart, R.id.payMentBtn);
		assertNull(shadowOf(main).getNextStartedActivity());
		click(row(lv, 0), R.id.checkBtn);
		click(row(lv, 0), R.id.deleteBtn);
		waitUntil(() -> lv.getCount() == 1);
		assertEquals(0f, total(cart), 0.01f);
		click(cart, R.id.payMentBtn);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** A failed delete and an empty cart are told. */
	@Test
	public void failedDeleteAndEmptyCartAreTold() throws Exception {
		String m = newMember();
		addCart(m, "15", "151", 1);
		openCart(1);
		String id = cart(m).getJSONObject(0).getString("id");
		ask("member/shoppingcar/delete.aspx", "id=" + id);
		click(row(lv, 0), R.id.deleteBtn);
		waitToast("删除失败");
		tab(R.id.cartLin).performClick();
		waitToast("无相关内容");
	}

	/** A pull-down ends when the cart is empty or can't be had; select-all before any load does nothing. */
	@Test
	public void refreshEndsWhenCartFailsOrIsEmpty() throws Exception {
		newMember();
		Field adapter = ShopCartNewFragment.class.getDeclaredField("cartNewAdapter");
		adapter.setAccessible(true);
		adapter.set(null, null); // as when the app has just started
		Constants.SERVERURL = "http://127.0.0.1:1/";
		openCart(0);
		click(cart, R.id.allCheck);
		final PullToRefreshListView p = (PullToRefreshListView) cart.findViewById(R.id.cartList);
		for (int i = 0; i < 2; i++) {
			pull(p, false);
			assertTrue(p.isRefreshing());
			waitUntil(() -> !p.isRefreshing());
			pointAtServer();
		}
		waitToast("无相关内容");
		Field f = MainActivity.class.getDeclaredField("shopCartNewFragment");
		f.setAccessible(true);
		answerAfterLeaving(main, (Fragment) f.get(main), 1004);
	}

	/** The tab bar's badge counts the items of every group the server sends. */
	@Test
	public void badgeCountsEveryGroup() throws Exception {
		newMember();
		main = open(MainActivity.class);
		answerAll("{res:1,elements:[{products:[{id:'1'}]},{products:[{id:'2'},{id:'3'}]}]}");
		main.gainCart();
		waitUntil(() -> "3".equals(text(main, R.id.text6)));
	}
}

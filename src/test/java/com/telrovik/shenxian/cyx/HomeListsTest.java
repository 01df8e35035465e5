/*
 * Runs the home tab, deal screens, ranking, recommendations, search, product lists, categories and
 * messages against the local shop server, checking the rows shown, what a tap opens, what reaches
 * the member's cart on the server, and how pull-down and pull-up loading end. home() waits until
 * every home section, both banners and the city are filled, and pagedList checks a normal reload
 * and paging. refreshFailsAndIsRefused, failedLoad and failedNextPage point Constants.SERVERURL at
 * a failing address or a refusing server. Tests that add to the cart must first set member with
 * newMember, because inCart reads that member's cart.
 */
package com.telrovik.shenxian.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.eneity.CommodityInfo;
import com.prisatix.help.FoodDataBase;
import com.prisatix.pub.Constants;
import com.prisatix.time.Difference;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Home tab, deals, search and product lists. */
public class HomeListsTest extends AppTestBase {

	private String member;

	/** How many of the product's stock row the member's cart on the server holds. */
	private int inCart(String product, String stock) throws Exception {
		// cart() returns only the products of the first group the server sends.
		JSONArray rows = cart(member);
		int n = 0;
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			// Matching rows are summed, so duplicate rows add up and a missing pair gives 0.
			if (r.getString("productid").equals(product) && r.getString("stockid").equals(stock)) {
				n += r.getInt("buycount");
			}
		}
		return n;
	}

	private void addsToCart(View cart, String product, String stock) throws Exception {
		// showedToast matches any toast since the last reset, so a toast left from an earlier add
		// would end the wait too early.
		ShadowToast.reset();
		cart.performClick();
		waitToast("恭喜，已添加至购物车");
		// Exactly 1 means each product and stock pair must be new to this member's cart.
		assertEquals(1, inCart(product, stock));
	}

	private static int count(AdapterView<?> list) {
		// Returning -1 before an adapter is set tells "not loaded" apart from an empty list.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	private ListView pagedList(Activity a, int id, int rows) throws Exception {
		// Passing the same count for the first page and the whole list means a single-page list.
		return pagedList(a, id, rows, rows);
	}

	/** A paged list once its first page is in: pull down reloads it, pull up loads the rest (all rows), then adds nothing. */
	private ListView pagedList(Activity a, int id, final int rows, final int all) throws Exception {
		final PullToRefreshListView p = (PullToRefreshListView) a.findViewById(id);
		final ListView l = p.getRefreshableView();
		waitUntil(() -> count(l) == rows);
		// The pull must show the refreshing state at once, then end with the same row count.
		pull(p, false);
		assertTrue(p.isRefreshing());
		waitUntil(() -> count(l) == rows && !p.isRefreshing());
		// Example: PublicHomeActivity gives 10 rows, then 11, so one pull-up loads the last row; a
		// final pull-up must neither start refreshing nor change the count.
		if (all > rows) {
			pull(p, true);
			waitUntil(() -> count(l) == all && !p.isRefreshing());
		}
		pull(p, true);
		assertFalse(p.isRefreshing());
		assertEquals(all, count(l));
		return l;
	}

	/** A pull-down refresh empties the list on screen while it loads and stops when it fails; one the server refuses stops too. */
	private void refreshFailsAndIsRefused(Activity a, int id) throws Exception {
		final PullToRefreshListView p = (PullToRefreshListView) a.findViewById(id);
		final ListView l = p.getRefreshableView();
		// Rows must already be on screen, so that emptying them on refresh can be seen.
		waitUntil(() -> count(l) > 0);
		// Requests to this local address fail; pointAtServer restores the URL before the next
		// test.
		Constants.SERVERURL = "http://127.0.0.1:1/";
		ShadowToast.reset();
		pull(p, false);
		// Checked right after the pull, before any answer can arrive.
		assertEquals(0, l.getCount());
		waitToast("发生错误");
		assertFalse(p.isRefreshing());
		// res 0 means the server refuses, and that must also end the refresh.
		answerAll("{\"res\":0,\"msg\":\"无\"}");
		ShadowToast.reset();
		pull(p, false);
		waitToast("无相关内容");
		assertFalse(p.isRefreshing());
	}

	private Activity home() throws Exception {
		member = newMember();
		final Activity a = open(MainActivity.class);
		final int[] lists = { R.id.scList, R.id.tsList, R.id.rlList, R.id.schList, R.id.sgList, R.id.shcList };
		waitUntil(() -> {
			for (int id : lists) {
				// Checking <= 0 covers both a list with no adapter yet (-1) and an empty one.
				if (count((AdapterView<?>) a.findViewById(id)) <= 0) {
					return false;
				}
			}
			// The home page counts as ready only when both banner pagers have adapters and cityTV
			// shows the located city.
			return pager(a, R.id.viewpager).getAdapter() != null && pager(a, R.id.viewpager1).getAdapter() != null
					&& text(a, R.id.cityTV).equals("福州");
		});
		return a;
	}

	private static ViewPager pager(Activity a, int id) {
		return (ViewPager) a.findViewById(id);
	}

	@Test
	public void homeFillsBannersSectionsAndCity() throws Exception {
		Activity a = home();
		// The first banner holds three pages and the second holds two.
		assertEquals(3, pager(a, R.id.viewpager).getAdapter().getCount());
		assertEquals(2, pager(a, R.id.viewpager1).getAdapter().getCount());
		assertEquals("西湖醋鱼", text(a, R.id.titleSCTV));
		assertEquals("￥56.00", text(a, R.id.newPriceTV));
		int[] lists = { R.id.scList, R.id.tsList, R.id.rlList, R.id.schList, R.id.sgList, R.id.shcList };
		for (int id : lists) {
			assertEquals(2, count((AdapterView<?>) a.findViewById(id)));
		}
	}

	@Test
	public void homeOpensProductsCategoriesSearchAndMessages() throws Exception {
		Activity a = home();
		ViewPager vp = pager(a, R.id.viewpager), vp1 = pager(a, R.id.viewpager1);
		for (ViewPager v : new ViewPager[] { vp, vp1 }) {
			// Pages exist as children only after the pager is measured and laid out, so
			// getChildAt(0) needs this step.
			v.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(150, MeasureSpec.EXACTLY));
			v.layout(0, 0, 480, 150);
		}
		vp.getChildAt(0).performClick();
		// Each banner's first page opens its own product: "1" for the top banner and "5" for the
		// second.
		assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("comId"));
		vp1.getChildAt(0).performClick();
		assertEquals("5", shadowOf(a).getNextStartedActivity().getStringExtra("comId"));
		assertEquals("4", clickStarts(a, R.id.scLin).getStringExtra("comId"));
		assertEquals("6", opens(a, (AdapterView<?>) a.findViewById(R.id.scList), 1));
		assertEquals("2", opens(a, (AdapterView<?>) a.findViewById(R.id.tsList), 1));
		int[] more = { R.id.moreSCLin, R.id.moreTSLin, R.id.moreRLLin, R.id.moreSCHLin, R.id.moreSGLin, R.id.moreSHCLin };
		// Category id that each "more" link must pass, matched to more[] by index.
		String[] cate = { "232", "231", "102", "103", "101", "107" };
		for (int i = 0; i < more.length; i++) {
			Intent in = clickStarts(a, more[i]);
			assertEquals(PublicHomeActivity.class.getName(), in.getComponent().getClassName());
			assertEquals(cate[i], in.getStringExtra("cId"));
		}
		// Spaces around the keyword are trimmed before it is passed as kw, and wheres is "0" for a
		// keyword search.
		type(a, R.id.searchNameET, " 鱼 ");
		Intent search = clickStarts(a, R.id.searchImg);
		assertEquals(CommodityActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("0", search.getStringExtra("wheres"));
		assertEquals("鱼", search.getStringExtra("kw"));
		assertEquals(MessageActivity.class.getName(), clickStarts(a, R.id.messImg).getComponent().getClassName());
	}

	@Test
	public void homeAddsFeaturedAndRowsToCart() throws Exception {
		final Activity a = home();
		addsToCart(a.findViewById(R.id.cartImg), "4", "41");
		// The tab bar badge must show the new count and become visible.
		waitUntil(() -> text(a, R.id.text6).equals("1") && a.findViewById(R.id.text6).getVisibility() == View.VISIBLE);
		addsToCart(item((AdapterView<?>) a.findViewById(R.id.tsList), 0).findViewById(R.id.cartImg), "1", "11");
		addsToCart(item((AdapterView<?>) a.findViewById(R.id.rlList), 0).findViewById(R.id.cartImg_001), "7", "71");
		addsToCart(item((AdapterView<?>) a.findViewById(R.id.scList), 0).findViewById(R.id.cartLin), "5", "51");
		// The second row of this section is out of stock, so the test expects a toast and nothing
		// in the cart.
		click(item((AdapterView<?>) a.findViewById(R.id.scList), 1), R.id.cartLin);
		waitToast("库存不足");
		assertEquals(0, inCart("6", "61"));
	}

	@Test
	public void homeStopsLocationAndBannersWhenLeft() throws Exception {
		member = newMember();
		// A controller, unlike open(), lets the test drive pause, stop, restart and destroy.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity a = c.get();
		waitUntil(() -> pager(a, R.id.viewpager).getAdapter() != null && pager(a, R.id.viewpager1).getAdapter() != null
				&& text(a, R.id.cityTV).equals("福州"));
		Field h = MainActivity.class.getDeclaredField("homePageFragment"), l = HomePageFragment.class.getDeclaredField("mLocationClient");
		h.setAccessible(true);
		l.setAccessible(true);
		Object home = h.get(a);
		LocationClient first = (LocationClient) l.get(home);
		// After stop and restart the fragment holds a new LocationClient: the old one is stopped
		// and the current one started, so the two cannot be the same object.
		c.pause().stop().restart().resume();
		assertFalse(first.isStarted());
		assertTrue(((LocationClient) l.get(home)).isStarted());
		ViewPager vp = pager(a, R.id.viewpager), vp1 = pager(a, R.id.viewpager1);
		c.pause().stop().destroy();
		lateAnswer(home, 1005); // a list's answer
		// Idles four seconds of looper time; both pagers still at page 0 show that no banner
		// turned after destroy, even after a late list answer.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(0, vp.getCurrentItem());
		assertEquals(0, vp1.getCurrentItem());
	}

	@Test
	public void publicHomeListsOpensAndAdds() throws Exception {
		member = newMember();
		Activity a = open(new Intent(context(), PublicHomeActivity.class).putExtra("cId", "231").putExtra("title", "川湘菜"));
		assertEquals("川湘菜", text(a, R.id.titleTV));
		// The first page has 10 rows and the list has 11 in all, so row 10 lies on the second
		// page.
		ListView l = pagedList(a, R.id.commodityList, 10, 11);
		assertEquals("3", opens(a, l, 2));
		assertEquals("23", opens(a, l, 10));
		addsToCart(item(l, 0).findViewById(R.id.cartLin), "1", "11");
	}

	@Test
	public void publicHomeRefreshFailsAndIsRefused() throws Exception {
		refreshFailsAndIsRefused(open(new Intent(context(), PublicHomeActivity.class).putExtra("cId", "231")), R.id.commodityList);
	}

	@Test
	public void discountTabListsOpensAndAdds() throws Exception {
		member = newMember();
		Activity a = open(MainActivity.class);
		click(a, R.id.discountLin);
		// Lets the tab switch's fragment transaction run so that the discount list exists.
		ShadowLooper.idleMainLooper();
		ListView l = pagedList(a, R.id.disList, 4);
		assertEquals("10", opens(a, l, 2));
		addsToCart(item(l, 3).findViewById(R.id.cartImg), "14", "141");
	}

	/** A failed reload (pull down) or next page (pull up) ends the refresh and keeps the rows shown. */
	private void failedLoad(Activity a, int id, boolean up, int rows) throws Exception {
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(id);
		ListView l = p.getRefreshableView();
		Constants.SERVERURL = "http://127.0.0.1:1/";
		ShadowToast.reset();
		pull(p, up);
		waitToast("发生错误");
		assertFalse(p.isRefreshing());
		assertEquals(rows, count(l));
		// The rows kept after the failure must still lay out, down to the last one.
		assertNotNull(row(l, rows - 1));
		// Restored at once so that later steps of the same test reach the server again.
		Constants.SERVERURL = server.shopUrl();
	}

	/** Pretends the list has more pages; after a failed pull-up the next one asks for page 2 again. */
	private void failedNextPage(Object screen, int id) throws Exception {
		Field total = screen.getClass().getDeclaredField("totalpage"), page = screen.getClass().getDeclaredField("pagenow");
		total.setAccessible(true);
		page.setAccessible(true);
		// With three pages claimed, a pull-up asks for page 2; after it fails, pagenow must still
		// be 1, so the next pull-up asks for page 2 again.
		total.setInt(screen, 3);
		// The list's screen is either an activity or a fragment whose activity holds the views.
		Activity a = screen instanceof Activity ? (Activity) screen : ((Fragment) screen).getActivity();
		failedLoad(a, id, true, count(list(a, id)));
		assertEquals(1, page.getInt(screen));
	}

	@Test
	public void discountTabKeepsRowsWhenLoadFails() throws Exception {
		member = newMember();
		Activity a = open(MainActivity.class);
		click(a, R.id.discountLin);
		ShadowLooper.idleMainLooper();
		final ListView l = list(a, R.id.disList);
		waitUntil(() -> count(l) == 4);
		failedLoad(a, R.id.disList, false, 4);
		Field f = MainActivity.class.getDeclaredField("discountFragment");
		f.setAccessible(true);
		failedNextPage(f.get(a), R.id.disList);
		// The fragment is removed and then gets a late message; the test checks that an answer
		// arriving after leaving does not make it fail.
		answerAfterLeaving((MainActivity) a, (Fragment) f.get(a), 1004);
	}

	@Test
	public void todayDisListsAddsAndCountsDownToNextSlot() throws Exception {
		member = newMember();
		final Activity a = open(TodayDisActivity.class);
		ListView l = pagedList(a, R.id.disList, 3);
		assertEquals("11", opens(a, l, 2));
		addsToCart(item(l, 0).findViewById(R.id.cartImg), "2", "21");

		// The server gives the hour at which the next deal slot starts, and the screen shows it as
		// "hour : 00".
		int slot = ask("promotion/list.aspx", "type=6").getInt("nextslot");
		assertEquals(slot + " : 00", text(a, R.id.timeTV));
		Calendar c = Calendar.getInstance();
		// Difference.customTime gives the seconds from now until that slot; the count on screen
		// may differ by up to 3 seconds.
		int left = Difference.customTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), slot);
		final int shown = shown(a);
		assertTrue(shown + " vs " + left, Math.abs(shown - left) <= 3);
		// The countdown must actually tick down.
		waitUntil(() -> shown(a) < shown);

		Field f = TodayDisActivity.class.getDeclaredField("time_long");
		f.setAccessible(true);
		// Setting the remaining time to 2 seconds brings the count to zero quickly; 2.2 seconds
		// later it must still read zero, without going below it or restarting.
		f.setInt(a, 2);
		waitUntil(() -> shown(a) == 0);
		Thread.sleep(2200);
		ShadowLooper.idleMainLooper();
		assertEquals(0, shown(a));
		assertEquals("0", text(a, R.id.tm_6));
	}

	/** Seconds the countdown shows (tm_1..tm_6 are hh mm ss). */
	private static int shown(Activity a) {
		int[] d = new int[6];
		int[] ids = { R.id.tm_1, R.id.tm_2, R.id.tm_3, R.id.tm_4, R.id.tm_5, R.id.tm_6 };
		for (int i = 0; i < 6; i++) {
			d[i] = Integer.parseInt(text(a, ids[i]));
		}
		// Example: digits 0,1,2,3,4,5 read 01:23:45, which gives 3600 + 1380 + 45 = 5025 seconds.
		return (d[0] * 10 + d[1]) * 3600 + (d[2] * 10 + d[3]) * 60 + d[4] * 10 + d[5];
	}

	@Test
	public void countdownPastTheSlotRunsToTomorrowsSlot() {
		// At 21:30 the 10 o'clock slot has passed, so the count runs to tomorrow's slot: 12.5
		// hours, or 45000 seconds. At 9:01 it is 59 minutes, or 3540 seconds.
		assertEquals(13 * 3600 - 30 * 60, Difference.customTime(21, 30, 0, 10));
		assertEquals(3600 - 60, Difference.customTime(9, 1, 0, 10));
	}

	@Test
	public void todayDisKeepsRowsWhenLoadFailsAndStopsCountingWhenLeft() throws Exception {
		// Countdown threads left over from earlier tests are recorded first, so only this screen's
		// threads are checked.
		Set<Thread> before = countdowns();
		ActivityController<TodayDisActivity> c = Robolectric.buildActivity(TodayDisActivity.class).setup();
		TodayDisActivity a = c.get();
		final ListView l = list(a, R.id.disList);
		waitUntil(() -> count(l) == 3);
		Set<Thread> mine = countdowns();
		mine.removeAll(before);
		assertFalse(mine.isEmpty());
		failedLoad(a, R.id.disList, false, 3);
		failedNextPage(a, R.id.disList);
		c.pause().stop().destroy();
		for (Thread t : mine) {
			// Each countdown thread of this screen must end within three seconds of destroy.
			t.join(3000);
			assertFalse(t.isAlive());
		}
	}

	/** Live threads running the deal screen's countdown. */
	private static Set<Thread> countdowns() {
		Set<Thread> s = new HashSet<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement e : t.getValue()) {
				// A thread counts if any of its frames runs code of a nested or anonymous class of
				// TodayDisActivity.
				if (e.getClassName().startsWith(TodayDisActivity.class.getName() + "$")) {
					s.add(t.getKey());
				}
			}
		}
		return s;
	}

	@Test
	public void weekDisListsAndOpens() throws Exception {
		Activity a = open(WeekDisActivity.class);
		assertEquals("4", opens(a, pagedList(a, R.id.weekDisList, 4), 0));
	}

	@Test
	public void weekDisKeepsRowsWhenLoadFails() throws Exception {
		Activity a = open(WeekDisActivity.class);
		final ListView l = list(a, R.id.weekDisList);
		waitUntil(() -> count(l) == 4);
		failedLoad(a, R.id.weekDisList, false, 4);
		failedNextPage(a, R.id.weekDisList);
	}

	@Test
	public void rankingListsOpensAndAdds() throws Exception {
		member = newMember();
		Activity a = open(RankingActivity.class);
		ListView l = pagedList(a, R.id.rankingList, 5);
		assertEquals("13", opens(a, l, 4));
		addsToCart(item(l, 1).findViewById(R.id.cartLin), "3", "31");
	}

	@Test
	public void rankingRefreshFailsAndIsRefused() throws Exception {
		refreshFailsAndIsRefused(open(RankingActivity.class), R.id.rankingList);
	}

	@Test
	public void recomListsAndOpens() throws Exception {
		Activity a = open(RecomActivity.class);
		assertEquals("9", opens(a, pagedList(a, R.id.recomList, 3), 2));
	}

	@Test
	public void recomRefreshFailsAndIsRefused() throws Exception {
		refreshFailsAndIsRefused(open(RecomActivity.class), R.id.recomList);
	}

	@Test
	public void searchOpensProductSavesHistoryAndAdds() throws Exception {
		member = newMember();
		Activity a = open(new Intent(context(), CommodityActivity.class).putExtra("wheres", "0").putExtra("kw", "鱼"));
		ListView l = pagedList(a, R.id.commodityList, 5);
		assertEquals("4", opens(a, l, 2));
		assertEquals("4", new FoodDataBase(a).getquery().get(0).getId());
		addsToCart(item(l, 0).findViewById(R.id.cartLin), "1", "11");
	}

	@Test
	public void productListPagesSortsFromPageOneAndTakesACategory() throws Exception {
		// TestClassActivity's first button opens the product list.
		Intent in = clickStarts(open(TestClassActivity.class), R.id.btnOne);
		assertEquals(CommodityActivity.class.getName(), in.getComponent().getClassName());
		Activity a = open(in);
		final PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.commodityList);
		final ListView l = p.getRefreshableView();
		waitUntil(() -> count(l) == 10);
		pull(p, true);
		// Pages hold ten rows, so the second page brings the list to 20.
		waitUntil(() -> count(l) == 20 && !p.isRefreshing());

		int[] sorts = { R.id.priceRel, R.id.salesRel };
		String[] first = { "海南香蕉", "红富士苹果" };
		for (int i = 0; i < 2; i++) {
			// Each sort reloads from page one (10 rows) with its own first product, and paging
			// must still work after it.
			click(a, sorts[i]);
			waitUntil(() -> count(l) == 10);
			assertEquals(first[i], ((CommodityInfo) l.getAdapter().getItem(0)).getName());
			pull(p, true);
			waitUntil(() -> count(l) == 20);
		}

		Intent pick = clickStarts(a, R.id.classifyLin);
		// where "1" opens the category screen in pick mode.
		assertEquals("1", pick.getStringExtra("where"));
		ClassifyActivity c = open(pick);
		final AdapterView<?> grid = (AdapterView<?>) c.findViewById(R.id.titleGrid);
		waitUntil(() -> count(grid) == 5);
		grid.performItemClick(null, 0, 0);
		// In pick mode a tap finishes the screen with the category id as its result instead of
		// opening a list.
		assertTrue(c.isFinishing());
		assertEquals("231", shadowOf(c).getResultIntent().getStringExtra("cId"));
		// Handing that result back reloads the list for category 231 from page one.
		back(a, pick, c);
		waitUntil(() -> count(l) == 10);
		assertEquals("小炒黄牛肉", ((CommodityInfo) l.getAdapter().getItem(0)).getName());
	}

	@Test
	public void productListRefreshFailsAndIsRefused() throws Exception {
		refreshFailsAndIsRefused(open(new Intent(context(), CommodityActivity.class).putExtra("wheres", "0").putExtra("kw", "鱼")),
				R.id.commodityList);
	}

	@Test
	public void classifyShowsChildrenOfTheChosenCategoryAndOpensTheList() throws Exception {
		Activity c = open(new Intent(context(), ClassifyActivity.class).putExtra("where", "0"));
		AdapterView<?> top = (AdapterView<?>) c.findViewById(R.id.titleList);
		final AdapterView<?> grid = (AdapterView<?>) c.findViewById(R.id.titleGrid);
		waitUntil(() -> count(grid) == 5);
		assertEquals(2, count(top));
		// Tapping the second top category shows its two children; tapping one of them opens the
		// list with wheres "1" and that child's id.
		top.performItemClick(null, 1, 1);
		waitUntil(() -> count(grid) == 2);
		grid.performItemClick(null, 1, 1);
		Intent next = shadowOf(c).getNextStartedActivity();
		assertEquals(CommodityActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("wheres"));
		assertEquals("108", next.getStringExtra("cId"));
	}

	@Test
	public void classifyWithNoCategoriesShowsAnEmptyList() throws Exception {
		// An empty elements array must leave an adapter with zero rows, not a list with no adapter
		// (-1).
		answerAll("{\"res\":1,\"elements\":[]}");
		final AdapterView<?> top = (AdapterView<?>) open(ClassifyActivity.class).findViewById(R.id.titleList);
		waitUntil(() -> count(top) == 0);
	}

	@Test
	public void messagesAreListed() throws Exception {
		final ListView l = list(open(MessageActivity.class), R.id.messList);
		waitUntil(() -> count(l) == 3);
	}
}

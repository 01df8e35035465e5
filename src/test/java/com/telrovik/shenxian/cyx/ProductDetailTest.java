/*
 * Checks product detail on CommodityInfoActivity. open(String) loads a product the test server
 * knows and stores the activity and its decor view in a and s. bg, cell and every assertion read
 * those fields, so each test calls open first, and each later call replaces them. The tests cover
 * detail fields, the switch between images and attributes, comment paging, the spec popup on the
 * way to the cart, stock, collecting and sharing, and finally MoreDesActivity on its own.
 */
package com.telrovik.shenxian.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;
import com.prisatix.eneity.ValueInfo;
import com.prisatix.pub.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Product detail (CommodityInfoActivity with its spec popup) and MoreDesActivity. */
public class ProductDetailTest extends AppTestBase {

	CommodityInfoActivity a;
	View s;

	/** Opens the product as the lists do and waits for its detail. */
	void open(String id) throws Exception {
		// The product id goes in as the "comId" extra.
		a = open(new Intent(context(), CommodityInfoActivity.class).putExtra("comId", id));
		s = a.getWindow().getDecorView();
		// Waits on both the title and the collection label, so tests start only once both have
		// text.
		waitUntil(() -> text(s, R.id.titleTV).length() > 0 && text(s, R.id.collTV).length() > 0);
	}

	int bg(int id) {
		// The resource id the background drawable was created from, so tests can compare it with
		// R.drawable ids.
		return shadowOf(s.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void detailImagesAttributesAndComments() throws Exception {
		open("1");
		final ViewGroup imgs = (ViewGroup) s.findViewById(R.id.viewGroup);
		final ListView comments = (ListView) s.findViewById(R.id.assessList);
		GridView attrs = (GridView) s.findViewById(R.id.desGV);
		// Product 1 has 3 images and a first page of 2 comments.
		waitUntil(() -> imgs.getChildCount() == 3 && comments.getCount() == 2);
		assertEquals("水煮鱼 ¥58.00 库存 45 销量 120 评分 4.8", text(s, R.id.titleTV) + " " + text(s, R.id.priceTV) + " "
				+ text(s, R.id.stockTV) + " " + text(s, R.id.salesTV) + " " + text(s, R.id.scoreTV));
		assertEquals(2, attrs.getCount());
		// conRel shows the attribute grid and hides the images; imgRel switches back.
		click(s, R.id.conRel);
		assertEquals(View.GONE, imgs.getVisibility());
		assertEquals(View.VISIBLE, attrs.getVisibility());
		click(s, R.id.imgRel);
		assertEquals(View.VISIBLE, imgs.getVisibility());
		assertEquals(View.GONE, attrs.getVisibility());

		click(s, R.id.moreComLin);
		// More comments brings a third one, and the button then hides.
		waitUntil(() -> comments.getCount() == 3);
		assertEquals(View.GONE, s.findViewById(R.id.moreComLin).getVisibility());
	}

	/** The option cell of spec i in the popup's list. */
	static View cell(View pop, int spec, int option) {
		// Row spec of specList holds its own grid of options, and option indexes a cell in that
		// grid.
		GridView g = (GridView) row((ListView) pop.findViewById(R.id.specList), spec).findViewById(R.id.specGridList);
		return item(g, option);
	}

	@Test
	public void chosenSpecsAndCountGoToCart() throws Exception {
		String m = newMember();
		open("1");
		// Two taps raise the count from 1 to 3, the buycount checked at the end.
		click(s, R.id.plusBtn);
		click(s, R.id.plusBtn);
		// With no specs chosen, the cart button opens the spec popup instead of adding.
		click(s, R.id.cartBtn);
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		View pop = pw.getContentView();
		// Option 1 of spec 0 with option 0 of spec 1 selects stock 13.
		cell(pop, 0, 1).performClick();
		cell(pop, 1, 0).performClick();
		click(pop, R.id.sureBtn);
		click(s, R.id.cartBtn);
		waitToast("恭喜，已添加至购物车");
		JSONObject row = cart(m).getJSONObject(0);
		assertEquals("13 3", row.getString("stockid") + " " + row.getInt("buycount"));
	}

	/** SelectedSpec drops the specs of the product seen before, also while the next one's detail is missing. */
	@Test
	public void productWithoutSpecsAfterOneWithSpecs() throws Exception {
		newMember();
		open("1");
		open("2");
		// Product 2 has no specs, so the spec row only shows a toast.
		click(s, R.id.specRel);
		assertEquals("无需选择规格", ShadowToast.getTextOfLatestToast());
		click(s, R.id.cartBtn);
		waitToast("恭喜，已添加至购物车");

		open("1");
		Constants.SERVERURL = "http://127.0.0.1:1/";
		// Reopens product 2 with its detail request failing, right after product 1 loaded its
		// specs.
		a = open(new Intent(context(), CommodityInfoActivity.class).putExtra("comId", "2"));
		waitToast("发生错误");
		pointAtServer();
		// Clears the recorded toasts, including the success from the first add.
		ShadowToast.reset();
		click(a, R.id.cartBtn);
		waitToast("恭喜，已添加至购物车");
	}

	@Test
	public void outOfStock() throws Exception {
		newMember();
		open("6");
		click(s, R.id.cartBtn);
		// Product 6 has no stock, so adding is refused.
		waitToast("库存不足");
	}

	@Test
	public void collectAndUncollect() throws Exception {
		String m = newMember();
		open("4");
		assertEquals("收藏", text(s, R.id.collTV));
		click(s, R.id.collLin);
		waitUntil(() -> "已收藏".equals(text(s, R.id.collTV)));
		// Collecting shows the filled star and stores product 4 in the member's collection.
		// Uncollecting restores the empty star and leaves the collection empty.
		assertEquals(R.drawable.star_img_y, bg(R.id.collImg));
		assertEquals("4", ask("member/collection/list.aspx", "memberid=" + m).getJSONArray("elements")
				.getJSONObject(0).getString("id"));
		click(s, R.id.collLin);
		waitUntil(() -> "收藏".equals(text(s, R.id.collTV)));
		assertEquals(R.drawable.star_img_w, bg(R.id.collImg));
		assertEquals(0, ask("member/collection/list.aspx", "memberid=" + m).getInt("count"));
	}

	@Test
	public void shareOpensChooser() throws Exception {
		open("2");
		click(s, R.id.shareLin);
		// Sharing starts a chooser wrapping an ACTION_SEND with the product link as text.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://www.appsite.example/app/appInfo.aspx?id="));
	}

	@Test
	public void moreDesShowsImagesAndAttributes() throws Exception {
		// Gson reads this lenient JSON, with unquoted names and single quotes, into the attribute
		// list the screen expects.
		ArrayList<ValueInfo> attrs = Constants.gson.fromJson("[{name:'产地',value:'四川'},{name:'净含量',value:'800克'}]",
				new TypeToken<ArrayList<ValueInfo>>() {}.getType());
		MoreDesActivity d = open(new Intent(context(), MoreDesActivity.class).putExtra("vinfoList", attrs)
				.putExtra("comId", "1"));
		final ListView imgs = (ListView) d.findViewById(R.id.imgList);
		GridView des = (GridView) d.findViewById(R.id.desGV);
		// Product 1's 3 images load asynchronously.
		waitUntil(() -> imgs.getCount() == 3);
		click(d, R.id.conRel);
		assertEquals(View.GONE, imgs.getVisibility());
		assertEquals(View.VISIBLE, des.getVisibility());
		// The first attribute's value shows in the first grid cell.
		assertEquals("四川", text(item(des, 0), R.id.valueTV));
	}
}

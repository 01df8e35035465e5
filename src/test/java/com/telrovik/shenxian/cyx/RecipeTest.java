/*
 * Walks the recipe screens: category grid, then recipe grid, then recipe detail. A pull-up on the
 * recipe grid loads a second page, and the detail is opened from a row only that page has. The
 * second test checks that a pull-down refresh stops both when the request fails and when the
 * server answers with a refusal.
 */
package com.telrovik.shenxian.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.prisatix.pub.Constants;

import org.junit.Test;

/** Recipes: ClassifyMenuActivity → MenuActivity → MenuInfoActivity. */
public class RecipeTest extends AppTestBase {

	/** Pull-up loads the next page, as MenuActivity reads totalpage. */
	@Test
	public void categoryPagedRecipesAndDetail() throws Exception {
		ClassifyMenuActivity cm = open(ClassifyMenuActivity.class);
		final GridView cates = (GridView) cm.findViewById(R.id.menuGrid);
		waitUntil(() -> cates.getCount() == 2);
		// Opens the first of the 2 categories.
		cates.performItemClick(null, 0, 0);
		MenuActivity menu = open(started(cm, MenuActivity.class));
		final PullToRefreshGridView grid = (PullToRefreshGridView) menu.findViewById(R.id.menuGrid);
		final GridView recipes = grid.getRefreshableView();
		// The first page holds 6 recipes; pulling with true loads one more.
		waitUntil(() -> recipes.getCount() == 6);
		pull(grid, true);
		waitUntil(() -> recipes.getCount() == 7);
		// Position 6 is the seventh recipe, which exists only after the second page has arrived.
		recipes.performItemClick(null, 6, 6);

		final MenuInfoActivity info = open(started(menu, MenuInfoActivity.class));
		final View s = info.getWindow().getDecorView();
		final GridView imgs = (GridView) s.findViewById(R.id.imgGV);
		// Waits for both the title and the single image, which may arrive at different times.
		waitUntil(() -> text(s, R.id.titleTV).length() > 0 && imgs.getCount() == 1);
		assertEquals("清炒时蔬", text(s, R.id.titleTV));
		assertEquals("大火快炒，少许盐调味。", text(s, R.id.conTV));
		GridView food = (GridView) s.findViewById(R.id.foodGV);
		assertEquals("青菜", text(item(food, 0), R.id.nameTV));
		// conRel shows the text and hides the image grid.
		click(s, R.id.conRel);
		assertEquals(View.VISIBLE, s.findViewById(R.id.conTV).getVisibility());
		assertEquals(View.GONE, imgs.getVisibility());
	}

	@Test
	public void recipeRefreshStopsOnErrorAndRefusal() throws Exception {
		MenuActivity menu = open(new Intent(context(), MenuActivity.class).putExtra("mId", "1"));
		final PullToRefreshGridView grid = (PullToRefreshGridView) menu.findViewById(R.id.menuGrid);
		waitUntil(() -> grid.getRefreshableView().getCount() == 6);
		// Nothing listens on port 1 of the loopback address, so this refresh fails.
		Constants.SERVERURL = "http://127.0.0.1:1/";
		pull(grid, false);
		waitToast("发生错误");
		assertFalse(grid.isRefreshing());
		// From here on, every request gets res 0 with a message, and the refresh must still stop.
		answerAll("{\"res\":0,\"msg\":\"无\"}");
		pull(grid, false);
		waitToast("无相关内容");
		assertFalse(grid.isRefreshing());
	}
}

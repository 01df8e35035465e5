package com.telrovik.shenxian.cyx;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** Recipes: ClassifyMenuActivity → MenuActivity → MenuInfoActivity. */
public class RecipeTest extends CartOrderBase {

	/** What the library does when the list is pulled up past its end: calls the screen's refresh listener. */
	@SuppressWarnings("unchecked")
	static void pullUp(PullToRefreshGridView grid) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<GridView>) f.get(grid)).onPullUpToRefresh(grid);
	}

	/** Includes the mend: pull-up loads the next page, as MenuActivity now reads totalpage (GAPS 3). */
	@Test
	public void categoryPagedRecipesAndDetail() throws Exception {
		ClassifyMenuActivity cm = Robolectric.buildActivity(ClassifyMenuActivity.class).setup().get();
		final GridView cates = (GridView) cm.findViewById(R.id.menuGrid);
		waitUntil(() -> cates.getCount() == 2);
		cates.performItemClick(null, 0, 0);
		MenuActivity menu = open(started(cm, MenuActivity.class));
		final PullToRefreshGridView grid = (PullToRefreshGridView) menu.findViewById(R.id.menuGrid);
		final GridView recipes = grid.getRefreshableView();
		waitUntil(() -> recipes.getCount() == 6);
		pullUp(grid);
		waitUntil(() -> recipes.getCount() == 7);
		recipes.performItemClick(null, 6, 6);

		final MenuInfoActivity info = open(started(menu, MenuInfoActivity.class));
		final View s = info.getWindow().getDecorView();
		final GridView imgs = (GridView) s.findViewById(R.id.imgGV);
		waitUntil(() -> text(s, R.id.titleTV).length() > 0 && imgs.getCount() == 1);
		assertEquals("清炒时蔬", text(s, R.id.titleTV));
		assertEquals("大火快炒，少许盐调味。", text(s, R.id.conTV));
		GridView food = (GridView) s.findViewById(R.id.foodGV);
		assertEquals("青菜", text(food.getAdapter().getView(0, null, food), R.id.nameTV));
		click(s, R.id.conRel);
		assertEquals(View.VISIBLE, s.findViewById(R.id.conTV).getVisibility());
		assertEquals(View.GONE, imgs.getVisibility());
	}
}

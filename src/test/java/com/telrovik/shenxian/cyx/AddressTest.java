/*
 * Drives the address list, edit and area-picker screens against the local shop server, then checks
 * both the screens and what the server stores for the member.
 */
package com.telrovik.shenxian.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.pub.Constants;

import org.json.JSONArray;
import org.junit.Test;

/** Address management: AddrManActivity, AddrEditActivity, AreaActivity. */
public class AddressTest extends AppTestBase {

	AddrManActivity man;
	ListView lv;

	void openList(final int rows) throws Exception {
		man = open(new Intent(context(), AddrManActivity.class).putExtra("whereId", "1"));
		lv = list(man, R.id.addrList);
		// The adapter is checked too, because a ListView reports 0 rows both before loading and
		// when its list is empty.
		waitUntil(() -> lv.getAdapter() != null && lv.getCount() == rows);
	}

	static JSONArray addrs(String m) throws Exception {
		// Reads the member's stored addresses straight from the server, bypassing the app's
		// screens.
		return ask("member/receiver/list.aspx", "memberid=" + m).getJSONArray("elements");
	}

	@Test
	public void addWithArea() throws Exception {
		String m = newMember();
		addAddr(m, "王小二");
		openList(1);
		click(man, R.id.addAddrBtn);
		final Activity edit = open(started(man, AddrEditActivity.class));
		assertEquals("添加地址", text(edit, R.id.titleTV));
		click(edit, R.id.areaRel);
		Intent req = started(edit, AreaActivity.class);
		Activity area = open(req);
		final ListView areas = list(area, R.id.areaList);
		// The picker must have its three areas before row 1 can be tapped; back then hands that
		// area to the edit screen as its result.
		waitUntil(() -> areas.getAdapter() != null && areas.getCount() == 3);
		areas.performItemClick(null, 1, 1);
		back(edit, req, area);
		assertEquals("拱墅区", text(edit, R.id.areaTV));
		type(edit, R.id.nameET, "赵六");
		type(edit, R.id.phoneET, "13900139000");
		type(edit, R.id.addrET, "湖墅南路8号");
		click(edit, R.id.sureBtn);
		waitUntil(() -> edit.isFinishing());
		// Index 1, because the member's earlier address is stored first.
		assertEquals("拱墅区", addrs(m).getJSONObject(1).getString("area"));
		assertEquals("赵六", addrs(m).getJSONObject(1).getString("name"));
	}

	@Test
	public void editAndDelete() throws Exception {
		final String m = newMember();
		addAddr(m, "甲");
		addAddr(m, "乙");
		openList(2);
		click(row(lv, 0), R.id.editLin);
		final Activity edit = open(started(man, AddrEditActivity.class));
		// Row 0 is the first address added, so the form opens filled with its name.
		assertEquals("甲", text(edit, R.id.nameET));
		type(edit, R.id.nameET, "丙");
		click(edit, R.id.sureBtn);
		waitUntil(() -> edit.isFinishing());
		assertEquals("丙", addrs(m).getJSONObject(0).getString("name"));

		// Deleting row 1 must shrink both the list on screen and the server's list to one.
		click(row(lv, 1), R.id.deleteLin);
		waitUntil(() -> lv.getCount() == 1);
		assertEquals(1, addrs(m).length());
	}

	@Test
	public void failedRefreshEnds() throws Exception {
		addAddr(newMember(), "甲");
		openList(1);
		PullToRefreshListView p = (PullToRefreshListView) man.findViewById(R.id.addrList);
		// Requests to this local address fail, so the refresh fails; pointAtServer resets the URL
		// before the next test.
		Constants.SERVERURL = "http://127.0.0.1:1/";
		pull(p, false);
		waitToast("发生错误");
		assertFalse(p.isRefreshing());
	}
}

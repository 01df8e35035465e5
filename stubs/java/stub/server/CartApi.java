package stub.server;

import static stub.server.ShopServer.fail;
import static stub.server.ShopServer.ok;
import static stub.server.ShopServer.page;
import static stub.server.Store.n;
import static stub.server.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the shop server's shopping cart and favourites API. A cart row (CartInfo) is one stock row of a
 * product (one spec choice) with its count and the price the member pays.
 */
final class CartApi {
	private CartApi() {
	}

	static void register(ShopServer sv) {
		Store st = sv.store;
		sv.json("member/shoppingcar/add.aspx", q -> {
			JsonObject m = st.member(q), p = st.byId("products", q.s("productid"));
			JsonObject k = p == null ? null : Store.find(p.getAsJsonArray("stocks"), "id", q.s("stockid"));
			int count = Math.max(q.i("buycount", 1), 1);
			if (m == null || k == null) {
				return fail(m == null ? "请先登录" : "商品不存在");
			}
			JsonArray cart = Store.arr(m, "cart");
			JsonObject row = null;
			for (JsonObject r : Store.rows(cart)) {
				if (s(r, "stockid").equals(s(k, "id")) && s(r, "productid").equals(s(p, "id"))) {
					row = r;
				}
			}
			if (n(k, "stock") < count + (row == null ? 0 : n(row, "buycount"))) {
				return fail("库存不足");
			}
			if (row == null) {
				row = new JsonObject();
				row.addProperty("id", st.id());
				row.addProperty("productid", s(p, "id"));
				row.addProperty("stockid", s(k, "id"));
				row.addProperty("name", s(p, "name") + (s(k, "spec").isEmpty() ? "" : " (" + s(k, "spec") + ")"));
				row.addProperty("imgurl", st.img("p" + s(p, "id") + ".png"));
				row.addProperty("currentprice", st.price(p, k, m));
				cart.add(row);
			}
			row.addProperty("buycount", n(row, "buycount") + count);
			return ok("已添加至购物车");
		});
		// One group holding all of the member's rows, as the cart screen and the badge read it; an empty cart is res 0.
		sv.json("member/shoppingcar/list.aspx", q -> {
			JsonObject m = st.member(q);
			if (m == null || Store.arr(m, "cart").size() == 0) {
				return fail(m == null ? "请先登录" : "购物车是空的");
			}
			JsonObject g = new JsonObject();
			g.add("products", Store.arr(m, "cart"));
			List<JsonObject> l = new ArrayList<>();
			l.add(g);
			return page(l, q);
		});
		sv.json("member/shoppingcar/delete.aspx", q -> {
			for (JsonObject m : st.rows("members")) {
				JsonObject r = Store.find(Store.arr(m, "cart"), "id", q.s("id"));
				if (r != null) {
					Store.arr(m, "cart").remove(r);
					return ok("删除成功");
				}
			}
			return fail("删除失败");
		});
		// res 1 = the product is among the member's favourites.
		sv.json("member/collection/check.aspx", q -> {
			JsonObject m = st.member(q);
			return m != null && Store.arr(m, "colls").contains(new JsonPrimitive(q.s("id"))) ? ok("已收藏") : fail("未收藏");
		});
		sv.json("member/collection/add.aspx", q -> {
			JsonObject m = st.member(q);
			JsonPrimitive id = new JsonPrimitive(q.s("id"));
			if (m == null || st.byId("products", q.s("id")) == null || Store.arr(m, "colls").contains(id)) {
				return fail(m == null ? "请先登录" : st.byId("products", q.s("id")) == null ? "商品不存在" : "已收藏");
			}
			Store.arr(m, "colls").add(id);
			return ok("收藏成功");
		});
		sv.json("member/collection/delete.aspx", q -> {
			JsonObject m = st.member(q);
			return m != null && Store.arr(m, "colls").remove(new JsonPrimitive(q.s("id"))) ? ok("已取消收藏") : fail("未收藏");
		});
		sv.json("member/collection/list.aspx", q -> {
			JsonObject m = st.member(q);
			if (m == null) {
				return fail("请先登录");
			}
			List<JsonObject> l = new ArrayList<>();
			for (JsonElement id : Store.arr(m, "colls")) {
				JsonObject o = st.item(st.byId("products", id.getAsString()));
				o.remove("spec");
				l.add(o);
			}
			return page(l, q);
		});
	}
}

package stub.server;

import static stub.server.ShopServer.need;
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
			need(k != null, "商品不存在");
			int count = Math.max(q.i("buycount", 1), 1);
			JsonObject row = Store.cartRow(m, s(p, "id"), s(k, "id"));
			need(n(k, "stock") >= count + (row == null ? 0 : n(row, "buycount")), "库存不足");
			if (row == null) {
				row = new JsonObject();
				row.addProperty("id", st.id());
				row.addProperty("productid", s(p, "id"));
				row.addProperty("stockid", s(k, "id"));
				row.addProperty("name", s(p, "name") + (s(k, "spec").isEmpty() ? "" : " (" + s(k, "spec") + ")"));
				row.addProperty("imgurl", st.img("p", p));
				row.addProperty("currentprice", st.price(p, k, m));
				Store.arr(m, "cart").add(row);
			}
			row.addProperty("buycount", n(row, "buycount") + count);
			return ok("已添加至购物车");
		});
		// One group holding all of the member's rows, as the cart screen and the badge read it; an empty cart is res 0.
		sv.json("member/shoppingcar/list.aspx", q -> {
			JsonArray cart = Store.arr(st.member(q), "cart");
			need(cart.size() > 0, "购物车是空的");
			JsonObject g = new JsonObject();
			g.add("products", cart);
			List<JsonObject> l = new ArrayList<>();
			l.add(g);
			return page(l, q);
		});
		sv.json("member/shoppingcar/delete.aspx", q -> {
			JsonObject[] r = st.owned("cart", q.s("id"), "删除失败");
			Store.arr(r[0], "cart").remove(r[1]);
			return ok("删除成功");
		});
		// res 1 = the product is among the member's favourites.
		sv.json("member/collection/check.aspx", q -> {
			need(Store.arr(st.member(q), "colls").contains(new JsonPrimitive(q.s("id"))), "未收藏");
			return ok("已收藏");
		});
		sv.json("member/collection/add.aspx", q -> {
			JsonArray colls = Store.arr(st.member(q), "colls");
			JsonPrimitive id = new JsonPrimitive(q.s("id"));
			need(st.byId("products", q.s("id")) != null, "商品不存在");
			need(!colls.contains(id), "已收藏");
			colls.add(id);
			return ok("收藏成功");
		});
		sv.json("member/collection/delete.aspx", q -> {
			need(Store.arr(st.member(q), "colls").remove(new JsonPrimitive(q.s("id"))), "未收藏");
			return ok("已取消收藏");
		});
		sv.json("member/collection/list.aspx", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonElement id : Store.arr(st.member(q), "colls")) {
				l.add(st.item(st.byId("products", id.getAsString())));
			}
			return page(l, q);
		});
	}
}

package stub.server;

import static stub.server.ShopServer.need;
import static stub.server.ShopServer.ok;
import static stub.server.ShopServer.page;
import static stub.server.Store.n;
import static stub.server.Store.s;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the shop server's catalogue API: banners, categories, products (list, detail, pictures, stock),
 * deals, product comments, recipes and the system messages.
 */
final class CatalogApi {
	private CatalogApi() {
	}

	static void register(ShopServer sv) {
		Store st = sv.store;
		sv.json("home/adlist.aspx", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject b : st.rows("banners")) {
				if (s(b, "type").equals(q.s("type"))) {
					JsonObject o = new JsonObject();
					o.addProperty("imageurl", st.img("banner", b));
					o.addProperty("toid", s(b, "toid"));
					l.add(o);
				}
			}
			return page(l, q);
		});
		sv.json("cate/list.aspx", q -> {
			String fid = q.s("fid").isEmpty() ? "0" : q.s("fid");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : st.rows("cates")) {
				if (s(c, "fid").equals(fid)) {
					l.add(st.named(c, "cate"));
				}
			}
			return page(l, q);
		});
		sv.json("product/list.aspx", q -> {
			String cate = q.s("cateid"), attr = q.s("attr");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject p : st.rows("products")) {
				JsonObject c = st.byId("cates", s(p, "cateid"));
				if ((cate.isEmpty() || cate.equals(s(p, "cateid")) || c != null && cate.equals(s(c, "fid")))
						&& s(p, "name").contains(q.s("kw")) && (attr.isEmpty() || p.has(attr) && p.get(attr).getAsBoolean())) {
					l.add(p);
				}
			}
			if (q.s("order").equals("price")) {
				l.sort(Comparator.comparingDouble(p -> Double.parseDouble(s(p, "currentprice"))));
			} else if (q.s("order").equals("volume")) {
				l.sort(Comparator.comparingInt(p -> -n(p, "volume")));
			}
			List<JsonObject> items = new ArrayList<>();
			for (JsonObject p : l) {
				items.add(st.item(p));
			}
			return page(items, q);
		});
		sv.json("product/detail.aspx", q -> {
			JsonObject p = st.byId("products", q.s("id"));
			need(p != null, "商品不存在");
			JsonObject o = ok("成功");
			for (String k : new String[] { "id", "name", "price", "currentprice", "volume", "score", "spec", "attr" }) {
				o.add(k, p.get(k));
			}
			int stock = 0;
			for (JsonObject k : Store.rows(p.getAsJsonArray("stocks"))) {
				stock += n(k, "stock");
			}
			o.addProperty("stock", stock);
			o.addProperty("imgurl", st.img("p", p));
			return o;
		});
		sv.json("product/imglist.aspx", q -> {
			JsonObject p = st.byId("products", q.s("id"));
			need(p != null, "商品不存在");
			return page(Store.rows(st.imgs("p", p)), q);
		});
		// spec is {"<spec name>":"<option>",…} (or "" for a product without specs); stock rows are keyed by the options
		// in the order of the product's specs, joined by ",".
		sv.json("stock/getstock.aspx", q -> {
			JsonObject p = st.byId("products", q.s("productid"));
			need(p != null, "商品不存在");
			JsonObject chosen = q.s("spec").isEmpty() ? new JsonObject() : JsonParser.parseString(q.s("spec")).getAsJsonObject();
			List<String> key = new ArrayList<>();
			for (JsonObject sp : Store.rows(p.getAsJsonArray("spec"))) {
				key.add(chosen.has(s(sp, "name")) ? chosen.get(s(sp, "name")).getAsString() : "");
			}
			JsonObject k = Store.find(p.getAsJsonArray("stocks"), "spec", String.join(",", key));
			need(k != null, "请选择规格");
			JsonObject o = ok("成功");
			o.addProperty("stock", n(k, "stock"));
			o.addProperty("price", s(k, "price"));
			o.addProperty("stockid", s(k, "id"));
			return o;
		});
		// Deals of a type (5 shake, 6 today, 7 this week); slots (ascending) are the hours deals start: currslot the
		// running one, nextslot the next one (tomorrow's first after the last).
		sv.json("promotion/list.aspx", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject d : st.rows("promotions")) {
				if (q.s("type").isEmpty() || q.s("type").equals(s(d, "type"))) {
					JsonObject p = st.byId("products", s(d, "productid")), o = st.item(p);
					o.addProperty("price", s(p, "currentprice"));
					o.addProperty("currentprice", s(d, "currentprice"));
					o.addProperty("discount", String.format("%.1f折",
							Double.parseDouble(s(d, "currentprice")) * 10 / Double.parseDouble(s(p, "currentprice"))));
					l.add(o);
				}
			}
			JsonObject o = page(l, q);
			List<Integer> slots = new ArrayList<>();
			st.db.getAsJsonArray("slots").forEach(e -> slots.add(e.getAsInt()));
			int hour = LocalTime.now().getHour(), next = slots.get(0), curr = slots.get(slots.size() - 1);
			for (int h : slots) {
				if (h <= hour) {
					curr = h;
				} else if (next <= hour) {
					next = h;
				}
			}
			o.addProperty("nextslot", next);
			o.addProperty("currslot", curr);
			return o;
		});
		sv.json("comment/list.aspx", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : st.rows("comments")) {
				if (s(c, "productid").equals(q.s("productid"))) {
					JsonObject o = new JsonObject();
					for (String k : new String[] { "nickname", "date", "contents" }) {
						o.addProperty(k, s(c, k));
					}
					l.add(o);
				}
			}
			Collections.reverse(l);
			return page(l, q);
		});
		// Detailid names a row of one of the member's orders; the order counts as reviewed when all its rows are.
		sv.json("comment/add.aspx", q -> {
			JsonObject m = st.member(q), row = null, order = null;
			for (JsonObject o : Store.rows(Store.arr(m, "orders"))) {
				if (row == null && (row = Store.find(o.getAsJsonArray("products"), "id", q.s("detailid"))) != null) {
					order = o;
				}
			}
			need(row != null, "订单商品不存在");
			need(!q.s("contents").isEmpty(), "请填写评论");
			JsonObject c = new JsonObject();
			c.addProperty("productid", s(row, "productid"));
			c.addProperty("nickname", s(m, "nickname"));
			c.addProperty("date", Store.today());
			c.addProperty("contents", q.s("contents"));
			Store.arr(st.db, "comments").add(c);
			row.addProperty("commented", true);
			boolean all = true;
			for (JsonObject r : Store.rows(order.getAsJsonArray("products"))) {
				all &= r.has("commented");
			}
			if (all) {
				order.addProperty("status", "5");
			}
			return ok("评论成功");
		});
		sv.json("system/messagelist.aspx", q -> page(st.rows("messages"), q));
		sv.json("cate/menulist.aspx", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : st.rows("menucates")) {
				l.add(st.named(c, "menucate"));
			}
			return page(l, q);
		});
		sv.json("productmenu/list.aspx", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject r : st.rows("recipes")) {
				if (q.s("cateid").isEmpty() || q.s("cateid").equals(s(r, "cateid"))) {
					l.add(st.named(r, "menu"));
				}
			}
			return page(l, q);
		});
		sv.json("productmenu/detail.aspx", q -> {
			JsonObject r = st.byId("recipes", q.s("id"));
			need(r != null, "菜谱不存在");
			JsonObject o = st.named(r, "menu");
			o.addProperty("res", 1);
			o.addProperty("des", s(r, "des"));
			o.add("attr", r.get("attr"));
			return o;
		});
		sv.json("productmenu/imglist.aspx", q -> {
			JsonObject r = st.byId("recipes", q.s("id"));
			need(r != null, "菜谱不存在");
			return page(Store.rows(st.imgs("menu", r)), q);
		});
	}
}

package stub.server;

import static stub.server.ShopServer.fail;
import static stub.server.ShopServer.ok;
import static stub.server.ShopServer.page;
import static stub.server.Store.money;
import static stub.server.Store.n;
import static stub.server.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the shop server's order API: orders and returns, delivery areas, pick-up stations and freight,
 * the members' addresses, and payment (a WeChat order answer and a web pay page; neither takes money, so orders
 * stay unpaid).
 */
final class OrderApi {
	private OrderApi() {
	}

	static void register(ShopServer sv) {
		Store st = sv.store;
		// products is "<productid>_<count>_<stockid>," per row; the rows leave the cart and come off the stock.
		sv.json("order/add.aspx", q -> {
			JsonObject m = st.member(q);
			if (m == null || q.s("receiver").isEmpty()) {
				return fail(m == null ? "请先登录" : "请选择收货地址");
			}
			JsonArray rows = new JsonArray();
			List<JsonObject> stocks = new ArrayList<>(), used = new ArrayList<>();
			double sum = 0;
			for (String item : q.s("products").split(",")) {
				String[] f = item.trim().split("_");
				JsonObject p = st.byId("products", f[0]);
				JsonObject k = p == null || f.length < 3 ? null : Store.find(p.getAsJsonArray("stocks"), "id", f[2]);
				int count = f.length < 3 ? 0 : Integer.parseInt(f[1]);
				if (k == null || count < 1 || n(k, "stock") < count) {
					return fail(k == null ? "商品不存在" : "库存不足");
				}
				JsonObject c = null;
				for (JsonObject r : Store.rows(Store.arr(m, "cart"))) {
					c = s(r, "stockid").equals(f[2]) && s(r, "productid").equals(f[0]) ? r : c;
				}
				JsonObject r = new JsonObject();
				r.addProperty("id", st.id());
				r.addProperty("productid", f[0]);
				r.addProperty("name", c == null ? s(p, "name") : s(c, "name"));
				r.addProperty("price", c == null ? s(k, "price") : s(c, "currentprice"));
				r.addProperty("buycount", count);
				r.addProperty("imgurl", st.img("p" + f[0] + ".png"));
				rows.add(r);
				stocks.add(k);
				sum += count * Double.parseDouble(s(r, "price"));
				used.add(c);
			}
			if (rows.isEmpty()) {
				return fail("请选择商品");
			}
			for (int i = 0; i < rows.size(); i++) {
				int count = n(rows.get(i).getAsJsonObject(), "buycount");
				JsonObject p = st.byId("products", s(rows.get(i).getAsJsonObject(), "productid"));
				stocks.get(i).addProperty("stock", n(stocks.get(i), "stock") - count);
				p.addProperty("volume", n(p, "volume") + count);
				Store.arr(m, "cart").remove(used.get(i));
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", st.id());
			o.addProperty("ordernumber", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + s(o, "id"));
			o.addProperty("status", "1");
			o.add("products", rows);
			o.addProperty("payprice", money(sum + (q.s("stationid").isEmpty() ? freight(st, sum) : 0)));
			for (String k : new String[] { "receiver", "place", "payway", "stationid", "remark", "expectsenddate" }) {
				o.addProperty(k, q.s(k));
			}
			Store.arr(m, "orders").add(o);
			JsonObject a = ok("下单成功");
			a.addProperty("orderid", s(o, "id"));
			return a;
		});
		// status "" = all; newest first; products travel as a string holding the JSON array (OrderInfo).
		sv.json("order/list.aspx", q -> {
			JsonObject m = st.member(q);
			if (m == null) {
				return fail("请先登录");
			}
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : Store.rows(Store.arr(m, "orders"))) {
				if (q.s("status").isEmpty() || q.s("status").equals(s(o, "status"))) {
					JsonObject e = new JsonObject();
					for (String k : new String[] { "id", "ordernumber", "status", "payprice" }) {
						e.addProperty(k, s(o, k));
					}
					e.addProperty("products", o.get("products").toString());
					l.add(e);
				}
			}
			Collections.reverse(l);
			return page(l, q);
		});
		sv.json("order/update.aspx", q -> {
			JsonObject o = order(st, q);
			if (o == null || q.s("status").isEmpty()) {
				return fail("订单不存在");
			}
			o.addProperty("status", q.s("status"));
			return ok("处理成功");
		});
		sv.json("productreturn/add.aspx", q -> {
			JsonObject o = order(st, q);
			if (o == null) {
				return fail("订单不存在");
			}
			o.addProperty("status", "6");
			o.addProperty("returntype", q.s("type"));
			o.addProperty("returnamount", q.s("amount"));
			return ok("申请退货成功");
		});
		sv.json("area/list.aspx", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject a : st.rows("areas")) {
				l.add(idName(a));
			}
			return page(l, q);
		});
		// area is the area's name, as the addresses hold it; webdate is the hour after which pick-up is a day later.
		sv.json("station/list.aspx", q -> {
			JsonObject a = Store.find(Store.arr(st.db, "areas"), "name", q.s("area"));
			if (a == null) {
				return fail("该区域暂未开通");
			}
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject t : Store.rows(a.getAsJsonArray("stations"))) {
				l.add(idName(t));
			}
			JsonObject o = page(l, q);
			o.addProperty("webdate", s(st.db, "webdate"));
			return o;
		});
		sv.json("station/getfreight.aspx", q -> {
			JsonObject o = ok("成功");
			o.addProperty("freight", money(freight(st, Double.parseDouble(q.s("orderprice").isEmpty() ? "0" : q.s("orderprice")))));
			return o;
		});
		sv.json("member/receiver/list.aspx", q -> {
			JsonObject m = st.member(q);
			return m == null ? fail("请先登录") : page(Store.rows(Store.arr(m, "addrs")), q);
		});
		sv.json("member/receiver/add.aspx", q -> {
			JsonObject m = st.member(q);
			if (m == null) {
				return fail("请先登录");
			}
			JsonObject a = new JsonObject();
			a.addProperty("id", st.id());
			Store.arr(m, "addrs").add(a);
			fill(m, a, q);
			return ok("添加成功");
		});
		sv.json("member/receiver/update.aspx", q -> {
			for (JsonObject m : st.rows("members")) {
				JsonObject a = Store.find(Store.arr(m, "addrs"), "id", q.s("id"));
				if (a != null) {
					fill(m, a, q);
					return ok("修改成功");
				}
			}
			return fail("地址不存在");
		});
		sv.json("member/receiver/delete.aspx", q -> {
			for (JsonObject m : st.rows("members")) {
				JsonObject a = Store.find(Store.arr(m, "addrs"), "id", q.s("id"));
				if (a != null) {
					Store.arr(m, "addrs").remove(a);
					return ok("删除成功");
				}
			}
			return fail("地址不存在");
		});
		sv.json("pay/wechatpay.aspx", q -> {
			JsonObject o = order(st, q);
			if (o == null || !s(o, "status").equals("1")) {
				return fail(o == null ? "订单不存在" : "订单无需支付");
			}
			JsonObject a = ok("成功");
			a.addProperty("appid", s(st.db.getAsJsonObject("wx"), "appid"));
			a.addProperty("partnerid", s(st.db.getAsJsonObject("wx"), "partnerid"));
			a.addProperty("prepayid", "wx" + s(o, "ordernumber"));
			a.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
			a.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			String text = "appid=" + s(a, "appid") + "&noncestr=" + s(a, "noncestr") + "&package=Sign=WXPay&partnerid="
					+ s(a, "partnerid") + "&prepayid=" + s(a, "prepayid") + "&timestamp=" + s(a, "timestamp");
			byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			a.addProperty("sign", String.format("%032X", new BigInteger(1, md5)));
			return a;
		});
		// The web pay page takes no money: it leads to the failure address the pay screen watches for.
		sv.json("pay/orderpay.aspx", q -> {
			JsonObject o = order(st, q);
			String fail = st.url + "apipay/payfail.aspx";
			return "<html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"3;url=" + fail + "\"></head><body>"
					+ (o == null ? "<p>订单不存在</p>" : "<p>订单号: " + s(o, "ordernumber") + "</p><p>应付: ￥" + s(o, "payprice") + "</p>")
					+ "<p>本站不收款，订单仍为待付款。</p><a href=\"" + fail + "\">返回</a></body></html>";
		});
		sv.route("apipay/payfail.aspx", q -> "<html><head><meta charset=\"utf-8\"></head><body>支付失败</body></html>");
		sv.route("apipay/paysuccess.aspx", q -> "<html><head><meta charset=\"utf-8\"></head><body>支付成功</body></html>");
	}

	/** The order named by orderid, among the member's (memberid) or, without one, everyone's. */
	private static JsonObject order(Store st, ShopServer.Req q) {
		for (JsonObject m : st.rows("members")) {
			JsonObject o = Store.find(Store.arr(m, "orders"), "id", q.s("orderid"));
			if (o != null && (q.s("memberid").isEmpty() || q.s("memberid").equals(s(m, "id")))) {
				return o;
			}
		}
		return null;
	}

	private static double freight(Store st, double sum) {
		return sum >= n(st.db, "freefrom") ? 0 : n(st.db, "freight");
	}

	private static JsonObject idName(JsonObject r) {
		JsonObject o = new JsonObject();
		o.addProperty("id", s(r, "id"));
		o.addProperty("name", s(r, "name"));
		return o;
	}

	/** Sets an address from the form; a default address makes the member's others not default. */
	private static void fill(JsonObject m, JsonObject a, ShopServer.Req q) {
		for (String k : new String[] { "name", "mobile", "area", "address" }) {
			a.addProperty(k, q.s(k));
		}
		boolean def = !q.s("isdefault").equalsIgnoreCase("False");
		if (def) {
			for (JsonObject o : Store.rows(Store.arr(m, "addrs"))) {
				o.addProperty("isdefault", "False");
			}
		}
		a.addProperty("isdefault", def ? "True" : "False");
	}
}

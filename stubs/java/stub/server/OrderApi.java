package stub.server;

import static stub.server.ShopServer.need;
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
			need(!q.s("receiver").isEmpty(), "请选择收货地址");
			JsonArray rows = new JsonArray();
			List<Runnable> take = new ArrayList<>();
			double sum = 0;
			for (String item : q.s("products").split(",")) {
				String[] f = item.trim().split("_");
				JsonObject p = st.byId("products", f[0]);
				JsonObject k = p == null || f.length < 3 ? null : Store.find(p.getAsJsonArray("stocks"), "id", f[2]);
				need(k != null, "商品不存在");
				int count = Integer.parseInt(f[1]);
				need(count > 0 && n(k, "stock") >= count, "库存不足");
				JsonObject c = Store.cartRow(m, f[0], f[2]), r = new JsonObject();
				r.addProperty("id", st.id());
				r.addProperty("productid", f[0]);
				r.addProperty("name", c == null ? s(p, "name") : s(c, "name"));
				r.addProperty("price", c == null ? s(k, "price") : s(c, "currentprice"));
				r.addProperty("buycount", count);
				rows.add(r);
				sum += count * Double.parseDouble(s(r, "price"));
				take.add(() -> {
					k.addProperty("stock", n(k, "stock") - count);
					p.addProperty("volume", n(p, "volume") + count);
					Store.arr(m, "cart").remove(c);
				});
			}
			take.forEach(Runnable::run);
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
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : Store.rows(Store.arr(st.member(q), "orders"))) {
				if (q.s("status").isEmpty() || q.s("status").equals(s(o, "status"))) {
					for (JsonObject r : Store.rows(o.getAsJsonArray("products"))) {
						r.addProperty("imgurl", st.img("p" + s(r, "productid") + ".png"));
					}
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
			order(st, q).addProperty("status", q.s("status"));
			return ok("处理成功");
		});
		sv.json("productreturn/add.aspx", q -> {
			order(st, q).addProperty("status", "6");
			return ok("申请退货成功");
		});
		sv.json("area/list.aspx", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject a : st.rows("areas")) {
				l.add(st.named(a, null));
			}
			return page(l, q);
		});
		// area is the area's name, as the addresses hold it; webdate is the hour after which pick-up is a day later.
		sv.json("station/list.aspx", q -> {
			JsonObject a = Store.find(Store.arr(st.db, "areas"), "name", q.s("area"));
			need(a != null, "该区域暂未开通");
			JsonObject o = page(Store.rows(a.getAsJsonArray("stations")), q);
			o.addProperty("webdate", s(st.db, "webdate"));
			return o;
		});
		sv.json("station/getfreight.aspx", q -> {
			JsonObject o = ok("成功");
			o.addProperty("freight", money(freight(st, Double.parseDouble(q.s("orderprice").isEmpty() ? "0" : q.s("orderprice")))));
			return o;
		});
		sv.json("member/receiver/list.aspx", q -> page(Store.rows(Store.arr(st.member(q), "addrs")), q));
		sv.json("member/receiver/add.aspx", q -> {
			JsonObject m = st.member(q), a = new JsonObject();
			a.addProperty("id", st.id());
			Store.arr(m, "addrs").add(a);
			fill(m, a, q);
			return ok("添加成功");
		});
		sv.json("member/receiver/update.aspx", q -> {
			JsonObject[] r = st.owned("addrs", q.s("id"), "地址不存在");
			fill(r[0], r[1], q);
			return ok("修改成功");
		});
		sv.json("member/receiver/delete.aspx", q -> {
			JsonObject[] r = st.owned("addrs", q.s("id"), "地址不存在");
			Store.arr(r[0], "addrs").remove(r[1]);
			return ok("删除成功");
		});
		sv.json("pay/wechatpay.aspx", q -> {
			JsonObject o = order(st, q);
			need(s(o, "status").equals("1"), "订单无需支付");
			JsonObject a = ok("成功");
			a.addProperty("appid", s(st.db.getAsJsonObject("wx"), "appid"));
			a.addProperty("partnerid", s(st.db.getAsJsonObject("wx"), "partnerid"));
			a.addProperty("prepayid", "wx" + s(o, "ordernumber"));
			a.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
			a.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			String text = "appid=" + s(a, "appid") + "&noncestr=" + s(a, "noncestr") + "&package=Sign=WXPay&partnerid="
					+ s(a, "partnerid") + "&prepayid=" + s(a, "prepayid") + "&timestamp=" + s(a, "timestamp");
			// WeChat Pay's v2 app signing appends "&key=" and the merchant API key to these sorted
			// fields before taking the upper-case MD5; this stub hashes the fields alone, so the
			// sign is not one WeChat Pay would accept.
			byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			a.addProperty("sign", String.format("%032X", new BigInteger(1, md5)));
			return a;
		});
		// The web pay page takes no money: it leads to the failure address the pay screen watches for.
		sv.json("pay/orderpay.aspx", q -> {
			JsonObject o = order(st, q);
			String fail = st.url + "apipay/payfail.aspx";
			return "<html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"3;url=" + fail + "\"></head><body>"
					+ "<p>订单号: " + s(o, "ordernumber") + "</p><p>应付: ￥" + s(o, "payprice") + "</p>"
					+ "<p>本站不收款，订单仍为待付款。</p><a href=\"" + fail + "\">返回</a></body></html>";
		});
		sv.route("apipay/payfail.aspx", q -> "<html><head><meta charset=\"utf-8\"></head><body>支付失败</body></html>");
	}

	/** The order named by orderid, among the member's (memberid) or, without one, everyone's. */
	private static JsonObject order(Store st, ShopServer.Req q) {
		JsonObject[] r = st.owned("orders", q.s("orderid"), "订单不存在");
		need(q.s("memberid").isEmpty() || q.s("memberid").equals(s(r[0], "id")), "订单不存在");
		return r[1];
	}

	private static double freight(Store st, double sum) {
		return sum >= n(st.db, "freefrom") ? 0 : n(st.db, "freight");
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

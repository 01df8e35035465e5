package stub.server;

import static stub.server.ShopServer.fail;
import static stub.server.ShopServer.ok;
import static stub.server.ShopServer.page;
import static stub.server.Store.n;
import static stub.server.Store.s;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the shop server's points shop (items, exchanges), the about pages and contact phone, and for the
 * update server (Default.aspx with the APK it offers).
 */
final class InfoApi {
	private InfoApi() {
	}

	static void register(ShopServer sv) {
		Store st = sv.store;
		sv.json("productfree/list.aspx", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject f : st.rows("free")) {
				l.add(free(st, f));
			}
			if (q.s("order").equals("cost")) {
				l.sort(Comparator.comparingInt(f -> n(f, "cost")));
			}
			return page(l, q);
		});
		sv.json("member/exchange/add.aspx", q -> {
			JsonObject m = st.member(q), f = st.byId("free", q.s("productid"));
			if (m == null || f == null || n(m, "score") < n(f, "cost")) {
				return fail(m == null ? "请先登录" : f == null ? "商品不存在" : "积分不足");
			}
			m.addProperty("score", n(m, "score") - n(f, "cost"));
			JsonObject r = free(st, f);
			r.remove("id");
			r.addProperty("issend", "False");
			r.addProperty("date", Store.today());
			Store.arr(m, "exchanges").add(r);
			return ok("兑换成功");
		});
		sv.json("member/exchange/list.aspx", q -> {
			JsonObject m = st.member(q);
			if (m == null) {
				return fail("请先登录");
			}
			List<JsonObject> l = Store.rows(Store.arr(m, "exchanges"));
			Collections.reverse(l);
			return page(l, q);
		});
		// contents is the address of the page, which the app opens in a WebView.
		sv.json("about/detail.aspx", q -> {
			JsonObject a = st.byId("abouts", q.s("id"));
			if (a == null) {
				return fail("页面不存在");
			}
			JsonObject o = ok("成功");
			o.addProperty("title", s(a, "title"));
			o.addProperty("contents", st.url + "page/about" + s(a, "id") + ".html");
			return o;
		});
		sv.route("page/", q -> {
			JsonObject a = st.byId("abouts", q.path.replaceAll("\\D", ""));
			return a == null ? "<html><body>页面不存在</body></html>" : "<html><head><meta charset=\"utf-8\"><title>" + s(a, "title")
					+ "</title></head><body><h3>" + s(a, "title") + "</h3><p>" + s(a, "body") + "</p></body></html>";
		});
		sv.json("about/contact.aspx", q -> {
			JsonObject o = ok("成功");
			o.addProperty("contact_phone", s(st.db, "contact_phone"));
			return o;
		});
		// The update server answers result 0 (found) with the versionCode it offers and where the APK is.
		sv.route("Default.aspx", q -> {
			JsonObject o = new JsonObject();
			o.addProperty("result", 0);
			o.addProperty("Version", sv.version);
			o.addProperty("Url", sv.url() + "app.apk");
			return o;
		});
		sv.route("app.apk", q -> ("stand-in apk, version " + sv.version).getBytes(StandardCharsets.UTF_8));
	}

	/** A points-shop item (ScoreInfo). */
	private static JsonObject free(Store st, JsonObject f) {
		JsonObject o = new JsonObject();
		o.addProperty("id", s(f, "id"));
		o.addProperty("name", s(f, "name"));
		o.addProperty("cost", n(f, "cost"));
		o.addProperty("imgurl", st.img("free" + s(f, "id") + ".png"));
		return o;
	}
}

package stub.server;

import static stub.server.ShopServer.need;
import static stub.server.ShopServer.ok;
import static stub.server.ShopServer.page;
import static stub.server.Store.n;
import static stub.server.Store.s;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
			return page(l, q);
		});
		sv.json("member/exchange/add.aspx", q -> {
			JsonObject m = st.member(q), f = st.byId("free", q.s("productid"));
			need(f != null, "商品不存在");
			need(n(m, "score") >= n(f, "cost"), "积分不足");
			m.addProperty("score", n(m, "score") - n(f, "cost"));
			JsonObject r = new JsonObject();
			r.addProperty("id", s(f, "id"));
			r.addProperty("issend", "False");
			r.addProperty("date", Store.today());
			Store.arr(m, "exchanges").add(r);
			return ok("兑换成功");
		});
		// An exchange keeps the item's id, whether it was sent and its date; newest first (RecordInfo).
		sv.json("member/exchange/list.aspx", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject r : Store.rows(Store.arr(st.member(q), "exchanges"))) {
				JsonObject o = free(st, st.byId("free", s(r, "id")));
				o.add("issend", r.get("issend"));
				o.add("date", r.get("date"));
				l.add(0, o);
			}
			return page(l, q);
		});
		// contents is the address of the page, which the app opens in a WebView.
		sv.json("about/detail.aspx", q -> {
			JsonObject a = st.byId("abouts", q.s("id"));
			need(a != null, "页面不存在");
			JsonObject o = ok("成功");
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
		JsonObject o = st.named(f, "free");
		o.addProperty("cost", n(f, "cost"));
		return o;
	}
}

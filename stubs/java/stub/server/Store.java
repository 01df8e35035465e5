package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the shop's database: the seed (stub/server/seed.json on the class path) loaded into JSON rows, and
 * everything the members change (members, carts, favourites, addresses, orders, comments, points) kept in memory.
 * A member's own rows live in arrays of the member's row: cart, colls, addrs, orders, exchanges.
 */
class Store {
	final JsonObject db;
	final String url;
	/** Uploaded files (profile photos) by their name under img/. */
	final Map<String, byte[]> files = new HashMap<>();
	private int seq = 1000;

	Store(String url) {
		this.url = url;
		db = JsonParser.parseReader(new InputStreamReader(Store.class.getResourceAsStream("/stub/server/seed.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** A new id for a row made at run time. */
	String id() {
		return String.valueOf(++seq);
	}

	String img(String name) {
		return url + "img/" + name;
	}

	/** The main picture of a row: img/<prefix><id>.png. */
	String img(String prefix, JsonObject r) {
		return img(prefix + s(r, "id") + ".png");
	}

	static String today() {
		return LocalDate.now().toString();
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static int n(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	static String money(double d) {
		return String.format("%.2f", d);
	}

	/** The array o[k], made empty when missing. */
	static JsonArray arr(JsonObject o, String k) {
		if (!o.has(k)) {
			o.add(k, new JsonArray());
		}
		return o.getAsJsonArray(k);
	}

	static List<JsonObject> rows(JsonArray a) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : a) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	List<JsonObject> rows(String table) {
		return rows(arr(db, table));
	}

	static JsonObject find(JsonArray a, String k, String v) {
		for (JsonElement e : a) {
			if (s(e.getAsJsonObject(), k).equals(v)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	JsonObject byId(String table, String id) {
		return find(arr(db, table), "id", id);
	}

	/** The member the request names by memberid; the request is refused without one. */
	JsonObject member(ShopServer.Req q) {
		JsonObject m = byId("members", q.s("memberid"));
		ShopServer.need(m != null, "请先登录");
		return m;
	}

	/** {member, row} of the row with this id among the members' rows k (cart, addrs, orders); refused when none. */
	JsonObject[] owned(String k, String id, String missing) {
		for (JsonObject m : rows("members")) {
			JsonObject r = find(arr(m, k), "id", id);
			if (r != null) {
				return new JsonObject[] { m, r };
			}
		}
		throw new ShopServer.Refused(missing);
	}

	/** The member's cart row of this product and stock row, or null. */
	static JsonObject cartRow(JsonObject m, String productid, String stockid) {
		for (JsonObject r : rows(arr(m, "cart"))) {
			if (s(r, "productid").equals(productid) && s(r, "stockid").equals(stockid)) {
				return r;
			}
		}
		return null;
	}

	/** The price a member pays for one stock row now: a deal price while the product is on a deal (type 6, 7), the
	 *  shake price (type 5) once a day, which marks the member as having shaken today; else the stock's price. */
	String price(JsonObject product, JsonObject stock, JsonObject m) {
		for (JsonObject d : rows("promotions")) {
			if (s(d, "productid").equals(s(product, "id"))) {
				if (!s(d, "type").equals("5")) {
					return s(d, "currentprice");
				}
				if (!s(m, "shake").equals(today())) {
					m.addProperty("shake", today());
					return s(d, "currentprice");
				}
			}
		}
		return s(stock, "price");
	}

	/** A product as the lists carry it (CommodityInfo): price is the selling price, spec a string holding JSON. */
	JsonObject item(JsonObject p) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "id", "name", "score", "volume" }) {
			o.add(k, p.get(k));
		}
		o.addProperty("price", s(p, "currentprice"));
		o.addProperty("imgurl", img("p", p));
		o.addProperty("spec", p.get("spec").toString());
		return o;
	}

	/** {id, name} of a row, with its picture (imgurl) when prefix is given (ClassifyInfo, AreaInfo, ScoreInfo). */
	JsonObject named(JsonObject r, String prefix) {
		JsonObject o = new JsonObject();
		o.addProperty("id", s(r, "id"));
		o.addProperty("name", s(r, "name"));
		if (prefix != null) {
			o.addProperty("imgurl", img(prefix, r));
		}
		return o;
	}

	/** Image rows {imgurl, isdefault} of a product or recipe with n pictures; the first is its main picture. */
	JsonArray imgs(String prefix, JsonObject o) {
		JsonArray a = new JsonArray();
		for (int k = 0; k < Math.max(n(o, "imgs"), 1); k++) {
			JsonObject i = new JsonObject();
			i.addProperty("imgurl", img(prefix + s(o, "id") + (k == 0 ? "" : "_" + k) + ".png"));
			i.addProperty("isdefault", k == 0 ? "True" : "False");
			a.add(i);
		}
		return a;
	}
}

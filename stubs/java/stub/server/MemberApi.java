package stub.server;

import static stub.server.ShopServer.need;
import static stub.server.ShopServer.ok;
import static stub.server.Store.n;
import static stub.server.Store.s;
import static stub.server.Store.today;

import com.google.gson.JsonObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the shop server's member API (login, register, password, profile, points, sign-in, feedback) and
 * for the SMS gateway the app sends its verification codes through.
 */
final class MemberApi {
	private MemberApi() {
	}

	static void register(ShopServer sv) {
		Store st = sv.store;
		sv.json("member/login.aspx", q -> {
			JsonObject m = Store.find(Store.arr(st.db, "members"), "loginname", q.s("loginname"));
			need(m != null, "该用户不存在");
			need(s(m, "loginpwd").equals(q.s("loginpwd")), "密码错误");
			JsonObject o = ok("登录成功");
			o.addProperty("memberid", s(m, "id"));
			return o;
		});
		sv.json("member/register.aspx", q -> {
			need(!q.s("loginname").isEmpty() && !q.s("loginpwd").isEmpty(), "请填写手机号和密码");
			need(Store.find(Store.arr(st.db, "members"), "loginname", q.s("loginname")) == null, "该手机号已注册");
			JsonObject m = new JsonObject();
			m.addProperty("id", st.id());
			m.addProperty("loginname", q.s("loginname"));
			m.addProperty("loginpwd", q.s("loginpwd"));
			m.addProperty("nickname", q.s("loginname"));
			m.addProperty("score", n(st.db, "newscore"));
			Store.arr(st.db, "members").add(m);
			JsonObject o = ok("注册成功");
			o.addProperty("memberid", s(m, "id"));
			return o;
		});
		sv.json("member/changepwd.aspx", q -> {
			JsonObject m = Store.find(Store.arr(st.db, "members"), "loginname", q.s("mobile"));
			need(m != null, "该手机号未注册");
			need(!q.s("newpwd").isEmpty(), "请填写新密码");
			m.addProperty("loginpwd", q.s("newpwd"));
			return ok("修改成功");
		});
		sv.json("member/info/detail.aspx", q -> {
			JsonObject m = st.member(q);
			JsonObject o = ok("成功");
			for (String k : new String[] { "nickname", "realname", "face", "address" }) {
				o.addProperty(k, s(m, k));
			}
			return o;
		});
		sv.json("member/info/update.aspx", q -> {
			JsonObject m = st.member(q);
			for (String k : new String[] { "nickname", "realname", "address" }) {
				if (q.p.containsKey(k)) {
					m.addProperty(k, q.s(k));
				}
			}
			byte[] face = q.files.get("face");
			if (face != null && face.length > 0) {
				String name = "face/" + s(m, "id") + "_" + st.id() + ".jpg";
				st.files.put(name, face);
				m.addProperty("face", st.img(name));
			}
			return ok("修改成功");
		});
		sv.json("member/finance/detail.aspx", q -> {
			JsonObject o = ok("成功");
			o.addProperty("score", n(st.member(q), "score"));
			return o;
		});
		// 1 = the member may shake today; a shake prize put into the cart marks the day (Store.price).
		sv.json("member/sign/check.aspx", q -> {
			need(!today().equals(s(st.member(q), "shake")), "您今天已摇过，明天再来吧");
			return ok("可以摇一摇");
		});
		sv.json("member/sign/add.aspx", q -> {
			JsonObject m = st.member(q);
			need(!today().equals(s(m, "signed")), "今天已签到");
			m.addProperty("signed", today());
			m.addProperty("score", n(m, "score") + n(st.db, "signscore"));
			return ok("签到成功");
		});
		sv.json("member/feedback/add.aspx", q -> {
			need(!q.s("contents").isEmpty(), "请填写反馈意见");
			JsonObject f = new JsonObject();
			f.addProperty("memberid", q.s("memberid"));
			f.addProperty("contents", q.s("contents"));
			f.addProperty("date", today());
			Store.arr(st.db, "feedback").add(f);
			return ok("提交成功");
		});
		// SMS gateway: the text arrives URL-encoded in GB2312; answers "0,<id>" as the real gateway does.
		sv.route("qd/SMSSendYD", q -> {
			Map<String, String> f = new HashMap<>();
			ShopServer.Req.parse(q.query, Charset.forName("GB2312"), f);
			String mobile = f.getOrDefault("mobile", "");
			if (mobile.isEmpty()) {
				return "-1,";
			}
			sv.sms.add(new String[] { mobile, f.getOrDefault("sms", "") });
			return "0," + sv.sms.size();
		});
		sv.route("qd/messages", q -> {
			StringBuilder b = new StringBuilder();
			for (String[] m : sv.sms) {
				b.append(m[0]).append(' ').append(m[1]).append('\n');
			}
			return b.toString();
		});
	}
}

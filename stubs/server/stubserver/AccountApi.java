/*
 * Part of the stand-in backend (see StubServer): the account (UserHelp.login, register,
 * findPassword, GetUserByOauth, BindOauth), the 5-yuan red packet (WyhbActivity's
 * responseActivity, activity "1") and, for Weibo sign-in, the Weibo profile (users/show), all on
 * the store's "users" (see Users). A reset request is kept in "password_resets" in place of the
 * mail the backend would send.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.util.Map;

public class AccountApi implements Api {

	/** The red packet's activity id and amount in yuan. */
	static final String RED_PACKET = "1";
	static final int RED_PACKET_YUAN = 5;

	@Override
	public void register(Map<String, Handler> table) {
		table.put("login", AccountApi::login);
		table.put("register", AccountApi::register);
		table.put("forgotPassword", AccountApi::forgotPassword);
		table.put("getUserByOauth", AccountApi::getUserByOauth);
		table.put("bindOauth", AccountApi::bindOauth);
		table.put("responseActivity", AccountApi::responseActivity);
		table.put("/2/users/show.json", AccountApi::weiboUser);
	}

	/** The user named by e-mail address or user name, if the token is the account's own password. */
	static Object login(Request req, Store store) {
		JsonObject user = Users.byPassword(store, req.get("email"), req.get("password"));
		return user == null ? Api.fail("用户名或密码错误") : Api.ok(account(user));
	}

	/** A new user, whose name and e-mail address no other user has; a new user has the red packet to claim. */
	static Object register(Request req, Store store) {
		String name = req.get("username"), email = req.get("email"), password = Users.decrypt(req.get("password"));
		if (name == null || name.isEmpty() || email == null || !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+") || password == null
				|| password.isEmpty()) {
			return Api.fail("请填写用户名、正确的邮箱和密码");
		}
		long uid = 10000;
		for (JsonElement e : store.list("users")) {
			JsonObject u = e.getAsJsonObject();
			if (u.get("username").getAsString().equals(name)) {
				return Api.fail("用户名已存在");
			}
			if (u.get("email").getAsString().equalsIgnoreCase(email)) {
				return Api.fail("该邮箱已被注册");
			}
			uid = Math.max(uid, Long.parseLong(u.get("uid").getAsString()));
		}
		JsonObject user = new JsonObject();
		user.addProperty("uid", String.valueOf(uid + 1));
		user.addProperty("username", name);
		user.addProperty("email", email);
		user.addProperty("password", password);
		user.addProperty("level", "1");
		user.addProperty("exp", "0");
		user.addProperty("exp_next", "100");
		user.add("oauth", new JsonArray());
		user.add("activities", new JsonArray());
		store.list("users").add(user);
		return Api.ok(account(user));
	}

	/** Takes a reset request for a registered e-mail address. */
	static Object forgotPassword(Request req, Store store) {
		for (JsonElement e : store.list("users")) {
			JsonObject u = e.getAsJsonObject();
			if (u.get("email").getAsString().equalsIgnoreCase(String.valueOf(req.get("email")))) {
				JsonObject reset = new JsonObject();
				reset.add("uid", u.get("uid"));
				reset.add("email", u.get("email"));
				reset.addProperty("time", LocalDateTime.now().withNano(0).toString());
				store.list("password_resets").add(reset);
				return Api.ok(JsonNull.INSTANCE);
			}
		}
		return Api.fail("该邮箱未注册");
	}

	/** The user to whom the third-party id is bound; status "0" when none is, and the app offers to bind it. */
	static Object getUserByOauth(Request req, Store store) {
		JsonObject user = Users.byOauth(store, String.valueOf(req.get("uuid")));
		return user == null ? Api.fail("该账号尚未绑定") : Api.ok(account(user));
	}

	/** Binds a third-party id (web "qq", "wb" or "tb") to the user, unless another user has it. */
	static Object bindOauth(Request req, Store store) {
		JsonObject user = Users.byLogin(store, req.get("email"), req.get("password"));
		if (user == null) {
			return Api.fail("用户名或密码错误");
		}
		String web = String.valueOf(req.get("web")), uuid = req.get("uuid");
		String flag = web.equals("qq") ? "isbind_qq" : web.equals("wb") ? "isbind_sina" : web.equals("tb") ? "isbind_tb" : null;
		if (flag == null || uuid == null || uuid.isEmpty()) {
			return Api.fail("绑定信息不全");
		}
		JsonObject owner = Users.byOauth(store, uuid);
		if (owner != null && owner != user) {
			return Api.fail("该账号已绑定其他用户");
		}
		if (!user.has("oauth")) {
			user.add("oauth", new JsonArray());
		}
		JsonArray oauth = user.getAsJsonArray("oauth");
		for (int i = oauth.size() - 1; i >= 0; i--) {
			if (oauth.get(i).getAsJsonObject().get("web").getAsString().equals(web)) {
				oauth.remove(i);
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("web", web);
		o.addProperty("webname", req.get("webname"));
		o.addProperty("uuid", uuid);
		oauth.add(o);
		user.addProperty(flag, true);
		return Api.ok(JsonNull.INSTANCE);
	}

	/** Pays the red packet into the user's cash, once per user. */
	static Object responseActivity(Request req, Store store) {
		JsonObject user = Users.byUid(store, req.get("uid"));
		if (user == null) {
			return Api.fail("用户不存在");
		}
		if (!RED_PACKET.equals(req.get("aid"))) {
			return Api.fail("活动不存在");
		}
		if (claimed(user)) {
			return Api.fail("您已领取过五元红包");
		}
		if (!user.has("activities")) {
			user.add("activities", new JsonArray());
		}
		user.getAsJsonArray("activities").add(RED_PACKET);
		for (String k : new String[] {"cash", "cash_all"}) {
			user.addProperty(k, String.valueOf(Users.number(user, k) + RED_PACKET_YUAN));
		}
		JsonObject ok = Api.ok(JsonNull.INSTANCE);
		ok.addProperty("info", "领取成功");
		return ok;
	}

	/** Weibo's users/show for the signed-in Weibo user: id and screen_name (the name the app binds under). */
	static Object weiboUser(Request req, Store store) {
		String uid = req.get("uid");
		if (uid == null || req.get("access_token") == null) {
			JsonObject error = new JsonObject();
			error.addProperty("error", "invalid_request");
			error.addProperty("error_code", 10016);
			return error;
		}
		JsonObject user = new JsonObject();
		user.addProperty("id", Long.parseLong(uid));
		user.addProperty("screen_name", "微博用户" + uid);
		return user;
	}

	/** What login, register and getUserByOauth answer: rewardNotice 1 while the red packet is unclaimed. */
	private static JsonObject account(JsonObject user) {
		JsonObject data = new JsonObject();
		data.add("uid", user.get("uid"));
		data.add("username", user.get("username"));
		data.add("email", user.get("email"));
		data.addProperty("rewardNotice", claimed(user) ? 0 : 1);
		return data;
	}

	private static boolean claimed(JsonObject user) {
		return user.has("activities") && user.getAsJsonArray("activities").contains(new JsonPrimitive(RED_PACKET));
	}
}

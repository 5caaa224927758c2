/*
 * Part of the stand-in backend (see StubServer): the member centre. The user's profile, balances
 * and address (getUserInfo, getAvatar, updateAvatar, updateUsername, updateAddress), the areas of
 * an address (getTopArea, getSubArea, from "areas": {id, name, fid}, fid "0" for a province), the
 * daily sign-in (todaySign, getSignStatus, signin, from "signins": {uid, date}), the messages
 * (getMessageInfo, seeMessage, delMessage, from "messages"), feedback (responseMsg, into
 * "feedback") and the invitation records (getUserInviteinfo, from "invites").
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MemberApi implements Api {

	/** Points for a sign-in, and from the COMBO_DAYS-th day in a row on. */
	static final int SIGN_POINTS = 5, COMBO_POINTS = 10, COMBO_DAYS = 5;
	/** Invitation records per page of getUserInviteinfo (the app sends no perpage). */
	static final int INVITES_PER_PAGE = 10;

	private Map<String, Handler> table;

	@Override
	public void register(Map<String, Handler> table) {
		this.table = table;
		table.put("getUserInfo", MemberApi::getUserInfo);
		table.put("getAvatar", MemberApi::getAvatar);
		table.put("updateAvatar", this::updateAvatar);
		table.put("updateUsername", MemberApi::updateUsername);
		table.put("updateAddress", MemberApi::updateAddress);
		table.put("getTopArea", (req, store) -> Api.ok(areas(store, "0")));
		table.put("getSubArea", (req, store) -> Api.ok(areas(store, req.get("id"))));
		table.put("todaySign", (req, store) -> Api.ok(new JsonPrimitive(signed(store, req.get("uid"), LocalDate.now()))));
		table.put("getSignStatus", MemberApi::getSignStatus);
		table.put("signin", MemberApi::signin);
		table.put("getMessageInfo", MemberApi::getMessageInfo);
		table.put("seeMessage", MemberApi::seeMessage);
		table.put("delMessage", MemberApi::delMessage);
		table.put("responseMsg", MemberApi::responseMsg);
		table.put("getUserInviteinfo", MemberApi::getUserInviteinfo);
	}

	/** The profile as model/UserInfo: counts and numbers as integer text, the balances as they stand. */
	static Object getUserInfo(Request req, Store store) {
		JsonObject user = Users.byLogin(store, req.get("email"), req.get("password"));
		if (user == null) {
			return Api.fail("用户名或密码错误");
		}
		String uid = user.get("uid").getAsString();
		JsonObject data = new JsonObject();
		data.addProperty("id", uid);
		for (String k : new String[] {"consignee", "location", "zip_code", "qq", "phone", "alipay_account", "bank_account"}) {
			data.addProperty(k, user.has(k) ? user.get(k).getAsString() : "");
		}
		for (String k : new String[] {"level", "exp", "exp_next", "point_tb", "point_tb_to", "point_site"}) {
			data.addProperty(k, String.valueOf(Users.number(user, k)));
		}
		for (String k : new String[] {"cash", "cash_to", "cash_all"}) {
			data.addProperty(k, user.has(k) ? user.get(k).getAsString() : "0");
		}
		for (String k : new String[] {"isbind_tb", "isbind_sina", "isbind_qq"}) {
			data.addProperty(k, user.has(k) && user.get(k).getAsBoolean());
		}
		data.addProperty("order_count", String.valueOf(Api.mine(store.list("orders"), uid).size()));
		data.addProperty("collection_count", String.valueOf(Api.mine(store.list("favourites"), uid).size()));
		int unread = 0;
		for (JsonObject m : Api.mine(store.list("messages"), uid)) {
			unread += m.has("seen") && m.get("seen").getAsBoolean() ? 0 : 1;
		}
		data.addProperty("message_count", String.valueOf(unread));
		return Api.ok(data);
	}

	static Object getAvatar(Request req, Store store) {
		JsonObject user = Users.byUid(store, req.get("uid"));
		if (user == null) {
			return Api.fail("用户不存在");
		}
		JsonObject data = new JsonObject();
		data.addProperty("avatar", user.has("avatar") ? user.get("avatar").getAsString() : "");
		return Api.ok(data);
	}

	/** Keeps the uploaded picture under a new address, which getAvatar then gives and this server serves. */
	Object updateAvatar(Request req, Store store) {
		JsonObject user = Users.byUid(store, req.get("uid"));
		byte[] picture = req.files.get("avatar");
		if (user == null || picture == null || picture.length == 0) {
			return Api.fail(user == null ? "用户不存在" : "请选择头像");
		}
		String path = "/avatar/" + user.get("uid").getAsString() + "_" + System.nanoTime() + ".png";
		table.put(path, (r, s) -> new Api.Raw("image/png", picture));
		user.addProperty("avatar", "http://www.api-host.example" + path);
		return Api.ok(JsonNull.INSTANCE);
	}

	/** A new user name, unless another user has it. */
	static Object updateUsername(Request req, Store store) {
		JsonObject user = Users.byLogin(store, req.get("email"), req.get("password"));
		String name = req.get("user_name");
		if (user == null) {
			return Api.fail("用户名或密码错误");
		}
		for (JsonElement e : store.list("users")) {
			if (e != user && e.getAsJsonObject().get("username").getAsString().equals(name)) {
				return Api.fail("该用户名已被使用");
			}
		}
		user.addProperty("username", name);
		return Api.ok(JsonNull.INSTANCE);
	}

	/** The consignee's address; consignee, location and phone are needed. */
	static Object updateAddress(Request req, Store store) {
		JsonObject user = Users.byLogin(store, req.get("email"), req.get("password"));
		if (user == null) {
			return Api.fail("用户名或密码错误");
		}
		for (String k : new String[] {"consignee", "location", "phone"}) {
			if (req.get(k) == null || req.get(k).trim().isEmpty()) {
				return Api.fail("请填写完整的收货信息");
			}
		}
		for (String k : new String[] {"consignee", "location", "zip_code", "qq", "phone"}) {
			user.addProperty(k, req.get(k) == null ? "" : req.get(k));
		}
		return Api.ok(JsonNull.INSTANCE);
	}

	static JsonArray areas(Store store, String fid) {
		JsonArray data = new JsonArray();
		for (JsonElement e : store.list("areas")) {
			JsonObject a = e.getAsJsonObject();
			if (a.get("fid").getAsString().equals(fid)) {
				data.add(Api.copy(a, "id", "name"));
			}
		}
		return data;
	}

	/**
	 * The month asked ("YYYY-M", else this one) as the cells of its calendar, whole weeks from
	 * Sunday: showday the day of the month, issign and comb (in a run of COMBO_DAYS or more) for
	 * the user's sign-ins, phone for those made in the app (all of them here). todayReward and
	 * nextReward are the points of today's and tomorrow's sign-in if the run goes on; num the
	 * days in a row, reward and next the same points, today "1" once signed today.
	 */
	static Object getSignStatus(Request req, Store store) {
		String uid = req.get("uid");
		if (Users.byUid(store, uid) == null) {
			return Api.fail("用户不存在");
		}
		LocalDate today = LocalDate.now(), first = today.withDayOfMonth(1);
		if (req.get("ptime") != null) {
			String[] ym = req.get("ptime").split("-");
			first = LocalDate.of(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]), 1);
		}
		JsonArray logs = new JsonArray();
		LocalDate day = first.minusDays(first.getDayOfWeek().getValue() % 7);
		LocalDate end = first.plusMonths(1);
		while (day.isBefore(end) || day.getDayOfWeek().getValue() % 7 != 0) {
			JsonObject cell = new JsonObject();
			boolean signed = signed(store, uid, day);
			cell.addProperty("showday", String.valueOf(day.getDayOfMonth()));
			cell.addProperty("issign", signed);
			cell.addProperty("comb", signed && run(store, uid, day, -1) + run(store, uid, day, 1) - 1 >= COMBO_DAYS);
			cell.addProperty("phone", signed);
			logs.add(cell);
			day = day.plusDays(1);
		}
		boolean signedToday = signed(store, uid, today);
		int days = run(store, uid, signedToday ? today : today.minusDays(1), -1);
		int now = signedToday ? days : days + 1;
		JsonObject data = new JsonObject();
		data.addProperty("ptime", String.format("%d-%02d", first.getYear(), first.getMonthValue()));
		data.addProperty("todayReward", reward(now));
		data.addProperty("nextReward", reward(now + 1));
		data.add("logs", logs);
		data.addProperty("num", String.valueOf(days));
		data.addProperty("reward", String.valueOf(reward(now)));
		data.addProperty("next", String.valueOf(reward(now + 1)));
		data.addProperty("today", signedToday ? "1" : "0");
		return Api.ok(data);
	}

	/** Today's sign-in, once a day, paid in site points. */
	static Object signin(Request req, Store store) {
		String uid = req.get("uid");
		JsonObject user = Users.byUid(store, uid);
		if (user == null) {
			return Api.fail("用户不存在");
		}
		LocalDate today = LocalDate.now();
		if (signed(store, uid, today)) {
			return Api.fail("您今天已经签到过了！");
		}
		JsonObject sign = new JsonObject();
		sign.addProperty("uid", uid);
		sign.addProperty("date", today.toString());
		store.list("signins").add(sign);
		int points = reward(run(store, uid, today, -1));
		user.addProperty("point_site", String.valueOf(Users.number(user, "point_site") + points));
		JsonObject data = new JsonObject();
		data.addProperty("reward", points);
		return Api.ok(data);
	}

	static int reward(int dayInRow) {
		return dayInRow >= COMBO_DAYS ? COMBO_POINTS : SIGN_POINTS;
	}

	static boolean signed(Store store, String uid, LocalDate day) {
		for (JsonObject s : Api.mine(store.list("signins"), uid)) {
			if (s.get("date").getAsString().equals(day.toString())) {
				return true;
			}
		}
		return false;
	}

	/** Signed days in a row from day (counted) going the given way. */
	static int run(Store store, String uid, LocalDate day, int step) {
		int n = 0;
		while (signed(store, uid, day.plusDays((long) n * step))) {
			n++;
		}
		return n;
	}

	/** One page of the user's messages, newest first; data is a list even when the user is unknown. */
	static Object getMessageInfo(Request req, Store store) {
		List<JsonObject> mine = Api.mine(store.list("messages"), req.get("uid"));
		mine.sort((a, b) -> b.get("addtime_date").getAsString().compareTo(a.get("addtime_date").getAsString()));
		int page = Integer.parseInt(req.get("page")), perpage = Integer.parseInt(req.get("perpage"));
		JsonArray data = new JsonArray();
		for (JsonElement m : Api.page(mine, page, perpage)) {
			data.add(Api.copy(m.getAsJsonObject(), "id", "types", "title", "contents", "addtime_date"));
		}
		return Api.ok(data);
	}

	/** Marks all the user's messages seen. */
	static Object seeMessage(Request req, Store store) {
		for (JsonObject m : Api.mine(store.list("messages"), req.get("uid"))) {
			m.addProperty("seen", true);
		}
		return Api.ok(JsonNull.INSTANCE);
	}

	static Object delMessage(Request req, Store store) {
		for (Iterator<JsonElement> it = store.list("messages").iterator(); it.hasNext(); ) {
			JsonObject m = it.next().getAsJsonObject();
			if (m.get("uid").getAsString().equals(req.get("uid")) && m.get("id").getAsString().equals(req.get("mid"))) {
				it.remove();
				return Api.ok(JsonNull.INSTANCE);
			}
		}
		return Api.fail("消息不存在");
	}

	static Object responseMsg(Request req, Store store) {
		JsonObject user = Users.byLogin(store, req.get("email"), req.get("password"));
		if (user == null) {
			return Api.fail("用户名或密码错误");
		}
		if (req.get("content") == null || req.get("content").trim().isEmpty()) {
			return Api.fail("反馈内容不能为空");
		}
		JsonObject f = new JsonObject();
		f.add("uid", user.get("uid"));
		f.addProperty("content", req.get("content"));
		f.addProperty("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		store.list("feedback").add(f);
		return Api.ok(JsonNull.INSTANCE);
	}

	/**
	 * The user's invitation reward (money, yuan) and invited friends (person), and one page of
	 * the records: each friend's name, the reward for them (remoney) and their rebate (mmoney).
	 */
	static Object getUserInviteinfo(Request req, Store store) {
		List<JsonObject> mine = Api.mine(store.list("invites"), req.get("uid"));
		int page = Integer.parseInt(req.get("page"));
		long money = 0;
		JsonArray log = new JsonArray();
		for (int i = 0; i < mine.size(); i++) {
			JsonObject r = mine.get(i);
			money += r.get("remoney").getAsLong();
			if (i >= (page - 1) * INVITES_PER_PAGE && i < page * INVITES_PER_PAGE) {
				JsonObject l = new JsonObject();
				for (String k : new String[] {"username", "remoney", "mmoney"}) {
					l.addProperty(k, r.get(k).getAsString());
				}
				log.add(l);
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("money", String.valueOf(money));
		data.addProperty("person", String.valueOf(mine.size()));
		data.add("moneylog", log);
		return Api.ok(data);
	}
}

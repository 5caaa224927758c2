/*
 * Part of the stand-in backend (see StubServer): the money side. The user's payout accounts
 * (getUserBankInfo, updateAlipay, updateBankAccount; the banks of getBankList from "banks", the
 * places from MemberApi's "areas"), withdrawals (userExtract) and the account ledger
 * (getUserMoneyInfo, from "ledger": {uid, type, date, time, content, status}, type "0" income,
 * "1" withdrawals, "2" pending rebates, "3" exchanges). The balances are the user's own fields
 * that getUserInfo shows (cash, point_tb): a withdrawal takes from them and adds a ledger line.
 * The payout accounts are user fields too: alipay_account, alipay_name, bank_user, bank_id,
 * area_id, bank_account.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoneyApi implements Api {

	/** Ledger lines per page of getUserMoneyInfo (the app sends no perpage). */
	static final int LINES_PER_PAGE = 10;
	/** Cash (yuan) is withdrawn from 30 on in steps of 5, jifenbao from 100 on in steps of 100. */
	static final int CASH_MIN = 30, CASH_STEP = 5, JFB_MIN = 100, JFB_STEP = 100;

	@Override
	public void register(Map<String, Handler> table) {
		table.put("getUserBankInfo", MoneyApi::getUserBankInfo);
		table.put("getBankList", (req, store) -> Api.ok(store.list("banks")));
		table.put("updateAlipay", MoneyApi::updateAlipay);
		table.put("updateBankAccount", MoneyApi::updateBankAccount);
		table.put("userExtract", MoneyApi::userExtract);
		table.put("getUserMoneyInfo", MoneyApi::getUserMoneyInfo);
	}

	/** The payout accounts: card holder, bank, the card's place ("省 市 区"), card number and Alipay account; "" if unbound. */
	static Object getUserBankInfo(Request req, Store store) {
		JsonObject user = Users.byLogin(store, req.get("email"), req.get("password"));
		if (user == null) {
			return Api.fail("用户名或密码错误");
		}
		JsonObject bank = Api.find(store.list("banks"), "id", text(user, "bank_id"));
		JsonObject data = new JsonObject();
		data.addProperty("name", text(user, "bank_user"));
		data.addProperty("bankname", bank == null ? "" : bank.get("name").getAsString());
		data.addProperty("city", place(store, text(user, "area_id")));
		data.addProperty("bank", text(user, "bank_account"));
		data.addProperty("alipay", text(user, "alipay_account"));
		return Api.ok(data);
	}

	/** Binds the Alipay account (an e-mail address or a mobile number) under the account holder's real name. */
	static Object updateAlipay(Request req, Store store) {
		JsonObject user = Users.byLogin(store, req.get("email"), req.get("password"));
		String name = req.get("realname"), account = req.get("alipay_account");
		if (user == null) {
			return Api.fail("用户名或密码错误");
		}
		if (name == null || name.trim().isEmpty() || account == null
				|| !account.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+|1[3-9]\\d{9}")) {
			return Api.fail("请填写真实姓名和正确的支付宝账号");
		}
		user.addProperty("alipay_name", name.trim());
		user.addProperty("alipay_account", account);
		return Api.ok(new JsonObject());
	}

	/** Binds the bank card: its holder, a bank of getBankList, a county or district of the areas, 16 to 19 digits. */
	static Object updateBankAccount(Request req, Store store) {
		JsonObject user = Users.byLogin(store, req.get("email"), req.get("password"));
		String holder = req.get("consignee"), number = req.get("bank_account");
		if (user == null) {
			return Api.fail("用户名或密码错误");
		}
		if (holder == null || holder.trim().isEmpty()) {
			return Api.fail("请填写开户人姓名");
		}
		if (Api.find(store.list("banks"), "id", req.get("bank_id")) == null) {
			return Api.fail("请选择开户银行");
		}
		JsonObject area = Api.find(store.list("areas"), "id", req.get("area_id"));
		if (area == null || area.get("fid").getAsString().equals("0")) {
			return Api.fail("请选择开户地区");
		}
		if (number == null || !number.matches("\\d{16,19}")) {
			return Api.fail("银行卡号不正确");
		}
		user.addProperty("bank_user", holder.trim());
		user.addProperty("bank_id", req.get("bank_id"));
		user.addProperty("area_id", req.get("area_id"));
		user.addProperty("bank_account", number);
		return Api.ok(new JsonObject());
	}

	/**
	 * A withdrawal of money: type "0" cash to the bank card, "1" cash to Alipay, "2" jifenbao to
	 * Alipay. The payee must be bound, the amount allowed and covered by the balance; then the
	 * balance goes down and the withdrawal is in the ledger, under review. The app shows info.
	 */
	static Object userExtract(Request req, Store store) {
		JsonObject user = Users.byLogin(store, req.get("email"), req.get("password"));
		if (user == null) {
			return Api.fail("登录密码错误");
		}
		String type = String.valueOf(req.get("type"));
		if (!type.matches("[012]")) {
			return Api.fail("提现方式不正确");
		}
		boolean card = type.equals("0"), jfb = type.equals("2");
		String payee = text(user, card ? "bank_account" : "alipay_account");
		if (payee.isEmpty()) {
			return Api.fail(card ? "您还没有绑定银行卡" : "您还没有绑定支付宝");
		}
		long money;
		try {
			money = Long.parseLong(String.valueOf(req.get("money")));
		} catch (NumberFormatException e) {
			return Api.fail("提现数量不正确");
		}
		if (jfb ? money < JFB_MIN || money % JFB_STEP != 0 : money < CASH_MIN || money % CASH_STEP != 0) {
			return Api.fail(jfb ? "提现数量需大于等于100且为100的整数倍" : "提现金额需大于等于30且为5的整数倍");
		}
		String balance = jfb ? "point_tb" : "cash";
		BigDecimal have = new BigDecimal(text(user, balance).isEmpty() ? "0" : text(user, balance));
		if (have.compareTo(BigDecimal.valueOf(money)) < 0) {
			return Api.fail(jfb ? "您的集分宝不足" : "您的现金余额不足");
		}
		user.addProperty(balance, have.subtract(BigDecimal.valueOf(money)).toPlainString());
		addLine(store, user, "1", (card ? "提现到银行卡(尾号" + payee.substring(payee.length() - 4) + ")" : "提现到支付宝(" + payee + ")")
				+ " " + money + (jfb ? "集分宝" : "元"), "审核中");
		JsonObject data = new JsonObject();
		data.addProperty("money", String.valueOf(money));
		data.addProperty(balance, user.get(balance).getAsString());
		JsonObject ok = Api.ok(data);
		ok.addProperty("info", "提现申请已提交，请等待审核");
		return ok;
	}

	/** One page (from 1) of the user's ledger lines of one type, newest first; data is a list even on failure. */
	static Object getUserMoneyInfo(Request req, Store store) {
		JsonObject user = Users.byLogin(store, req.get("email"), req.get("password"));
		if (user == null) {
			JsonObject fail = Api.fail("用户名或密码错误");
			fail.add("data", new JsonArray());
			return fail;
		}
		List<JsonObject> lines = new ArrayList<>();
		for (JsonElement e : store.list("ledger")) {
			JsonObject l = e.getAsJsonObject();
			if (l.get("uid").equals(user.get("uid")) && l.get("type").getAsString().equals(req.get("type"))) {
				lines.add(l);
			}
		}
		lines.sort((a, b) -> (text(b, "date") + text(b, "time")).compareTo(text(a, "date") + text(a, "time")));
		JsonArray data = new JsonArray();
		for (JsonElement l : Api.page(lines, Integer.parseInt(req.get("page")), LINES_PER_PAGE)) {
			data.add(Api.copy(l.getAsJsonObject(), "date", "time", "content", "status"));
		}
		return Api.ok(data);
	}

	/** Adds a line of the given type and status, dated now, to the user's ledger. */
	static void addLine(Store store, JsonObject user, String type, String content, String status) {
		LocalDateTime now = LocalDateTime.now();
		JsonObject line = new JsonObject();
		line.add("uid", user.get("uid"));
		line.addProperty("type", type);
		line.addProperty("date", now.format(DateTimeFormatter.ISO_LOCAL_DATE));
		line.addProperty("time", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
		line.addProperty("content", content);
		line.addProperty("status", status);
		store.list("ledger").add(line);
	}

	/** The area's name after those of its parents, "河北省 石家庄市 长安区"; "" for none. */
	static String place(Store store, String id) {
		JsonObject area = Api.find(store.list("areas"), "id", id);
		if (area == null) {
			return "";
		}
		String parent = place(store, area.get("fid").getAsString());
		return (parent.isEmpty() ? "" : parent + " ") + area.get("name").getAsString();
	}

	static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}
}

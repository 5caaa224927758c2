/*
 * Part of the stand-in backend (see StubServer): the points exchange (getExchangeCateArr,
 * getExchangeList, exchangeGoodsDetail, exchangeGoods, from the store's "exchange_cates" and
 * "exchange_goods"), and the member's favourites, footprints and orders (getUserFavorite,
 * addUserFavorite, delUserFavorite, getTraceGoods, delTrace, getOrderInfo, from "favourites",
 * "traces" and "orders"). A favourite or footprint holds its own copy of the goods' fields.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExchangeOrdersApi implements Api {

	/** Orders per page of getOrderInfo (the app sends no perpage). */
	static final int ORDERS_PER_PAGE = 10;

	@Override
	public void register(Map<String, Handler> table) {
		table.put("getExchangeCateArr", (req, store) -> Api.ok(store.list("exchange_cates")));
		table.put("getExchangeList", ExchangeOrdersApi::getExchangeList);
		table.put("exchangeGoodsDetail", ExchangeOrdersApi::exchangeGoodsDetail);
		table.put("exchangeGoods", ExchangeOrdersApi::exchangeGoods);
		table.put("getUserFavorite", ExchangeOrdersApi::getUserFavorite);
		table.put("addUserFavorite", ExchangeOrdersApi::addUserFavorite);
		table.put("delUserFavorite", ExchangeOrdersApi::delUserFavorite);
		table.put("getTraceGoods", ExchangeOrdersApi::getTraceGoods);
		table.put("delTrace", ExchangeOrdersApi::delTrace);
		table.put("getOrderInfo", ExchangeOrdersApi::getOrderInfo);
	}

	/**
	 * The goods of a category ("0" = all), whole (no paging): able "1" those in stock that the
	 * asking user's points pay for, able "0" the others.
	 */
	static Object getExchangeList(Request req, Store store) {
		JsonObject user = Users.byUid(store, req.get("uid"));
		long points = user == null ? 0 : Users.points(user);
		boolean able = "1".equals(req.get("able"));
		JsonArray data = new JsonArray();
		for (JsonElement e : store.list("exchange_goods")) {
			JsonObject g = e.getAsJsonObject();
			boolean affordable = g.get("in_stock").getAsInt() > 0 && points >= g.get("point").getAsLong();
			if (("0".equals(req.get("category")) || g.get("cate_id").getAsString().equals(req.get("category"))) && affordable == able) {
				data.add(Api.copy(g, "id", "title", "point", "pic_url", "in_stock", "use_types", "cate_id"));
			}
		}
		return Api.ok(data);
	}

	/** One goods' rules (as one list) and pictures (paths relative to the site root). */
	static Object exchangeGoodsDetail(Request req, Store store) {
		JsonObject g = Api.find(store.list("exchange_goods"), "id", req.get("id"));
		if (g == null) {
			return Api.fail("商品不存在");
		}
		JsonArray rules = new JsonArray();
		rules.add(g.get("rules"));
		JsonObject data = new JsonObject();
		data.add("rules", rules);
		data.add("pics", g.get("pics"));
		return Api.ok(data);
	}

	/**
	 * Exchanges one goods for the user: it takes one from the stock and its points, first from
	 * the site points, then the Taobao points, then the cash at 100 points a yuan. A recharge
	 * (use_types "1") needs a mobile number, a QQ goods ("2") a QQ number.
	 */
	static Object exchangeGoods(Request req, Store store) {
		JsonObject user = Users.byLogin(store, req.get("email"), req.get("password"));
		if (user == null) {
			return Api.fail("用户名或密码错误");
		}
		JsonObject g = Api.find(store.list("exchange_goods"), "id", req.get("id"));
		if (g == null) {
			return Api.fail("商品不存在");
		}
		String type = g.get("use_types").getAsString();
		if (type.equals("1") && (req.get("phone") == null || !req.get("phone").matches("1[3-9]\\d{9}"))) {
			return Api.fail("请输入正确的手机号码");
		}
		if (type.equals("2") && (req.get("qq") == null || !req.get("qq").matches("[1-9]\\d{4,11}"))) {
			return Api.fail("请输入正确的QQ号码");
		}
		if (g.get("in_stock").getAsInt() <= 0) {
			return Api.fail("商品已兑换完");
		}
		long point = g.get("point").getAsLong();
		if (Users.points(user) < point) {
			return Api.fail("您的积分不足");
		}
		long rest = point;
		for (String k : new String[] {"point_site", "point_tb"}) {
			long have = Users.number(user, k), take = Math.min(have, rest);
			user.addProperty(k, String.valueOf(have - take));
			rest -= take;
		}
		if (rest > 0) {
			user.addProperty("cash", new BigDecimal(user.get("cash").getAsString()).subtract(BigDecimal.valueOf(rest, 2)).toPlainString());
		}
		g.addProperty("in_stock", String.valueOf(g.get("in_stock").getAsInt() - 1));
		MoneyApi.addLine(store, user, "3", "兑换" + g.get("title").getAsString() + " " + point + "积分"
				+ (type.equals("1") ? " 手机" + req.get("phone") : type.equals("2") ? " QQ" + req.get("qq") : ""), "处理中");
		JsonObject ok = Api.ok(JsonNull.INSTANCE);
		ok.addProperty("info", "兑换成功，" + g.get("title").getAsString() + "将尽快为您发放");
		return ok;
	}

	/** One page (1-based, perpage long) of the user's favourites, newest first. */
	static Object getUserFavorite(Request req, Store store) {
		JsonObject user = Users.byLogin(store, req.get("email"), req.get("password"));
		if (user == null) {
			return Api.fail("用户名或密码错误");
		}
		int page = Integer.parseInt(req.get("page")), perpage = Integer.parseInt(req.get("perpage"));
		JsonArray mine = new JsonArray();
		JsonArray all = store.list("favourites");
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject f = all.get(i).getAsJsonObject();
			if (f.get("uid").getAsString().equals(user.get("uid").getAsString())) {
				mine.add(Api.copy(f, "id", "goodkey", "title", "pic_url", "price", "price_old", "commission_rate", "comrate", "volume",
						"mall_name", "item_url"));
			}
		}
		return Api.ok(Api.page(mine.asList(), page, perpage));
	}

	/** Adds a goods to the user's favourites, copied from the user's footprint of it or from the goods and deals. */
	static Object addUserFavorite(Request req, Store store) {
		String uid = req.get("uid"), key = req.get("goodkey");
		if (Users.byUid(store, uid) == null) {
			return Api.fail("请先登录");
		}
		for (JsonElement e : store.list("favourites")) {
			if (mine(e, uid, key)) {
				return Api.fail("您已收藏过该商品");
			}
		}
		JsonObject goods = goods(store, uid, key);
		if (goods == null) {
			return Api.fail("商品不存在");
		}
		JsonObject f = Api.copy(goods, "id", "title", "pic_url", "price", "price_old", "commission_rate", "comrate", "volume", "mall_name",
				"item_url");
		f.addProperty("uid", uid);
		f.addProperty("goodkey", key);
		store.list("favourites").add(f);
		return Api.ok(JsonNull.INSTANCE);
	}

	/** Removes the listed goods ("k1,k2,...") from the user's favourites; fails when none of them is there. */
	static Object delUserFavorite(Request req, Store store) {
		String uid = req.get("uid");
		List<String> keys = Arrays.asList(String.valueOf(req.get("goodkey")).split(","));
		int removed = 0;
		for (Iterator<JsonElement> it = store.list("favourites").iterator(); it.hasNext(); ) {
			JsonObject f = it.next().getAsJsonObject();
			if (f.get("uid").getAsString().equals(uid) && keys.contains(f.get("goodkey").getAsString())) {
				it.remove();
				removed++;
			}
		}
		return removed == 0 ? Api.fail("收藏不存在") : Api.ok(JsonNull.INSTANCE);
	}

	/** The user's footprints, newest first; "data" is an array even on failure. */
	static Object getTraceGoods(Request req, Store store) {
		JsonArray data = new JsonArray();
		if (Users.byUid(store, req.get("uid")) == null) {
			JsonObject fail = Api.fail("请先登录");
			fail.add("data", data);
			return fail;
		}
		JsonArray all = store.list("traces");
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject t = all.get(i).getAsJsonObject();
			if (t.get("uid").getAsString().equals(req.get("uid"))) {
				data.add(Api.copy(t, "goodkey", "title", "price", "price_old", "pic_url", "commission_rate", "date", "tejie"));
			}
		}
		return Api.ok(data);
	}

	/** Removes one footprint of the user. */
	static Object delTrace(Request req, Store store) {
		for (Iterator<JsonElement> it = store.list("traces").iterator(); it.hasNext(); ) {
			if (mine(it.next(), req.get("uid"), req.get("goodkey"))) {
				it.remove();
				return Api.ok(JsonNull.INSTANCE);
			}
		}
		return Api.fail("足迹不存在");
	}

	/**
	 * One page of the user's Taobao (type "0") or mall (type "1") orders, newest first. An empty
	 * Taobao page is [], an empty mall page null, as the two screens read them.
	 */
	static Object getOrderInfo(Request req, Store store) {
		String type = req.get("type");
		JsonObject user = Users.byLogin(store, req.get("email"), req.get("password"));
		if (user == null) {
			JsonObject fail = Api.fail("用户名或密码错误");
			fail.add("data", "0".equals(type) ? new JsonArray() : JsonNull.INSTANCE);
			return fail;
		}
		JsonArray mine = new JsonArray();
		JsonArray all = store.list("orders");
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject o = all.get(i).getAsJsonObject();
			if (o.get("uid").getAsString().equals(user.get("uid").getAsString()) && o.get("type").getAsString().equals(type)) {
				mine.add("0".equals(type) ? Api.copy(o, "title", "pic_url", "fanli", "trade_id", "time", "goodkey", "date", "status")
						: Api.copy(o, "trade_id", "date", "time", "pic_url", "pay_price", "fanli", "status"));
			}
		}
		JsonArray data = Api.page(mine.asList(), Integer.parseInt(req.get("page")), ORDERS_PER_PAGE);
		return Api.ok(data.size() == 0 && !"0".equals(type) ? JsonNull.INSTANCE : data);
	}

	/** The goods behind a key: the user's footprint of it, else a rebate goods by goodkey, else a deal ("1000_<id>"). */
	static JsonObject goods(Store store, String uid, String key) {
		for (JsonElement e : store.list("traces")) {
			if (mine(e, uid, key)) {
				return e.getAsJsonObject();
			}
		}
		JsonObject g = Api.find(store.list("goods"), "goodkey", key);
		if (g != null) {
			return g;
		}
		for (JsonElement e : store.list("deals")) {
			JsonObject d = e.getAsJsonObject();
			if (key.equals("1000_" + d.get("id").getAsString())) {
				JsonObject c = Api.copy(d, "id", "title", "pic_url", "price", "price_old");
				c.addProperty("commission_rate", d.has("fanli") ? d.get("fanli").getAsString() : "0");
				return c;
			}
		}
		return null;
	}

	static boolean mine(JsonElement e, String uid, String key) {
		JsonObject o = e.getAsJsonObject();
		return o.get("uid").getAsString().equals(uid) && o.get("goodkey").getAsString().equals(key);
	}


}

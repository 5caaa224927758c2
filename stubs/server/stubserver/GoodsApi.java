/*
 * Part of the stand-in backend (see StubServer): the rebate goods (返利购), from the store's
 * "categories" ({gid, gname, fgid}, fgid "0" for a top category) and "goods" (each in one
 * category "gid", some in a theme "theme"). A category's goods, sorted and paged
 * (getMongoGoods), a theme's goods (getActiveGoods), a category's children (getCateIndex), the
 * sorts of a category (getCateSort) and one goods in detail (getGoodsDetail). The favourites are
 * ExchangeOrdersApi's.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class GoodsApi implements Api {

	/** Recommended goods in a detail (the app shows six). */
	static final int ADS = 6;

	@Override
	public void register(java.util.Map<String, Handler> table) {
		table.put("getMongoGoods", GoodsApi::getMongoGoods);
		table.put("getActiveGoods", GoodsApi::getActiveGoods);
		table.put("getCateIndex", GoodsApi::getCateIndex);
		table.put("getCateSort", GoodsApi::getCateSort);
		table.put("getGoodsDetail", GoodsApi::getGoodsDetail);
	}

	/**
	 * One page (1-based, perpage long) of the goods of category gid and the categories under it
	 * ("0" = all), in the order of sortkey (a getCateSort key; none = the data's order); a page
	 * past the end is empty.
	 */
	static Object getMongoGoods(Request req, Store store) {
		Set<String> cates = under(store, req.get("gid"));
		List<JsonObject> goods = new ArrayList<>();
		for (JsonElement e : store.list("goods")) {
			JsonObject g = e.getAsJsonObject();
			if (cates.contains(g.get("gid").getAsString())) {
				goods.add(g);
			}
		}
		String sortkey = req.get("sortkey") == null ? "default" : req.get("sortkey");
		if (sortkey.startsWith("mall_")) {
			goods.removeIf(g -> !g.get("mall_name").getAsString().equals(sortkey.substring("mall_".length())));
		} else if (!sortkey.equals("default")) {
			String field = sortkey.substring(0, sortkey.indexOf('_'));
			Comparator<JsonObject> order = Comparator.comparingDouble(g -> g.get(field.equals("rate") ? "comrate" : field).getAsDouble());
			goods.sort(sortkey.endsWith("_desc") ? order.reversed() : order);
		}
		return page(req, goods);
	}

	/** One page of the goods of theme gid (a type 3 ad's content), in the data's order. */
	static Object getActiveGoods(Request req, Store store) {
		List<JsonObject> goods = new ArrayList<>();
		for (JsonElement e : store.list("goods")) {
			JsonObject g = e.getAsJsonObject();
			if (g.has("theme") && g.get("theme").getAsString().equals(req.get("gid"))) {
				goods.add(g);
			}
		}
		return page(req, goods);
	}

	/**
	 * The children of category gid. Each is {gid, gname} for the category lists, and also
	 * {name, top: {gid: gname of its own children}}, a group of the category picker.
	 */
	static Object getCateIndex(Request req, Store store) {
		JsonArray data = new JsonArray();
		for (JsonObject c : children(store, req.get("gid"))) {
			JsonObject top = new JsonObject();
			for (JsonObject cc : children(store, c.get("gid").getAsString())) {
				top.add(cc.get("gid").getAsString(), cc.get("gname"));
			}
			JsonObject o = new JsonObject();
			o.add("gid", c.get("gid"));
			o.add("gname", c.get("gname"));
			o.add("name", c.get("gname"));
			o.add("top", top);
			data.add(o);
		}
		return Api.ok(data);
	}

	/**
	 * The sorts of category gid, by the titles the app looks for: 默认, 价格 (up, down), 销量, 返利
	 * (high, low) and 商城, one per mall that has goods in the category.
	 */
	static Object getCateSort(Request req, Store store) {
		if (Api.find(store.list("categories"), "gid", req.get("gid")) == null && !"0".equals(req.get("gid"))) {
			return Api.fail("分类不存在");
		}
		Set<String> cates = under(store, req.get("gid"));
		JsonArray malls = new JsonArray();
		Set<String> seen = new HashSet<>();
		for (JsonElement e : store.list("goods")) {
			JsonObject g = e.getAsJsonObject();
			String mall = g.get("mall_name").getAsString();
			if (cates.contains(g.get("gid").getAsString()) && seen.add(mall)) {
				malls.add(sort(mall, "mall_" + mall));
			}
		}
		JsonArray price = new JsonArray(), rate = new JsonArray();
		price.add(sort("从低到高", "price_asc"));
		price.add(sort("从高到低", "price_desc"));
		rate.add(sort("返利从高到低", "rate_desc"));
		rate.add(sort("返利从低到高", "rate_asc"));
		JsonArray data = new JsonArray();
		data.add(sort("默认", "default"));
		data.add(sorts("价格", price));
		data.add(sort("销量", "volume_desc"));
		data.add(sorts("返利", rate));
		data.add(sorts("商城", malls));
		return Api.ok(data);
	}

	/**
	 * A goods by its goodkey, or by "0_"/"999_" and its Taobao/Tmall item id: its fields as
	 * strings, the rebate on its price, the asking user's rebate link, whether the user has it
	 * among the favourites under the key asked for or its own (isfav "1"/"0"), and ADS other
	 * goods, those of its top category first.
	 */
	static Object getGoodsDetail(Request req, Store store) {
		String key = String.valueOf(req.get("goodkey")), uid = req.get("uid");
		JsonObject g = null;
		for (JsonElement e : store.list("goods")) {
			JsonObject o = e.getAsJsonObject();
			if (key.equals(o.get("goodkey").getAsString()) || key.equals("0_" + o.get("num_iid").getAsString())
					|| key.equals("999_" + o.get("num_iid").getAsString())) {
				g = o;
			}
		}
		if (g == null) {
			return Api.fail("商品不存在");
		}
		JsonObject data = new JsonObject();
		for (String k : new String[] {"title", "price", "price_old", "pic_url", "mall_name", "goodkey", "volume"}) {
			data.addProperty(k, g.get(k).getAsString());
		}
		double comrate = g.get("comrate").getAsDouble();
		data.addProperty("fanli", comrate > 0 ? String.format(Locale.ROOT, "%.2f元", g.get("price").getAsDouble() * comrate / 100) : "有返利");
		data.addProperty("fan_url", Api.rebateLink(g.get("mall_name").getAsString().equals("天猫"), g.get("num_iid").getAsString(), uid));
		boolean fav = false;
		for (JsonElement e : store.list("favourites")) {
			fav |= ExchangeOrdersApi.mine(e, uid, g.get("goodkey").getAsString()) || ExchangeOrdersApi.mine(e, uid, key);
		}
		data.addProperty("isfav", fav ? "1" : "0");
		String top = topOf(store, g.get("gid").getAsString());
		List<JsonObject> others = new ArrayList<>();
		for (JsonElement e : store.list("goods")) {
			if (e != g) {
				others.add(e.getAsJsonObject());
			}
		}
		others.sort(Comparator.comparing(o -> topOf(store, o.get("gid").getAsString()).equals(top) ? 0 : 1));
		JsonArray ads = new JsonArray();
		for (JsonObject o : others.subList(0, Math.min(ADS, others.size()))) {
			JsonObject ad = new JsonObject();
			ad.add("goodkey", o.get("goodkey"));
			ad.add("pic_url", o.get("pic_url"));
			ad.addProperty("price", o.get("price").getAsString());
			ads.add(ad);
		}
		data.add("ads", ads);
		return Api.ok(data);
	}

	/** The page (page, perpage) of the goods, with the fields of the app's GoodsFLG. */
	static Object page(Request req, List<JsonObject> goods) {
		int page, perpage;
		try {
			page = Integer.parseInt(req.get("page"));
			perpage = Integer.parseInt(req.get("perpage"));
		} catch (NumberFormatException e) {
			return Api.fail("参数错误");
		}
		JsonArray data = new JsonArray();
		for (JsonElement g : Api.page(goods, page, perpage)) {
			data.add(Api.copy(g.getAsJsonObject(), "id", "goodkey", "title", "price", "price_old", "commission_rate", "comrate", "volume",
					"pic_url", "mall_name", "item_url"));
		}
		return Api.ok(data);
	}

	/** The category gid and all those under it; "0" is the root of all. */
	static Set<String> under(Store store, String gid) {
		Set<String> all = new HashSet<>();
		List<String> todo = new ArrayList<>();
		todo.add(String.valueOf(gid));
		while (!todo.isEmpty()) {
			String g = todo.remove(0);
			if (all.add(g)) {
				for (JsonObject c : children(store, g)) {
					todo.add(c.get("gid").getAsString());
				}
			}
		}
		return all;
	}

	static List<JsonObject> children(Store store, String gid) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : store.list("categories")) {
			if (e.getAsJsonObject().get("fgid").getAsString().equals(gid)) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	/** The top category (child of "0") that gid is under. */
	static String topOf(Store store, String gid) {
		JsonObject c = Api.find(store.list("categories"), "gid", gid);
		while (c != null && !c.get("fgid").getAsString().equals("0")) {
			c = Api.find(store.list("categories"), "gid", c.get("fgid").getAsString());
		}
		return c == null ? gid : c.get("gid").getAsString();
	}

	static JsonObject sort(String title, String sortkey) {
		JsonObject o = new JsonObject();
		o.addProperty("title", title);
		o.addProperty("sortkey", sortkey);
		return o;
	}

	static JsonObject sorts(String title, JsonArray cd) {
		JsonObject o = new JsonObject();
		o.addProperty("title", title);
		o.add("cd", cd);
		return o;
	}
}

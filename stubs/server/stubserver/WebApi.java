/*
 * Part of the stand-in backend (see StubServer): what the web screens reach. The footprint of a
 * goods page (addTrace) and a deal's rebate link (getTaoFanliUrl); and, standing in for the
 * outside web, the search suggestions (GET suggest.taobao.com/sug) and the goods detail pages of
 * Taobao (/awp/core/detail.htm) and Tmall (/item.htm), drawn from the store's "goods", "deals" and
 * "web_items" (goods on the web that the rebate catalogue does not hold).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static java.nio.charset.StandardCharsets.UTF_8;

public class WebApi implements Api {

	/** Suggestions per answer. */
	static final int SUGGESTIONS = 10;

	@Override
	public void register(Map<String, Handler> table) {
		table.put("addTrace", WebApi::addTrace);
		table.put("getTaoFanliUrl", WebApi::getTaoFanliUrl);
		table.put("/sug", WebApi::suggest);
		table.put("/awp/core/detail.htm", WebApi::page);
		table.put("/item.htm", WebApi::page);
	}

	/**
	 * Records that the user opened a goods page: goodkey "0_<item id>" (Taobao) or "999_<item id>"
	 * (Tmall). A goods of the catalogue (goods by num_iid, deals by item_id) is copied; any other
	 * needs the "title" that the app reads from the page and sends with its second try. The
	 * footprint moves to the newest place when the user already has it.
	 */
	static Object addTrace(Request req, Store store) {
		String uid = req.get("uid"), goodkey = req.get("goodkey");
		if (Users.byUid(store, uid) == null) {
			return Api.fail("请先登录");
		}
		if (goodkey == null || goodkey.indexOf('_') < 0) {
			return Api.fail("参数错误");
		}
		String id = goodkey.substring(goodkey.indexOf('_') + 1);
		JsonObject trace = new JsonObject();
		trace.addProperty("uid", uid);
		trace.addProperty("goodkey", goodkey);
		JsonObject goods = Api.find(store.list("goods"), "num_iid", id);
		JsonObject deal = Api.find(store.list("deals"), "item_id", id);
		JsonObject item = goods != null ? goods : deal;
		if (item != null) {
			for (String k : new String[] {"title", "price", "price_old", "pic_url"}) {
				trace.add(k, item.get(k));
			}
			// the app shows a "0_"/"999_" footprint's rate as 集分宝, 100 to the yuan: price × rate %
			trace.addProperty("commission_rate", goods != null
					? String.valueOf(Math.round(goods.get("price").getAsDouble() * goods.get("comrate").getAsDouble())) : "0");
		} else if (req.get("title") != null && !req.get("title").isEmpty()) {
			trace.addProperty("title", req.get("title"));
			trace.addProperty("price", 0.0);
			trace.addProperty("price_old", "0");
			trace.addProperty("pic_url", "http://www.rebate-shop.example/img/trace_" + id + ".png");
			trace.addProperty("commission_rate", "");
		} else {
			return Api.fail("暂无该商品信息");
		}
		trace.addProperty("date", LocalDate.now().toString());
		trace.addProperty("tejie", 0);
		for (Iterator<JsonElement> it = store.list("traces").iterator(); it.hasNext(); ) {
			if (ExchangeOrdersApi.mine(it.next(), uid, goodkey)) {
				it.remove();
			}
		}
		store.list("traces").add(trace);
		return Api.ok(JsonNull.INSTANCE);
	}

	/** The rebate link of a deal (by its id) for the asking user ("0" when logged out). */
	static Object getTaoFanliUrl(Request req, Store store) {
		JsonObject deal = Api.find(store.list("deals"), "id", req.get("id"));
		if (deal == null) {
			return Api.fail("商品不存在");
		}
		return Api.ok(new JsonPrimitive(DealsMallsApi.clickUrl(deal, req.get("uid") == null ? "0" : req.get("uid"))));
	}

	/**
	 * {"result":[[term, count],...]}: the typed term as typed, then the goods titles that hold it
	 * in any case, each with how many goods its own search would find.
	 */
	static Object suggest(Request req, Store store) {
		String q = req.get("q") == null ? "" : req.get("q").trim();
		List<String> titles = new ArrayList<>();
		for (String section : new String[] {"goods", "deals"}) {
			for (JsonElement e : store.list(section)) {
				titles.add(e.getAsJsonObject().get("title").getAsString());
			}
		}
		Set<String> terms = new LinkedHashSet<>();
		if (!q.isEmpty()) {
			terms.add(q);
			for (String t : titles) {
				if (t.toLowerCase().contains(q.toLowerCase()) && terms.size() < SUGGESTIONS) {
					terms.add(t);
				}
			}
		}
		JsonArray result = new JsonArray();
		for (String term : terms) {
			int count = 0;
			for (String t : titles) {
				count += t.toLowerCase().contains(term.toLowerCase()) ? 1 : 0;
			}
			if (count > 0) {
				JsonArray row = new JsonArray();
				row.add(term);
				row.add(String.valueOf(count));
				result.add(row);
			}
		}
		JsonObject o = new JsonObject();
		o.add("result", result);
		return o;
	}

	/** A goods detail page: its title, price and picture; a page without a title for an unknown id. */
	static Object page(Request req, Store store) {
		String id = req.get("id");
		JsonObject item = Api.find(store.list("goods"), "num_iid", id);
		if (item == null) {
			item = Api.find(store.list("deals"), "item_id", id);
		}
		if (item == null) {
			item = Api.find(store.list("web_items"), "id", id);
		}
		String html = item == null ? "<html><body><p>宝贝不存在</p></body></html>"
				: "<html><head><title>" + item.get("title").getAsString() + "</title></head><body><h1>"
						+ item.get("title").getAsString() + "</h1><p>￥" + item.get("price").getAsString()
						+ "</p><img src=\"" + item.get("pic_url").getAsString() + "\"></body></html>";
		return new Api.Raw("text/html; charset=utf-8", html.getBytes(UTF_8));
	}
}

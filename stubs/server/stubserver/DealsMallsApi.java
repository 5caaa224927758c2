/*
 * Part of the stand-in backend (see StubServer): the deals (聚优惠) and the malls, from the store's
 * "deals" and "malls": today's deals by category and tomorrow's (getTeJiaGoodsById,
 * getJyhGoodsTomorrow, paged), one deal in detail (getJYHGood), and the hot and all malls
 * (gethotmalllist, getallmall). Click urls carry the asking user's uid.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DealsMallsApi implements Api {

	@Override
	public void register(Map<String, Handler> table) {
		table.put("getTeJiaGoodsById", (req, store) -> deals(req, store, false, req.get("cid")));
		table.put("getJyhGoodsTomorrow", (req, store) -> deals(req, store, true, req.get("category")));
		table.put("getJYHGood", DealsMallsApi::getJYHGood);
		table.put("gethotmalllist", (req, store) -> malls(req, store, true));
		table.put("getallmall", (req, store) -> malls(req, store, false));
	}

	/**
	 * One page (1-based, perpage long) of today's or tomorrow's deals of category cid ("0" = all),
	 * in the data's order; a page past the end is empty. "data" is an array even on failure,
	 * because the app reads it before the status.
	 */
	static Object deals(Request req, Store store, boolean tomorrow, String cid) {
		int page, perpage;
		try {
			page = Integer.parseInt(req.get("page"));
			perpage = Integer.parseInt(req.get("perpage"));
		} catch (NumberFormatException e) {
			JsonObject fail = Api.fail("参数错误");
			fail.add("data", new JsonArray());
			return fail;
		}
		List<JsonObject> matching = new ArrayList<>();
		for (JsonElement e : store.list("deals")) {
			JsonObject deal = e.getAsJsonObject();
			if (deal.get("tomorrow").getAsBoolean() == tomorrow && ("0".equals(cid) || deal.get("cid").getAsString().equals(cid))) {
				matching.add(deal);
			}
		}
		JsonArray data = new JsonArray();
		for (JsonElement e : Api.page(matching, page, perpage)) {
			JsonObject deal = e.getAsJsonObject();
			JsonObject g = Api.copy(deal, "id", "title", "price", "price_old", "pic_url", "isNew", "mallId", "qcount", "xiaob", "date");
			g.addProperty("today", !tomorrow);
			g.addProperty("url", clickUrl(deal, req.get("uid")));
			data.add(g);
		}
		return Api.ok(data);
	}

	/** The deal whose goodkey is "1000_<id>", with its labels and up to four others of its category. */
	static Object getJYHGood(Request req, Store store) {
		String key = String.valueOf(req.get("goodkey"));
		JsonObject deal = null;
		for (JsonElement e : store.list("deals")) {
			if (key.equals("1000_" + e.getAsJsonObject().get("id").getAsString())) {
				deal = e.getAsJsonObject();
			}
		}
		if (deal == null) {
			return Api.fail("商品不存在");
		}
		JsonObject data = Api.copy(deal, "id", "item_id", "price", "price_old", "title", "pic_url", "qcount", "express", "xiaob", "zk", "time",
				"attr");
		data.addProperty("fanli_url", clickUrl(deal, req.get("uid")));
		data.addProperty("today", !deal.get("tomorrow").getAsBoolean());
		data.addProperty("status", 1);
		JsonArray rec = new JsonArray();
		for (JsonElement e : store.list("deals")) {
			JsonObject other = e.getAsJsonObject();
			if (other != deal && other.get("cid").equals(deal.get("cid")) && rec.size() < 4) {
				JsonObject r = Api.copy(other, "id", "pic_url", "title", "price_old");
				r.addProperty("price", other.get("price").getAsString());
				rec.add(r);
			}
		}
		data.add("rec", rec);
		return Api.ok(data);
	}

	/** A deal's rebate link for this user: the Taobao (mallId 0) or Tmall (999) detail page with its track id. */
	static String clickUrl(JsonObject deal, String uid) {
		return Api.rebateLink(deal.get("mallId").getAsInt() == 999, deal.get("item_id").getAsString(), uid);
	}

	/** The hot malls, or all of them, each with its rebate link for the asking user. */
	static Object malls(Request req, Store store, boolean hotOnly) {
		JsonArray data = new JsonArray();
		for (JsonElement e : store.list("malls")) {
			JsonObject mall = e.getAsJsonObject();
			if (!hotOnly || mall.get("hot").getAsBoolean()) {
				JsonObject m = Api.copy(mall, "mall_id", "mall_name", "logo", "fanli", "url");
				m.addProperty("fanli_url", "http://www.rebate-shop.example/go/" + mall.get("mall_id").getAsString() + "?uid=" + req.get("uid"));
				data.add(m);
			}
		}
		return Api.ok(data);
	}
}

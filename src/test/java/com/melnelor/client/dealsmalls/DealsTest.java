/*
 * Checks the deal screens against the deals list in a StubServer's store. These are the category
 * tabs of JuyouhuiActivity, the tomorrow screen, the detail screen and the home page adapter.
 * Expected grid contents come from the same store through titles(cid, tomorrow), so any edit a
 * test makes to the list changes what it expects. Tabs are reached through the ViewPager's
 * fragments, and grids are read once their loading layout is hidden. Further pages are fetched by
 * driving the pull-to-refresh view through refresh. Store edits are made under the store's lock,
 * and some tests restore the list in a finally block.
 */
package com.melnelor.client.dealsmalls;

import static com.melnelor.client.testutil.Backend.find;
import static com.melnelor.client.testutil.Backend.keep;
import static com.melnelor.client.testutil.Backend.logIn;
import static com.melnelor.client.testutil.Backend.offline;
import static com.melnelor.client.testutil.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.melnelor.client.R;
import com.melnelor.client.activity.JuyouhuiActivity;
import com.melnelor.client.activity.JuyouhuiDetailActivity;
import com.melnelor.client.activity.JuyouhuiTomorrowActivity;
import com.melnelor.client.activity.Login_Activity;
import com.melnelor.client.activity.TaoWebActivity;
import com.melnelor.client.activity.TbRegWebActivity;
import com.melnelor.client.adapter.HomePageListAdapter;
import com.melnelor.client.adapter.JuyouhuiGridViewAdapter;
import com.melnelor.client.model.GoodsJYH;
import com.melnelor.client.testutil.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Issue 9: the deals by category, tomorrow's deals and a deal's detail, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DealsTest {

	private final StubServer server = Backend.start();

	@Rule
	public final TestRule store = keep("deals");

	@Test
	public void aTabShowsItsCategorysDealsAndTheMenuJumpsToAnother() throws Exception {
		// as the banner's type 0 opens it
		JuyouhuiActivity activity = Robolectric.buildActivity(JuyouhuiActivity.class,
				new Intent().putExtra("gid", "1")).setup().get();
		// gid "1" must open on page 1, and that tab's grid must list exactly today's category-1
		// deals, in store order.
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(titles("1", false), titles(grid(activity, 1)));

		// The more button opens a popup window, and its third item must switch the pager to page
		// 3.
		activity.findViewById(R.id.iv_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.most_menu_item3).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertEquals(titles("3", false), titles(grid(activity, 3)));
	}

	@Test
	public void aTapOpensTheDealsRebateLinkOrOffersLoginWithTheDeal() throws Exception {
		JuyouhuiActivity activity = Robolectric.buildActivity(JuyouhuiActivity.class,
				new Intent().putExtra("gid", "0")).setup().get();
		GridView grid = grid(activity, 0);
		// Taken from the adapter so its id can be compared with the deal passed to login.
		GoodsJYH first = (GoodsJYH) grid.getAdapter().getItem(0);

		// Logged out, a tap shows a dialog. Its login button starts Login_Activity with rt 4 and
		// the tapped deal as "goods".
		grid.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_login).performClick();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
		assertEquals(4, login.getIntExtra("rt", 0));
		assertEquals(first.getId(), ((GoodsJYH) login.getSerializableExtra("goods")).getId());

		// logged in now; the deals were loaded logged out, so their links carry uid 0
		logIn("10001");
		// The same grid, not reloaded. A tap now opens TaoWebActivity on the mobile item page for
		// that deal's item_id.
		grid.performItemClick(null, 0, 0);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(TaoWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://h5.m.taobao.com/awp/core/detail.htm?id=" + find("deals", "id", first.getId()).get("item_id").getAsString()
				+ "&ali_trackid=2:mm_rebate:0", web.getStringExtra("url"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aTapAfterTheSecondPageOpensTheDealTapped() throws Exception {
		// Forty copies of the first deal, in a category of their own, "9". Their ids run from 900
		// to 939 and their item_ids from 90000 to 90039, so a position maps to an item: position
		// 38 is item 90038.
		JsonArray deals = server.store().list("deals");
		List<JsonObject> added = new ArrayList<>();
		synchronized (server.store()) {
			for (int i = 0; i < 40; i++) {
				JsonObject d = deals.get(0).getAsJsonObject().deepCopy();
				d.addProperty("id", String.valueOf(900 + i));
				d.addProperty("item_id", String.valueOf(90000 + i));
				d.addProperty("cid", "9");
				d.addProperty("title", "测试商品" + i);
				deals.add(d);
				added.add(d);
			}
		}
		try {
			logIn("10001");
			JuyouhuiActivity activity = Robolectric.buildActivity(JuyouhuiActivity.class,
					new Intent().putExtra("gid", "9")).setup().get();
			GridView grid = grid(activity, 9);
			// a pull up: what the grid's touch handling calls when it is released pulled from its end
			PullToRefreshGridView pull = (PullToRefreshGridView) ((View) grid.getParent()).getParent();
			// The library keeps the listener in a private field, so it is read by reflection and
			// called directly.
			Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			listener.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener2<GridView>) listener.get(pull)).onPullUpToRefresh(pull);
			// The count reaches 40 only once the next page has been appended to the first.
			waitFor(() -> grid.getAdapter().getCount() == 40);

			// Position 38 must open item 90038, so taps index the whole appended list and not only
			// the latest page.
			grid.performItemClick(null, 38, 38);
			Intent web = shadowOf(activity).getNextStartedActivity();
			assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains("?id=90038&"));
		} finally {
			// The copies are removed in finally, so a failure still leaves the list as it was.
			synchronized (server.store()) {
				for (JsonObject d : added) {
					deals.remove(d);
				}
			}
		}
	}

	@Test
	public void tomorrowsDealsOpenFromTheTitleAndShowTheNothingPlaceholderWhenThereAreNone() throws Exception {
		JuyouhuiActivity deals = Robolectric.buildActivity(JuyouhuiActivity.class,
				new Intent().putExtra("gid", "0")).setup().get();
		// ll_right starts the tomorrow screen. Its intent is reused later to build a second
		// tomorrow screen.
		deals.findViewById(R.id.ll_right).performClick();
		Intent started = shadowOf(deals).getNextStartedActivity();
		assertEquals(JuyouhuiTomorrowActivity.class.getName(), started.getComponent().getClassName());

		JuyouhuiTomorrowActivity tomorrow = Robolectric.buildActivity(JuyouhuiTomorrowActivity.class, started).setup().get();
		GridView grid = ((PullToRefreshGridView) tomorrow.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		waitFor(() -> tomorrow.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE);
		// cid "0" means every tomorrow deal, in store order.
		assertEquals(titles("0", true), titles(grid));
		assertEquals(View.INVISIBLE, tomorrow.findViewById(R.id.layout_nothing).getVisibility());

		JsonArray all = server.store().list("deals");
		// The list is copied first, because removing from it while iterating over it would throw.
		List<JsonElement> kept = new ArrayList<>();
		synchronized (server.store()) {
			for (JsonElement e : all) {
				kept.add(e);
			}
			for (JsonElement e : kept) {
				// Every deal flagged for tomorrow is taken out, so the next screen receives an
				// empty list.
				if (e.getAsJsonObject().get("tomorrow").getAsBoolean()) {
					all.remove(e);
				}
			}
		}
		try {
			JuyouhuiTomorrowActivity empty = Robolectric.buildActivity(JuyouhuiTomorrowActivity.class, started).setup().get();
			waitFor(() -> empty.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE);
			// With no deals, the nothing layout must show once loading has ended.
			assertEquals(View.VISIBLE, empty.findViewById(R.id.layout_nothing).getVisibility());
		} finally {
			synchronized (server.store()) {
				// The list is emptied and refilled from the copy, which restores both the removed
				// deals and their original order.
				while (all.size() > 0) {
					all.remove(0);
				}
				for (JsonElement e : kept) {
					all.add(e);
				}
			}
		}
	}

	@Test
	public void aFailedPageIsAskedForAgainAndAReplyThatDoesNotParseEndsTheLoading() throws Exception {
		// Forty of today's deals in category 9, enough to need more than one page.
		List<JsonObject> added = deals(40, "9", false);
		JuyouhuiActivity activity = Robolectric.buildActivity(JuyouhuiActivity.class,
				new Intent().putExtra("gid", "9")).setup().get();
		GridView grid = grid(activity, 9);
		PullToRefreshGridView pull = (PullToRefreshGridView) ((View) grid.getParent()).getParent();
		// The first pull up runs offline and fails. The second, online, must ask for the same page
		// again, so the grid ends with every category-9 deal, none missing and none doubled.
		offline(() -> refresh(pull, Mode.PULL_FROM_END));
		refresh(pull, Mode.PULL_FROM_END);
		assertEquals(titles("9", false), titles(grid));
		// a price that is no number on the first page: the pull down ends, the deals stay
		added.get(0).addProperty("price", "面议");
		// refresh returns only once the refresh has ended, and after the reply that does not parse
		// the grid must still hold its 40 deals.
		refresh(pull, Mode.PULL_FROM_START);
		assertEquals(40, grid.getAdapter().getCount());

		// Forty deals for tomorrow in category 1. The tomorrow screen lists every category.
		deals(40, "1", true);
		JuyouhuiTomorrowActivity tomorrow = Robolectric.buildActivity(JuyouhuiTomorrowActivity.class).setup().get();
		PullToRefreshGridView next = (PullToRefreshGridView) tomorrow.findViewById(R.id.pull_refresh_grid);
		waitFor(() -> tomorrow.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE);
		offline(() -> refresh(next, Mode.PULL_FROM_END));
		refresh(next, Mode.PULL_FROM_END);
		// Again the failed pull up is retried, and the grid holds every tomorrow deal, the 40 new
		// ones included.
		assertEquals(titles("0", true), titles(next.getRefreshableView()));
		// One tomorrow deal gets a price that is not a number. The only check on the fresh screen
		// is that its loading layout still gets hidden.
		find("deals", "tomorrow", "true").addProperty("price", "面议");
		JuyouhuiTomorrowActivity again = Robolectric.buildActivity(JuyouhuiTomorrowActivity.class).setup().get();
		waitFor(() -> again.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE);
	}

	@Test
	public void eachHalfOfAHomePageRowOpensItsOwnGoods() {
		// A bare Activity hosts the adapter, so only the adapter's own click handling is
		// exercised.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HomePageListAdapter adapter = new HomePageListAdapter(activity);
		GoodsJYH left = new GoodsJYH(), right = new GoodsJYH();
		left.setUrl("http://h5.m.taobao.com/awp/core/detail.htm?id=40001");
		right.setUrl("http://detail.m.tmall.com/item.htm?id=50001");
		// Two goods fill one row, so position 0 carries both halves.
		adapter.appendToList(Arrays.asList(left, right));
		View row = adapter.getView(0, null, null);
		// Each half starts TbRegWebActivity with its own goods' url, unchanged.
		row.findViewById(R.id.left_item).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(TbRegWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(left.getUrl(), web.getStringExtra("url"));
		row.findViewById(R.id.right_item).performClick();
		assertEquals(right.getUrl(), shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void theDetailShowsTheDealWithItsLabelsAndBuysThroughItsRebateLink() throws Exception {
		// as a favourite opens it: the goods with id, picture and prices only
		JsonObject d = find("deals", "id", "101");
		// Only id, picture and prices are set. The title and labels must come from the server's
		// record for deal 101.
		GoodsJYH goods = new GoodsJYH();
		goods.setId("101");
		goods.setPic_url(d.get("pic_url").getAsString());
		goods.setPrice(d.get("price").getAsDouble());
		goods.setPrice_old(d.get("price_old").getAsString());
		JuyouhuiDetailActivity activity = Robolectric.buildActivity(JuyouhuiDetailActivity.class,
				new Intent().putExtra("goods", goods)).setup().get();
		// The buy button is enabled only after the server's reply, so it is polled.
		waitFor(() -> activity.findViewById(R.id.btn_buy).isEnabled());

		assertEquals(d.get("title").getAsString(), ((TextView) activity.findViewById(R.id.title)).getText().toString());
		LinearLayout tags = (LinearLayout) activity.findViewById(R.id.layout_tags);
		JsonArray attr = d.getAsJsonArray("attr");
		// One label view per attr entry, in the same order, each showing that entry's name.
		assertEquals(attr.size(), tags.getChildCount());
		for (int i = 0; i < attr.size(); i++) {
			assertEquals(attr.get(i).getAsJsonObject().get("name").getAsString(), ((TextView) tags.getChildAt(i)).getText().toString());
		}
		activity.findViewById(R.id.btn_buy).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(TaoWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://h5.m.taobao.com/awp/core/detail.htm?id=40001&ali_trackid=2:mm_rebate:0", web.getStringExtra("url"));
	}

	@Test
	public void aDetailTheServerDoesNotHaveShowsItsInfoAndNoBuyButton() throws Exception {
		GoodsJYH goods = new GoodsJYH();
		// An id the store has no deal for. The screen must say so in a toast and keep buying
		// disabled.
		goods.setId("999999");
		JuyouhuiDetailActivity activity = Robolectric.buildActivity(JuyouhuiDetailActivity.class,
				new Intent().putExtra("goods", goods)).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.findViewById(R.id.btn_buy).isEnabled());
	}

	/** Pulls from the start (a pull down) or the end (a pull up) and waits until the screen ends the refresh. */
	public static void refresh(PullToRefreshBase<?> pull, Mode from) {
		// The mode is set first because it decides whether the refresh counts as a pull down or a
		// pull up. setRefreshing(false) starts it without the scroll animation, and the wait holds
		// until the screen marks the refresh complete.
		pull.setMode(from);
		pull.setRefreshing(false);
		waitFor(() -> !pull.isRefreshing());
	}

	/** Adds n copies of the server's first deal to its store, in category cid, for today or tomorrow. */
	List<JsonObject> deals(int n, String cid, boolean tomorrow) {
		// Needs a non-empty list, since every copy is taken from deals.get(0). Ids are "t" plus
		// the list size at each add, so a list of 10 gives t10 to t49 for n = 40. The returned
		// objects are the store's own, so later edits to them show in replies.
		List<JsonObject> added = new ArrayList<>();
		synchronized (server.store()) {
			JsonArray deals = server.store().list("deals");
			for (int i = 0; i < n; i++) {
				JsonObject d = deals.get(0).getAsJsonObject().deepCopy();
				d.addProperty("id", "t" + deals.size());
				d.addProperty("cid", cid);
				d.addProperty("tomorrow", tomorrow);
				d.addProperty("title", "测试商品" + i);
				deals.add(d);
				added.add(d);
			}
		}
		return added;
	}

	/** The grid of tab pos once its first answer has arrived. */
	static GridView grid(FragmentActivity activity, int pos) {
		// The page is polled for first, then its grid's first load is waited on.
		View page = page(activity, R.id.viewpager, pos);
		waitFor(() -> page.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE);
		return ((PullToRefreshGridView) page.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
	}

	/** The view of page pos of the ViewPager pagerId, once it is made. */
	static View page(FragmentActivity activity, int pagerId, int pos) {
		final View[] page = new View[1];
		waitFor(() -> {
			// The tag FragmentPagerAdapter gives its pages: "android:switcher:", the pager id, ":"
			// and the position.
			android.support.v4.app.Fragment f = activity.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + pagerId + ":" + pos);
			// A fragment can exist before its view does, so the wait needs both.
			page[0] = f == null ? null : f.getView();
			return page[0] != null;
		});
		return page[0];
	}

	/** The titles the grid's cells show, in order. */
	static List<String> titles(GridView grid) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell is built fresh with no recycled view, so every position is read even if
			// the grid has not laid it out.
			View cell = grid.getAdapter().getView(i, null, grid);
			titles.add(((TextView) cell.findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	/** The titles of the server's deals of category cid ("0" = all), as the grid shows them (full-width). */
	List<String> titles(String cid, boolean tomorrow) {
		List<String> titles = new ArrayList<>();
		for (JsonElement e : server.store().list("deals")) {
			JsonObject d = e.getAsJsonObject();
			// Keeps only deals of the given day. cid "0" matches any category. Store order is
			// kept, so comparing with a grid also checks the grid's order.
			if (d.get("tomorrow").getAsBoolean() == tomorrow && (cid.equals("0") || d.get("cid").getAsString().equals(cid))) {
				titles.add(JuyouhuiGridViewAdapter.ToSBC(d.get("title").getAsString()));
			}
		}
		return titles;
	}
}

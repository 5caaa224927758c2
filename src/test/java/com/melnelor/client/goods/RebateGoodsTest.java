/*
 * Browses the rebate goods screens under Robolectric and compares what their grids show with the
 * backend's store. Expected lists come from the store itself: titles(Predicate) filters goods in
 * data order. under() keeps goods whose category is gid or descends from it, found by climbing
 * fgid through parent(). groups() lists a category's children and grandchildren in the order the
 * picker shows them. Screens are read through pull(), titles(GridView), menu(), cells() and
 * cell(). For a picker, the test builds it from the intent the caller started for result, then
 * feeds the picker's result code and intent to the caller's receiveResult.
 */
package com.melnelor.client.goods;

import static com.melnelor.client.dealsmalls.DealsTest.refresh;
import static com.melnelor.client.testutil.Backend.keep;
import static com.melnelor.client.testutil.Backend.logIn;
import static com.melnelor.client.testutil.Backend.offline;
import static com.melnelor.client.testutil.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.activity.Login_Activity;
import com.melnelor.client.activity.RebateBuyDetailActivity1;
import com.melnelor.client.activity.RebateBuyFirstActivity;
import com.melnelor.client.activity.RebateBuySecondActivity;
import com.melnelor.client.activity.RebateBuySecondActivity0;
import com.melnelor.client.activity.RebateBuyThirdActivity;
import com.melnelor.client.activity.RebateCateActivity;
import com.melnelor.client.activity.RebateSelecteActivity;
import com.melnelor.client.activity.ThemeActivity;
import com.melnelor.client.model.GoodsFLG;
import com.melnelor.client.testutil.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import stubserver.StubServer;

/** Issue 8: browsing the rebate goods by category, sort and theme, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RebateGoodsTest {

	/**
	 * The instance methods below read the store of this field's server.
	 */
	private final StubServer server = Backend.start();

	@Rule
	public final TestRule store = keep("goods");

	@Test
	public void theListShowsTheGoodsPageByPageAndItsCellsOpenTheirCategory() throws Exception {
		JsonArray goods = server.store().list("goods");
		List<JsonElement> added = new ArrayList<>();
		// Forty copies of the first goods, keyed t0 to t39, are appended, so the goods no longer
		// fit on one 36-item page.
		synchronized (server.store()) {
			for (int i = 0; i < 40; i++) {
				JsonObject g = goods.get(0).getAsJsonObject().deepCopy();
				g.addProperty("goodkey", "t" + i);
				g.addProperty("title", "测试商品" + i);
				goods.add(g);
				added.add(g);
			}
		}
		// The copies are removed in finally even when an assertion fails; each differs from the
		// others by its key and title, so remove finds the one meant.
		try {
			// as the home tile opens it
			RebateBuyFirstActivity activity = Robolectric.buildActivity(RebateBuyFirstActivity.class).setup().get();
			PullToRefreshAdapterViewBase<GridView> pull = pull(activity);
			waitFor(() -> activity.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE);
			// These are all the store's titles in data order; the first page shows the first 36,
			// and the pull up must bring the rest.
			List<String> all = titles(g -> true);
			assertEquals(all.subList(0, 36), titles(pull.getRefreshableView()));

			// a pull up that fails on the network, then one that asks for the same page again
			offline(() -> refresh(pull, PullToRefreshBase.Mode.PULL_FROM_END));
			// a pull up: the refresh listener with the grid pulled from its end
			pull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			// setRefreshing(false) starts a refresh without the scroll animation, which calls the
			// refresh listener in PULL_FROM_END mode as a pull up would.
			pull.setRefreshing(false);
			// The wait ends only when every title is shown, so the page the failed pull asked for
			// must have been asked for again rather than skipped.
			waitFor(() -> titles(pull.getRefreshableView()).size() == all.size());
			assertEquals(all, titles(pull.getRefreshableView()));

			// the header row: 男装 is the third cell
			pull.getRefreshableView().getAdapter().getView(0, null, pull.getRefreshableView()).findViewById(R.id.ll_re_cate_2).performClick();
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(RebateBuySecondActivity0.class.getName(), next.getComponent().getClassName());
			// "8" is the gid that the third header cell passes on.
			assertEquals("8", next.getStringExtra("gid"));
		} finally {
			synchronized (server.store()) {
				for (JsonElement g : added) {
					goods.remove(g);
				}
			}
		}
	}

	@Test
	public void offlineTheFirstPageGivesWayToTheNoNetworkPanelWhichRetries() throws Exception {
		// The proxy port is saved so it can be put back; pointing http.proxyPort at a port that
		// nothing listens on makes connections through that proxy fail.
		String port = System.getProperty("http.proxyPort");
		// Port 0 lets the system pick a free port, and the socket closes at the end of the try,
		// leaving nothing listening there.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		RebateBuyFirstActivity activity;
		try {
			// netState is a static field: it is -1 while the screen is built and its first page
			// fails, and 1 before the retry.
			MyApplication.netState = -1;
			activity = Robolectric.buildActivity(RebateBuyFirstActivity.class).setup().get();
			waitFor(() -> activity.findViewById(R.id.no_net).getVisibility() == View.VISIBLE);
			assertEquals(View.VISIBLE, activity.findViewById(R.id.no_net).getVisibility());
		} finally {
			// The saved proxy port is restored before the retry so that the retry reaches the
			// server.
			System.setProperty("http.proxyPort", port);
		}
		MyApplication.netState = 1;
		// Tapping the panel retries the first page.
		activity.findViewById(R.id.no_net).performClick();
		waitFor(() -> !titles(pull(activity).getRefreshableView()).isEmpty());
		// The retried list must show every goods in the store, in data order.
		assertEquals(titles(g -> true), titles(pull(activity).getRefreshableView()));
		// After a successful retry the panel is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.no_net).getVisibility());
	}

	@Test
	public void aGoodsTapOffersLoginWhenLoggedOutAndOpensTheDetailOtherwise() throws Exception {
		RebateBuyFirstActivity activity = Robolectric.buildActivity(RebateBuyFirstActivity.class).setup().get();
		GridView grid = pull(activity).getRefreshableView();
		waitFor(() -> !titles(grid).isEmpty());
		int first = 2; // after the header row of two cells
		// getItem at that adapter position gives the goods model, whose key both the login intent
		// and the detail intent must carry.
		String key = ((GoodsFLG) grid.getAdapter().getItem(first)).getGoodkey();

		grid.getAdapter().getView(first, null, grid).findViewById(R.id.item).performClick();
		// Logged out, a goods tap shows a dialog; its login choice opens the login screen with rt
		// 5 and the goods key as "url".
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_login).performClick();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
		assertEquals(5, login.getIntExtra("rt", 0));
		assertEquals(key, login.getStringExtra("url"));

		grid.getAdapter().getView(first, null, grid).findViewById(R.id.item).performClick();
		// Cancel still opens the detail, without logging in.
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_cancel).performClick();
		assertDetail(key, shadowOf(activity).getNextStartedActivity());

		logIn("10002");
		// Logged in, the tap opens the detail directly, and no dialog button is pressed.
		grid.getAdapter().getView(first, null, grid).findViewById(R.id.item).performClick();
		assertDetail(key, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aCategoryListReloadsWithTheCategoryPickedInThePicker() throws Exception {
		// as the header cell 男装 opens it
		RebateBuySecondActivity0 activity = Robolectric.buildActivity(RebateBuySecondActivity0.class,
				new Intent().putExtra("gid", "8")).setup().get();
		waitFor(() -> activity.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE);
		assertEquals("男装", ((TextView) activity.findViewById(R.id.tv_left)).getText().toString());
		// The first list holds the goods of category 8 and of all its descendants, in store order.
		assertEquals(titles(under("8")), titles(pull(activity).getRefreshableView()));

		activity.findViewById(R.id.ll_right).performClick();
		// The picker is started for result, so its intent comes from the for-result queue and is
		// used to build the picker itself.
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RebateCateActivity.class.getName(), picker.intent.getComponent().getClassName());
		RebateCateActivity cate = Robolectric.buildActivity(RebateCateActivity.class, picker.intent).setup().get();
		// tab 1 is 男装: its children are the groups, their children the cells
		waitFor(() -> cells(cate).size() > 0);
		assertEquals(groups("8"), cells(cate));
		// Picking a cell sets the result and finishes the picker.
		cell(cate, "牛仔裤").performClick();
		assertTrue(cate.isFinishing());

		// The picker's result code and intent are handed to the list as if the picker had
		// returned.
		shadowOf(activity).receiveResult(picker.intent, shadowOf(cate).getResultCode(), shadowOf(cate).getResultIntent());
		waitFor(() -> activity.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE);
		assertEquals("牛仔裤", ((TextView) activity.findViewById(R.id.tv_left)).getText().toString());
		// 110 is the gid the store gives that cell, so the reloaded list holds that category's
		// goods and those under it.
		assertEquals(titles(under("110")), titles(pull(activity).getRefreshableView()));
	}

	@Test
	public void thePickerShowsEachTabsCategoriesAndBackChangesNothing() throws Exception {
		RebateCateActivity cate = Robolectric.buildActivity(RebateCateActivity.class,
				new Intent().putExtra("ppos", 0).putExtra("cpos", -1)).setup().get();
		waitFor(() -> cells(cate).size() > 0);
		assertEquals(groups("1"), cells(cate));

		((RadioButton) cate.findViewById(R.id.rb6)).performClick();
		waitFor(() -> cells(cate).equals(groups("43")));
		assertEquals(groups("43"), cells(cate));

		// Going back still ends with RESULT_OK.
		cate.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(cate).getResultCode());
	}

	@Test
	public void aSortedListSortsByThePickedSortAndItsCategoriesLeadToTheSubcategoryList() throws Exception {
		// as the banner's type 1 opens it
		RebateBuySecondActivity activity = Robolectric.buildActivity(RebateBuySecondActivity.class,
				new Intent().putExtra("gid", "1")).setup().get();
		GridView grid = pull(activity).getRefreshableView();
		waitFor(() -> !titles(grid).isEmpty());
		assertEquals(titles(under("1")), titles(grid));

		// 价格 opens its sorts; the first is from low to high
		activity.findViewById(R.id.sort_radiobutton1).performClick();
		// menu() finds the popup just opened; item 0 of the price sorts orders goods from low to
		// high.
		menu().performItemClick(null, 0, 0);
		List<JsonObject> byPrice = under("1");
		// List.sort is stable, so goods with equal prices keep the data order, and the grid must
		// show the same tie order.
		byPrice.sort(Comparator.comparingDouble(g -> g.get("price").getAsDouble()));
		waitFor(() -> titles(grid).equals(titles(byPrice)));
		assertEquals(titles(byPrice), titles(grid));

		// 分类 shows the subcategories; 裙装 opens its list
		activity.findViewById(R.id.ll_right).performClick();
		// Item 1 of the category popup starts the subcategory list for result.
		menu().performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult third = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RebateBuyThirdActivity.class.getName(), third.intent.getComponent().getClassName());

		RebateBuyThirdActivity sub = Robolectric.buildActivity(RebateBuyThirdActivity.class, third.intent).setup().get();
		waitFor(() -> !titles(pull(sub).getRefreshableView()).isEmpty());
		assertEquals("裙装", ((TextView) sub.findViewById(R.id.title_text)).getText().toString());
		// 3 is the store's gid for that subcategory.
		assertEquals(titles(under("3")), titles(pull(sub).getRefreshableView()));

		// 筛选: the sibling categories and the children; picking the sibling 上衣 lists it
		sub.findViewById(R.id.ll_right).performClick();
		ShadowActivity.IntentForResult select = shadowOf(sub).getNextStartedActivityForResult();
		RebateSelecteActivity selecte = Robolectric.buildActivity(RebateSelecteActivity.class, select.intent).setup().get();
		// The selection screen is queried until it has its grid of categories.
		waitFor(() -> selecte.findViewById(R.id.gridview) != null);
		GridView parents = (GridView) selecte.findViewById(R.id.gridview);
		// Position 0 of that grid is the sibling with gid 2, which the subcategory list switches
		// to once it gets the result.
		parents.performItemClick(null, 0, 0);
		shadowOf(sub).receiveResult(select.intent, shadowOf(selecte).getResultCode(), shadowOf(selecte).getResultIntent());
		waitFor(() -> titles(pull(sub).getRefreshableView()).equals(titles(under("2"))));
		assertEquals("上衣", ((TextView) sub.findViewById(R.id.title_text)).getText().toString());
		assertEquals(titles(under("2")), titles(pull(sub).getRefreshableView()));
	}

	@Test
	public void aCategoryListAsksForAFailedPageAgainAndTheSortedListsEndTheRefreshWhenAReplyDoesNotParse() throws Exception {
		List<JsonObject> added = new ArrayList<>();
		synchronized (server.store()) {
			JsonArray goods = server.store().list("goods");
			for (int i = 0; i < 40; i++) {
				JsonObject g = goods.get(0).getAsJsonObject().deepCopy();
				g.addProperty("goodkey", "t" + i);
				g.addProperty("gid", "104"); // 连衣裙, under 裙装 and 女装
				g.addProperty("title", "测试商品" + i);
				goods.add(g);
				added.add(g);
			}
		}
		// as the header cell 女装 opens it: a pull up out of the server's reach, then one within it
		RebateBuySecondActivity0 list = Robolectric.buildActivity(RebateBuySecondActivity0.class,
				new Intent().putExtra("gid", "1")).setup().get();
		// loaded() waits for the first page and the end of its refresh, so the pulls below start
		// from a settled list.
		loaded(list);
		// The offline pull up fails; the next one must ask for the same page, so the list ends
		// with every goods under category 1.
		offline(() -> refresh(pull(list), PullToRefreshBase.Mode.PULL_FROM_END));
		refresh(pull(list), PullToRefreshBase.Mode.PULL_FROM_END);
		assertEquals(titles(under("1")), titles(pull(list).getRefreshableView()));

		RebateBuySecondActivity second = Robolectric.buildActivity(RebateBuySecondActivity.class,
				new Intent().putExtra("gid", "1")).setup().get();
		loaded(second);
		second.findViewById(R.id.ll_right).performClick();
		menu().performItemClick(null, 1, 1);
		RebateBuyThirdActivity sub = Robolectric.buildActivity(RebateBuyThirdActivity.class,
				shadowOf(second).getNextStartedActivityForResult().intent).setup().get();
		loaded(sub);

		// a price that is no number on their first pages: a pull down ends, the goods stay
		added.get(0).addProperty("price", "面议");
		refresh(pull(second), PullToRefreshBase.Mode.PULL_FROM_START);
		refresh(pull(sub), PullToRefreshBase.Mode.PULL_FROM_START);
		// The subcategory list still shows the first 36 goods under category 3, the page it had
		// before the pull down whose reply failed to parse.
		assertEquals(titles(under("3")).subList(0, 36), titles(pull(sub).getRefreshableView()));
	}

	/** Waits until the screen shows its first page and its refresh has ended. */
	private static void loaded(Activity screen) {
		waitFor(() -> !pull(screen).isRefreshing() && !titles(pull(screen).getRefreshableView()).isEmpty());
	}

	@Test
	public void aThemeShowsItsGoodsUnderItsTitle() throws Exception {
		// as the banner's type 3 opens it
		ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class,
				new Intent().putExtra("gid", "3").putExtra("title", "夏日专题")).setup().get();
		waitFor(() -> activity.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE);
		assertEquals("夏日专题", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
		// A goods belongs to the theme when its theme field is "3"; goods without the field are
		// skipped rather than failing.
		List<String> theme = titles(g -> g.has("theme") && g.get("theme").getAsString().equals("3"));
		// The theme must have goods, or an empty screen would pass as equal.
		assertTrue(theme.size() > 0);
		assertEquals(theme, titles(pull(activity).getRefreshableView()));
	}

	static void assertDetail(String goodkey, Intent started) {
		// Shared with the detail tests: checks the started class and the goods key it was given.
		assertEquals(RebateBuyDetailActivity1.class.getName(), started.getComponent().getClassName());
		assertEquals(goodkey, started.getStringExtra("goodkey"));
	}

	@SuppressWarnings("unchecked")
	static PullToRefreshAdapterViewBase<GridView> pull(Activity activity) {
		// The unchecked cast holds only while pull_refresh_grid is a pull-to-refresh view around a
		// GridView in every layout these tests open.
		return (PullToRefreshAdapterViewBase<GridView>) activity.findViewById(R.id.pull_refresh_grid);
	}

	/** The sort or category popup shown last. */
	static GridView menu() {
		// The application shadow records popup windows, so the latest one is the popup opened by
		// the last tap.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (GridView) popup.getContentView().findViewById(R.id.menu_gridview);
	}

	/** The titles that the grid's goods cells show, in order (header cells hold no goods). */
	static List<String> titles(GridView grid) {
		List<String> titles = new ArrayList<>();
		ListAdapter adapter = grid.getAdapter();
		// A null adapter gives an empty list, so waits on a non-empty list keep polling until the
		// grid is filled.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) != null) {
				// Each cell is built fresh with no convertView and read by its title view.
				titles.add(((TextView) adapter.getView(i, null, grid).findViewById(R.id.title)).getText().toString());
			}
		}
		return titles;
	}

	/** The picker's cells as "group title/category name", in order. */
	static List<String> cells(RebateCateActivity cate) {
		List<String> cells = new ArrayList<>();
		GridView grid = (GridView) cate.findViewById(R.id.gridview);
		ListAdapter adapter = grid.getAdapter();
		String group = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, grid);
			// A row with a cate_title starts a new group, and the cells after it carry that title
			// until the next one; a cell before any title would get the prefix "null".
			if (v.findViewById(R.id.cate_title) != null) {
				group = ((TextView) v.findViewById(R.id.cate_title)).getText().toString();
			} else if (adapter.getItem(i) != null) {
				cells.add(group + "/" + ((TextView) v.findViewById(R.id.cate_text)).getText().toString());
			}
		}
		return cells;
	}

	static View cell(RebateCateActivity cate, String name) {
		GridView grid = (GridView) cate.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View v = grid.getAdapter().getView(i, null, grid).findViewById(R.id.cate_text);
			// Returns the first cell whose shown name matches; the test clicks this text view
			// itself.
			if (v != null && ((TextView) v).getText().toString().equals(name)) {
				return v;
			}
		}
		// Failing here names the missing cell instead of causing a null pointer later.
		throw new AssertionError("no cell " + name);
	}

	/** The titles of the server's goods that pass, in the data's order. */
	List<String> titles(Predicate<JsonObject> which) {
		List<String> titles = new ArrayList<>();
		// Reads the live store, so goods a test has added are included.
		for (JsonElement e : server.store().list("goods")) {
			if (which.test(e.getAsJsonObject())) {
				titles.add(e.getAsJsonObject().get("title").getAsString());
			}
		}
		return titles;
	}

	static List<String> titles(List<JsonObject> goods) {
		List<String> titles = new ArrayList<>();
		for (JsonObject g : goods) {
			titles.add(g.get("title").getAsString());
		}
		return titles;
	}

	/** The server's goods of category gid and those under it, in the data's order. */
	List<JsonObject> under(String gid) {
		List<JsonObject> goods = new ArrayList<>();
		for (JsonElement e : server.store().list("goods")) {
			String g = e.getAsJsonObject().get("gid").getAsString();
			// Climbs from the goods' category through fgid until it meets gid or parent() gives
			// null; for example, a goods of 104 counts under 3 and under 1.
			while (g != null && !g.equals(gid)) {
				g = parent(g);
			}
			// A null here means no ancestor matched, so the goods is left out.
			if (g != null) {
				goods.add(e.getAsJsonObject());
			}
		}
		return goods;
	}

	/** The server's children of gid and their children, as "child/grandchild". */
	List<String> groups(String gid) {
		List<String> cells = new ArrayList<>();
		for (JsonElement c : server.store().list("categories")) {
			// The outer loop picks gid's children and the inner loop their children, both in store
			// order, which gives the picker's group-then-cell order.
			if (c.getAsJsonObject().get("fgid").getAsString().equals(gid)) {
				for (JsonElement cc : server.store().list("categories")) {
					if (cc.getAsJsonObject().get("fgid").getAsString().equals(c.getAsJsonObject().get("gid").getAsString())) {
						cells.add(c.getAsJsonObject().get("gname").getAsString() + "/" + cc.getAsJsonObject().get("gname").getAsString());
					}
				}
			}
		}
		return cells;
	}

	private String parent(String gid) {
		for (JsonElement c : server.store().list("categories")) {
			if (c.getAsJsonObject().get("gid").getAsString().equals(gid)) {
				// Returns the fgid of the first record with that gid; a gid with no record yields
				// null, which ends the climb in under().
				return c.getAsJsonObject().get("fgid").getAsString();
			}
		}
		return null;
	}
}

/*
 * Drives the mall screen's three pages and the mall search under Robolectric and compares what
 * they show, and which intents they start, with the data in the local test server's store. Each
 * test logs in or stays logged out through Backend, builds the activity, and then waits on a
 * condition because lists load asynchronously. It then reads an adapter or clicks a view and takes
 * the next started intent from the activity's shadow. The hot page is checked against three fixed
 * entries plus the store's hot malls, and the all page against an initial-sorted list with its
 * sections. The third page is checked against login-gated tiles, and the search against the malls
 * that the mall screen saved into the local database.
 */
package com.melnelor.client.dealsmalls;

import static com.melnelor.client.dealsmalls.DealsTest.page;
import static com.melnelor.client.testutil.Backend.logIn;
import static com.melnelor.client.testutil.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.activity.GloableWebActivity;
import com.melnelor.client.activity.Login_Activity;
import com.melnelor.client.activity.MallCategoryActivity;
import com.melnelor.client.activity.SearchMall_Activity;
import com.melnelor.client.activity.TaoWebActivity;
import com.melnelor.client.activity.TbRegWebActivity;
import com.melnelor.client.activity.TbRegWebActivity1;
import com.melnelor.client.activity.WyhbActivity;
import com.melnelor.client.adapter.MallAllListAdapter;
import com.melnelor.client.adapter.MallHotListAdapter;
import com.melnelor.client.model.Mall;
import com.melnelor.client.testutil.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Issue 10: the mall screen's three tabs and the mall search, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MallsTest {

	/**
	 * JUnit makes one instance per test method, so this initialiser runs for every test; its
	 * store() supplies the expected malls.
	 */
	private final StubServer server = Backend.start();

	@Test
	public void hotMallsFollowTheThreeFixedOnesAndOpenTheirRebateLink() throws Exception {
		// The logged-in uid is what appears as uid=10001 in the rebate link asserted at the end.
		logIn("10001");
		MallCategoryActivity activity = Robolectric.buildActivity(MallCategoryActivity.class).setup().get();
		// page() fetches page 0 of the view pager; the hot list fills only after the server
		// answers, hence the wait.
		ListView list = (ListView) page(activity, R.id.mall_viewpager, 0).findViewById(R.id.hot_mall_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		List<Mall> malls = ((MallHotListAdapter) list.getAdapter()).getList();

		// Mutable so the store's hot malls can be appended after the three fixed entries, in store
		// order.
		List<String> expected = new ArrayList<>(Arrays.asList("天猫商城", "天天特价", "淘宝旅行"));
		for (JsonElement e : server.store().list("malls")) {
			if (e.getAsJsonObject().get("hot").getAsBoolean()) {
				expected.add(e.getAsJsonObject().get("mall_name").getAsString());
			}
		}
		List<String> names = new ArrayList<>();
		for (Mall m : malls) {
			names.add(m.getMall_name());
		}
		assertEquals(expected, names);
		// Each row holds three malls, so the row count is the size divided by three, rounded up: 7
		// malls give (7 + 2) / 3 = 3 rows.
		assertEquals((expected.size() + 2) / 3, list.getAdapter().getCount());

		// the fourth mall is the first of the second row
		list.getAdapter().getView(1, null, list).findViewById(R.id.mall_item_left).performClick();
		// getNextStartedActivity consumes the latest unread intent, so each click is checked
		// against exactly what it started.
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(TaoWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(expected.get(3), web.getStringExtra("from"));
		assertEquals("http://www.rebate-shop.example/go/1?uid=10001", web.getStringExtra("url"));
		// The default is false, so the assertion also fails when the extra is missing.
		assertTrue(web.getBooleanExtra("mall", false));
	}

	@Test
	public void theTripEntryTipsFirstAndCanBeToldNotToAgain() throws Exception {
		logIn("10001");
		MallCategoryActivity activity = Robolectric.buildActivity(MallCategoryActivity.class).setup().get();
		ListView list = (ListView) page(activity, R.id.mall_viewpager, 0).findViewById(R.id.hot_mall_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

		// Row 0's right-hand cell is the third fixed entry, which is the one whose name is
		// asserted below.
		list.getAdapter().getView(0, null, list).findViewById(R.id.mall_item_right).performClick();
		// Nothing starts until the tip dialog is answered.
		assertNull(shadowOf(activity).getNextStartedActivity());
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_login).performClick(); // 不再提示
		// The dialog button both clears the flag that getTTTip reads and starts the page; the
		// intent exists only after the tap.
		assertFalse(MyApplication.sp.getTTTip());
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals("淘宝旅行", web.getStringExtra("from"));
	}

	@Test
	public void allMallsAreListedByInitialAndATapOpensTheMallsPage() throws Exception {
		logIn("10001");
		MallCategoryActivity activity = Robolectric.buildActivity(MallCategoryActivity.class).setup().get();
		// Page 1 of the pager holds the full list.
		ListView list = (ListView) page(activity, R.id.mall_viewpager, 1).findViewById(R.id.mall_all_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		MallAllListAdapter adapter = (MallAllListAdapter) list.getAdapter();

		List<String> names = new ArrayList<>();
		for (Mall m : adapter.getList()) {
			// Initial and name are joined so that order and grouping are checked in one
			// comparison; the name starting with a digit sorts first under "#".
			names.add(m.getInitial() + m.getMall_name());
		}
		assertEquals(Arrays.asList("#1号店", "D当当", "G国美", "J京东", "J聚美优品", "S苏宁易购", "W唯品会", "X携程", "Y亚马逊"), names);
		// Sections are the distinct initials in list order, so "J" appears once although two malls
		// have it.
		assertEquals(Arrays.asList("#", "D", "G", "J", "S", "W", "X", "Y"), Arrays.asList(adapter.getSections()));

		// Position 3 is the fourth entry, the first of the two "J" malls; the id argument just
		// mirrors the position.
		list.performItemClick(null, 3, 3);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(TbRegWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("京东", web.getStringExtra("from"));
		assertEquals("http://www.rebate-shop.example/go/1?uid=10001", web.getStringExtra("url"));
	}

	@Test
	public void taobaoShortcutsCarryTheUidOrAskToLogInAndOpenTheTileAfterwards() throws Exception {
		// No logIn here, so the tile must first ask the user to log in.
		MallCategoryActivity activity = Robolectric.buildActivity(MallCategoryActivity.class).setup().get();
		View tiles = page(activity, R.id.mall_viewpager, 2);
		tiles.findViewById(R.id.rl_tb_1).performClick();
		// In the logged-out case the dialog button leads to the login screen instead of the tile.
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_login).performClick();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
		// The int extra defaults to 0, so the assertion fails when it is absent.
		assertEquals(2, login.getIntExtra("rt", 0));
		// The login screen is built from the captured intent so that it sees the extras the mall
		// screen passed.
		Login_Activity screen = Robolectric.buildActivity(Login_Activity.class, login).setup().get();
		((EditText) screen.findViewById(R.id.login_username)).setText("zhangsan");
		((EditText) screen.findViewById(R.id.login_userpassword)).setText("abc123");
		screen.findViewById(R.id.layout_login_submit).performClick();
		// The login screen finishes only after the server accepts the credentials; waitFor polls
		// until then.
		waitFor(screen::isFinishing);
		// the red packet on top, the tile's page under it
		assertEquals(WyhbActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// After login the tile's page is started by the login screen itself, so the user lands on
		// the tile they tapped.
		assertOpensTheTmallTile(shadowOf(screen).getNextStartedActivity());

		// Now logged in, the same tile opens straight away with no dialog.
		tiles.findViewById(R.id.rl_tb_1).performClick();
		assertOpensTheTmallTile(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Shared by both paths; the url carries the uid 10001 either way.
	 */
	private static void assertOpensTheTmallTile(Intent web) {
		assertEquals(TbRegWebActivity1.class.getName(), web.getComponent().getClassName());
		assertEquals("天猫", web.getStringExtra("from"));
		assertEquals("http://ai.m.taobao.com?pid=YOUR_TAOBAO_PID&unid=10001", web.getStringExtra("url"));
	}

	@Test
	public void theSearchFindsMallsTheMallScreenSavedAndSaysWhenNoneMatch() throws Exception {
		MallCategoryActivity activity = Robolectric.buildActivity(MallCategoryActivity.class).setup().get();
		int all = server.store().list("malls").size();
		// The mall screen writes every fetched mall into MyApplication.db, and the search below
		// reads from there, so the test waits until the counts match.
		waitFor(() -> MyApplication.db.findAll(Mall.class).size() == all);
		assertEquals(all, MyApplication.db.findAll(Mall.class).size());

		// ll_right on the mall screen is the search entry.
		activity.findViewById(R.id.ll_right).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchMall_Activity.class.getName(), started.getComponent().getClassName());
		SearchMall_Activity search = Robolectric.buildActivity(SearchMall_Activity.class, started).setup().get();
		ListView results = (ListView) search.findViewById(R.id.mall_listview);

		((EditText) search.findViewById(R.id.edit_search_mall)).setText("京");
		// Setting the text filters synchronously, with no wait, down to one match.
		assertEquals(1, results.getAdapter().getCount());
		// The tips text stays hidden while there are results.
		assertEquals(View.INVISIBLE, search.findViewById(R.id.text_tips).getVisibility());
		results.performItemClick(null, 0, 0);
		Intent web = shadowOf(search).getNextStartedActivity();
		assertEquals(GloableWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("京东", web.getStringExtra("from"));
		// uid=0 in this url, because this test never logs in.
		assertEquals("http://www.rebate-shop.example/go/1?uid=0", web.getStringExtra("url"));

		((EditText) search.findViewById(R.id.edit_search_mall)).setText("无此商城");
		// With no match the adapter is empty and the tips text is shown.
		assertEquals(0, results.getAdapter().getCount());
		assertEquals(View.VISIBLE, search.findViewById(R.id.text_tips).getVisibility());
	}
}

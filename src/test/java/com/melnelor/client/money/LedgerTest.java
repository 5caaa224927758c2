/*
 * Robolectric tests of the account details screen, a ViewPager of four tabs whose fragments each
 * hold a pull-to-refresh list of the user's ledger lines of one type. lines() reads the expected
 * lines from the stub server's store, newest first, and row() formats one as a row shows it.
 * list() selects a tab and waits until its fragment's loading view is gone; count() and shown()
 * read through the list's adapter, allowing for the pull views' header and footer. pull() sends
 * touch events to load more or reload. The tests page through income and add a withdrawal, then
 * cover an empty user, no network, and a reload the server refuses.
 */
package com.melnelor.client.money;

import static com.melnelor.client.money.Money.QIANBAO;
import static com.melnelor.client.money.Money.XINREN;
import static com.melnelor.client.money.Money.next;
import static com.melnelor.client.money.Money.user;
import static com.melnelor.client.testutil.Backend.logIn;
import static com.melnelor.client.testutil.Backend.offline;
import static com.melnelor.client.testutil.Backend.settle;
import static com.melnelor.client.testutil.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnelor.client.R;
import com.melnelor.client.activity.AccountDetails_Activity;
import com.melnelor.client.activity.CashIncome_Activity;
import com.melnelor.client.activity.MemberCenter_Activity;
import com.melnelor.client.testutil.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The account ledger: four tabs of the user's lines, paged, newest first. */
@RunWith(RobolectricTestRunner.class)
public class LedgerTest {

	private final StubServer server = Backend.start();

	@Test
	public void theLedgerShowsEachKindOfLinePagedAndAWithdrawalJustMade() throws Exception {
		logIn(QIANBAO);
		MemberCenter_Activity center = Robolectric.buildActivity(MemberCenter_Activity.class).setup().get();
		center.findViewById(R.id.layout_account).performClick();
		AccountDetails_Activity details = next(center, AccountDetails_Activity.class);

		List<JsonObject> income = lines(QIANBAO, "0");
		PullToRefreshListView incomeList = list(details, 0);
		// The first answer fills one page of 10 rows.
		assertEquals(10, count(incomeList));
		assertEquals(row(income.get(0)), shown(incomeList, 0));
		pull(incomeList, true);
		// Pulling up at the end loads the remaining pages until every income line is listed.
		waitFor(() -> count(incomeList) == income.size());
		assertEquals(income.size(), count(incomeList));
		assertEquals(row(income.get(income.size() - 1)), shown(incomeList, income.size() - 1));

		// A withdrawal made now is the newest line of the second tab, which a pull down reloads.
		PullToRefreshListView withdrawals = list(details, 1);
		// The count before the withdrawal, so the reload can be checked for exactly one new line.
		int before = count(withdrawals);
		user(QIANBAO, "cash", "86", "bank_account", "6217000010001234569");
		CashIncome_Activity cash = Robolectric.buildActivity(CashIncome_Activity.class,
				new Intent(center, CashIncome_Activity.class).putExtra("cash", "86").putExtra("cash_to", "0")).setup().get();
		cash.findViewById(R.id.layout_tx_card).performClick();
		// The withdrawal form is a popup window, found as the application's latest one.
		View form = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) form.findViewById(R.id.ed_count)).setText("30");
		((EditText) form.findViewById(R.id.ed_pwd)).setText("qb2026");
		form.findViewById(R.id.layout_cash).performClick();
		waitFor(() -> "提现申请已提交，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
		pull(withdrawals, false);
		waitFor(() -> count(withdrawals) == before + 1);
		assertEquals(lines(QIANBAO, "1").size(), count(withdrawals));
		// The regex drops everything up to the first "|", the date and time of the new line; the
		// rest is its text and its pending status.
		assertEquals("提现到银行卡(尾号4569) 30元|审核中", shown(withdrawals, 0).replaceAll("^[^|]*\\|", ""));

		// Tabs 2 and 3 are checked on their count and newest row only.
		for (int tab = 2; tab < 4; tab++) {
			PullToRefreshListView page = list(details, tab);
			assertEquals(lines(QIANBAO, String.valueOf(tab)).size(), count(page));
			assertEquals(row(lines(QIANBAO, String.valueOf(tab)).get(0)), shown(page, 0));
		}
	}

	@Test
	public void aUserWithoutLinesSeesTheEmptyStateAndOfflineTheLedgerAsksForTheNetwork() throws Exception {
		logIn(XINREN);
		AccountDetails_Activity details = Robolectric.buildActivity(AccountDetails_Activity.class).setup().get();
		PullToRefreshListView list = list(details, 0);
		// The empty-state view is a sibling of the list in the tab's page.
		View page = (View) list.getParent();
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_nothing).getVisibility());
		assertEquals(View.INVISIBLE, list.getVisibility());

		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as offline, so a fresh screen shows the connection toast.
		shadowOf(network).setActiveNetworkInfo(null);
		Robolectric.buildActivity(AccountDetails_Activity.class).setup();
		assertEquals("连接失败，请检查您的网络！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineTheSpinnerStopsAndARefusedReloadEmptiesTheList() throws Exception {
		logIn(QIANBAO);
		// Built inside offline(...), the first tab ends its loading with no rows.
		offline(() -> assertEquals(0, count(list(Robolectric.buildActivity(AccountDetails_Activity.class).setup().get(), 0))));

		// a reload that the server refuses (its answer has no "data") leaves no rows of the list before it
		PullToRefreshListView income = list(Robolectric.buildActivity(AccountDetails_Activity.class).setup().get(), 0);
		assertEquals(10, count(income));
		String key = System.getProperty("melnelor.key");
		// A wrong key makes the server refuse the reload; finally restores it so other tests are
		// unaffected.
		System.setProperty("melnelor.key", key + "-wrong");
		try {
			pull(income, false);
			waitFor(() -> count(income) == 0);
			// Settling lets the list finish laying out before its children are counted.
			settle();
		} finally {
			System.setProperty("melnelor.key", key);
		}
		// The child count includes the header and footer, so 2 laid-out children means no rows.
		assertEquals(0, income.getRefreshableView().getChildCount() - 2);
	}

	/** The user's lines of one type, newest first, as the server keeps them. */
	private List<JsonObject> lines(String uid, String type) {
		List<JsonObject> lines = new ArrayList<>();
		for (JsonElement e : server.store().list("ledger")) {
			JsonObject l = e.getAsJsonObject();
			if (l.get("uid").getAsString().equals(uid) && l.get("type").getAsString().equals(type)) {
				lines.add(l);
			}
		}
		// Sorting descending by date and time joined as strings follows time order while the
		// formats keep a fixed width, e.g. "2026-12-05" + "10:00" sorts before "2026-12-04" +
		// "23:59".
		lines.sort((a, b) -> (b.get("date").getAsString() + b.get("time").getAsString())
				.compareTo(a.get("date").getAsString() + a.get("time").getAsString()));
		return lines;
	}

	/** A line as a row shows it: "MM-DD  time|content|status". */
	private static String row(JsonObject line) {
		String date = line.get("date").getAsString();
		// substring(5) drops the year and its dash, so "2026-12-10" becomes "12-10", followed by
		// two spaces and the time.
		return date.substring(5) + "  " + line.get("time").getAsString() + "|" + line.get("content").getAsString() + "|"
				+ line.get("status").getAsString();
	}

	/** The list of tab pos once its first answer is in. */
	private static PullToRefreshListView list(AccountDetails_Activity details, int pos) {
		ViewPager pager = details.findViewById(R.id.account_viewpager);
		// Selecting the tab makes the pager create its fragment, which the wait below then looks
		// up.
		pager.setCurrentItem(pos);
		// A one-element array lets the lambda hand back the page it found.
		View[] page = new View[1];
		waitFor(() -> {
			// This is the tag FragmentPagerAdapter gives each fragment: the pager's view id and
			// the position.
			Fragment f = details.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.account_viewpager + ":" + pos);
			page[0] = f == null ? null : f.getView();
			// The loading view turns GONE once the tab's first answer is in.
			return page[0] != null && page[0].findViewById(R.id.loading_layout).getVisibility() == View.GONE;
		});
		return page[0].findViewById(R.id.deatils_listView);
	}

	/** The rows of the list (its adapter also counts the header and footer of the pull views). */
	private static int count(PullToRefreshListView list) {
		return list.getRefreshableView().getAdapter().getCount() - 2;
	}

	private static String shown(PullToRefreshListView list, int position) {
		ListView rows = list.getRefreshableView();
		// position + 1 skips the header entry of the adapter.
		View row = rows.getAdapter().getView(position + 1, null, rows);
		return ((TextView) row.findViewById(R.id.tv_date)).getText() + "|" + ((TextView) row.findViewById(R.id.tv_content)).getText()
				+ "|" + ((TextView) row.findViewById(R.id.tv_status)).getText();
	}

	/** Drags the list by a finger: up at its end to load more, down at its top to reload. */
	private static void pull(PullToRefreshListView list, boolean up) {
		ListView rows = list.getRefreshableView();
		// Selects the last real row (the footer is the final entry) for a pull up, or the top for
		// a pull down.
		rows.setSelection(up ? rows.getCount() - 2 : 0);
		settle();
		long t = SystemClock.uptimeMillis();
		// The finger starts 10 pixels inside the edge and moves 40 pixels per step; for a height
		// of 800 and a pull up, y goes from 790 to 390.
		int x = list.getWidth() / 2, y = up ? list.getHeight() - 10 : 10, step = up ? -40 : 40;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 10 ms apart, then the release at t + 120 at the final position.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + step * 10, 0));
	}
}

/*
 * Drives the orders screen under Robolectric against the local backend and checks what its two
 * tabs show. Each test logs a user in and builds the activity through start(), which waits with
 * the backend's clock until both tab fragments exist and have hidden their loading layouts. Rows
 * are then reached through page(), list() and texts(). Those helpers read from the adapter wrapped
 * inside the list's HeaderViewListAdapter, so the refresh header is never counted as an order. One
 * test adds orders to the store before logging in, so the screen loads them on start.
 */
package com.melnelor.client.exchangeorders;

import static com.melnelor.client.testutil.Backend.find;
import static com.melnelor.client.testutil.Backend.keep;
import static com.melnelor.client.testutil.Backend.logIn;
import static com.melnelor.client.testutil.Backend.offline;
import static com.melnelor.client.testutil.Backend.waitFor;
import static com.melnelor.client.testutil.Backend.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnelor.client.R;
import com.melnelor.client.activity.MyOrdersActivity;
import com.melnelor.client.activity.RebateBuyDetailActivity1;
import com.melnelor.client.testutil.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 13: my orders (MyOrdersActivity, from the home popup, the member centre and login rt 12). */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/**
	 * Every test runs under the rule that keep builds for the store's "orders" list, the list the
	 * mall-picture test adds records to.
	 */
	@Rule
	public final TestRule store = keep("orders");

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@Test
	public void theTaobaoAndMallOrdersShowInTheirTabsAndATaobaoOrderOpensItsGoods() throws Exception {
		logIn("10001");
		MyOrdersActivity activity = start();

		// These are user 10001's orders as the first tab's rows show them, in adapter order; each
		// call to list() reads the fragment's current view again.
		assertEquals(Arrays.asList("订单号：880012349999", "订单号：880012345678"), texts(list(activity, 0), R.id.order_num));
		assertEquals(Arrays.asList("35集分宝", "120集分宝"), texts(list(activity, 0), R.id.tb_money));
		assertEquals("https", Backend.start().scheme("www.shop-app.example/MobileApi/getOrderInfo"));
		// The second tab holds three orders of this user, and the test expects one status per row,
		// in the order shown.
		assertEquals(Arrays.asList("待返利", "订单失效", "已返利"), texts(list(activity, 1), R.id.tv_status));
		assertEquals(Arrays.asList("订单金额：1299.00", "订单金额：86.00", "订单金额：299.00"), texts(list(activity, 1), R.id.order_money));

		// the list's first row is the pull-to-refresh header
		list(activity, 0).performItemClick(null, 1, 1);
		// getNextStartedActivity takes the intent that the row click queued; the goods key has the
		// "0_" plus item id form that the detail screen also accepts.
		Intent goods = shadowOf(activity).getNextStartedActivity();
		assertEquals(RebateBuyDetailActivity1.class.getName(), goods.getComponent().getClassName());
		assertEquals("0_40012", goods.getStringExtra("goodkey"));
	}

	@Test
	public void withoutOrdersBothTabsSaySo() throws Exception {
		logIn("10002");
		MyOrdersActivity activity = start();

		// The test expects no orders for user 10002, so each tab shows its empty layout instead of
		// rows.
		assertEquals(View.VISIBLE, page(activity, 0).findViewById(R.id.layout_nothing).getVisibility());
		assertEquals("根据淘宝新规，确认收货后才能看到订单",
				((TextView) page(activity, 0).findViewById(R.id.no_message)).getText().toString());
		assertEquals(View.VISIBLE, page(activity, 1).findViewById(R.id.layout_nothing).getVisibility());
	}

	@Test
	public void offlineBothTabsStopLoading() throws Exception {
		logIn("10001");
		// start() runs inside offline, so both tabs' requests fail; start still returns because a
		// tab counts as loaded once its loading layout is hidden, whether or not data came.
		offline(() -> {
			MyOrdersActivity activity = start();
			// The list's count includes two rows that are not orders, the refresh header among
			// them, so subtracting 2 leaves the number of order rows, here zero.
			assertEquals(0, list(activity, 0).getCount() - 2);
			assertEquals(0, list(activity, 1).getCount() - 2);
		});
	}

	@Test
	public void aMallRowReusedForAnOrderWithoutPictureShowsNoPicture() throws Exception {
		// the newer order has a picture, the older one none
		for (String id : new String[] {"JD20261120001", "SN20261210003"}) {
			// Each existing order record is copied and given to user 10002; only the JD copy gets
			// an empty pic_url, so one of the two orders has no picture.
			JsonObject order = find("orders", "trade_id", id).deepCopy();
			order.addProperty("uid", "10002");
			if (id.startsWith("JD")) {
				order.addProperty("pic_url", "");
			}
			// The store's list is changed while holding the store's lock, as the other tests that
			// change it do.
			synchronized (Backend.start().store()) {
				Backend.start().store().list("orders").add(order);
			}
		}
		logIn("10002");
		ListView mall = list(start(), 1);
		ListAdapter rows = ((HeaderViewListAdapter) mall.getAdapter()).getWrappedAdapter();
		View row = rows.getView(0, null, mall);
		ImageView picture = row.findViewById(R.id.order_img);
		// Waits until the picture for position 0 has replaced the nothing_icon placeholder, so a
		// loaded image sits in the view before it is reused.
		waitFor(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.nothing_icon);
		// Passing the row back as convertView for position 1 must return the same view, and
		// binding the order without a picture must clear the drawable left from position 0.
		assertEquals(row, rows.getView(1, row, mall));
		assertNull(picture.getDrawable());
	}

	private static MyOrdersActivity start() {
		// setup() takes the activity through create, start and resume, which is when the view
		// pager creates its tab fragments.
		MyOrdersActivity activity = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		waitWithClock(() -> loaded(activity, 0) && loaded(activity, 1));
		return activity;
	}

	private static View page(MyOrdersActivity activity, int position) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so a tab
		// is found without holding the adapter; the result is null until the fragment and its view
		// exist.
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.orders_viewpager + ":" + position);
		return f == null ? null : f.getView();
	}

	private static boolean loaded(MyOrdersActivity activity, int position) {
		View page = page(activity, position);
		// A page counts as loaded once it exists and its loading layout is hidden; a missing page
		// returns false, so start() keeps waiting.
		return page != null && page.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE;
	}

	private static ListView list(MyOrdersActivity activity, int position) {
		// The refreshable view is the ListView inside the pull-to-refresh wrapper, and position
		// selects the tab.
		return ((PullToRefreshListView) page(activity, position).findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private static List<String> texts(ListView list, int id) {
		// Unwrapping the HeaderViewListAdapter leaves only the order rows, so index 0 is the first
		// order rather than the refresh header.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with no convertView; id must name a TextView in the row
			// layout, or the cast fails.
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}
}

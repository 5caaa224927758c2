/*
 * Exercises the points exchange: the category screen with its two goods tabs and category popup,
 * and the detail screen that exchanges a single goods. setUp logs in as uid 10001 before every
 * test, and the keep rule names the store collections that exchanges change. Helpers find each
 * tab's fragment through the pager's generated fragment tag, treat a tab as loaded when its
 * loading layout is hidden, and read titles from the inner grid's adapter. detail() seeds point
 * balances into the preferences and opens the detail screen with goods built from the store.
 * Asynchronous work is awaited with waitWithClock, and server-side effects are read back through
 * find.
 */
package com.melnelor.client.exchangeorders;

import static com.melnelor.client.testutil.Backend.find;
import static com.melnelor.client.testutil.Backend.keep;
import static com.melnelor.client.testutil.Backend.logIn;
import static com.melnelor.client.testutil.Backend.settle;
import static com.melnelor.client.testutil.Backend.waitWithClock;
import static com.melnelor.client.testutil.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.activity.Address_Activity;
import com.melnelor.client.activity.ConvertCategoryActivity;
import com.melnelor.client.activity.ConvertDetailActivity;
import com.melnelor.client.model.ExchangeGoods;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 11: the points exchange, from its categories and two tabs to exchanging one goods. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {

	/**
	 * Lists the collections that these tests alter: user balances, goods stock and the ledger.
	 */
	@Rule
	public final TestRule store = keep("users", "exchange_goods", "ledger");

	@Before
	public void setUp() throws Exception {
		// zhangsan: 120 site points, 300 Taobao points and 45.5 yuan, i.e. 4920 points
		logIn("10001");
	}

	@Test
	public void theTwoTabsShowWhatTheUserCanAndCannotExchangeInTheChosenCategory() throws Exception {
		ConvertCategoryActivity activity = Robolectric.buildActivity(ConvertCategoryActivity.class).setup().get();
		// Both tabs must finish loading, and the category button must be clickable before it can
		// be pressed.
		waitWithClock(() -> loaded(activity, 0) && loaded(activity, 1) && activity.findViewById(R.id.ll_right).isClickable());

		// Tab 0 holds what the user can afford and tab 1 what they cannot; the two dearer
		// recharges fall on tab 1.
		assertEquals(Arrays.asList("全国话费充值10元", "不锈钢保温杯350ml", "安卓手机数据线1米", "视频会员月卡"), titles(activity, 0));
		assertEquals(Arrays.asList("全国话费充值50元", "全国话费充值20元"), titles(activity, 1));
		// A null convertView makes the adapter inflate a fresh cell for the first goods.
		View cell = grid(activity, 0).getAdapter().getView(0, null, grid(activity, 0));
		assertEquals("1000", ((TextView) cell.findViewById(R.id.price)).getText().toString());
		// The stock text lives in the view with the id rebate_rate.
		assertEquals("剩50件", ((TextView) cell.findViewById(R.id.rebate_rate)).getText().toString());

		// "分类": four categories and two blanks that fill the last row of three
		activity.findViewById(R.id.ll_right).performClick();
		// The popup is not attached to the activity, so it is read from the application shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView menu = (GridView) popup.getContentView().findViewById(R.id.menu_gridview);
		assertEquals(6, menu.getAdapter().getCount());
		menu.performItemClick(null, 1, 1);
		// Choosing a category dismisses the popup and writes its name into tv_right; position 1 is
		// the second category.
		assertFalse(popup.isShowing());
		assertEquals("生活用品", ((TextView) activity.findViewById(R.id.tv_right)).getText().toString());
		// Both tabs reload for the new category.
		waitWithClock(() -> loaded(activity, 0) && loaded(activity, 1));
		assertEquals(Arrays.asList("不锈钢保温杯350ml"), titles(activity, 0));
		assertEquals(View.VISIBLE, page(activity, 1).findViewById(R.id.layout_nothing).getVisibility());
		// The empty grid is hidden with INVISIBLE, not GONE, while the empty panel shows.
		assertEquals(View.INVISIBLE, page(activity, 1).findViewById(R.id.pull_refresh_grid).getVisibility());

		grid(activity, 0).performItemClick(null, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConvertDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The only goods in this category has id 4, the same goods the post test opens.
		assertEquals("4", ((ExchangeGoods) detail.getSerializableExtra("goods")).getId());
	}

	@Test
	public void aCategoryTheServerRefusesShowsNoneOfThePreviousGoods() throws Exception {
		ConvertCategoryActivity activity = Robolectric.buildActivity(ConvertCategoryActivity.class).setup().get();
		waitWithClock(() -> loaded(activity, 0) && loaded(activity, 1) && activity.findViewById(R.id.ll_right).isClickable());
		assertEquals(4, titles(activity, 0).size());
		String key = System.getProperty("melnelor.key");
		// Changing the client's key property makes the server refuse the next request; the finally
		// block restores it even if the wait fails, so later tests still reach the server.
		System.setProperty("melnelor.key", key + "-wrong");
		try {
			activity.findViewById(R.id.ll_right).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			((GridView) popup.getContentView().findViewById(R.id.menu_gridview)).performItemClick(null, 1, 1);
			waitWithClock(() -> loaded(activity, 0) && loaded(activity, 1));
		} finally {
			System.setProperty("melnelor.key", key);
		}
		// The grid is emptied instead of keeping the four goods from the previous load.
		assertEquals(0, titles(activity, 0).size());
		assertEquals(View.VISIBLE, page(activity, 0).findViewById(R.id.layout_nothing).getVisibility());
	}

	@Test
	public void offlineTheFirstLoadShowsTheNoNetworkPanelWhoseTapLoadsAgain() throws Exception {
		// Saved so that it can be restored for the retry and for later tests.
		String port = System.getProperty("http.proxyPort");
		ConvertCategoryActivity activity;
		// Binding port 0 yields a free port, and closing the socket leaves nothing listening
		// there, so requests through the proxy cannot connect.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
		}
		try {
			// The test sets the app's network state flag to -1 for this first load and back to 1
			// before the retry.
			MyApplication.netState = -1;
			activity = Robolectric.buildActivity(ConvertCategoryActivity.class).setup().get();
			waitWithClock(() -> loaded(activity, 0) && loaded(activity, 1));
		} finally {
			// The proxy is restored before the retry, so the tap below reaches the server.
			System.setProperty("http.proxyPort", port);
		}
		assertEquals(View.VISIBLE, page(activity, 0).findViewById(R.id.no_net).getVisibility());

		MyApplication.netState = 1;
		// Tapping the no-network panel triggers the load again.
		page(activity, 0).findViewById(R.id.no_net).performClick();
		waitWithClock(() -> titles(activity, 0).size() == 4);
		assertEquals(View.INVISIBLE, page(activity, 0).findViewById(R.id.no_net).getVisibility());
		assertEquals(4, titles(activity, 0).size());
	}

	@Test
	public void aRechargeTakesAPhoneNumberAndTheServerTakesThePointsAndOneFromTheStock() throws Exception {
		// Goods 1 costs 1000 points and has a stock of 50.
		ConvertDetailActivity activity = detail("1");
		waitWithClock(() -> activity.findViewById(R.id.indicator).getVisibility() == View.VISIBLE);
		assertEquals("1000积分", text(activity, R.id.tv_point));
		assertEquals("全国话费充值10元", text(activity, R.id.tv_title));
		assertEquals("剩50件", text(activity, R.id.in_stock));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.convert_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("商品详情", pager.getAdapter().getPageTitle(0));
		assertEquals("兑换规则", pager.getAdapter().getPageTitle(1));

		// For a recharge the buy button opens a dialog that asks for a phone number instead of an
		// address.
		activity.findViewById(R.id.buy_ok).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.ed_phone)).setText("13800138000");
		dialog.findViewById(R.id.layout_login).performClick();
		// The exchange request is asynchronous, and its result is only visible as a toast.
		waitWithClock(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("兑换成功，全国话费充值10元将尽快为您发放", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		// The server took one from the stock: 50 becomes 49.
		assertEquals("49", find("exchange_goods", "id", "1").get("in_stock").getAsString());
		// 1000 points: the 120 site points, the 300 Taobao points, then 5.80 yuan
		JsonObject user = find("users", "uid", "10001");
		// 1000 minus the 120 site points and the 300 Taobao points leaves 580 points, taken from
		// cash as 5.80 yuan, so the cash goes from 45.50 to 39.70.
		assertEquals(Arrays.asList("0", "0", "39.70"), Arrays.asList(user.get("point_site").getAsString(),
				user.get("point_tb").getAsString(), user.get("cash").getAsString()));
	}

	@Test
	public void anEmptyOrWrongPhoneNumberIsRefusedBeforeAnythingIsSent() throws Exception {
		ConvertDetailActivity activity = detail("1");
		activity.findViewById(R.id.buy_ok).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();

		// An empty number is refused at once, with no request.
		dialog.findViewById(R.id.layout_login).performClick();
		assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.ed_phone)).setText("12345678901");
		dialog.findViewById(R.id.layout_login).performClick();
		// This eleven-digit number is refused, while 13800138000 above was accepted.
		assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.layout_cancel).performClick();
		// settle runs any pending work before the dialog and the stock are checked.
		settle();
		assertFalse(dialog.isShowing());
		// The stock is still 50, so nothing reached the server.
		assertEquals("50", find("exchange_goods", "id", "1").get("in_stock").getAsString());
	}

	@Test
	public void theButtonSaysWhenTheGoodsIsGoneOrThePointsAreTooFew() throws Exception {
		ConvertDetailActivity soldOut = detail("3");
		assertEquals("抢光了", text(soldOut, R.id.buy_ok));
		// A sold-out goods gets a disabled button with the sold-out text.
		assertFalse(soldOut.findViewById(R.id.buy_ok).isClickable());

		ConvertDetailActivity tooDear = detail("2");
		// Goods 2 costs more than the balances that detail() seeds.
		assertEquals("积分不足", text(tooDear, R.id.buy_ok));
		assertFalse(tooDear.findViewById(R.id.buy_ok).isClickable());
	}

	@Test
	public void aGoodsSentByPostAsksForTheAddress() throws Exception {
		ConvertDetailActivity activity = detail("4");
		activity.findViewById(R.id.buy_ok).performClick();
		// Posted goods start the address screen for a result, passing the goods along with the
		// fromConvert flag.
		org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Address_Activity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(188, next.requestCode);
		assertTrue(next.intent.getBooleanExtra("fromConvert", false));
		assertEquals("4", ((ExchangeGoods) next.intent.getSerializableExtra("exGoods")).getId());
	}

	/** The detail as ConvertFragment opens it, with the points that the member centre keeps in the preferences. */
	private ConvertDetailActivity detail(String id) {
		// The detail screen judges affordability from these preference values, not from the
		// server.
		MyApplication.sp.setJiFen(120);
		MyApplication.sp.setJFB(300);
		MyApplication.sp.setMoney(45);
		JsonObject g = find("exchange_goods", "id", id);
		// Gson maps the store's object onto ExchangeGoods, so the store keys must match its field
		// names.
		ExchangeGoods goods = new com.google.gson.Gson().fromJson(g, ExchangeGoods.class);
		return Robolectric.buildActivity(ConvertDetailActivity.class, new Intent().putExtra("goods", goods)).setup().get();
	}

	private static Fragment fragment(ConvertCategoryActivity activity, int position) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>"; this
		// pager has the id mall_viewpager.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mall_viewpager + ":" + position);
	}

	private static View page(ConvertCategoryActivity activity, int position) {
		return fragment(activity, position).getView();
	}

	private static boolean loaded(ConvertCategoryActivity activity, int position) {
		Fragment f = fragment(activity, position);
		// Returns false until the fragment and its view exist, so it can be polled before the
		// pager has built the page.
		return f != null && f.getView() != null && f.getView().findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE;
	}

	private static GridView grid(ConvertCategoryActivity activity, int position) {
		// The adapter belongs to the GridView inside the pull-to-refresh wrapper.
		return ((PullToRefreshGridView) page(activity, position).findViewById(R.id.pull_refresh_grid)).getRefreshableView();
	}

	private static List<String> titles(ConvertCategoryActivity activity, int position) {
		List<String> titles = new ArrayList<>();
		ListAdapter adapter = grid(activity, position).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every item is cast to ExchangeGoods; any other item type fails the test.
			titles.add(((ExchangeGoods) adapter.getItem(i)).getTitle());
		}
		return titles;
	}
}

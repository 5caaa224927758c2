/*
 * Opens the rebate goods detail screen under Robolectric with a goods key in its intent and checks
 * the screen against the backend's store. It covers the fields, the buy button, the recommended
 * goods, the favourite switch and the mall list. Most tests open the screen through detail(),
 * which takes an enabled buy button as the sign that the goods has loaded. The unknown-goods test
 * builds the screen itself, because that button stays disabled there. Started activities are read
 * back from the shadow's queue of intents, one per click.
 */
package com.melnelor.client.goods;

import static com.melnelor.client.goods.RebateGoodsTest.assertDetail;
import static com.melnelor.client.testutil.Backend.find;
import static com.melnelor.client.testutil.Backend.logIn;
import static com.melnelor.client.testutil.Backend.waitFor;
import static com.melnelor.client.testutil.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.melnelor.client.R;
import com.melnelor.client.activity.Login_Activity;
import com.melnelor.client.activity.RebateBuyDetailActivity1;
import com.melnelor.client.activity.TaoWebActivity;
import com.melnelor.client.testutil.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Issue 8: a rebate goods in detail, its favourite switch, recommended goods and malls. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {

	/**
	 * Each test instance reaches the backend when it is constructed, before any test body runs.
	 */
	private final StubServer server = Backend.start();

	@Test
	public void theDetailShowsTheGoodsItsRebateTheRecommendedGoodsAndTheMalls() throws Exception {
		logIn("10002");
		RebateBuyDetailActivity1 activity = detail("2005");

		assertEquals("加厚珊瑚绒毯子", text(activity, R.id.title));
		assertEquals("￥59.0", text(activity, R.id.price));
		assertEquals("返利：2.95元", text(activity, R.id.rebate_rate));
		assertEquals("销量：742", text(activity, R.id.volume));
		// The buy button opens the web screen on the goods page, and the logged-in user's id 10002
		// ends the tracking id in the URL.
		activity.findViewById(R.id.btn_buy).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(TaoWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://h5.m.taobao.com/awp/core/detail.htm?id=40012&ali_trackid=2:mm_rebate:10002", web.getStringExtra("url"));

		// each of the six recommended goods shows its price and opens its own detail
		int[] cells = { R.id.ll_rec_0, R.id.ll_rec_1, R.id.ll_rec_2, R.id.ll_rec_3, R.id.ll_rec_4, R.id.ll_rec_5 };
		int[] prices = { R.id.tv_rec_0, R.id.tv_rec_1, R.id.tv_rec_2, R.id.tv_rec_3, R.id.tv_rec_4, R.id.tv_rec_5 };
		for (int i = 0; i < 6; i++) {
			// Each click queues one intent and getNextStartedActivity takes it, so every pass
			// checks the intent of its own cell.
			activity.findViewById(cells[i]).performClick();
			Intent rec = shadowOf(activity).getNextStartedActivity();
			String key = rec.getStringExtra("goodkey");
			assertDetail(key, rec);
			// The shown price must equal the store's price string for the key this cell opened,
			// which ties each price view to its cell.
			assertEquals(find("goods", "goodkey", key).get("price").getAsString(), text(activity, prices[i]));
		}

		ListView malls = (ListView) activity.findViewById(R.id.mall_all_listview);
		// Malls load on their own, so the test waits for a non-empty count before comparing it
		// with the store's malls list.
		waitFor(() -> malls.getAdapter().getCount() > 0);
		assertEquals(server.store().list("malls").size(), malls.getAdapter().getCount());
	}

	@Test
	public void theFavouriteSwitchAddsAndRemovesTheGoodsUnderTheKeyTheScreenWasOpenedBy() throws Exception {
		logIn("10001");
		// by a goods' own key, and by a footprint's "0_<item id>"
		for (String key : new String[] {"2011", "0_40011"}) {
			RebateBuyDetailActivity1 activity = detail(key);
			assertEquals("收藏", text(activity, R.id.tv_right));
			activity.findViewById(R.id.ll_right).performClick();
			// The label changes only after the server answers, so the test waits for it before
			// looking in the favourites list.
			waitFor(() -> text(activity, R.id.tv_right).equals("已收藏"));
			assertNotNull(find("favourites", "uid", "10001", "goodkey", key));

			// A new screen for the same key must read the favourite state back from the server,
			// because the first screen's state is not shared with it.
			RebateBuyDetailActivity1 again = detail(key);
			assertEquals("已收藏", text(again, R.id.tv_right));
			again.findViewById(R.id.ll_right).performClick();
			waitFor(() -> text(again, R.id.tv_right).equals("收藏"));
			// Each pass removes the favourite it added, so the second key starts with no favourite
			// row for user 10001.
			assertNull(find("favourites", "uid", "10001", "goodkey", key));
		}
	}

	private static RebateBuyDetailActivity1 detail(String key) {
		RebateBuyDetailActivity1 activity = Robolectric.buildActivity(RebateBuyDetailActivity1.class,
				new Intent().putExtra("goodkey", key)).setup().get();
		// An enabled buy button marks the end of loading; callers must pass a key the server has,
		// or this wait is never met.
		waitFor(() -> activity.findViewById(R.id.btn_buy).isEnabled());
		return activity;
	}

	@Test
	public void loggedOutTheFavouriteSwitchLeadsToLoginAndBack() throws Exception {
		RebateBuyDetailActivity1 activity = detail("2011");
		activity.findViewById(R.id.ll_right).performClick();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
		// The login screen gets rt 5 and the goods key as "url", which lets it come back to this
		// goods, and the detail screen finishes itself.
		assertEquals(5, login.getIntExtra("rt", 0));
		assertEquals("2011", login.getStringExtra("url"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aGoodsTheServerDoesNotHaveShowsItsInfoAndNoBuyButton() throws Exception {
		RebateBuyDetailActivity1 activity = Robolectric.buildActivity(RebateBuyDetailActivity1.class,
				new Intent().putExtra("goodkey", "999999")).setup().get();
		// The toast is the signal that the lookup has failed and the screen has settled.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.findViewById(R.id.btn_buy).isEnabled());
	}
}

/*
 * Tests the footprints screen: each footprint's key decides which screen it opens, an installed
 * shopping app is reached through a tip screen and a hidden page, and a long press offers delete
 * or add-to-favourites. start() waits for the loading layout to hide, and open() and longPress()
 * add one to every row because the pull-to-refresh header takes list position 0. keys() unwraps
 * the header adapter to read goodkeys. The keep rule covers traces and favourites, which the
 * long-press test changes.
 */
package com.melnelor.client.exchangeorders;

import static com.melnelor.client.testutil.Backend.find;
import static com.melnelor.client.testutil.Backend.keep;
import static com.melnelor.client.testutil.Backend.logIn;
import static com.melnelor.client.testutil.Backend.settle;
import static com.melnelor.client.testutil.Backend.waitWithClock;
import static com.melnelor.client.testutil.Screens.installTaobaoApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.activity.RebateBuyDetailActivity1;
import com.melnelor.client.activity.TbRegWebActivity;
import com.melnelor.client.activity.TbRegWebActivity1;
import com.melnelor.client.activity.ZuJi_Activity;
import com.melnelor.client.activity.ZujiTipActivity;
import com.melnelor.client.model.GoodsJYH;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 13: the footprints (ZuJi_Activity, from the home tile "足迹" and the web screens). */
@RunWith(RobolectricTestRunner.class)
public class FootprintsTest {

	@Rule
	public final TestRule store = keep("traces", "favourites");

	@Before
	public void setUp() throws Exception {
		logIn("10001");
	}

	@Test
	public void eachFootprintOpensWhereItsKeySays() throws Exception {
		ZuJi_Activity activity = start();
		// Four keys, one for each kind of destination checked below.
		assertEquals(Arrays.asList("0_40011", "1000_102", "2003", "999_50001"), keys(activity));

		// the list's first row is the pull-to-refresh header
		Intent taobao = open(activity, 0);
		assertEquals(RebateBuyDetailActivity1.class.getName(), taobao.getComponent().getClassName());
		assertEquals("0_40011", taobao.getStringExtra("goodkey"));
		// The goods detail is told it came from the footprints through the zuji flag.
		assertTrue(taobao.getBooleanExtra("zuji", false));

		Intent deal = open(activity, 1);
		assertEquals(TbRegWebActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals("zuji", deal.getStringExtra("from"));
		// A key like 1000_102 opens the deal web screen with item id 102, the part after the
		// underscore.
		assertEquals("102", deal.getStringExtra("item_id"));

		Intent goods = open(activity, 2);
		assertEquals(RebateBuyDetailActivity1.class.getName(), goods.getComponent().getClassName());
		assertEquals("2003", goods.getStringExtra("goodkey"));

		// no rebate: the Taobao search for its title
		Intent search = open(activity, 3);
		assertEquals(TbRegWebActivity1.class.getName(), search.getComponent().getClassName());
		assertTrue(search.getStringExtra("url").startsWith("http://ai.m.taobao.com/search.html?q=" + android.net.Uri.encode("天猫超市 进口牛奶整箱")));
		// The search url carries the encoded title and ends with the logged-in uid.
		assertTrue(search.getStringExtra("url").endsWith("&unid=10001"));
	}

	@Test
	public void withTheTaobaoAppTheTipComesFirstThenTheAppIsHandedTheGoods() throws Exception {
		installTaobaoApp();
		ZuJi_Activity activity = start();

		// List position 1 is row 0, the goods with key 0_40011.
		list(activity).performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult tip = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ZujiTipActivity.class.getName(), tip.intent.getComponent().getClassName());
		// The flag is already cleared when the tip screen starts, so the tip shows only once.
		assertFalse(MyApplication.sp.getZujiTip());

		// Returning RESULT_OK from the tip continues to loading the link in the hidden page.
		shadowOf(activity).receiveResult(tip.intent, Activity.RESULT_OK, null);
		WebView page = FavouritesTest.hiddenPage(activity);
		waitWithClock(() -> shadowOf(page).getLastLoadedUrl() != null);
		// The item id 40011 in the link comes from the key 0_40011.
		String link = "http://h5.m.taobao.com/awp/core/detail.htm?id=40011&ali_trackid=2:mm_rebate:10001";
		assertEquals(link, shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
		settle();
		assertEquals(link.replace("http", "taobao"), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aLongPressDeletesTheFootprintOrAddsItToTheFavourites() throws Exception {
		ZuJi_Activity activity = start();
		longPress(activity, 0);
		// In this dialog layout_cancel is the delete choice; it removes the trace on the server as
		// well.
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_cancel).performClick();
		waitWithClock(() -> keys(activity).size() == 3);
		assertEquals(Arrays.asList("1000_102", "2003", "999_50001"), keys(activity));
		// find returns null once the trace is gone from the store.
		assertNull(find("traces", "goodkey", "0_40011"));

		longPress(activity, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// layout_delete is the add-to-favourites choice here.
		dialog.findViewById(R.id.layout_delete).performClick();
		waitWithClock(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("添加收藏成功", ShadowToast.getTextOfLatestToast());
		// The favourite is stored with the footprint's title.
		assertEquals("韩版修身连衣裙", find("favourites", "goodkey", "1000_102").get("title").getAsString());
		assertFalse(dialog.isShowing());

		// a second time the server refuses it
		ShadowToast.reset();
		// Resetting the toasts lets the wait below see only the new result.
		longPress(activity, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_delete).performClick();
		waitWithClock(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("添加收藏失败", ShadowToast.getTextOfLatestToast());
	}

	private ZuJi_Activity start() {
		ZuJi_Activity activity = Robolectric.buildActivity(ZuJi_Activity.class).setup().get();
		waitWithClock(() -> activity.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE);
		return activity;
	}

	private static ListView list(ZuJi_Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list_message)).getRefreshableView();
	}

	private static Intent open(ZuJi_Activity activity, int row) {
		// The +1 skips the header row, so row 0 is the first footprint.
		list(activity).performItemClick(null, row + 1, row + 1);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void longPress(ZuJi_Activity activity, int row) {
		list(activity).getOnItemLongClickListener().onItemLongClick(list(activity), null, row + 1, row + 1);
	}

	private static List<String> keys(ZuJi_Activity activity) {
		// The list wraps its adapter in a HeaderViewListAdapter; the wrapped one counts only
		// footprints, without the header.
		ListAdapter adapter = ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
		List<String> keys = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			keys.add(((GoodsJYH) adapter.getItem(i)).getGoodkey());
		}
		return keys;
	}
}

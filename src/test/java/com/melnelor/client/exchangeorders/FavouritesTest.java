/*
 * Tests the favourites screen against the local server. It covers listing the logged-in user's
 * favourites, opening each by its key, loading a second page with a pull-up, and deleting a
 * selection at once. start() builds the screen and waits for its loading layout to hide, keys()
 * reads goodkeys from the inner grid's adapter, and stored() reads the same keys from the server
 * store under its lock. Comparing the two shows that the client and the server agree. hiddenPage
 * reaches the screen's private WebView by reflection and is reused by FootprintsTest.
 */
package com.melnelor.client.exchangeorders;

import static com.melnelor.client.testutil.Backend.keep;
import static com.melnelor.client.testutil.Backend.logIn;
import static com.melnelor.client.testutil.Backend.settle;
import static com.melnelor.client.testutil.Backend.waitWithClock;
import static com.melnelor.client.testutil.Screens.installTaobaoApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.melnelor.client.R;
import com.melnelor.client.activity.CollectionActivity;
import com.melnelor.client.activity.JuyouhuiDetailActivity;
import com.melnelor.client.activity.RebateBuyDetailActivity1;
import com.melnelor.client.model.GoodsFLG;
import com.melnelor.client.model.GoodsJYH;
import com.melnelor.client.testutil.Backend;
import com.melnelor.client.view.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Issue 13: the favourites (CollectionActivity, from the member centre). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@Rule
	public final TestRule store = keep("favourites");

	private final StubServer server = Backend.start();

	@Before
	public void setUp() throws Exception {
		logIn("10001");
	}

	@Test
	public void theFavouritesOpenADealOrAGoodsByTheirKey() throws Exception {
		CollectionActivity activity = start();
		// A key without an underscore opens the goods detail; a key like 1000_101 opens the deal
		// whose id is the part after the underscore, 101.
		assertEquals(Arrays.asList("2002", "1000_101", "2001"), keys(activity));
		// The server records the scheme each path was called with, so this checks that the list
		// request used https.
		assertEquals("https", server.scheme("api.example/MobileApi/getUserFavorite"));

		grid(activity).performItemClick(null, 0, 0);
		Intent goods = shadowOf(activity).getNextStartedActivity();
		assertEquals(RebateBuyDetailActivity1.class.getName(), goods.getComponent().getClassName());
		assertEquals("2002", goods.getStringExtra("goodkey"));

		grid(activity).performItemClick(null, 1, 1);
		Intent deal = shadowOf(activity).getNextStartedActivity();
		assertEquals(JuyouhuiDetailActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals("101", ((GoodsJYH) deal.getSerializableExtra("goods")).getId());
	}

	@Test
	public void withTheTaobaoAppADealGoesToItsDetailInTheApp() throws Exception {
		// With the app present, tapping a deal loads its link in a hidden page instead of opening
		// a detail screen.
		installTaobaoApp();
		CollectionActivity activity = start();

		// the deal's rebate link, asked for by its key, loads in the hidden page
		grid(activity).performItemClick(null, 1, 1);
		WebView page = hiddenPage(activity);
		// The link is fetched by key first, so loading is asynchronous.
		waitWithClock(() -> shadowOf(page).getLastLoadedUrl() != null);
		String link = "http://h5.m.taobao.com/awp/core/detail.htm?id=40001&ali_trackid=2:mm_rebate:10001";
		assertEquals(link, shadowOf(page).getLastLoadedUrl());

		// the page reaches the goods' detail: the Taobao app is handed it
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
		// settle lets the posted start of the app run.
		settle();
		Intent app = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.taobao.taobao", app.getPackage());
		assertEquals(link.replace("http", "taobao"), app.getDataString());
	}

	@Test
	public void aPulledUpSecondPageIsAddedAndItsGoodsOpenThemselves() throws Exception {
		// Held on the same lock that stored() uses, so the list is never read while it is half
		// changed.
		synchronized (server.store()) {
			for (int i = 0; i < 36; i++) {
				// i % 17 cycles through the first 17 store goods; each copy gets the user 10001
				// and its own key, 0_60000 to 0_60035.
				JsonObject f = server.store().list("goods").get(i % 17).getAsJsonObject().deepCopy();
				f.addProperty("uid", "10001");
				f.addProperty("goodkey", "0_" + (60000 + i));
				server.store().list("favourites").add(f);
			}
		}
		CollectionActivity activity = start();
		// With 39 favourites for this user, the first load shows 36.
		assertEquals(36, keys(activity).size());

		PullToRefreshGridView pull = (PullToRefreshGridView) activity.findViewById(R.id.pull_refresh_grid);
		pull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// End mode plus setRefreshing(false) starts the load-more refresh without the scroll
		// animation, as if the user pulled up.
		pull.setRefreshing(false);
		waitWithClock(() -> keys(activity).size() == 39);
		// The three original favourites arrive as positions 36 to 38, after the first page.
		assertEquals(Arrays.asList("2002", "1000_101", "2001"), keys(activity).subList(36, 39));

		grid(activity).performItemClick(null, 36, 36);
		// Position 36 is the first item of the second page and opens like any other.
		assertEquals("2002", shadowOf(activity).getNextStartedActivity().getStringExtra("goodkey"));
	}

	@Test
	public void theSelectedFavouritesAreDeletedTogether() throws Exception {
		CollectionActivity activity = start();
		// The long press starts selection with item 0, so the click on item 2 selects it rather
		// than opening it.
		grid(activity).getOnItemLongClickListener().onItemLongClick(grid(activity), null, 0, 0);
		grid(activity).performItemClick(null, 2, 2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_right).getVisibility());

		activity.findViewById(R.id.iv_right).performClick();
		waitWithClock(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		// Items 0 and 2 are removed, and only 1000_101 is left, both on screen and in the store.
		assertEquals(Arrays.asList("1000_101"), keys(activity));
		assertEquals(Arrays.asList("1000_101"), stored());
	}

	@Test
	public void aRefusedDeleteSaysSoAndTheButtonWorksAgain() throws Exception {
		CollectionActivity activity = start();
		grid(activity).getOnItemLongClickListener().onItemLongClick(grid(activity), null, 0, 0);
		// Emptying the store means the delete refers to favourites the server no longer has.
		Backend.replace("favourites", new JsonArray());

		activity.findViewById(R.id.iv_right).performClick();
		waitWithClock(() -> "删除失败！".equals(ShadowToast.getTextOfLatestToast()));
		// The server's message is toasted first, then the failure toast.
		assertTrue(ShadowToast.showedToast("收藏不存在"));
		assertEquals("删除失败！", ShadowToast.getTextOfLatestToast());
		// The delete button is enabled again after the failure, and all three items stay.
		assertTrue(activity.findViewById(R.id.iv_right).isClickable());
		assertEquals(3, keys(activity).size());
	}

	private CollectionActivity start() {
		CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		waitWithClock(() -> activity.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE);
		return activity;
	}

	private static GridView grid(CollectionActivity activity) {
		return ((PullToRefreshGridView) activity.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
	}

	private static List<String> keys(CollectionActivity activity) {
		List<String> keys = new ArrayList<>();
		for (int i = 0; i < grid(activity).getAdapter().getCount(); i++) {
			keys.add(((GoodsFLG) grid(activity).getAdapter().getItem(i)).getGoodkey());
		}
		return keys;
	}

	/** The user's favourites in the server's store. */
	private List<String> stored() {
		List<String> keys = new ArrayList<>();
		synchronized (server.store()) {
			for (JsonElement e : server.store().list("favourites")) {
				if (e.getAsJsonObject().get("uid").getAsString().equals("10001")) {
					keys.add(e.getAsJsonObject().get("goodkey").getAsString());
				}
			}
		}
		return keys;
	}

	/** The screen's WebView that loads rebate links out of sight (it is in no layout). */
	static WebView hiddenPage(Object activity) throws Exception {
		// getDeclaredField sees only fields declared by the screen's own class, not inherited
		// ones.
		java.lang.reflect.Field f = activity.getClass().getDeclaredField("mWebView");
		f.setAccessible(true);
		return (WebView) f.get(activity);
	}
}

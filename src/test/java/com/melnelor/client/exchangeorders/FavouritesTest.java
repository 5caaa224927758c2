package com.melnelor.client.exchangeorders;

import static com.melnelor.client.exchangeorders.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Issue 13: the favourites (CollectionActivity, from the member centre). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	private StubServer server;
	private Map<String, JsonArray> saved;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		saved = Session.save(server, "favourites");
		Session.logIn("10001", "zhangsan", "zhangsan@mail.example", "abc123");
	}

	@After
	public void tearDown() {
		Session.restore(server, saved);
	}

	@Test
	public void theFavouritesOpenADealOrAGoodsByTheirKey() throws Exception {
		CollectionActivity activity = start();
		assertEquals(Arrays.asList("2002", "1000_101", "2001"), keys(activity));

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
		PackageInfo taobao = new PackageInfo();
		taobao.packageName = "com.taobao.taobao";
		taobao.applicationInfo = new ApplicationInfo();
		taobao.applicationInfo.packageName = taobao.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(taobao);
		CollectionActivity activity = start();

		// the deal's rebate link, asked for by its key, loads in the hidden page
		grid(activity).performItemClick(null, 1, 1);
		WebView page = hiddenPage(activity);
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		String link = "http://h5.m.taobao.com/awp/core/detail.htm?id=40001&ali_trackid=2:mm_rebate:10001";
		assertEquals(link, shadowOf(page).getLastLoadedUrl());

		// the page reaches the goods' detail: the Taobao app is handed it
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
		Session.settle();
		Intent app = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.taobao.taobao", app.getPackage());
		assertEquals(link.replace("http", "taobao"), app.getDataString());
	}

	@Test
	public void aPulledUpSecondPageIsAddedAndItsGoodsOpenThemselves() throws Exception {
		synchronized (server.store()) {
			for (int i = 0; i < 36; i++) {
				JsonObject f = server.store().list("goods").get(i % 17).getAsJsonObject().deepCopy();
				f.addProperty("uid", "10001");
				f.addProperty("goodkey", "0_" + (60000 + i));
				server.store().list("favourites").add(f);
			}
		}
		CollectionActivity activity = start();
		assertEquals(36, keys(activity).size());

		PullToRefreshGridView pull = (PullToRefreshGridView) activity.findViewById(R.id.pull_refresh_grid);
		pull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull.setRefreshing(false);
		waitFor(() -> keys(activity).size() == 39);
		assertEquals(Arrays.asList("2002", "1000_101", "2001"), keys(activity).subList(36, 39));

		grid(activity).performItemClick(null, 36, 36);
		assertEquals("2002", shadowOf(activity).getNextStartedActivity().getStringExtra("goodkey"));
	}

	@Test
	public void theSelectedFavouritesAreDeletedTogether() throws Exception {
		CollectionActivity activity = start();
		grid(activity).getOnItemLongClickListener().onItemLongClick(grid(activity), null, 0, 0);
		grid(activity).performItemClick(null, 2, 2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_right).getVisibility());

		activity.findViewById(R.id.iv_right).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("1000_101"), keys(activity));
		assertEquals(Arrays.asList("1000_101"), stored());
	}

	@Test
	public void aRefusedDeleteSaysSoAndTheButtonWorksAgain() throws Exception {
		CollectionActivity activity = start();
		grid(activity).getOnItemLongClickListener().onItemLongClick(grid(activity), null, 0, 0);
		Session.restore(server, Map.of("favourites", new JsonArray()));

		activity.findViewById(R.id.iv_right).performClick();
		waitFor(() -> "删除失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast("收藏不存在"));
		assertEquals("删除失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.iv_right).isClickable());
		assertEquals(3, keys(activity).size());
	}

	private CollectionActivity start() throws InterruptedException {
		CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		waitFor(() -> activity.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE);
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
		java.lang.reflect.Field f = activity.getClass().getDeclaredField("mWebView");
		f.setAccessible(true);
		return (WebView) f.get(activity);
	}
}

/*
 * Robolectric tests of the other web screens: TbRegWebActivity and TbRegWebActivity1, which track
 * goods pages as the Taobao screen does, the generic GloableWebActivity, and TBWeb_Activity for
 * Taobao login. The start helper builds any of them from string extras, and Web.follow drives
 * links through each screen's WebViewClient. Results are read from the WebView shadow, the started
 * intents and the backend "traces" store. Addresses fetched or footprints saved asynchronously are
 * awaited with waitWithClock, and tearDown resets the static MyApplication.netState that the
 * offline cases set to -1.
 */
package com.melnelor.client.web;

import static com.melnelor.client.testutil.Backend.find;
import static com.melnelor.client.testutil.Backend.keep;
import static com.melnelor.client.testutil.Backend.logIn;
import static com.melnelor.client.testutil.Backend.waitWithClock;
import static com.melnelor.client.testutil.Screens.installTaobaoApp;
import static com.melnelor.client.web.Web.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.activity.DetailTipActivity;
import com.melnelor.client.activity.GloableWebActivity;
import com.melnelor.client.activity.TBWeb_Activity;
import com.melnelor.client.activity.TbRegWebActivity;
import com.melnelor.client.activity.TbRegWebActivity1;
import com.melnelor.client.activity.ZuJi_Activity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 12, J17 and J18: the tracked web pages, the generic page and the Taobao login page. */
@RunWith(RobolectricTestRunner.class)
public class TrackedPagesTest {

	@Rule
	public final TestRule store = keep("traces");

	@After
	public void tearDown() {
		MyApplication.netState = 1;
	}

	/**
	 * Extras come as name and value pairs taken two at a time, so an odd count throws
	 * ArrayIndexOutOfBoundsException on the last name; with none, the screen gets a bare intent
	 * and shows its default page.
	 */
	private static <T extends Activity> T start(Class<T> screen, String... extras) {
		Intent intent = new Intent(MyApplication.getInstance(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static WebView page(Activity activity) {
		return (WebView) activity.findViewById(R.id.mwebview);
	}

	@Test
	public void aDealFromTheFootprintsOpensItsRebateLink() throws Exception {
		logIn("10001");
		// With item_id 102 and no url extra, the first load is not there at start and must be
		// awaited. The title reads "购物" here although the from extra is "zuji".
		TbRegWebActivity activity = start(TbRegWebActivity.class, "from", "zuji", "item_id", "102");
		assertEquals("购物", ((TextView) activity.findViewById(R.id.tv_left)).getText().toString());
		waitWithClock(() -> shadowOf(page(activity)).getLastLoadedUrl() != null);
		// The loaded link carries an ali_trackid ending in the logged-in uid, 10001.
		assertEquals("http://detail.m.tmall.com/item.htm?id=40002&ali_trackid=2:mm_rebate:10001", shadowOf(page(activity)).getLastLoadedUrl());

		// a deal the server does not know
		TbRegWebActivity unknown = start(TbRegWebActivity.class, "from", "zuji", "item_id", "999");
		waitWithClock(() -> shadowOf(page(unknown)).getLastLoadedUrl() != null);
		// For an item the server does not know, the screen loads the string "0" as its address.
		assertEquals("0", shadowOf(page(unknown)).getLastLoadedUrl());

		// offline before any other page, the no-network panel retries the rebate link
		MyApplication.netState = -1;
		follow(page(activity), "http://detail.m.tmall.com/item.htm?id=40003");
		// No other page has loaded, so the retry goes back to the rebate link rather than the
		// failed id=40003.
		activity.findViewById(R.id.no_net).performClick();
		assertEquals("http://detail.m.tmall.com/item.htm?id=40002&ali_trackid=2:mm_rebate:10001", shadowOf(page(activity)).getLastLoadedUrl());
	}

	@Test
	public void aMallPageRecordsTheGoodsOpenedAfterItsRebateLandingAndHandsTheShownOneToTheTaobaoApp() throws Exception {
		installTaobaoApp();
		logIn("10001");
		String link = "http://www.rebate-shop.example/go/1?uid=10001";
		// With a url extra the screen loads it at once, so no wait is needed.
		TbRegWebActivity activity = start(TbRegWebActivity.class, "from", "京东", "url", link);
		assertEquals(link, shadowOf(page(activity)).getLastLoadedUrl());

		// A goods page reached through an ali_trackid link still starts the tip but is not stored
		// as a footprint, while the next plain goods page, 40014, is stored as "0_40014".
		follow(page(activity), "http://detail.m.tmall.com/item.htm?id=50002&ali_trackid=2:mm_rebate:10001");
		assertEquals(DetailTipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		follow(page(activity), "http://h5.m.taobao.com/awp/core/detail.htm?id=40014");
		// The server records the footprint before its answer reaches the screen and lights the dot.
		waitWithClock(() -> find("traces", "uid", "10001", "goodkey", "0_40014") != null
				&& activity.findViewById(R.id.iv_dot).getVisibility() == View.VISIBLE);
		assertNull(find("traces", "uid", "10001", "goodkey", "999_50002"));

		activity.findViewById(R.id.iv_right_0).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ng_tb).performClick();
		assertEquals("taobao://h5.m.taobao.com/awp/core/detail.htm?id=40014", shadowOf(activity).getNextStartedActivity().getDataString());

		// keys other than back keep their own handling (the volume)
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void aTaobaoTilePageRecordsGoodsAndOpensThemInTheTaobaoApp() throws Exception {
		installTaobaoApp();
		logIn("10001");
		TbRegWebActivity1 activity = start(TbRegWebActivity1.class, "from", "天猫", "url", "http://ai.m.taobao.com?pid=YOUR_TAOBAO_PID&unid=10001");
		// The iv_right_0 button that opens the Taobao app stays invisible until a goods page has
		// been opened.
		View app = activity.findViewById(R.id.iv_right_0);
		assertEquals(View.INVISIBLE, app.getVisibility());

		assertFalse(follow(page(activity), "http://detail.m.tmall.com/item.htm?id=50004&spm=1"));
		assertEquals(DetailTipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		waitWithClock(() -> find("traces", "uid", "10001", "goodkey", "999_50004") != null);
		assertEquals(View.VISIBLE, app.getVisibility());
		app.performClick();
		assertEquals("taobao://detail.m.tmall.com/item.htm?id=50004&spm=1", shadowOf(activity).getNextStartedActivity().getDataString());
		// a link in the page's address stays as it is
		follow(page(activity), "http://detail.m.tmall.com/item.htm?id=50005&ref=http%3A%2F%2Fai.m.taobao.com%2F");
		waitWithClock(() -> find("traces", "uid", "10001", "goodkey", "999_50005") != null);
		app.performClick();
		assertEquals("taobao://detail.m.tmall.com/item.htm?id=50005&ref=http%3A%2F%2Fai.m.taobao.com%2F", shadowOf(activity).getNextStartedActivity().getDataString());

		// Logged in, the footprints button opens ZuJi_Activity directly instead of the login
		// screen.
		activity.findViewById(R.id.iv_right).performClick();
		assertEquals(ZuJi_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Without extras the screen loads its default home page.
		TbRegWebActivity1 home = start(TbRegWebActivity1.class);
		assertEquals("http://www.webapp.example", shadowOf(page(home)).getLastLoadedUrl());
		// offline before any goods page, the no-network panel retries the home page
		MyApplication.netState = -1;
		// No goods page has loaded, so the retry goes to the home page rather than the failed
		// list.html.
		follow(page(home), "http://www.webapp.example/list.html");
		home.findViewById(R.id.no_net).performClick();
		assertEquals("http://www.webapp.example", shadowOf(page(home)).getLastLoadedUrl());
	}

	@Test
	public void theGenericPageFollowsLinksAndRetriesOffline() throws Exception {
		GloableWebActivity activity = start(GloableWebActivity.class, "from", "充值中心", "url", "http://wvs.m.taobao.com?pid=YOUR_TAOBAO_PID&backHiddenFlag=1&unid=0");
		WebView page = page(activity);
		assertEquals("充值中心", ((TextView) activity.findViewById(R.id.tv_left)).getText().toString());
		// false: the generic page lets the WebView follow its links itself.
		assertFalse(follow(page, "http://wvs.m.taobao.com/pay.html"));
		MyApplication.netState = -1;
		follow(page, "http://wvs.m.taobao.com/done.html");
		View noNet = activity.findViewById(R.id.no_net);
		assertEquals(View.VISIBLE, noNet.getVisibility());
		noNet.performClick();
		// TaoWebActivity retries the last page that loaded; the generic page instead retries
		// done.html, the address that failed offline.
		assertEquals("http://wvs.m.taobao.com/done.html", shadowOf(page).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, noNet.getVisibility());

		// With no extras the generic page loads its default home address.
		assertEquals("http://www.app-home.example", shadowOf(page(start(GloableWebActivity.class))).getLastLoadedUrl());
	}

	@Test
	public void theTaobaoLoginPageLoadsItsAddressAndFollowsLinksInView() {
		Intent intent = new Intent(MyApplication.getInstance(), TBWeb_Activity.class);
		// TBWeb_Activity takes its address from the intent's data, not a url extra, and its
		// WebView is R.id.web rather than mwebview.
		intent.setData(Uri.parse("https://oauth.m.taobao.com/authorize?client_id=1"));
		TBWeb_Activity activity = Robolectric.buildActivity(TBWeb_Activity.class, intent).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.web);
		assertEquals("淘宝登录", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
		assertEquals("https://oauth.m.taobao.com/authorize?client_id=1", shadowOf(web).getLastLoadedUrl());
		// true here, and the screen loads the followed address into the same view itself.
		assertTrue(follow(web, "https://login.m.taobao.com/login.htm"));
		assertEquals("https://login.m.taobao.com/login.htm", shadowOf(web).getLastLoadedUrl());
	}
}

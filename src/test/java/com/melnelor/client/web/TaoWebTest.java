/*
 * Robolectric tests of TaoWebActivity, the Taobao shopping screen. Each test builds the activity
 * with the extras the home tile gives, feeds links through the screen's own WebViewClient with
 * Web.follow, and checks three things: what the WebView loads, which tip or login screen starts,
 * and which footprint records the backend's "traces" store holds. Footprints are written
 * asynchronously, so checks on them poll with waitWithClock instead of asserting at once. A test
 * sets the static MyApplication.netState to -1 to act offline, and the sp preferences hold the
 * logged-in user that both the screen and the checks read.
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

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.activity.DetailTipActivity;
import com.melnelor.client.activity.Login_Activity;
import com.melnelor.client.activity.SMTipActivity;
import com.melnelor.client.activity.TaoWebActivity;
import com.melnelor.client.util.UserHelp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 12, J16: shopping on Taobao with rebate tracking (TaoWebActivity, from the home tile "购物"). */
@RunWith(RobolectricTestRunner.class)
public class TaoWebTest {

	@Rule
	public final TestRule store = keep("traces");

	@After
	public void tearDown() {
		// netState is static and survives between tests, so without this reset an offline test
		// would leave later tests offline.
		MyApplication.netState = 1;
	}

	/** As MenuActivity's tile "购物" starts it. */
	private static TaoWebActivity start() {
		Intent intent = new Intent(MyApplication.getInstance(), TaoWebActivity.class);
		intent.putExtra("back_flag", true);
		intent.putExtra("from", "购物");
		// The unid is read from the preferences when the screen starts, so logIn must come first;
		// after logIn("10001") this gives "...&unid=10001", the first address the first test
		// expects.
		intent.putExtra("url", "http://ai.m.taobao.com?pid=YOUR_TAOBAO_PID&unid=" + MyApplication.sp.getUid());
		// setup() runs the activity through create, start and resume, so the initial url has
		// already gone to the WebView when this returns.
		return Robolectric.buildActivity(TaoWebActivity.class, intent).setup().get();
	}

	private static WebView page(TaoWebActivity activity) {
		return (WebView) activity.findViewById(R.id.mwebview);
	}

	@Test
	public void aGoodsPageIsRecordedInTheFootprintsOnceTippedAndLightsTheDot() throws Exception {
		logIn("10001");
		TaoWebActivity activity = start();
		assertEquals("http://ai.m.taobao.com?pid=YOUR_TAOBAO_PID&unid=10001", shadowOf(page(activity)).getLastLoadedUrl());
		View dot = activity.findViewById(R.id.iv_dot);
		assertEquals(View.INVISIBLE, dot.getVisibility());

		// false means the screen lets the WebView load the goods page itself; it still starts
		// DetailTipActivity, and the id 40012 becomes the footprint key "0_40012".
		assertFalse(follow(page(activity), "http://h5.m.taobao.com/awp/core/detail.htm?spm=a1&id=40012"));
		Intent tip = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailTipActivity.class.getName(), tip.getComponent().getClassName());
		DetailTipActivity overlay = Robolectric.buildActivity(DetailTipActivity.class, tip).setup().get();
		overlay.findViewById(R.id.main_view).performClick();
		assertTrue(overlay.isFinishing());
		// The footprint and the dot are awaited rather than asserted, since they may appear only
		// after the asynchronous save.
		waitWithClock(() -> dot.getVisibility() == View.VISIBLE);
		assertEquals("加厚珊瑚绒毯子", find("traces", "uid", "10001", "goodkey", "0_40012").get("title").getAsString());
		assertTrue(MyApplication.sp.getHasNewTrace());

		// a Tmall page: "999_", and the tip only once
		follow(page(activity), "http://detail.m.tmall.com/item.htm?id=50003");
		// getNextStartedActivity takes intents off a queue, so null means the Tmall page started
		// nothing after the tip taken above; its id 50003 is keyed "999_50003", not with the "0_"
		// prefix of the h5 page.
		assertNull(shadowOf(activity).getNextStartedActivity());
		waitWithClock(() -> find("traces", "uid", "10001", "goodkey", "999_50003") != null);
	}

	@Test
	public void goodsOutsideTheCatalogueAreRecordedUnderTheirPageTitleAndOnlyForAUser() throws Exception {
		logIn("10001");
		// The listener's TRUE and the stored record are checked together, so a success reported
		// without a write would fail here.
		assertEquals(Boolean.TRUE, addTrace("0_40020"));
		assertEquals("复古帆布双肩包", find("traces", "uid", "10001", "goodkey", "0_40020").get("title").getAsString());

		// no page title to go by
		assertEquals(Boolean.FALSE, addTrace("0_49999"));
		assertNull(find("traces", "uid", "10001", "goodkey", "0_49999"));

		// Logging out takes two steps: clearing the flag and setting the uid to "0". After that
		// the listener gets FALSE and nothing is stored, not even under uid "0".
		MyApplication.sp.setIslogin(false);
		MyApplication.sp.setUid("0");
		assertEquals(Boolean.FALSE, addTrace("0_40013"));
		assertNull(find("traces", "uid", "0", "goodkey", "0_40013"));
	}

	/** UserHelp.AddTrace as the web screens call it; what its listener is told. */
	private static Boolean addTrace(String goodkey) throws Exception {
		// A one-slot array lets the lambda set the answer, since captured locals must be
		// effectively final; waitWithClock then polls until the listener has run.
		Boolean[] result = new Boolean[1];
		UserHelp.AddTrace(MyApplication.getInstance(), goodkey, success -> result[0] = success);
		waitWithClock(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void theChannelLinksAreRewrittenForTheUser() throws Exception {
		logIn("10001");
		TaoWebActivity activity = start();
		WebView page = page(activity);
		// true means the screen takes the load over. bu.html with id=1 becomes the tejia channel
		// with the fixed pid and the user's unid. id=2 shows a no-rebate toast and loads the jhs
		// page with the uid appended to "#!all". id=3 loads the trip page.
		assertTrue(follow(page, "http://ai.m.taobao.com/bu.html?pid=1&id=1"));
		assertEquals("http://m.taobao.com/channel/chn/mobile/tejia_taoke.php?pid=YOUR_TAOBAO_PID&unid=10001", shadowOf(page).getLastLoadedUrl());

		assertTrue(follow(page, "http://ai.m.taobao.com/bu.html?pid=1&id=2"));
		assertEquals("根据淘宝新规，聚划算商品无返利！", ShadowToast.getTextOfLatestToast());
		assertEquals("http://jhs.m.taobao.com/m/index.htm#!all10001", shadowOf(page).getLastLoadedUrl());

		assertTrue(follow(page, "http://ai.m.taobao.com/bu.html?pid=1&id=3"));
		assertEquals("http://m.trip.taobao.com/trip/index.html?pid=YOUR_TAOBAO_PID&unid=10001", shadowOf(page).getLastLoadedUrl());
		// The trip link also shows a dialog; clicking its layout_login turns the TTTip preference
		// off and dismisses the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_login).performClick();
		assertFalse(MyApplication.sp.getTTTip());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void fromTheSupermarketTheTipSaysSoAndTheMoreMenuOpensTheTaobaoApp() throws Exception {
		installTaobaoApp();
		logIn("10001");
		TaoWebActivity activity = start();
		// With the supermarket page visited first, the next goods page starts SMTipActivity, not
		// the DetailTipActivity seen in the first test, and IsFirstDetail stays true.
		follow(page(activity), "http://chaoshi.m.tmall.com/index.htm");
		follow(page(activity), "http://detail.m.tmall.com/item.htm?id=50001");
		assertEquals(SMTipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(MyApplication.sp.getIsFirstDetail());

		activity.findViewById(R.id.iv_right_0).performClick();
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(more.isShowing());
		more.getContentView().findViewById(R.id.ng_tb).performClick();
		Intent app = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, app.getAction());
		assertEquals("taobao://detail.m.tmall.com/item.htm?id=50001", app.getDataString());
		assertFalse(more.isShowing());
	}

	@Test
	public void offlineTheNoNetworkPanelRetriesTheLastPage() throws Exception {
		// No logIn here, so the footprints button later leads to Login_Activity with an rt extra
		// of 7.
		TaoWebActivity activity = start();
		WebView page = page(activity);
		follow(page, "http://h5.m.taobao.com/awp/core/detail.htm?id=40012");
		MyApplication.netState = -1;
		// With netState -1 the follow still returns false, and the no_net panel shows instead of
		// the page.
		assertFalse(follow(page, "http://h5.m.taobao.com/awp/core/detail.htm?id=40013"));
		View noNet = activity.findViewById(R.id.no_net);
		assertEquals(View.VISIBLE, noNet.getVisibility());
		noNet.performClick();
		// The retry reloads the last page that loaded while online, id=40012, not the id=40013
		// that failed, and hides the panel again.
		assertEquals("http://h5.m.taobao.com/awp/core/detail.htm?id=40012", shadowOf(page).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, noNet.getVisibility());

		// logged out, the footprints button asks to log in first
		activity.findViewById(R.id.iv_right).performClick();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
		assertEquals(7, login.getIntExtra("rt", 0));
	}
}

/*
 * Launches the home screen against the stub server and checks what it builds and starts. The
 * banner's dot count is two fixed slides plus every ad whose "on" flag is true. Slide, menu and
 * tile clicks open their screens, or a login screen carrying an rt code while logged out. A double
 * back press finishes the screen and stops the network service, and the footprint dot follows
 * login and trace flags on resume. The helpers onAds, launchWithAds and clickSlide derive the
 * expected ads from the server's store and read back each started intent in order.
 */
package com.melnelor.client.home;

import static com.melnelor.client.testutil.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.activity.ConvertCategoryActivity;
import com.melnelor.client.activity.HomeGuideActivity;
import com.melnelor.client.activity.Invitation_Activity;
import com.melnelor.client.activity.JuyouhuiActivity;
import com.melnelor.client.activity.Login_Activity;
import com.melnelor.client.activity.MallCategoryActivity;
import com.melnelor.client.activity.MemberCenter_Activity;
import com.melnelor.client.activity.MenuActivity;
import com.melnelor.client.activity.MenuTipActivity;
import com.melnelor.client.activity.MyOrdersActivity;
import com.melnelor.client.activity.RebateBuyFirstActivity;
import com.melnelor.client.activity.RebateBuySecondActivity;
import com.melnelor.client.activity.SearchList_Activity;
import com.melnelor.client.activity.Sign_Activity;
import com.melnelor.client.activity.TaoWebActivity;
import com.melnelor.client.activity.TbRegWebActivity;
import com.melnelor.client.activity.ThemeActivity;
import com.melnelor.client.activity.ZuJi_Activity;
import com.melnelor.client.server.NetWorkHelp;
import com.melnelor.client.testutil.Backend;
import com.melnelor.client.view.RedirectTipsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The launcher: the home screen, its banner with the server's ads, its menu and its exit. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	/**
	 * The ads that onAds filters come from this server's store, so the banner's expected contents
	 * are derived and not hard-coded.
	 */
	private final StubServer server = Backend.start();

	@Test
	public void openingTheAppShowsTheBannerWithTheServersAdsAndStartsItsParts() {
		MenuActivity home = launchWithAds();
		LinearLayout dots = home.findViewById(R.id.point_layout);
		// There is one dot per slide, with the two fixed slides ahead of the ads, so three
		// switched-on ads give five dots.
		assertEquals(2 + onAds().size(), dots.getChildCount());
		int lit = 0;
		for (int i = 0; i < dots.getChildCount(); i++) {
			lit += dots.getChildAt(i).isEnabled() ? 1 : 0;
		}
		// Exactly one dot is lit, and the next line pins it to the first, so the banner starts on
		// slide 0.
		assertEquals(1, lit);
		assertTrue(dots.getChildAt(0).isEnabled());
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_right).getVisibility());
		// Launching starts the network-watch service, which is read from the application's queue
		// of started services.
		assertEquals(NetWorkHelp.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// The menu tip comes on the first run only.
		assertEquals(MenuTipActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(MyApplication.getUmengPushAgent().isEnabled());
		// push messages turned off in the settings stay off
		MyApplication.sp.setIsMessageOn(false);
		// With the message setting now off, a second launch must start no activity and must leave
		// the push agent disabled.
		MenuActivity again = Robolectric.buildActivity(MenuActivity.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
		assertFalse(MyApplication.getUmengPushAgent().isEnabled());
	}

	@Test
	public void eachBannerSlideOpensItsTarget() {
		MenuActivity home = launchWithAds();
		// Drains the menu tip that the first launch starts, so that later reads return the slides'
		// targets.
		shadowOf(home).getNextStartedActivity();

		assertEquals(HomeGuideActivity.class.getName(), clickSlide(home, 0).getComponent().getClassName());
		// Opening the guide from slide 0 dims the home window to an alpha of 0.6.
		assertEquals(0.6f, home.getWindow().getAttributes().alpha, 0.001f);
		// While logged out, slide 1 leads to login with rt 9, the same code the menu's friends
		// item uses; after login it opens the invitation screen directly.
		Intent invite = clickSlide(home, 1);
		assertEquals(Login_Activity.class.getName(), invite.getComponent().getClassName());
		assertEquals(9, invite.getIntExtra("rt", 0));
		MyApplication.sp.setIslogin(true);
		assertEquals(Invitation_Activity.class.getName(), clickSlide(home, 1).getComponent().getClassName());

		// These arrays are indexed by the ad's integer type 0 to 3: the screen it must open and
		// the extra key that carries its content. For example, an ad of type 2 opens
		// TbRegWebActivity with its content under "url".
		Class<?>[] target = {JuyouhuiActivity.class, RebateBuySecondActivity.class, TbRegWebActivity.class, ThemeActivity.class};
		String[] key = {"gid", "gid", "url", "gid"};
		List<JsonObject> ads = onAds();
		for (int i = 0; i < ads.size(); i++) {
			JsonObject ad = ads.get(i);
			int type = ad.get("type").getAsInt();
			// Ads sit behind the two fixed slides, so ad i is slide 2 + i.
			Intent opened = clickSlide(home, 2 + i);
			assertEquals(target[type].getName(), opened.getComponent().getClassName());
			assertEquals(ad.get("content").getAsString(), opened.getStringExtra(key[type]));
			// Only type 3 also passes the ad's "extends" field, under "title".
			if (type == 3) {
				assertEquals(ad.get("extends").getAsString(), opened.getStringExtra("title"));
			}
		}
	}

	@Test
	public void theMenuOpensSignOrdersAndFriendsOrLoginWithTheirRt() {
		MenuActivity home = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// Discards the first-run tip intent so each click's intent is read next.
		shadowOf(home).getNextStartedActivity();
		home.findViewById(R.id.iv_left).performClick();
		// The left button opens the menu as a popup, fetched as the latest popup the application
		// created.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		int[] items = {R.id.home_qiandao, R.id.home_dingdan, R.id.home_haoyou};
		// The rt codes follow the item order: sign 11, orders 12, friends 9.
		int[] rt = {11, 12, 9};
		Class<?>[] screen = {Sign_Activity.class, MyOrdersActivity.class, Invitation_Activity.class};
		for (int i = 0; i < items.length; i++) {
			menu.getContentView().findViewById(items[i]).performClick();
			Intent login = shadowOf(home).getNextStartedActivity();
			assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
			assertEquals(rt[i], login.getIntExtra("rt", 0));
		}
		// Only after login do the same three items open their own screens.
		MyApplication.sp.setIslogin(true);
		for (int i = 0; i < items.length; i++) {
			menu.getContentView().findViewById(items[i]).performClick();
			assertEquals(screen[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void theTilesOpenTheirScreensOrLoginWithTheirRt() {
		MenuActivity home = Robolectric.buildActivity(MenuActivity.class).setup().get();
		shadowOf(home).getNextStartedActivity();
		// These five open their screens with no login, since the test never logs in before them.
		int[] open = {R.id.home_layout_fanligou, R.id.home_layout_juyouhui, R.id.home_layout_fan, R.id.home_layout_my, R.id.iv_right};
		Class<?>[] screen = {RebateBuyFirstActivity.class, JuyouhuiActivity.class, MallCategoryActivity.class, MemberCenter_Activity.class,
				SearchList_Activity.class};
		for (int i = 0; i < open.length; i++) {
			home.findViewById(open[i]).performClick();
			assertEquals(screen[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}

		// 足迹 and 充值 ask for a login with their rt, 购物 asks in its dialog first
		int[] gated = {R.id.home_layout_more, R.id.home_layout_chongzhi, R.id.home_layout_tao};
		// There are only two rt values because the third gated tile, tao, shows a dialog instead
		// of login and is checked on its own below.
		int[] rt = {7, 10};
		for (int i = 0; i < rt.length; i++) {
			home.findViewById(gated[i]).performClick();
			Intent login = shadowOf(home).getNextStartedActivity();
			assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
			assertEquals(rt[i], login.getIntExtra("rt", 0));
		}
		home.findViewById(R.id.home_layout_tao).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof RedirectTipsDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Only the dialog appears; no activity has been started yet.
		assertNull(shadowOf(home).getNextStartedActivity());

		MyApplication.sp.setIslogin(true);
		Class<?>[] loggedIn = {ZuJi_Activity.class, ConvertCategoryActivity.class, TaoWebActivity.class};
		// Once logged in, all three gated tiles start their screens directly, tao included.
		for (int i = 0; i < gated.length; i++) {
			home.findViewById(gated[i]).performClick();
			assertEquals(loggedIn[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void backTwiceExitsTheAppAndStopsTheNetworkWatch() {
		MenuActivity home = Robolectric.buildActivity(MenuActivity.class).setup().get();
		home.onBackPressed();
		// The first press only warns, and the expected text ends with a space. The activity keeps
		// running until the second press.
		assertEquals("再按一次退出程序 ", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
		// Exiting stops the network-watch service that the launch started.
		assertEquals(NetWorkHelp.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void theFootprintDotShowsOnlyForALoggedInUserWithANewTrace() {
		MyApplication.sp.setHasNewTrace(true);
		ActivityController<MenuActivity> c = Robolectric.buildActivity(MenuActivity.class).setup();
		View dot = c.get().findViewById(R.id.iv_home_dot);
		// A new trace alone is not enough: while logged out, the dot stays invisible.
		assertEquals(View.INVISIBLE, dot.getVisibility());
		MyApplication.sp.setIslogin(true);
		// Pausing and resuming stands in for returning to the screen; the dot must be re-evaluated
		// on resume without a new activity.
		c.pause().resume();
		assertEquals(View.VISIBLE, dot.getVisibility());
		MyApplication.sp.setHasNewTrace(false);
		c.pause().resume();
		assertEquals(View.INVISIBLE, dot.getVisibility());
	}

	/** Starts the home screen as the launcher does and lets the server's ads arrive. */
	private MenuActivity launchWithAds() {
		MenuActivity home = Robolectric.buildActivity(MenuActivity.class).setup().get();
		LinearLayout dots = home.findViewById(R.id.point_layout);
		// The dot count reaching 2 plus the number of on ads shows that the ads have arrived and
		// the banner has been rebuilt.
		waitFor(() -> dots.getChildCount() == 2 + onAds().size());
		return home;
	}

	private List<JsonObject> onAds() {
		// Keeps only ads whose boolean "on" is true, in store order, which is also the slide order
		// that eachBannerSlideOpensItsTarget expects.
		List<JsonObject> on = new ArrayList<>();
		for (JsonElement e : server.store().list("ads")) {
			if (e.getAsJsonObject().get("on").getAsBoolean()) {
				on.add(e.getAsJsonObject());
			}
		}
		return on;
	}

	/** Taps the banner's slide at the position and returns the screen it started. */
	private static Intent clickSlide(MenuActivity home, int position) {
		// instantiateItem hands back the slide view for the given position, which is then clicked
		// directly rather than swiped to.
		ViewPager pager = home.findViewById(R.id.scrollview);
		((View) pager.getAdapter().instantiateItem(pager, position)).performClick();
		// Returns null when the click started nothing.
		return shadowOf(home).getNextStartedActivity();
	}
}

/*
 * Exercises the login screen's third-party sign-in buttons under Robolectric. Each test sets a
 * fresh system property naming the signed-in person, so the first press finds no account. The
 * login screen then starts Oauth_Activity with the provider code ("qq", "wb" or "tb"), the
 * provider's id and a display name. The bind screen either ties that id to an existing account by
 * name or email and password, or registers a new account. Its result is handed back to the login
 * screen by hand. A later press with the same property and a cleared session shows that a bound id
 * logs straight in.
 */
package com.melnelor.client.account;

import static com.melnelor.client.account.LoginTest.addUser;
import static com.melnelor.client.account.LoginTest.set;
import static com.melnelor.client.account.LoginTest.started;
import static com.melnelor.client.testutil.Backend.find;
import static com.melnelor.client.testutil.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonObject;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.activity.Login_Activity;
import com.melnelor.client.activity.MemberCenter_Activity;
import com.melnelor.client.activity.Oauth_Activity;
import com.melnelor.client.activity.WyhbActivity;
import com.melnelor.client.testutil.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Signing in with QQ, Weibo and Taobao, and binding a first-time id to an existing or a new account. */
@RunWith(RobolectricTestRunner.class)
public class OauthTest {

	/**
	 * Users go into this server's store through LoginTest.addUser.
	 */
	private final StubServer server = Backend.start();

	@Before
	public void setUp() throws Exception {
		// A person the sign-in stand-ins have not seen before.
		System.setProperty("stub.signin.user", "person" + System.nanoTime());
	}

	@After
	public void tearDown() {
		// Cleared after each test so the name cannot carry over into other tests.
		System.clearProperty("stub.signin.user");
	}

	@Test
	public void aFirstQqSignInIsBoundToAnExistingAccountAndThenLogsStraightIn() throws Exception {
		String name = addUser(server, "pw");
		Login_Activity login = open();
		login.findViewById(R.id.login_byqq).performClick();
		// The bind screen is started only after the provider's reply, so the launch is polled for.
		Intent toBind = waitForStart(login);
		assertEquals(Oauth_Activity.class.getName(), toBind.getComponent().getClassName());
		assertEquals("qq", toBind.getStringExtra("web"));
		assertEquals("首次登录需进行账号绑定！", ShadowToast.getTextOfLatestToast());

		Oauth_Activity oauth = Robolectric.buildActivity(Oauth_Activity.class, toBind).setup().get();
		// With both fields empty, the bind is refused on the device before any request is sent.
		oauth.findViewById(R.id.layout_bind_submit).performClick();
		assertEquals("账号或密码为空，请检查！", ShadowToast.getTextOfLatestToast());
		((android.widget.EditText) oauth.findViewById(R.id.bind_username)).setText(name);
		((android.widget.EditText) oauth.findViewById(R.id.bind_pwd)).setText("pw");
		oauth.findViewById(R.id.layout_bind_submit).performClick();
		waitFor(oauth::isFinishing);
		assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(oauth).getResultCode());
		assertTrue(find("users", "username", name).get("isbind_qq").getAsBoolean());
		// Result 1 makes the login screen open the member centre and, because this user has not
		// claimed it, the red packet.
		shadowOf(login).receiveResult(toBind, 1, null);
		assertEquals(set(MemberCenter_Activity.class, WyhbActivity.class), started());

		// This clears the saved session but keeps the system property, so the next QQ press
		// reports the same id. That id is now bound, so the login screen finishes without a bind
		// step.
		MyApplication.sp.clear();
		Login_Activity again = open();
		again.findViewById(R.id.login_byqq).performClick();
		waitFor(again::isFinishing);
		assertEquals(set(MemberCenter_Activity.class, WyhbActivity.class), started());
		assertEquals(find("users", "username", name).get("uid").getAsString(), MyApplication.sp.getUid());
		assertTrue(MyApplication.sp.getIsThird());
	}

	@Test
	public void aFirstWeiboSignInRegistersANewAccountBoundToIt() throws Exception {
		Login_Activity login = open();
		login.findViewById(R.id.login_by_weibo).performClick();
		Intent toBind = waitForStart(login);
		assertEquals("wb", toBind.getStringExtra("web"));
		// The id the provider returned. The display name offered is a fixed prefix followed by
		// this id.
		String weiboId = toBind.getStringExtra("uuid");
		assertEquals("微博用户" + weiboId, toBind.getStringExtra("webname"));

		Oauth_Activity oauth = Robolectric.buildActivity(Oauth_Activity.class, toBind).setup().get();
		((ViewPager) oauth.findViewById(R.id.oauth_viewpager)).setCurrentItem(1);
		waitFor(() -> oauth.findViewById(R.id.register_username) != null);
		String name = "wb" + System.nanoTime() % 100000;
		((android.widget.EditText) oauth.findViewById(R.id.register_username)).setText(name);
		((android.widget.EditText) oauth.findViewById(R.id.register_email)).setText(name + "@mail.example");
		((android.widget.EditText) oauth.findViewById(R.id.register_pwd)).setText("pw");
		oauth.findViewById(R.id.layout_register_submit).performClick();
		waitFor(oauth::isFinishing);
		assertEquals(1, shadowOf(oauth).getResultCode());
		JsonObject user = find("users", "username", name);
		// The new account must carry isbind_sina, and the later Weibo sign-in must land in it.
		assertTrue(user.get("isbind_sina").getAsBoolean());

		MyApplication.sp.clear();
		Login_Activity again = open();
		again.findViewById(R.id.login_by_weibo).performClick();
		waitFor(again::isFinishing);
		assertEquals(user.get("uid").getAsString(), MyApplication.sp.getUid());
	}

	@Test
	public void aTaobaoSignInsBindingResultReachesTheLoginScreen() throws Exception {
		String name = addUser(server, "pw");
		Login_Activity login = open();
		login.findViewById(R.id.login_by_taobao).performClick();
		Intent toBind = waitForStart(login);
		assertEquals("tb", toBind.getStringExtra("web"));
		// For Taobao, the display name is the person's name set in setUp, with no prefix.
		assertEquals(System.getProperty("stub.signin.user"), toBind.getStringExtra("webname"));
		// The login screen stays open while the bind screen runs.
		assertFalse(login.isFinishing());

		Oauth_Activity oauth = Robolectric.buildActivity(Oauth_Activity.class, toBind).setup().get();
		((android.widget.EditText) oauth.findViewById(R.id.bind_username)).setText(name + "@mail.example");
		((android.widget.EditText) oauth.findViewById(R.id.bind_pwd)).setText("pw");
		oauth.findViewById(R.id.layout_bind_submit).performClick();
		waitFor(oauth::isFinishing);
		// Whatever result the bind screen finished with is forwarded. The checks after it pass
		// only if the bind succeeded.
		shadowOf(login).receiveResult(toBind, shadowOf(oauth).getResultCode(), null);
		assertEquals(set(MemberCenter_Activity.class, WyhbActivity.class), started());
		assertTrue(login.isFinishing());
	}

	@Test
	public void bindingAnIdThatAnotherAccountHoldsFails() throws Exception {
		String first = addUser(server, "pw"), second = addUser(server, "pw");
		Login_Activity login = open();
		login.findViewById(R.id.login_byqq).performClick();
		Intent toBind = waitForStart(login);
		// The same intent, and so the same QQ id, is used for both accounts in turn. The first
		// bind takes the id. The second must be refused and leave the second account without an
		// isbind_qq field.
		for (String name : new String[] {first, second}) {
			Oauth_Activity oauth = Robolectric.buildActivity(Oauth_Activity.class, toBind).setup().get();
			((android.widget.EditText) oauth.findViewById(R.id.bind_username)).setText(name);
			((android.widget.EditText) oauth.findViewById(R.id.bind_pwd)).setText("pw");
			oauth.findViewById(R.id.layout_bind_submit).performClick();
			waitFor(oauth::isFinishing);
		}
		assertEquals("绑定失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(find("users", "username", second).has("isbind_qq"));
	}

	private static Login_Activity open() {
		// rt 0, the plain caller, as in LoginTest.
		return Robolectric.buildActivity(Login_Activity.class, new Intent().putExtra("rt", 0)).setup().get();
	}

	private static Intent waitForStart(Login_Activity login) {
		// A one-element array lets the polling lambda keep the intent it took out of the queue.
		// Polling again would return the next intent instead.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		return next[0];
	}
}

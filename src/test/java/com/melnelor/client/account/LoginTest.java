/*
 * Drives the app's account screens under Robolectric against a StubServer. The tests seed the
 * server's JSON store with users and read the store back to check what the screens sent. Each test
 * builds activities from the intents that earlier screens started, clicks their views, and uses
 * waitFor wherever a server reply must arrive before it asserts. Session state is read through
 * MyApplication.sp. started() empties the app-wide queue of launched activities, so each call also
 * resets what the next call sees. OauthTest reuses the static helpers at the end of this class.
 */
package com.melnelor.client.account;

import static com.melnelor.client.testutil.Backend.find;
import static com.melnelor.client.testutil.Backend.waitFor;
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
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.activity.ForgetPassword_Activity;
import com.melnelor.client.activity.HelpActivity;
import com.melnelor.client.activity.HelpDetail_Activity;
import com.melnelor.client.activity.Login_Activity;
import com.melnelor.client.activity.MemberCenter_Activity;
import com.melnelor.client.activity.Register_Activity;
import com.melnelor.client.activity.Sign_Activity;
import com.melnelor.client.activity.WyhbActivity;
import com.melnelor.client.testutil.Backend;
import com.melnelor.client.util.UserHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import stubserver.StubServer;

/** Logging in with a password, registering, the forgotten password, the red packet, help pages and logging out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * A counter shared by every test in the JVM. It goes into user and registration names next to
	 * a nanoTime fragment, so names stay distinct within one store.
	 */
	private static int users;
	/**
	 * Each test's users and requests go to this server's store. addUser takes the server as a
	 * parameter, so OauthTest can pass its own.
	 */
	private final StubServer server = Backend.start();

	@Test
	public void loginOpensTheCallersScreenWithTheRedPacketOnTop() throws Exception {
		String name = addUser(server, "pw");
		// TO_SIGN as rt makes the sign screen the caller. A fresh user from addUser has not
		// claimed the red packet, so the login must open Sign_Activity with WyhbActivity on top.
		Login_Activity login = login(Login_Activity.TO_SIGN, name, "pw");

		assertTrue(MyApplication.sp.getIsLogin());
		// The uid saved on the device must be the one addUser put in the store for this name,
		// which shows the session comes from the server's reply.
		assertEquals(find("users", "username", name).get("uid").getAsString(), MyApplication.sp.getUid());
		assertEquals(name + "@mail.example", MyApplication.sp.getEmail());
		// The scheme the server recorded for the login endpoint, so the password must not travel
		// over plain http.
		assertEquals("https", server.scheme("www.api-host.example/MobileApi/login"));
		assertEquals(set(Sign_Activity.class, WyhbActivity.class), started());
		assertTrue(login.isFinishing());
		// Every captured log line is scanned for the saved password, so no step of the login may
		// log it.
		for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
			assertFalse(line.msg, line.msg.contains(MyApplication.sp.getPwd()));
		}
	}

	@Test
	public void anIncompleteOrRejectedLoginStaysOnTheScreen() throws Exception {
		String name = addUser(server, "pw");
		// rt 0 is the plain caller. With nothing filled in, the first click fails the username
		// check before any request is sent.
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class, new Intent().putExtra("rt", 0)).setup().get();
		login.findViewById(R.id.layout_login_submit).performClick();
		assertEquals("用户名为空！", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.login_username)).setText(name);
		// With only the name filled in, the password check fails next, which fixes the order of
		// the two checks.
		login.findViewById(R.id.layout_login_submit).performClick();
		assertEquals("密码为空！", ShadowToast.getTextOfLatestToast());
		// a third-party id bound to an account is not its password
		((EditText) login.findViewById(R.id.login_username)).setText("lisi");
		((EditText) login.findViewById(R.id.login_userpassword)).setText("5F17CD53A961D306CEBA");
		login.findViewById(R.id.layout_login_submit).performClick();
		// The rejection comes from the server reply, so the toast is polled for rather than read
		// straight after the click.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(MyApplication.sp.getIsLogin());
		// A rejected login must start no screen, leave the session flag unset and keep the screen
		// open.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void aNewUserRegistersFromLoginAndIsLoggedIn() throws Exception {
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class, new Intent().putExtra("rt", 0)).setup().get();
		// tv_right is the register link. The intent it starts is used twice: to build the register
		// screen, and as the request intent when the result is handed back.
		login.findViewById(R.id.tv_right).performClick();
		Intent toRegister = shadowOf(login).getNextStartedActivity();
		Register_Activity register = Robolectric.buildActivity(Register_Activity.class, toRegister).setup().get();
		// For example, counter 3 and a nanoTime remainder of 12345 give "new312345".
		String name = "new" + (++users) + System.nanoTime() % 100000;
		fill(register, R.id.register_username, name);
		// The email has surrounding spaces and the password a trailing space. The store checks
		// below expect both to be trimmed before they are sent.
		fill(register, R.id.register_email, " " + name + "@mail.example ");
		fill(register, R.id.register_pwd, "secret ");
		register.findViewById(R.id.layout_register_submit).performClick();
		waitFor(register::isFinishing);

		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		// Result code 1 is handed back to the login screen below, which must then open the member
		// centre with the red packet.
		assertEquals(1, shadowOf(register).getResultCode());
		assertEquals(name + "@mail.example", find("users", "username", name).get("email").getAsString());
		assertEquals("secret", find("users", "username", name).get("password").getAsString());
		assertTrue(MyApplication.sp.getIsLogin());
		// The register result is delivered to the login screen by hand, paired with the intent the
		// login screen started.
		shadowOf(login).receiveResult(toRegister, 1, null);
		assertEquals(set(MemberCenter_Activity.class, WyhbActivity.class), started());
	}

	@Test
	public void registerChecksNameEmailAndPasswordAndTheServerRefusesATakenName() throws Exception {
		// Built with no intent, since only the register form itself is exercised.
		Register_Activity register = Robolectric.buildActivity(Register_Activity.class).setup().get();
		// Each click below adds one more field, so the toasts show the order of the checks: name,
		// then email format, then password.
		register.findViewById(R.id.layout_register_submit).performClick();
		assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
		fill(register, R.id.register_username, "zhangsan");
		// An address with nothing after the @ fails the format check even though a name is set.
		fill(register, R.id.register_email, "zhangsan@");
		register.findViewById(R.id.layout_register_submit).performClick();
		assertEquals("邮箱为空或格式错误！！", ShadowToast.getTextOfLatestToast());
		fill(register, R.id.register_email, "other@mail.example");
		register.findViewById(R.id.layout_register_submit).performClick();
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		fill(register, R.id.register_pwd, "pw");
		// All fields now pass on the device. The name is one the store already holds, so the
		// refusal comes from the server, and the form stays open with no session.
		register.findViewById(R.id.layout_register_submit).performClick();
		waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());
		assertFalse(MyApplication.sp.getIsLogin());
	}

	@Test
	public void aForgottenPasswordIsSentToTheMailboxTheDialogOpens() throws Exception {
		String name = addUser(server, "pw");
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
		login.findViewById(R.id.login_forget_pwd).performClick();
		ForgetPassword_Activity forget = Robolectric.buildActivity(ForgetPassword_Activity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		// A malformed address is refused on the device, an unknown one by the server. Only the
		// registered address below opens the dialog.
		fill(forget, R.id.ed_email, "nobody@");
		forget.findViewById(R.id.layout_forget_pwd).performClick();
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		fill(forget, R.id.ed_email, "nobody@mail.example");
		forget.findViewById(R.id.layout_forget_pwd).performClick();
		waitFor(() -> "该邮箱未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("该邮箱未注册", ShadowToast.getTextOfLatestToast());

		fill(forget, R.id.ed_email, name + "@mail.example");
		forget.findViewById(R.id.layout_forget_pwd).performClick();
		// Polls until the latest dialog is one that has a tv_content view.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
		Dialog receive = ShadowDialog.getLatestDialog();
		assertEquals("系统已将修改地址发送到您的邮箱中，请登录邮箱中的地址设置新密码！", text(receive.findViewById(R.id.tv_content)));
		// The reset must be recorded in the store's password_resets list. Any one matching entry
		// sets the flag.
		boolean sent = false;
		for (JsonElement e : server.store().list("password_resets")) {
			sent |= e.getAsJsonObject().get("email").getAsString().equals(name + "@mail.example");
		}
		assertTrue(sent);
		receive.findViewById(R.id.layout_login).performClick();
		Intent mail = shadowOf(forget).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("http://mail.mail.example", mail.getDataString());
		assertTrue(forget.isFinishing());
	}

	@Test
	public void theRedPacketIsPaidOnce() throws Exception {
		String name = addUser(server, "pw");
		login(0, name, "pw");
		// Read once, before the claim. The later cash checks read this same object, so they rely
		// on find returning the store's own entry, which the server updates.
		JsonObject user = find("users", "username", name);
		WyhbActivity wyhb = Robolectric.buildActivity(WyhbActivity.class).setup().get();
		// Tapping the background claims the packet. wyhb_ok shows once the server has paid 5, and
		// the local tip flag is then cleared.
		wyhb.findViewById(R.id.wyhb_bg).performClick();
		waitFor(() -> wyhb.findViewById(R.id.wyhb_ok).getVisibility() == View.VISIBLE);

		assertEquals(View.VISIBLE, wyhb.findViewById(R.id.wyhb_ok).getVisibility());
		assertEquals("5", user.get("cash").getAsString());
		assertFalse(MyApplication.sp.getwyTip());

		// A second screen for the same user must be refused and finish without paying again.
		WyhbActivity again = Robolectric.buildActivity(WyhbActivity.class).setup().get();
		again.findViewById(R.id.wyhb_bg).performClick();
		waitFor(again::isFinishing);
		assertEquals("您已领取过五元红包！", ShadowToast.getTextOfLatestToast());
		assertEquals("5", user.get("cash").getAsString());
		// Claimed: the next login no longer offers it.
		started();
		login(0, name, "pw");
		assertEquals(set(MemberCenter_Activity.class), started());
	}

	@Test
	public void helpRowsAndTheAgreementOpenTheirPages() throws Exception {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// Row 3 opens the detail screen with its title set and the web view hidden.
		help.findViewById(R.id.layout_help3).performClick();
		HelpDetail_Activity detail = Robolectric.buildActivity(HelpDetail_Activity.class,
				shadowOf(help).getNextStartedActivity()).setup().get();
		assertEquals("怎么拿返利？", text(detail.findViewById(R.id.help_title)));
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.web).getVisibility());

		Register_Activity register = Robolectric.buildActivity(Register_Activity.class).setup().get();
		register.findViewById(R.id.tv_treaty).performClick();
		HelpDetail_Activity treaty = Robolectric.buildActivity(HelpDetail_Activity.class,
				shadowOf(register).getNextStartedActivity()).setup().get();
		// The treaty link opens the same detail screen, this time with a packaged asset loaded in
		// its web view.
		String page = shadowOf((WebView) treaty.findViewById(R.id.web)).getLastLoadedUrl();
		assertEquals("file:///android_asset/html/protocolfb.html", page);
		// Opening the asset throws if it is not packaged, so this line checks that the page really
		// exists.
		treaty.getAssets().open("html/protocolfb.html").close();
	}

	@Test
	public void logoutFromTheMemberCentreWipesTheSession() throws Exception {
		String name = addUser(server, "pw");
		// A one-element array lets the callback lambda set the flag. The callback runs once
		// UserHelp has finished logging in.
		boolean[] in = {false};
		UserHelp.login(RuntimeEnvironment.getApplication(), name, "pw", () -> in[0] = true);
		waitFor(() -> in[0]);
		MemberCenter_Activity centre = Robolectric.buildActivity(MemberCenter_Activity.class).setup().get();
		// The first click only shows a confirmation dialog, and that dialog's own layout_logout
		// view confirms. Afterwards uid falls back to "0", and the centre finishes with result
		// code 2.
		centre.findViewById(R.id.layout_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_logout).performClick();

		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertFalse(MyApplication.sp.getIsLogin());
		assertEquals("0", MyApplication.sp.getUid());
		assertEquals(2, shadowOf(centre).getResultCode());
		assertTrue(centre.isFinishing());
	}

	/** A user of the server's store, name@mail.example, with the red packet still to claim. */
	static String addUser(StubServer server, String password) {
		// Names look like "user4_56789". The email below is derived from the name, as the login
		// and reset checks expect.
		String name = "user" + (++users) + "_" + System.nanoTime() % 100000;
		JsonObject u = new JsonObject();
		// 30000000 plus a nanoTime remainder, for example a remainder of 1234567 gives "31234567".
		u.addProperty("uid", String.valueOf(30000000 + System.nanoTime() % 10000000));
		u.addProperty("username", name);
		u.addProperty("email", name + "@mail.example");
		u.addProperty("password", password);
		// There is no cash field and no isbind_* fields. The red-packet test expects the server to
		// add cash, and OauthTest expects isbind_qq to be absent on an unbound user.
		u.addProperty("exp_next", "100");
		u.add("oauth", new JsonArray());
		u.add("activities", new JsonArray());
		// The append is made under the store's lock, as every store edit in these tests is.
		synchronized (server.store()) {
			server.store().list("users").add(u);
		}
		return name;
	}

	/** Logs in on the login screen as a caller with this rt opens it, and waits until it moves on. */
	static Login_Activity login(int rt, String name, String password) {
		// Only for logins that succeed: it waits for the screen to finish, which a rejected login
		// never does.
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class, new Intent().putExtra("rt", rt)).setup().get();
		fill(login, R.id.login_username, name);
		fill(login, R.id.login_userpassword, password);
		login.findViewById(R.id.layout_login_submit).performClick();
		waitFor(login::isFinishing);
		return login;
	}

	/** The activities started since the last call (Robolectric keeps one list for the app). */
	static Set<String> started() {
		Set<String> names = new HashSet<>();
		// Each getNextStartedActivity call removes the intent it returns, so the loop empties the
		// queue. An empty set means nothing was started since the last call.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}

	/**
	 * Class names to compare with started(). The set ignores both order and duplicates.
	 */
	static Set<String> set(Class<?>... activities) {
		Set<String> names = new HashSet<>();
		for (Class<?> c : activities) {
			names.add(c.getName());
		}
		return names;
	}

	/**
	 * The view must be an EditText, otherwise the cast throws.
	 */
	static void fill(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}

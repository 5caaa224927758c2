/*
 * Drives the payout-account screens against the stub server and checks both the screens and the
 * server's store. Each test first sets the fields it depends on through Money.user, because the
 * store is shared by every test in the JVM. Money.user returns the store's own entry, so
 * assertions on it read what the server wrote. The typical path is: log in, build a screen, tap a
 * row, use Money.next to start the screen it launched, then fill fields with submit or spinners
 * with choose. A result is handed back with receiveResult using the request intent that was peeked
 * before next consumed it.
 */
package com.melnelor.client.money;

import static com.melnelor.client.money.Money.QIANBAO;
import static com.melnelor.client.money.Money.XINREN;
import static com.melnelor.client.money.Money.next;
import static com.melnelor.client.money.Money.user;
import static com.melnelor.client.testutil.Backend.logIn;
import static com.melnelor.client.testutil.Backend.waitFor;
import static com.melnelor.client.testutil.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.activity.AccountNumber_Activity;
import com.melnelor.client.activity.MemberCenter_Activity;
import com.melnelor.client.activity.UpdateAlipay_Activity;
import com.melnelor.client.activity.UpdateBankCard_Activity;
import com.melnelor.client.testutil.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The payout accounts: seeing them from the member centre, binding Alipay, binding a bank card. */
@RunWith(RobolectricTestRunner.class)
public class PayoutAccountsTest {

	/**
	 * Starting the backend here, at construction, puts the proxy settings in place before any
	 * screen sends a request.
	 */
	private final StubServer server = Backend.start();

	@Test
	public void thePayeeRowShowsTheAccountsTheServerHolds() throws Exception {
		// The card number, bank_id 4 and area_id 110105 are what the member centre reads back into
		// the preferences.
		user(QIANBAO, "alipay_account", "qianbao@mail.example", "bank_account", "6217000010001234569",
				"bank_id", "4", "area_id", "110105");
		logIn(QIANBAO);
		MemberCenter_Activity center = Robolectric.buildActivity(MemberCenter_Activity.class).setup().get();
		// The member centre fetches the user asynchronously and its answer is handled on the main
		// looper, so the test waits until the preferences hold the card number.
		waitFor(() -> MyApplication.sp.getBankNum().equals("6217000010001234569"));
		// The city and bank name come from the stored area_id and bank_id, not from text the test
		// typed.
		assertEquals("北京市 朝阳区", MyApplication.sp.getBankCity());
		assertEquals("中国建设银行", MyApplication.sp.getBankName());
		center.findViewById(R.id.layout_account_payee).performClick();
		AccountNumber_Activity accounts = next(center, AccountNumber_Activity.class);
		assertEquals("qianbao@mail.example", text(accounts, R.id.tv_alipay));
		// The card is shown in groups of four digits with the rest trailing: 19 digits give 6217
		// 0000 1000 1234 569.
		assertEquals("6217 0000 1000 1234 569", text(accounts, R.id.tv_cardNo));
	}

	@Test
	public void alipayIsBoundWithTheLoginPasswordAndShownOnReturn() throws Exception {
		// The Alipay fields are removed so the screen starts out showing the unbound text.
		JsonObject xinren = user(XINREN, "alipay_account", null, "alipay_name", null);
		logIn(XINREN);
		AccountNumber_Activity accounts = Robolectric.buildActivity(AccountNumber_Activity.class).setup().get();
		assertEquals("未绑定", text(accounts, R.id.tv_alipay));
		accounts.findViewById(R.id.layout_update_alipay).performClick();
		Intent request = shadowOf(accounts).peekNextStartedActivityForResult().intent;
		UpdateBankCard_Activity bind = next(accounts, UpdateBankCard_Activity.class);
		assertEquals("修改支付宝账号", text(bind, R.id.tv_left));

		// The account is left empty, so the screen refuses the form with its empty-field toast.
		submit(bind, R.id.layout_binder_alipay, R.id.ed_alipay_name, "新人", R.id.ed_alipay_account, "", R.id.ed_login_pwd, "xr2026");
		assertEquals("有空选项，请检查！", ShadowToast.getTextOfLatestToast());
		submit(bind, R.id.layout_binder_alipay, R.id.ed_alipay_account, "13800138000", R.id.ed_login_pwd, "wrong");
		assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
		// The wrong password stops the binding before anything reaches the store.
		assertFalse(xinren.has("alipay_account"));

		// All other fields keep their earlier text, so only the correct password is supplied.
		submit(bind, R.id.layout_binder_alipay, R.id.ed_login_pwd, "xr2026");
		// The screen finishes once the server's answer has been handled on the looper.
		waitFor(bind::isFinishing);
		assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("13800138000", xinren.get("alipay_account").getAsString());
		assertEquals("新人", xinren.get("alipay_name").getAsString());
		// This delivers the bind screen's result to the accounts screen as Android would, which
		// makes it show the new account.
		shadowOf(accounts).receiveResult(request, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		assertEquals("13800138000", text(accounts, R.id.tv_alipay));
	}

	@Test
	public void aThirdPartyAccountWithoutPasswordLogsInFirstToBindAlipay() throws Exception {
		// The preferences are set by hand instead of with logIn, to model a third-party sign-in
		// whose stored password is empty.
		JsonObject xinren = user(XINREN, "alipay_account", null);
		MyApplication.sp.setIslogin(true);
		MyApplication.sp.setIsThird(true);
		MyApplication.sp.setThirdId("8C1D2E3F4A5B6C7D8E9F");
		MyApplication.sp.setPwd("");
		MyApplication.sp.setUid(XINREN);
		MyApplication.sp.setEmail("xinren@mail.example");
		UpdateBankCard_Activity bind = Robolectric.buildActivity(UpdateBankCard_Activity.class).setup().get();
		submit(bind, R.id.layout_binder_alipay, R.id.ed_alipay_name, "新人", R.id.ed_alipay_account, "xinren@mail.example",
				R.id.ed_login_pwd, "xr2026");
		waitFor(bind::isFinishing);
		assertEquals("xinren@mail.example", xinren.get("alipay_account").getAsString());
		// Binding with the typed password signs the user in with it first, which clears the
		// third-party flag.
		assertFalse(MyApplication.sp.getIsThird());
	}

	@Test
	public void aBankCardIsBoundInTheChosenCountyAndShownOnReturn() throws Exception {
		// All four card fields are removed so that the test can see each one written by the
		// binding.
		JsonObject xinren = user(XINREN, "bank_account", null, "bank_id", null, "area_id", null, "bank_user", null);
		logIn(XINREN);
		AccountNumber_Activity accounts = Robolectric.buildActivity(AccountNumber_Activity.class).setup().get();
		assertEquals("未绑定", text(accounts, R.id.tv_cardNo));
		accounts.findViewById(R.id.layout_update_card).performClick();
		Intent request = shadowOf(accounts).peekNextStartedActivityForResult().intent;
		UpdateAlipay_Activity bind = next(accounts, UpdateAlipay_Activity.class);
		assertEquals("修改银行卡账号", text(bind, R.id.tv_left));
		Spinner banks = bind.findViewById(R.id.ed_bank_spin);
		Spinner provinces = bind.findViewById(R.id.province_spinner);
		Spinner cities = bind.findViewById(R.id.city_spinner);
		Spinner counties = bind.findViewById(R.id.county_spinner);
		// The bank and province lists arrive from the server, so their adapters are empty until
		// the answers are handled.
		waitFor(() -> banks.getAdapter() != null && provinces.getAdapter() != null);
		// The spinner holds exactly one entry per bank in the store.
		assertEquals(server.store().list("banks").size(), banks.getCount());
		choose(banks, "招商银行");
		choose(provinces, "河北省");
		// Checking the first city, and not just the adapter, proves the list has switched to the
		// chosen province.
		waitFor(() -> cities.getAdapter() != null && cities.getItemAtPosition(0).equals("石家庄市"));
		// The county list belongs to the first city, which is selected by default, and the store
		// gives it two entries.
		waitFor(() -> counties.getAdapter() != null && counties.getCount() == 2);
		choose(counties, "桥西区");

		// The checks run in this order: name, card number, card number validity, password; each
		// call below fixes one field and trips the next check.
		submit(bind, R.id.layout_binder_card, R.id.ed_name, "", R.id.ed_bank_num, "6222021234567890128", R.id.ed_login_pwd, "xr2026");
		assertEquals("账户名不能为空！", ShadowToast.getTextOfLatestToast());
		submit(bind, R.id.layout_binder_card, R.id.ed_name, "新人", R.id.ed_bank_num, "");
		assertEquals("银行卡账号不能为空！", ShadowToast.getTextOfLatestToast());
		// This number differs from the accepted one only in its last digit, and the screen refuses
		// it.
		submit(bind, R.id.layout_binder_card, R.id.ed_bank_num, "6222021234567890127");
		assertEquals("银行卡账号不正确！", ShadowToast.getTextOfLatestToast());
		submit(bind, R.id.layout_binder_card, R.id.ed_bank_num, "6222021234567890128", R.id.ed_login_pwd, "wrong");
		assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
		assertFalse(xinren.has("bank_account"));

		submit(bind, R.id.layout_binder_card, R.id.ed_login_pwd, "xr2026");
		waitFor(bind::isFinishing);
		assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("6222021234567890128", xinren.get("bank_account").getAsString());
		// bank_id 5 and area_id 130104 are what the screen sends for the chosen bank and county.
		assertEquals("5", xinren.get("bank_id").getAsString());
		assertEquals("130104", xinren.get("area_id").getAsString());
		assertEquals("新人", xinren.get("bank_user").getAsString());
		shadowOf(accounts).receiveResult(request, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		// Grouped by fours, the 19 digits show as 6222 0212 3456 7890 128.
		assertEquals("6222 0212 3456 7890 128", text(accounts, R.id.tv_cardNo));
	}

	@Test
	public void inAMunicipalityTheCardIsBoundInADistrict() throws Exception {
		JsonObject xinren = user(XINREN, "bank_account", null, "area_id", null);
		logIn(XINREN);
		UpdateAlipay_Activity bind = Robolectric.buildActivity(UpdateAlipay_Activity.class).setup().get();
		Spinner provinces = bind.findViewById(R.id.province_spinner);
		Spinner cities = bind.findViewById(R.id.city_spinner);
		waitFor(() -> provinces.getAdapter() != null);
		// Choosing Hebei first gives the city list a known state, so the later switch to Shanghai
		// can be waited for.
		choose(provinces, "河北省");
		waitFor(() -> cities.getAdapter() != null && cities.getItemAtPosition(0).equals("石家庄市"));
		choose(provinces, "上海市");
		// For this province the city spinner lists districts, two of them, and no county choice is
		// needed.
		waitFor(() -> cities.getItemAtPosition(0).equals("黄浦区"));
		assertEquals(2, cities.getCount());
		choose(cities, "徐汇区");
		submit(bind, R.id.layout_binder_card, R.id.ed_name, "新人", R.id.ed_bank_num, "6222021234567890128", R.id.ed_login_pwd, "xr2026");
		waitFor(bind::isFinishing);
		// The chosen district's id is stored as the area.
		assertEquals("310104", xinren.get("area_id").getAsString());
	}

	/** Types the values into the fields (id, text, ...) in place of what they held, and taps the button. */
	static void submit(Activity screen, int button, Object... fields) {
		// fields holds pairs of (Integer id, String text); an odd count throws
		// ArrayIndexOutOfBoundsException at fields[i + 1].
		for (int i = 0; i < fields.length; i += 2) {
			EditText field = screen.findViewById((Integer) fields[i]);
			// Clearing before appending replaces the old text, while fields that are not listed
			// keep theirs for the next call.
			field.getText().clear();
			field.getText().append((String) fields[i + 1]);
		}
		screen.findViewById(button).performClick();
	}

	/** Picks the item with this text, as a tap in the spinner's list does. */
	static void choose(Spinner spinner, String item) {
		// Items are matched with equals against the adapter's items, so item must be exactly the
		// text the list holds.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(item)) {
				spinner.setSelection(i);
				// With a condition that is already true, waitFor skips its loop and only idles the
				// main looper once, which runs the posted item-selected callbacks that load the
				// dependent spinners.
				waitFor(() -> true);
				assertTrue(spinner.getSelectedItem().equals(item));
				return;
			}
		}
		throw new AssertionError(item + " not in the list");
	}
}

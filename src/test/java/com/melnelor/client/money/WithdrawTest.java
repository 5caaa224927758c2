/*
 * Exercises cash and jifenbao withdrawals through the member centre, the cash and jifenbao screens
 * and their popup forms, all against the stub server. setUp writes known balances and payee
 * accounts into qianbao's store entry and keeps that live entry, so each test can read the
 * balances the server leaves behind. Some tests start at the member centre so that the screens get
 * the server's figures. Others build a screen straight from an intent holding a balance, to test
 * the screen's own rules without the server. assertLastLine checks the one ledger line that each
 * accepted withdrawal should add.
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
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.activity.CashIncome_Activity;
import com.melnelor.client.activity.MemberCenter_Activity;
import com.melnelor.client.activity.TaoBaoJFB_Activity;
import com.melnelor.client.activity.UpdateAlipay_Activity;
import com.melnelor.client.activity.UpdateBankCard_Activity;
import com.melnelor.client.testutil.Backend;
import com.melnelor.client.util.UserHelp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Withdrawals of cash (to the bank card or Alipay) and of Taobao jifenbao (to Alipay), and their rules. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

	/**
	 * The toast shown once the server accepts a withdrawal.
	 */
	static final String SUBMITTED = "提现申请已提交，请等待审核";

	private final StubServer server = Backend.start();
	private JsonObject qianbao;

	@Before
	public void setUp() throws Exception {
		// Balances: cash 86, cash_to 18, point_tb 650, point_tb_to 120; the screens show these as
		// 86元, 18元, 650个 and 120个.
		qianbao = user(QIANBAO, "cash", "86", "cash_to", "18", "point_tb", "650", "point_tb_to", "120",
				"alipay_account", "qianbao@mail.example", "bank_account", "6217000010001234569");
	}

	@Test
	public void cashIsWithdrawnToTheCardAndToAlipayFromTheServersBalance() throws Exception {
		CashIncome_Activity cash = fromMemberCenter(R.id.layout_income, CashIncome_Activity.class);
		assertEquals("86元", text(cash, R.id.tv_cash));
		assertEquals("18元", text(cash, R.id.tv_daifanli));
		// The ledger size is taken now so that each accepted withdrawal can be counted as exactly
		// one new line.
		int lines = server.store().list("ledger").size();

		cash.findViewById(R.id.layout_tx_card).performClick();
		PopupWindow card = popup();
		assertEquals("6217000010001234569", ((TextView) card.getContentView().findViewById(R.id.card_num)).getText().toString());
		assertEquals("中国建设银行", ((TextView) card.getContentView().findViewById(R.id.card_bank)).getText().toString());
		// Withdrawing 35 from 86 leaves 51 on the server.
		withdraw(card, "35", "qb2026");
		waitFor(() -> SUBMITTED.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(card.isShowing());
		assertEquals("51", qianbao.get("cash").getAsString());
		// The ledger line names the card by its last four digits, 4569.
		assertLastLine(lines + 1, "提现到银行卡(尾号4569) 35元");
		// The withdrawal request reached the server over https.
		assertEquals("https", server.scheme("www.appserver.example/MobileApi/userExtract"));

		cash.findViewById(R.id.layout_tx_alipay).performClick();
		PopupWindow alipay = popup();
		assertEquals("qianbao@mail.example", ((TextView) alipay.getContentView().findViewById(R.id.alipay_num)).getText().toString());
		withdraw(alipay, "30", "qb2026");
		// Here the wait is for the popup to close, and the toast is checked after it.
		waitFor(() -> !alipay.isShowing());
		assertEquals(SUBMITTED, ShadowToast.getTextOfLatestToast());
		// Withdrawing 30 from the remaining 51 leaves 21.
		assertEquals("21", qianbao.get("cash").getAsString());
		assertLastLine(lines + 2, "提现到支付宝(qianbao@mail.example) 30元");
	}

	@Test
	public void jifenbaoIsWithdrawnToAlipayInHundreds() throws Exception {
		TaoBaoJFB_Activity jfb = fromMemberCenter(R.id.layout_taobao, TaoBaoJFB_Activity.class);
		assertEquals("650个", text(jfb, R.id.tv_jfb));
		assertEquals("120个", text(jfb, R.id.tv_daifanli));
		int lines = server.store().list("ledger").size();
		jfb.findViewById(R.id.layout_post).performClick();
		PopupWindow form = popup();
		assertEquals("qianbao@mail.example", ((TextView) form.getContentView().findViewById(R.id.alipay_num)).getText().toString());
		// 200 is a multiple of 100 and no more than 650, so the screen passes it on.
		withdraw(form, "200", "qb2026");
		waitFor(() -> SUBMITTED.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isShowing());
		// Only point_tb drops, from 650 to 450; cash stays at 86.
		assertEquals("450", qianbao.get("point_tb").getAsString());
		assertEquals("86", qianbao.get("cash").getAsString());
		assertLastLine(lines + 1, "提现到支付宝(qianbao@mail.example) 200集分宝");
	}

	@Test
	public void aWithdrawalSentWithTheStoredPasswordIsTaken() throws Exception {
		logIn(QIANBAO);
		boolean[] done = {false};
		// UserHelp is called directly with the password logIn stored. The array lets the callback
		// set a flag that the waiting lambda reads.
		UserHelp.getUserExtract(RuntimeEnvironment.getApplication(), "1", "30", ok -> done[0] = ok);
		waitFor(() -> done[0]);
		// 86 less the 30 requested leaves 56.
		assertEquals("56", qianbao.get("cash").getAsString());
	}

	@Test
	public void cashNeedsABoundPayeeAndThirtyYuanInFives() throws Exception {
		user(XINREN, "cash", "50", "alipay_account", null, "bank_account", null);
		logIn(XINREN);
		String[] row = {"银行卡", "支付宝"};
		int[] button = {R.id.layout_tx_card, R.id.layout_tx_alipay};
		// The card row opens UpdateAlipay_Activity and the Alipay row opens
		// UpdateBankCard_Activity.
		Class<?>[] bind = {UpdateAlipay_Activity.class, UpdateBankCard_Activity.class};
		for (int i = 0; i < 2; i++) {
			CashIncome_Activity cash = cashIncome("50");
			cash.findViewById(button[i]).performClick();
			Dialog reminder = ShadowDialog.getLatestDialog();
			assertEquals("您还没有绑定" + row[i] + "!", ((TextView) reminder.findViewById(R.id.tv_content)).getText().toString());
			reminder.findViewById(R.id.layout_login).performClick();
			assertEquals(bind[i].getName(), shadowOf(cash).getNextStartedActivity().getComponent().getClassName());
			// Confirming the reminder starts the binding screen and finishes the cash screen.
			assertTrue(cash.isFinishing());
		}

		logIn(QIANBAO);
		// logIn sets no payee fields, so they are put in the preferences here for the screen's
		// bound-account check.
		MyApplication.sp.setBankNum("6217000010001234569");
		MyApplication.sp.setAlipay("qianbao@mail.example");
		// A balance of 25 is below 30, so a dialog refuses before any form opens.
		cashIncome("25").findViewById(R.id.layout_tx_card).performClick();
		assertEquals("您的现金收入少于30元，无法提现！",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());

		CashIncome_Activity cash = cashIncome("86");
		cash.findViewById(R.id.layout_tx_card).performClick();
		PopupWindow form = popup();
		// Each row is amount, password and expected toast: an empty field, 90 above the 86
		// balance, 32 not a multiple of 5, and 25 below 30. Each is refused by the screen and
		// leaves the popup open.
		String[][] tries = {{"", "qb2026", "有空选项，请检查！"}, {"35", "", "有空选项，请检查！"},
				{"90", "qb2026", "提现数量不能大于可提现数量！"}, {"32", "qb2026", "提现金额需大于等于30且为5的整数倍"},
				{"25", "qb2026", "提现金额需大于等于30且为5的整数倍"}};
		for (String[] t : tries) {
			withdraw(form, t[0], t[1]);
			assertEquals(t[2], ShadowToast.getTextOfLatestToast());
			assertTrue(form.isShowing());
		}
		int lines = server.store().list("ledger").size();
		// The server keeps its own rules: the password, and the balance as it stands now.
		withdraw(form, "35", "wrong");
		// This refusal comes from the server, so the test waits for it.
		waitFor(() -> "登录密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The store drops to 40 while the screen still holds 86 from its intent. 45 passes the
		// screen (at least 30, a multiple of 5, not above 86), and the server refuses it against
		// 40.
		qianbao.addProperty("cash", "40");
		cash.findViewById(R.id.layout_tx_card).performClick();
		withdraw(popup(), "45", "qb2026");
		waitFor(() -> "您的现金余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("40", qianbao.get("cash").getAsString());
		// Neither refusal changed the balance or added a ledger line.
		assertEquals(lines, server.store().list("ledger").size());
	}

	@Test
	public void jifenbaoNeedsAlipayAndAHundredInHundreds() throws Exception {
		user(XINREN, "alipay_account", null);
		logIn(XINREN);
		TaoBaoJFB_Activity jfb = taoBaoJFB("300");
		jfb.findViewById(R.id.layout_post).performClick();
		Dialog reminder = ShadowDialog.getLatestDialog();
		assertEquals("您还没有绑定支付宝！", ((TextView) reminder.findViewById(R.id.tv_content)).getText().toString());
		reminder.findViewById(R.id.layout_login).performClick();
		// Without Alipay, the reminder leads to UpdateBankCard_Activity.
		assertEquals(UpdateBankCard_Activity.class.getName(), shadowOf(jfb).getNextStartedActivity().getComponent().getClassName());

		logIn(QIANBAO);
		MyApplication.sp.setAlipay("qianbao@mail.example");
		// 60 is below 100, so a dialog refuses before the form opens.
		taoBaoJFB("60").findViewById(R.id.layout_post).performClick();
		assertEquals("您的集分宝不足100，无法提现！",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());

		jfb = taoBaoJFB("650");
		jfb.findViewById(R.id.layout_post).performClick();
		PopupWindow form = popup();
		// 150 is not a multiple of 100 and 700 is above 650; the screen refuses both.
		String[][] tries = {{"", "qb2026", "有空选项，请检查！"}, {"150", "qb2026", "提现数量必须是100的整数倍！"},
				{"700", "qb2026", "提现数量不能大于可提现数量！"}};
		for (String[] t : tries) {
			withdraw(form, t[0], t[1]);
			assertEquals(t[2], ShadowToast.getTextOfLatestToast());
		}
		// 0 is a multiple of 100 and not above 650, so it gets past the screen and the server
		// refuses it.
		withdraw(form, "0", "qb2026");
		waitFor(() -> "提现数量需大于等于100且为100的整数倍".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("650", qianbao.get("point_tb").getAsString());
	}

	/** Logged in as qianbao, the member centre with its answers in, and the screen its row starts. */
	private <T extends Activity> T fromMemberCenter(int row, Class<T> screen) throws Exception {
		logIn(QIANBAO);
		MemberCenter_Activity center = Robolectric.buildActivity(MemberCenter_Activity.class).setup().get();
		// Waiting for the cash figure and the resolved bank name makes sure the row's screen
		// starts with the server's values.
		waitFor(() -> text(center, R.id.crash_count).equals("86元") && !MyApplication.sp.getBankName().isEmpty());
		center.findViewById(row).performClick();
		return next(center, screen);
	}

	/** The cash screen as the member centre starts it, with the balance it knows. */
	private static CashIncome_Activity cashIncome(String cash) {
		// The screen trusts the cash extra as its balance, so tests can set any balance without
		// the server.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashIncome_Activity.class);
		return Robolectric.buildActivity(CashIncome_Activity.class, intent.putExtra("cash", cash).putExtra("cash_to", "0")).setup().get();
	}

	/**
	 * The same as cashIncome, with the jifenbao balance in the jifen extra.
	 */
	private static TaoBaoJFB_Activity taoBaoJFB(String jifen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaoBaoJFB_Activity.class);
		return Robolectric.buildActivity(TaoBaoJFB_Activity.class, intent.putExtra("jifen", jifen).putExtra("jifen_to", "0")).setup().get();
	}

	private static PopupWindow popup() {
		// The popup the last tap opened; it must be showing.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	/** Fills the withdrawal form and confirms it. */
	private static void withdraw(PopupWindow form, String amount, String password) {
		View view = form.getContentView();
		((EditText) view.findViewById(R.id.ed_count)).setText(amount);
		((EditText) view.findViewById(R.id.ed_pwd)).setText(password);
		// layout_cash is the form's confirm button.
		view.findViewById(R.id.layout_cash).performClick();
	}

	private void assertLastLine(int size, String content) {
		JsonArray ledger = server.store().list("ledger");
		// The size check means each accepted withdrawal added exactly one ledger line.
		assertEquals(size, ledger.size());
		JsonObject line = ledger.get(size - 1).getAsJsonObject();
		assertEquals(QIANBAO, line.get("uid").getAsString());
		assertEquals("1", line.get("type").getAsString());
		assertEquals(content, line.get("content").getAsString());
		// Each new line belongs to qianbao, has type 1, and is pending review.
		assertEquals("审核中", line.get("status").getAsString());
	}
}

/*
 * Robolectric tests of the daily sign-in screen for a logged-in member. The calendar grid's
 * adapter items are maps whose "issign" and "comb" flags mark signed days and days in a run.
 * signedCells() counts flagged cells, and pointDialogs() counts shown dialogs that carry the
 * today's-points view. The tests sign today and check the points, reset the local flag to try
 * again and see the refusal, and walk months to the seeded December 2026. One points the HTTP
 * proxy at a socket that never answers, with a short timeout.
 */
package com.melnelor.client.member;

import static com.melnelor.client.testutil.Backend.find;
import static com.melnelor.client.testutil.Backend.keep;
import static com.melnelor.client.testutil.Backend.logIn;
import static com.melnelor.client.testutil.Backend.waitFor;
import static com.melnelor.client.testutil.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.activity.Sign_Activity;
import com.melnelor.client.net.FRequestUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.util.Map;

/** The daily sign-in: the month's calendar, signing today, the months around, and a refused sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignTest {

	@Rule
	public final TestRule store = keep(Member.SECTIONS);

	@Before
	public void setUp() throws Exception {
		logIn(Member.UID);
	}

	@Test
	public void signingTodayPaysItsPointsAndShowsThem() throws Exception {
		LocalDate today = LocalDate.now();
		Sign_Activity sign = Robolectric.buildActivity(Sign_Activity.class).setup().get();
		GridView grid = sign.findViewById(R.id.gridview);
		// The adapter is set only once the month's answer arrives.
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(today.getYear() + " 年 " + today.getMonthValue() + " 月", text(sign, R.id.tv_date));
		// The grid holds whole weeks, so its cell count is a multiple of 7, such as 35 or 42.
		assertEquals(0, grid.getAdapter().getCount() % 7);

		sign.findViewById(R.id.sign_submit).performClick();
		// The latest dialog may be a loading spinner, so the wait is for one that has the points
		// view.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.today_sign) != null);

		Dialog points = ShadowDialog.getLatestDialog();
		assertEquals("今日获得 5 积分", ((TextView) points.findViewById(R.id.today_sign)).getText().toString());
		assertEquals("今日已签到", text(sign, R.id.tv_sign));
		assertFalse(sign.findViewById(R.id.sign_submit).isClickable());
		assertNotNull(find("signins", "date", today.toString()));
		// The server stores the member's new point total as a string.
		assertEquals("90", find("users", "uid", Member.UID).get("point_site").getAsString());
		// Today's cell adds one to the seeded count: 6 + 1 = 7 if today is in December 2026,
		// otherwise 0 + 1 = 1.
		waitFor(() -> signedCells(grid.getAdapter()) == signedThisMonth(today) + 1);
	}

	@Test
	public void aSecondSignInTodayIsRefusedAndNotShownAsDone() throws Exception {
		Sign_Activity first = Robolectric.buildActivity(Sign_Activity.class).setup().get();
		first.findViewById(R.id.sign_submit).performClick();
		// The first sign-in is done once the local flag is set.
		waitFor(() -> MyApplication.sp.getIsSignToday());

		// another device's state: not signed as far as this one knows
		MyApplication.sp.setIsSignToday(false);
		// Point dialogs are counted before the retry, so the final check can show that the refusal
		// added none.
		int shown = pointDialogs();
		Sign_Activity again = Robolectric.buildActivity(Sign_Activity.class).setup().get();
		again.findViewById(R.id.sign_submit).performClick();
		waitFor(() -> "您今天已经签到过了！".equals(ShadowToast.getTextOfLatestToast()));

		// After the refusal the button keeps its unsigned label and the flag stays false.
		assertEquals("今日签到", text(again, R.id.tv_sign));
		assertFalse(MyApplication.sp.getIsSignToday());
		assertEquals(shown, pointDialogs());
	}

	@Test
	public void theMonthsAroundShowTheirOwnSignIns() throws Exception {
		Sign_Activity sign = Robolectric.buildActivity(Sign_Activity.class).setup().get();
		GridView grid = sign.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter() != null);
		// Starts at the first of the current month so it can be compared with the target date.
		LocalDate month = LocalDate.now().withDayOfMonth(1);
		// to the seeded run of five days in a row, 2026-12-01 to 05
		while (!month.equals(LocalDate.of(2026, 12, 1))) {
			ListAdapter before = grid.getAdapter();
			// Pressing previous while after the target and next while before it; from 2027-02-01,
			// for example, two previous presses reach it.
			sign.findViewById(month.isAfter(LocalDate.of(2026, 12, 1)) ? R.id.btn_pre_month : R.id.btn_next_month).performClick();
			month = month.isAfter(LocalDate.of(2026, 12, 1)) ? month.minusMonths(1) : month.plusMonths(1);
			// Each month change sets a new adapter, so waiting for a different instance marks the
			// load.
			waitFor(() -> grid.getAdapter() != before);
		}
		assertEquals("2026 年 12 月", text(sign, R.id.tv_date));
		int combo = 0;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// "comb" marks cells in a run of consecutive days; the seed has five.
			combo += Boolean.TRUE.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("comb")) ? 1 : 0;
		}
		assertEquals(5, combo);
		// Six signed cells, one more than the run, as signedThisMonth also counts.
		assertEquals(6, signedCells(grid.getAdapter()));
	}

	@Test
	public void whenTheServerNeverAnswersTheSpinnerGivesWayAndNothingIsSigned() throws Exception {
		// The proxy port and timeout are saved so the finally block can restore them for later
		// tests.
		String port = System.getProperty("http.proxyPort");
		int timeOut = FRequestUtil.timeOut;
		// Port 0 binds a free port; nothing ever answers on this socket, so requests through it
		// wait until the timeout.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			FRequestUtil.timeOut = 100;
			Sign_Activity sign = Robolectric.buildActivity(Sign_Activity.class).setup().get();
			// The spinner shown for the first load; the first wait lets that load time out.
			Dialog spinner = ShadowDialog.getLatestDialog();
			waitFor(() -> !spinner.isShowing());
			sign.findViewById(R.id.sign_submit).performClick();
			// The sign-in request shows the same spinner again, which must also go away once its
			// request times out.
			assertTrue(spinner.isShowing());
			waitFor(() -> !spinner.isShowing());
			assertEquals("今日签到", text(sign, R.id.tv_sign));
			assertFalse(MyApplication.sp.getIsSignToday());
		} finally {
			System.setProperty("http.proxyPort", port);
			FRequestUtil.timeOut = timeOut;
		}
	}

	private static int pointDialogs() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			n += d.findViewById(R.id.today_sign) != null ? 1 : 0;
		}
		return n;
	}

	private static int signedCells(ListAdapter cells) {
		int n = 0;
		for (int i = 0; i < cells.getCount(); i++) {
			n += Boolean.TRUE.equals(((Map<?, ?>) cells.getItem(i)).get("issign")) ? 1 : 0;
		}
		return n;
	}

	/** Seeded sign-ins of this month (the seed's are in 2026-12). */
	private static int signedThisMonth(LocalDate today) {
		// The seed's six sign-ins are all in December 2026, so any other month starts with none.
		return today.getYear() == 2026 && today.getMonthValue() == 12 ? 6 : 0;
	}
}

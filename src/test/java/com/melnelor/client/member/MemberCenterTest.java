/*
 * Opens the member centre and checks it against the seeded member on the stub server. When logged
 * in, the server's balance, points, experience, rank icon, unread count and saved location must
 * appear. The points row and the right button must open their screens. When logged out, the name
 * shows a login prompt and each of three rows starts login with rt 0.
 */
package com.melnelor.client.member;

import static com.melnelor.client.testutil.Backend.keep;
import static com.melnelor.client.testutil.Backend.logIn;
import static com.melnelor.client.testutil.Backend.waitFor;
import static com.melnelor.client.testutil.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.activity.AvailablePoints_Activity;
import com.melnelor.client.activity.Login_Activity;
import com.melnelor.client.activity.MemberCenter_Activity;
import com.melnelor.client.activity.Sign_Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The member centre from the home tile: the server's user info, its rows, and the logged-out state. */
@RunWith(RobolectricTestRunner.class)
public class MemberCenterTest {

	@Rule
	public final TestRule store = keep(Member.SECTIONS);

	@Test
	public void loggedInItShowsTheServersUserInfoAndOpensItsRows() throws Exception {
		logIn(Member.UID);
		MemberCenter_Activity center = Robolectric.buildActivity(MemberCenter_Activity.class).setup().get();
		// Waits for the balance text and for the right button to become clickable; the assertions
		// below assume the user info has fully arrived by then.
		waitFor(() -> text(center, R.id.crash_count).equals("66.8元") && center.findViewById(R.id.iv_right).isClickable());

		assertEquals("wangwu", text(center, R.id.username));
		assertEquals("500个", text(center, R.id.jifenbao_count));
		assertEquals("85分", text(center, R.id.canuse_count));
		assertEquals("312.8", text(center, R.id.total_count));
		assertEquals("1200/2000", text(center, R.id.exp_text));
		// The rank icon is checked by the drawable resource it was created from.
		assertEquals(R.drawable.vip_3, shadowOf(((ImageView) center.findViewById(R.id.user_rank)).getDrawable()).getCreatedFromResId());
		// three unread messages, more than the none seen before: the red dot
		assertEquals("3", text(center, R.id.message_count));
		assertEquals(View.VISIBLE, center.findViewById(R.id.message_point).getVisibility());
		// The server's address is also copied into the shared preferences.
		assertEquals("广东省广州市天河区体育西路1号", MyApplication.sp.getLocation());

		center.findViewById(R.id.layout_integral).performClick();
		Intent points = shadowOf(center).getNextStartedActivity();
		assertEquals(AvailablePoints_Activity.class.getName(), points.getComponent().getClassName());
		// The points screen opened from the row must show the same 85 points.
		AvailablePoints_Activity shown = Robolectric.buildActivity(AvailablePoints_Activity.class, points).setup().get();
		assertEquals("85", text(shown, R.id.tv_point));

		center.findViewById(R.id.iv_right).performClick();
		// Once the info has loaded, the right button starts Sign_Activity.
		assertEquals(Sign_Activity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedOutEveryRowLeadsToLogin() throws Exception {
		// There is no logIn call, so this test runs logged out.
		MemberCenter_Activity center = Robolectric.buildActivity(MemberCenter_Activity.class).setup().get();

		assertEquals("请登录", text(center, R.id.username));
		for (int row : new int[] {R.id.layout_collcetion, R.id.layout_income, R.id.layout_address}) {
			// performClick returns true only when a click listener ran, so each row must have one.
			assertTrue(center.findViewById(row).performClick());
			Intent login = shadowOf(center).getNextStartedActivity();
			assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
			// The default of -1 would reveal a missing extra; all three rows must pass rt 0.
			assertEquals(0, login.getIntExtra("rt", -1));
		}
	}
}

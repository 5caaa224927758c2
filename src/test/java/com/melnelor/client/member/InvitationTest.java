/*
 * Opens invitations from the member centre as the seeded member and expects the server's figures:
 * three friends and 10 in reward. The records screen must then list three invited rows, the second
 * masked and labelled with its tier and amount. Offline, the records screen must close its loading
 * dialog and end a manual pull refresh rather than hang.
 */
package com.melnelor.client.member;

import static com.melnelor.client.testutil.Backend.logIn;
import static com.melnelor.client.testutil.Backend.offline;
import static com.melnelor.client.testutil.Backend.waitFor;
import static com.melnelor.client.testutil.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnelor.client.R;
import com.melnelor.client.activity.Award_Activity;
import com.melnelor.client.activity.Invitation_Activity;
import com.melnelor.client.activity.MemberCenter_Activity;
import com.melnelor.client.testutil.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Inviting friends from the member centre, and the invitation records behind the reward. */
@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

	@Before
	public void setUp() throws Exception {
		// The server is started before each test logs in as the seeded member.
		Backend.start();
		logIn(Member.UID);
	}

	@Test
	public void theRewardAndTheRecordsOfTheInvitedFriendsAreShown() throws Exception {
		MemberCenter_Activity center = Robolectric.buildActivity(MemberCenter_Activity.class).setup().get();
		center.findViewById(R.id.layout_invite).performClick();
		Invitation_Activity invitation = Robolectric.buildActivity(Invitation_Activity.class, shadowOf(center).getNextStartedActivity()).setup().get();
		// Only the person count is waited on, and the money is read afterwards, so both are
		// expected to arrive together.
		waitFor(() -> text(invitation, R.id.text_person).equals("3"));
		assertEquals("10", text(invitation, R.id.text_money));

		invitation.findViewById(R.id.layout_award).performClick();
		Intent records = shadowOf(invitation).getNextStartedActivity();
		assertEquals(Award_Activity.class.getName(), records.getComponent().getClassName());
		Award_Activity award = Robolectric.buildActivity(Award_Activity.class, records).setup().get();
		ListView list = ((PullToRefreshListView) award.findViewById(R.id.listview_award)).getRefreshableView();
		// The pull-to-refresh list wraps the real adapter with header views. Unwrapping it makes
		// getCount the number of records, with headers excluded.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() == 3);

		assertEquals("10", text(award, R.id.text_money));
		// getView with no recycled view builds row 1 directly, so its labels can be read without
		// laying out the list.
		View second = rows.getView(1, null, list);
		assertEquals("qian***", ((TextView) second.findViewById(R.id.invitation_name)).getText().toString());
		assertEquals("返利<500元", ((TextView) second.findViewById(R.id.invitation_fan)).getText().toString());
		assertEquals("5元", ((TextView) second.findViewById(R.id.invitation_money)).getText().toString());
	}

	@Test
	public void offlineTheSpinnerAndThePullGiveWay() throws Exception {
		offline(() -> {
			Award_Activity award = Robolectric.buildActivity(Award_Activity.class).setup().get();
			// Offline, the latest dialog is the loading spinner, and it must close after the
			// request fails.
			Dialog spinner = ShadowDialog.getLatestDialog();
			waitFor(() -> !spinner.isShowing());
			PullToRefreshListView pull = award.findViewById(R.id.listview_award);
			// A manual refresh must also end offline instead of staying in the refreshing state.
			pull.setRefreshing();
			waitFor(() -> !pull.isRefreshing());
		});
	}
}

/*
 * Robolectric tests of the message list reached from the member centre, run against a stub server
 * whose store the tests read and change. setUp logs in, raises the local new-message flag and
 * clicks through the centre. It then builds the list screen from the intent the centre started and
 * waits until the three seeded rows are listed and marked seen. One test checks the rows and that
 * the flag is cleared. The other deletes by long press, including a message the server no longer
 * holds. row() finds a laid-out row by its title, and allSeen() reads the store under its lock.
 */
package com.melnelor.client.member;

import static com.melnelor.client.testutil.Backend.find;
import static com.melnelor.client.testutil.Backend.keep;
import static com.melnelor.client.testutil.Backend.logIn;
import static com.melnelor.client.testutil.Backend.waitFor;
import static com.melnelor.client.testutil.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.activity.MemberCenter_Activity;
import com.melnelor.client.activity.Message_Activity;
import com.melnelor.client.adapter.MessageAdapter;
import com.melnelor.client.testutil.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The messages from the member centre: read (and so seen), deleted by a long press. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	@Rule
	public final TestRule store = keep(Member.SECTIONS);

	/**
	 * One stub server per test instance; the app's requests and this test both touch its store, so
	 * every read or change here holds the store's lock.
	 */
	private final StubServer server = Backend.start();
	private Message_Activity messages;
	private ListView list;
	private MessageAdapter rows;

	@Before
	public void setUp() throws Exception {
		logIn(Member.UID);
		// Raised here so the first test can prove that opening the list clears it.
		MyApplication.sp.setIsMessageNew(true);
		MemberCenter_Activity center = Robolectric.buildActivity(MemberCenter_Activity.class).setup().get();
		center.findViewById(R.id.layout_count).performClick();
		// Building from the intent the centre actually started gives the list screen the same
		// extras as a real tap would.
		messages = Robolectric.buildActivity(Message_Activity.class, shadowOf(center).getNextStartedActivity()).setup().get();
		list = ((PullToRefreshListView) messages.findViewById(R.id.pull_refresh_list_message)).getRefreshableView();
		// The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter for its header and
		// footer, so the message adapter has to be unwrapped.
		rows = (MessageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Both the row count and the server's seen marks are waited for, so neither test starts
		// while loading or marking is still under way.
		waitFor(() -> rows.getCount() == 3 && allSeen());
	}

	@Test
	public void theMessagesShowNewestFirstAndAreThenSeen() throws Exception {
		// A null convertView makes the adapter build a fresh row, independent of what the ListView
		// has laid out.
		View first = rows.getView(0, null, list);
		assertEquals("通知", text(first, R.id.tongzhi_gonggao));
		assertEquals("返利到账奖励", text(first, R.id.tzgg_title));
		assertEquals("12-10", text(first, R.id.tzgg_time));
		assertEquals("公告", text(rows.getView(1, null, list), R.id.tongzhi_gonggao));
		assertEquals(View.INVISIBLE, messages.findViewById(R.id.loading_layout).getVisibility());
		assertTrue(allSeen());
		assertTrue(!MyApplication.sp.getIsMessageNew());
	}

	@Test
	public void aLongPressDeletesTheMessageUnlessTheServerHasNone() throws Exception {
		// row() looks among laid-out children, so the long press goes to the real row view and
		// opens its delete dialog.
		row("双十二返利翻倍").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_delete).performClick();
		waitFor(() -> rows.getCount() == 2);
		assertNull(find("messages", "id", "502"));
		// With 502 gone, 501 is first in the adapter.
		assertEquals("501", ((com.melnelor.client.model.Message) rows.getItem(0)).getId());

		// 501 is removed straight from the store while the client still lists it, so the next
		// delete asks for a message the server lacks.
		synchronized (server.store()) {
			server.store().list("messages").remove(find("messages", "id", "501"));
		}
		row("返利到账奖励").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_delete).performClick();
		// The refusal comes as a toast; the list keeps both rows and the untouched 503 stays in
		// the store.
		waitFor(() -> "消息不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, rows.getCount());
		assertNotNull(find("messages", "id", "503"));
	}

	/** The list's row (as laid out) whose title is shown. */
	private View row(String title) {
		// Idling the main looper runs pending layout, so the ListView has child views to search.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView shown = list.getChildAt(i).findViewById(R.id.tzgg_title);
			if (shown != null && title.equals(shown.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		// The error names the title, so a missing row fails readably instead of with a null.
		throw new AssertionError("no row " + title);
	}

	private boolean allSeen() {
		synchronized (server.store()) {
			// A message counts as unseen when it belongs to Member.UID and its "seen" field is
			// missing or false; other users' messages are skipped, and an empty list counts as all
			// seen.
			for (JsonElement m : server.store().list("messages")) {
				if (m.getAsJsonObject().get("uid").getAsString().equals(Member.UID)
						&& !(m.getAsJsonObject().has("seen") && m.getAsJsonObject().get("seen").getAsBoolean())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * This private method shadows the statically imported Screens.text, so text(View, int) calls
	 * in this class resolve here.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}

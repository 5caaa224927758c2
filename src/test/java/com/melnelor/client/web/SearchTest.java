/*
 * Tests the goods search screen, how it builds search URLs, and the search history kept in
 * MyApplication.db. Search URLs are SEARCH plus the percent-encoded term, the pid parameter, and
 * unid: the logged-in uid, empty in the login request, or 0 after the login dialog is cancelled.
 * Suggestions come from the stub server after a delayed post, so waitWithClock moves the looper's
 * clock. history() reads the saved terms back to check which searches were kept.
 */
package com.melnelor.client.web;

import static com.melnelor.client.testutil.Backend.logIn;
import static com.melnelor.client.testutil.Backend.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.activity.Login_Activity;
import com.melnelor.client.activity.SearchList_Activity;
import com.melnelor.client.activity.TaoWebActivity;
import com.melnelor.client.activity.TbRegWebActivity1;
import com.melnelor.client.activity.TbRegWebActivity2;
import com.melnelor.client.model.SearchCollection;
import com.melnelor.client.testutil.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Issue 12, J15: the goods search (SearchList_Activity, from the home search icon). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * The common prefix of every search URL the screens build.
	 */
	private static final String SEARCH = "http://ai.m.taobao.com/search.html?q=";

	@Before
	public void setUp() throws Exception {
		// The server is started only for its proxy settings; these tests do not read its store.
		Backend.start();
	}

	@After
	public void tearDown() {
		// netState is a static field that one test sets to -1; this stops it from carrying into
		// other tests.
		MyApplication.netState = 1;
	}

	@Test
	public void suggestionsAsTheUserTypesOpenTheSearchPageAndAreKept() throws Exception {
		// Logging in as 10001 makes unid=10001 in the URLs.
		logIn("10001");
		SearchList_Activity activity = Robolectric.buildActivity(SearchList_Activity.class).setup().get();
		// With no history saved, the tips view is shown.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tips).getVisibility());

		((EditText) activity.findViewById(R.id.edit_search)).setText("保暖");
		ListView list = (ListView) activity.findViewById(R.id.search_listview);
		// The suggestion request is posted with a delay, so the clock must advance before the
		// three rows appear.
		waitWithClock(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("保暖", ((TextView) first.findViewById(R.id.tv_search)).getText().toString());
		assertEquals("约2个宝贝", ((TextView) first.findViewById(R.id.tv_count)).getText().toString());
		assertEquals("纯棉加厚保暖内衣套装", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_search)).getText().toString());

		// Position 1 is the second suggestion, and its text becomes the search term.
		list.performItemClick(null, 1, 1);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(TbRegWebActivity1.class.getName(), page.getComponent().getClassName());
		assertEquals("购物", page.getStringExtra("from"));
		assertEquals(SEARCH + "%E7%BA%AF%E6%A3%89%E5%8A%A0%E5%8E%9A%E4%BF%9D%E6%9A%96%E5%86%85%E8%A1%A3%E5%A5%97%E8%A3%85&pid=YOUR_TAOBAO_PID&unid=10001", page.getStringExtra("url"));

		// the search button opens the shop with the term encoded; both terms are kept once
		((EditText) activity.findViewById(R.id.edit_search)).setText("保温杯 500");
		activity.findViewById(R.id.img_search).performClick();
		Intent shop = shadowOf(activity).getNextStartedActivity();
		assertEquals(TaoWebActivity.class.getName(), shop.getComponent().getClassName());
		assertTrue(shop.getBooleanExtra("mall", false));
		// The space in the term is encoded as +.
		assertEquals(SEARCH + "%E4%BF%9D%E6%B8%A9%E6%9D%AF+500&pid=YOUR_TAOBAO_PID&unid=10001", shop.getStringExtra("url"));
		activity.findViewById(R.id.img_search).performClick();
		// Searching the same term again does not add a second entry, so the history holds the
		// clicked suggestion and the searched term once each.
		assertEquals(List.of("纯棉加厚保暖内衣套装", "保温杯 500"), history());
	}

	@Test
	public void loggedOutTheSearchAsksToLogInFirst() throws Exception {
		SearchList_Activity activity = Robolectric.buildActivity(SearchList_Activity.class).setup().get();
		((EditText) activity.findViewById(R.id.edit_search)).setText("积木");
		activity.findViewById(R.id.img_search).performClick();
		// Logged out, the search asks for a login first; choosing login passes rt 8 and the URL
		// with an empty unid to Login_Activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_login).performClick();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
		assertEquals(8, login.getIntExtra("rt", 0));
		assertEquals(SEARCH + "%E7%A7%AF%E6%9C%A8&pid=YOUR_TAOBAO_PID&unid=", login.getStringExtra("url"));
		// Nothing is saved while the user is sent to log in.
		assertEquals(List.of(), history());

		activity.findViewById(R.id.img_search).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_cancel).performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(TbRegWebActivity1.class.getName(), page.getComponent().getClassName());
		// Cancelling the dialog searches anyway with unid=0 and saves the term.
		assertEquals(SEARCH + "%E7%A7%AF%E6%9C%A8&pid=YOUR_TAOBAO_PID&unid=0", page.getStringExtra("url"));
		assertEquals(List.of("积木"), history());
	}

	@Test
	public void historyRowsOpenTheirSearchAndCanBeDeleted() throws Exception {
		logIn("10001");
		for (String term : new String[] {"连衣裙", "耳机"}) {
			SearchCollection c = new SearchCollection();
			c.setContent(term);
			// The terms are saved straight into the database, so the screen finds history when it
			// starts.
			MyApplication.db.save(c);
		}
		SearchList_Activity activity = Robolectric.buildActivity(SearchList_Activity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.collection_listview);
		// With history present, the tips view is hidden.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.tips).getVisibility());
		assertEquals(2, list.getAdapter().getCount());

		list.performItemClick(null, 1, 1);
		assertEquals(SEARCH + "%E8%80%B3%E6%9C%BA&pid=YOUR_TAOBAO_PID&unid=10001", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

		// Each getView call builds a fresh row from the adapter's current data, so row 0 is the
		// first remaining term.
		list.getAdapter().getView(0, null, list).findViewById(R.id.img_clear1).performClick();
		assertEquals(List.of("耳机"), history());
		list.getAdapter().getView(0, null, list).findViewById(R.id.img_clear1).performClick();
		assertEquals(List.of(), history());
		// Once the history is empty, the tips view shows again.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tips).getVisibility());
	}

	@Test
	public void theSearchPanelRetriesItsSearchOffline() throws Exception {
		logIn("10001");
		TbRegWebActivity2 activity = Robolectric.buildActivity(TbRegWebActivity2.class).setup().get();
		// Marks the network as down after the screen is built.
		MyApplication.netState = -1;
		((EditText) activity.findViewById(R.id.edit_search)).setText("积木");
		activity.findViewById(R.id.img_search).performClick();
		WebView page = (WebView) activity.findViewById(R.id.mwebview);
		String search = SEARCH + "%E7%A7%AF%E6%9C%A8&pid=YOUR_TAOBAO_PID&unid=10001";
		assertEquals(search, shadowOf(page).getLastLoadedUrl());
		activity.findViewById(R.id.no_net).performClick();
		// After the no-network view is tapped, the last loaded URL is still the same search.
		assertEquals(search, shadowOf(page).getLastLoadedUrl());
	}

	private static List<String> history() {
		List<String> terms = new ArrayList<>();
		// Terms come back in the order findAll returns them.
		for (SearchCollection c : MyApplication.db.findAll(SearchCollection.class)) {
			terms.add(c.getContent());
		}
		return terms;
	}
}

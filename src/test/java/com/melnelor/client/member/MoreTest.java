/*
 * Robolectric tests of the More screen, reached by building the member centre, clicking its More
 * entry and building More_Activity from the started intent. open() clicks a row, checks that the
 * started intent targets the expected screen and builds that screen. The feedback test goes from
 * logged out, to blank text, to a real submission stored on the stub server. The cache test first
 * fills the image loader's memory and disk caches through the centre's avatar, then clears them
 * and checks the About, Help and recharge entries. The update test removes the newer version from
 * the store before asking.
 */
package com.melnelor.client.member;

import static com.melnelor.client.testutil.Backend.find;
import static com.melnelor.client.testutil.Backend.keep;
import static com.melnelor.client.testutil.Backend.logIn;
import static com.melnelor.client.testutil.Backend.waitFor;
import static com.melnelor.client.testutil.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.activity.AboutUsActivity;
import com.melnelor.client.activity.FeedBack_Activity;
import com.melnelor.client.activity.HelpActivity;
import com.melnelor.client.activity.MemberCenter_Activity;
import com.melnelor.client.activity.More_Activity;
import com.melnelor.client.activity.TbRegWebActivity1;
import com.melnelor.client.testutil.Backend;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The More screen from the member centre: feedback, clearing the cache, about. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Rule
	public final TestRule store = keep(Member.SECTIONS);

	private final StubServer server = Backend.start();
	private More_Activity more;

	@Before
	public void setUp() throws Exception {
		// setUp logs no one in, so each test starts logged out; the feedback test depends on that
		// for its first toast.
		MemberCenter_Activity center = Robolectric.buildActivity(MemberCenter_Activity.class).setup().get();
		center.findViewById(R.id.layout_more).performClick();
		more = Robolectric.buildActivity(More_Activity.class, shadowOf(center).getNextStartedActivity()).setup().get();
	}

	@Test
	public void feedbackIsSentByALoggedInUserWithText() throws Exception {
		FeedBack_Activity feedback = open(R.id.sliding_retroaction, FeedBack_Activity.class);
		EditText message = feedback.findViewById(R.id.ed_message);
		message.setText("返利到账太慢");
		feedback.findViewById(R.id.layout_submit).performClick();
		// The login check comes before the text check, since the text here is not empty.
		assertEquals("您还没有登录！", ShadowToast.getTextOfLatestToast());

		logIn(Member.UID);
		// Whitespace-only text is refused as empty.
		message.setText("   ");
		feedback.findViewById(R.id.layout_submit).performClick();
		assertEquals("内容为空！", ShadowToast.getTextOfLatestToast());

		message.setText("返利到账太慢");
		feedback.findViewById(R.id.layout_submit).performClick();
		// Submission is asynchronous; the screen finishing marks that the server has answered.
		waitFor(feedback::isFinishing);
		assertEquals("谢谢您的反馈！", ShadowToast.getTextOfLatestToast());
		assertEquals("返利到账太慢", find("feedback", "uid", Member.UID).get("content").getAsString());
	}

	@Test
	public void theOtherEntriesClearThePictureCachesAndOpenTheirScreens() throws Exception {
		// showing the member's avatar puts its picture in the memory and disk caches
		logIn(Member.UID);
		// A second centre built after login shows the member's avatar, which the image loader
		// fetches and caches.
		Robolectric.buildActivity(MemberCenter_Activity.class).setup();
		ImageLoader pictures = MyApplication.imageLoader;
		// Both caches must hold something first, or the emptiness checked after clearing would
		// prove nothing.
		waitFor(() -> !pictures.getMemoryCache().keys().isEmpty() && pictures.getDiskCache().getDirectory().list().length > 0);
		more.findViewById(R.id.sliding_clear).performClick();
		// The clear reports by toast once done, so any toast is awaited before its text is
		// checked.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(pictures.getMemoryCache().keys().isEmpty());
		assertEquals(0, pictures.getDiskCache().getDirectory().list().length);

		AboutUsActivity about = open(R.id.sliding_about, AboutUsActivity.class);
		assertEquals("返利客户端 v1.0", text(about, R.id.tv_version));
		more.findViewById(R.id.sliding_help).performClick();
		// Help is only checked for the screen it starts; it is not built.
		assertEquals(HelpActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

		more.findViewById(R.id.sliding_phone).performClick();
		Intent recharge = shadowOf(more).getNextStartedActivity();
		assertEquals(TbRegWebActivity1.class.getName(), recharge.getComponent().getClassName());
		// The recharge page URL carries the member's uid as its last parameter.
		assertTrue(recharge.getStringExtra("url").endsWith("&unid=" + Member.UID));
	}

	@Test
	public void askedForAnUpdateItSaysWhenThisIsTheNewestVersion() throws Exception {
		synchronized (server.store()) {
			// With version "2" gone from the store, the update check finds nothing newer than the
			// installed one.
			server.store().list("versions").remove(find("versions", "version", "2"));
		}
		more.findViewById(R.id.sliding_update).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您当前已经是最新的版本啦!", ShadowToast.getTextOfLatestToast());
	}

	private <T extends android.app.Activity> T open(int row, Class<T> screen) {
		more.findViewById(row).performClick();
		Intent next = shadowOf(more).getNextStartedActivity();
		// The class is checked before building, so a wrong target fails as a mismatch rather than
		// a cast or build error.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}
}

/*
 * Follows the two screens that the home screen opens. The menu tip, built from the intent of the
 * first launch, moves from the left hints to the right ones on the first tap and finishes on the
 * second. The guide, built from the intent of a click on slide 0, finishes only after a delay once
 * its close button is tapped, and the test reaches that delay by advancing the main looper's
 * clock.
 */
package com.melnelor.client.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melnelor.client.R;
import com.melnelor.client.activity.HomeGuideActivity;
import com.melnelor.client.activity.MenuActivity;
import com.melnelor.client.activity.MenuTipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The first-run menu tip and the guide behind the banner's first slide, both opened from home. */
@RunWith(RobolectricTestRunner.class)
public class TipAndGuideTest {

	@Test
	public void theMenuTipShowsTheLeftHintsThenTheRightOnesThenCloses() {
		MenuActivity home = Robolectric.buildActivity(MenuActivity.class).setup().get();
		Intent started = shadowOf(home).getNextStartedActivity();
		// Built from the intent that home actually started, so the tip gets whatever extras the
		// launch gave it.
		MenuTipActivity tip = Robolectric.buildActivity(MenuTipActivity.class, started).setup().get();
		assertEquals(View.VISIBLE, tip.findViewById(R.id.left_tip).getVisibility());
		assertEquals(View.INVISIBLE, tip.findViewById(R.id.right_tip).getVisibility());
		tip.findViewById(R.id.main_view).performClick();
		assertEquals(View.INVISIBLE, tip.findViewById(R.id.left_tip).getVisibility());
		assertEquals(View.VISIBLE, tip.findViewById(R.id.right_tip).getVisibility());
		assertFalse(tip.isFinishing());
		tip.findViewById(R.id.main_view).performClick();
		assertTrue(tip.isFinishing());
	}

	@Test
	public void theGuideClosesShortlyAfterATapOnItsCloseButton() {
		MenuActivity home = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// Drops the tip intent so that the next read is the guide's.
		shadowOf(home).getNextStartedActivity();
		ViewPager pager = home.findViewById(R.id.scrollview);
		((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
		HomeGuideActivity guide = Robolectric.buildActivity(HomeGuideActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		guide.findViewById(R.id.close_rotate).performClick();
		// Closing is delayed, so right after the tap the guide is not finishing yet.
		assertFalse(guide.isFinishing());
		// Advances the main looper by 380 ms and runs the tasks due by then, which must include
		// the finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(380));
		assertTrue(guide.isFinishing());
	}
}

/*
 * Opens message settings from the More screen and checks two switches and the no-disturb picker.
 * Each switch flips its saved flag and shows a toast, and the push switch also turns the push
 * agent on or off. The picker's four wheels must give an end after the start: 22:00 to 07:00 and
 * 22:00 to 22:00 are refused. The time 22:00 to 23:01, reached by wrapping the minute wheel and
 * then tapping, is saved to preferences, the push agent and the label. The static netState is set
 * to -1 first, must still be -1 afterwards, and is reset to 1 after each test.
 */
package com.melnelor.client.member;

import static com.melnelor.client.testutil.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.activity.MessageSettings_Activity;
import com.melnelor.client.activity.More_Activity;
import com.melnelor.client.view.WheelView;
import com.umeng.message.PushAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Message settings from the More screen: push on and off, the Taobao app, the no-disturb window. */
@RunWith(RobolectricTestRunner.class)
public class MessageSettingsTest {

	/**
	 * Built in setUp from the intent that More starts, so each test sees the screen as the More
	 * row opens it.
	 */
	private MessageSettings_Activity settings;

	@Before
	public void setUp() {
		More_Activity more = Robolectric.buildActivity(More_Activity.class).setup().get();
		more.findViewById(R.id.sliding_setting_message).performClick();
		settings = Robolectric.buildActivity(MessageSettings_Activity.class, shadowOf(more).getNextStartedActivity()).setup().get();
	}

	@Test
	public void theSwitchesTurnPushAndTheTaobaoAppOnAndOff() {
		boolean on = MyApplication.sp.getIsMessageOn();
		// The test starts from whatever is saved, so its assertions hold whichever way the flag
		// begins.
		assertEquals(on, PushAgent.getInstance(settings).isEnabled());

		settings.findViewById(R.id.msg_check).performClick();
		assertEquals(on ? "已关闭消息提醒！" : "已开启消息提醒！", ShadowToast.getTextOfLatestToast());
		assertEquals(!on, MyApplication.sp.getIsMessageOn());
		assertEquals(!on, PushAgent.getInstance(settings).isEnabled());

		boolean tb = MyApplication.sp.getisOpenTB();
		settings.findViewById(R.id.msg_opentaobao).performClick();
		assertEquals(tb ? "已关闭使用淘宝客户端！" : "已开启使用淘宝客户端！", ShadowToast.getTextOfLatestToast());
		assertEquals(!tb, MyApplication.sp.getisOpenTB());
	}

	@Test
	public void theNoDisturbWindowMustEndAfterItStartsAndLeavesTheNetworkStateAlone() {
		MyApplication.netState = -1;
		settings.findViewById(R.id.layout_time).performClick();
		Dialog time = ShadowDialog.getLatestDialog();
		// Runs pending main-looper work after the dialog opens and before the wheels are moved.
		shadowOf(Looper.getMainLooper()).idle();
		WheelView hoursStart = time.findViewById(R.id.hours_start), minsStart = time.findViewById(R.id.mins_start);
		WheelView hoursEnd = time.findViewById(R.id.hours_end), minsEnd = time.findViewById(R.id.mins_end);
		hoursStart.setCurrentItem(22);
		minsStart.setCurrentItem(0);
		hoursEnd.setCurrentItem(7);
		time.findViewById(R.id.btn_sure).performClick();
		assertEquals("结束时间需大于开始时间！", ShadowToast.getTextOfLatestToast());
		// An end before the start is refused, and the dialog stays open.
		assertTrue(time.isShowing());

		hoursEnd.setCurrentItem(22);
		minsEnd.setCurrentItem(0);
		time.findViewById(R.id.btn_sure).performClick();
		// An end equal to the start is refused as well.
		assertTrue(time.isShowing());

		hoursEnd.setCurrentItem(23);
		// minutes wrap round: up from 00 is 59, and a tap on the item below the middle picks it
		minsEnd.setCurrentItem(-1);
		assertEquals(59, minsEnd.getCurrentItem());
		// The 59 wraps to 0 on this tap, and the second tap moves it to 1, which gives 23:01.
		tap(minsEnd, 3);
		assertEquals(0, minsEnd.getCurrentItem());
		tap(minsEnd, 3);
		time.findViewById(R.id.btn_sure).performClick();

		assertFalse(time.isShowing());
		assertEquals("22:00-23:01", text(settings, R.id.push_time));
		assertEquals(23, MyApplication.sp.getPushTimeEndHour());
		assertEquals(1, MyApplication.sp.getPushTimeEndMin());
		assertEquals(23, PushAgent.getInstance(settings).getNoDisturbEndHour());
		// The save must leave the static network state at the -1 set above.
		assertEquals(-1, MyApplication.netState);
	}

	@After
	public void tearDown() {
		// netState is static, so it is set back to 1 for the next test.
		MyApplication.netState = 1;
	}

	/** A tap on the wheel's item at the given row (0 to 4, 2 the middle). */
	private static void tap(WheelView wheel, int row) {
		// Assumes five rows of equal height and aims at the centre of the given row. For example,
		// row 3 of a 250-pixel wheel gives 250 × 3.5 / 5 = 175.
		float y = wheel.getHeight() * (row + 0.5f) / 5;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart, which the wheel is expected to treat as
		// a tap and not as a drag.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
	}
}

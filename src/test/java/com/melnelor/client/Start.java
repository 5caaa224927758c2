/*
 * Runs as a Robolectric test method. It starts Backend, counts finished Volley requests, and
 * builds MenuActivity through its full lifecycle. It then pumps the main looper until the answers
 * stop coming. Finally it prints the visible texts, the banner's ads read by reflection, any
 * activity started over the home screen and the latest dialog if it is showing.
 */
package com.melnelor.client;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelor.client.activity.MenuActivity;
import com.melnelor.client.adapter.ImagePagerAdapter;
import com.melnelor.client.model.Ad;
import com.melnelor.client.testutil.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The start (README): launches the manifest's launcher screen, MenuActivity, under Robolectric,
 * the host here, against the stand-in server; lets the home screen's network answers arrive and
 * prints what the screen shows. Not a test: run on its own, as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Backend.start();
		AtomicInteger answered = new AtomicInteger();
		AtomicInteger last = new AtomicInteger();
		// Registered before the activity is built, so requests sent during its creation are
		// counted too.
		MyApplication.requestQueue.addRequestFinishedListener(r -> answered.incrementAndGet());
		MenuActivity home = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// Until no more answers come for a second (at most 15 s).
		for (int quiet = 0, i = 0; quiet < 50 && i < 750; i++) {
			// Runs queued main-thread tasks, which is where Volley delivers responses to the
			// screen's callbacks.
			ShadowLooper.idleMainLooper();
			// quiet grows only after at least one answer has arrived and the count matches the
			// previous pass, e.g. counts 3 then 3 give 1. Any new answer resets it to 0.
			quiet = answered.get() > 0 && answered.get() == last.getAndSet(answered.get()) ? quiet + 1 : 0;
			Thread.sleep(20);
		}

		System.out.println("== " + home.getClass().getSimpleName());
		printTexts(home.getWindow().getDecorView());
		ViewPager banner = home.findViewById(R.id.scrollview);
		// mAdsList is private, so it is read by reflection; the unchecked cast assumes the adapter
		// holds a List of Ad.
		Field ads = ImagePagerAdapter.class.getDeclaredField("mAdsList");
		ads.setAccessible(true);
		int n = 0;
		for (Ad ad : (List<Ad>) ads.get(banner.getAdapter())) {
			// Types 100 and 101 print a fixed picture name in place of the ad's pic_url.
			String picture = ad.getType() == 100 ? "banner_jiaocheng" : ad.getType() == 101 ? "banner_yaoqing" : ad.getPic_url();
			System.out.println("banner slide " + ++n + ": type " + ad.getType() + ", picture " + picture
					+ (ad.getContent() != null ? ", opens " + ad.getContent() : "") + (ad.getEx() != null ? " " + ad.getEx() : ""));
		}
		// Peeking leaves the intent queued; the result is null when nothing was started.
		Intent opened = Shadows.shadowOf(home).peekNextStartedActivity();
		if (opened != null) {
			System.out.println("== opened over it: " + opened.getComponent().getShortClassName());
		}
		// The latest dialog may already have been dismissed, hence the isShowing check.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			printTexts(dialog.getWindow().getDecorView());
		}
	}

	private static void printTexts(View view) {
		// isShown is false if this view or any ancestor is not visible, so hidden subtrees are
		// skipped entirely.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are skipped. Buttons and EditTexts are TextView subclasses, so their texts
		// print too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

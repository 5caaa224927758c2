/*
 * Runs the home screen's version check against the stub server's stored version list. On launch,
 * the check must offer the highest-numbered stored version in a dialog, and confirming it must end
 * in a verification-failure toast with an empty apk folder. The second test removes that newest
 * entry from the live list, calls the check directly, and puts the entry back in a finally block.
 */
package com.melnelor.client.home;

import static com.melnelor.client.testutil.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.melnelor.client.R;
import com.melnelor.client.activity.MenuActivity;
import com.melnelor.client.db.FileManageUtil;
import com.melnelor.client.server.AppUpgradeServer;
import com.melnelor.client.testutil.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The silent version check of the home screen, and the upgrade it offers. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeTest {

	/**
	 * The stub server whose "versions" list both tests read; the second test edits that list in
	 * place.
	 */
	private final StubServer server = Backend.start();

	@Test
	public void aNewerVersionIsOfferedAndADownloadNotSignedAsTheAppIsNotInstalled() {
		Robolectric.buildActivity(MenuActivity.class).setup();
		// The offer comes after a server round trip, so the test waits for a dialog instead of
		// reading one right after setup.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertEquals("升级提示", ((TextView) offer.findViewById(R.id.reminder_title)).getText().toString());
		assertEquals(newest().get("msg").getAsString(), ((TextView) offer.findViewById(R.id.tv_content)).getText().toString());

		offer.findViewById(R.id.layout_login).performClick();
		assertFalse(offer.isShowing());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
		// The failed download must leave zero entries in the apk directory.
		assertEquals(0, FileManageUtil.findByFileDirName("apk").list().length);
	}

	@Test
	public void noNewerVersionShowsNoOfferAndSaysSoOnlyWhenAsked() {
		JsonArray versions = server.store().list("versions");
		JsonElement newest = newest();
		// JsonArray.remove(JsonElement) removes by equality, so the exact object that newest()
		// found is taken out, leaving nothing newer to offer.
		versions.remove(newest);
		try {
			// As the settings' "check for updates" asks, with the answer told.
			AppUpgradeServer.checkUpdataShowDialog(Robolectric.buildActivity(Activity.class).setup().get(), false, true);
			waitFor(() -> ShadowToast.shownToastCount() == 1);
		} finally {
			// Restored before any assertion runs, even if the wait throws, so the shared list
			// keeps its newest version.
			versions.add(newest);
		}
		assertEquals("您当前已经是最新的版本啦!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/**
	 * Returns the entry with the largest integer "version" and keeps the first one seen on ties.
	 * For example, versions 3, 5, 4 yield the object holding 5. It returns null for an empty list.
	 */
	private com.google.gson.JsonObject newest() {
		com.google.gson.JsonObject newest = null;
		for (JsonElement e : server.store().list("versions")) {
			if (newest == null || e.getAsJsonObject().get("version").getAsInt() > newest.get("version").getAsInt()) {
				newest = e.getAsJsonObject();
			}
		}
		return newest;
	}
}

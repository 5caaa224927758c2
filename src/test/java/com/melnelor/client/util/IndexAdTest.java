package com.melnelor.client.util;

import static com.melnelor.client.testutil.Backend.waitFor;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnelor.client.model.Ad;
import com.melnelor.client.testutil.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IndexAdTest {

	private final StubServer server = Backend.start();
	private final List<ArrayList<Ad>> received = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void getIndexAdGetsTheAdsTheServerHasOn() throws Exception {
		UserHelp.GetIndexAd(RuntimeEnvironment.getApplication(), received::add);
		waitFor(() -> !received.isEmpty());

		List<String> expected = new ArrayList<>(), got = new ArrayList<>();
		for (JsonElement e : server.store().list("ads")) {
			JsonObject ad = e.getAsJsonObject();
			if (ad.get("on").getAsBoolean()) {
				expected.add(ad.get("type").getAsInt() + " " + ad.get("content").getAsString() + " " + ad.get("pic_url").getAsString()
						+ " " + (ad.has("extends") ? ad.get("extends").getAsString() : null));
			}
		}
		for (Ad ad : received.get(0)) {
			got.add(ad.getType() + " " + ad.getContent() + " " + ad.getPic_url() + " " + ad.getEx());
		}
		assertEquals(expected, got);
	}

	@Test
	public void aWronglySignedRequestIsRefusedAndItsInfoShown() throws Exception {
		String key = System.getProperty("melnelor.key");
		System.setProperty("melnelor.key", key + "-wrong");
		try {
			UserHelp.GetIndexAd(RuntimeEnvironment.getApplication(), received::add);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			System.setProperty("melnelor.key", key);
		}
		assertEquals("hash校验失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, received.size());
	}
}

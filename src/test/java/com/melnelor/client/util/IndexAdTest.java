/*
 * Checks that a request signed with a wrong key is refused: the key property is changed for one
 * GetIndexAd call, and the test expects the server's message as a toast with no ads delivered.
 */
package com.melnelor.client.util;

import static com.melnelor.client.testutil.Backend.waitFor;
import static org.junit.Assert.assertEquals;

import com.melnelor.client.model.Ad;
import com.melnelor.client.testutil.Backend;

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

	@Test
	public void aWronglySignedRequestIsRefusedAndItsInfoShown() throws Exception {
		String key = System.getProperty("melnelor.key");
		// The request is signed with this property, so changing it makes the signature fail; the
		// finally block puts it back for the other tests in the JVM.
		System.setProperty("melnelor.key", key + "-wrong");
		try {
			UserHelp.GetIndexAd(RuntimeEnvironment.getApplication(), received::add);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			System.setProperty("melnelor.key", key);
		}
		assertEquals("hash校验失败", ShadowToast.getTextOfLatestToast());
		// On refusal the callback is never called.
		assertEquals(0, received.size());
	}
}

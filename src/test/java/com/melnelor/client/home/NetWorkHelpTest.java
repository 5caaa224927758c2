/*
 * Creates the network-watch service and feeds it connectivity broadcasts, each with a chosen
 * active network. The app's static state must be -1 with Volley's flag off when there is no
 * network, 1 on Wi-Fi with bitmap loading on, and 2 on mobile. The service's own on and off
 * broadcasts are then joined into a string that must read "off on ". Two losses in a row are
 * therefore told once, and a switch from Wi-Fi to mobile is not told again.
 */
package com.melnelor.client.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.volley.toolbox.Volley;
import com.melnelor.client.MyApplication;
import com.melnelor.client.server.NetReceiver;
import com.melnelor.client.server.NetWorkHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;


/** The network watch that the home screen starts: the app's network state follows connectivity. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkHelpTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This shadow lets the test set which network is active before each broadcast.
	 */
	private final ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));

	@Test
	public void theNetworkStateFollowsConnectivityAndOnOffIsToldOncePerChange() {
		Robolectric.buildService(NetWorkHelp.class).create();

		change(null);
		assertEquals(-1, MyApplication.netState);
		assertFalse(Volley.NETSTATE);
		// This repeated loss must not send a second off broadcast.
		change(null);
		change(network(ConnectivityManager.TYPE_WIFI, "WIFI"));
		assertEquals(1, MyApplication.netState);
		assertTrue(Volley.NETSTATE);
		assertTrue(MyApplication.sp.getIsLoadBitmap());
		change(network(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
		assertEquals(2, MyApplication.netState);

		StringBuilder told = new StringBuilder();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (i.getAction().equals(NetReceiver.INTENAL_ACTION_NET_ON)) {
				told.append("on ");
			} else if (i.getAction().equals(NetReceiver.INTENAL_ACTION_NET_OFF)) {
				told.append("off ");
			}
		}
		// One off for the two losses and one on for the return, with nothing for the Wi-Fi to
		// mobile switch.
		assertEquals("off on ", told.toString());
	}

	private void change(NetworkInfo active) {
		connectivity.setActiveNetworkInfo(active);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs the queued receiver work on the main looper, so the state is updated before the
		// assertions read it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static NetworkInfo network(int type, String name) {
		// A connected, available network of the given type with subtype 0.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		// A device names the type too (Robolectric's instance leaves it out), and the app reads the name.
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}
}

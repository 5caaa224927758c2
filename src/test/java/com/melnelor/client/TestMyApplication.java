package com.melnelor.client;

import android.content.Context;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;

import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The host's part under Robolectric, which takes this class in place of MyApplication: Robolectric
 * turns System.loadLibrary into a no-op, so the native library that Hmac and NativeClass ask for
 * is loaded here, into the app's class loader, as the Android runtime would. The device also
 * gets an id, as a phone has, before the app reads it, and the installed app its signing
 * certificate (a stand-in one), which Hmac.getSign reads.
 */
public class TestMyApplication extends MyApplication {

	static {
		String name = System.mapLibraryName("melnelor");
		for (String dir : System.getProperty("java.library.path").split(File.pathSeparator)) {
			File lib = new File(dir, name);
			if (lib.isFile()) {
				try {
					System.load(lib.getAbsolutePath());
				} catch (UnsatisfiedLinkError e) {
					// Loaded already by another sandbox's class loader: load a copy for this one.
					try {
						File copy = File.createTempFile("melnelor", ".so");
						copy.deleteOnExit();
						Files.copy(lib.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
						System.load(copy.getAbsolutePath());
					} catch (java.io.IOException io) {
						throw e;
					}
				}
				break;
			}
		}
	}

	@Override
	public void onCreate() {
		Shadows.shadowOf((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		Shadows.shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
				new Signature[] { new Signature("melnelor stand-in certificate".getBytes()) };
		super.onCreate();
	}
}

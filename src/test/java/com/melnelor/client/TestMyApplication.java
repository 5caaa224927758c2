package com.melnelor.client;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The host's part under Robolectric, which takes this class in place of MyApplication: Robolectric
 * turns System.loadLibrary into a no-op, so the native library that Hmac and NativeClass ask for
 * is loaded here, into the app's class loader, as the Android runtime would.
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
}

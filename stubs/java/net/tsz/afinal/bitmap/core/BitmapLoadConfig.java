// Stand-in for the afinal library (net.tsz.afinal), which no registry serves. The app only constructs it.
package net.tsz.afinal.bitmap.core;

public class BitmapLoadConfig {

	public BitmapLoadConfig(boolean first, boolean second) {
	}
}

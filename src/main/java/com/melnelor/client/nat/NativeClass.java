/*
 * Loads the melnelor native library when the class loads and exposes a native string lookup by
 * int.
 */
package com.melnelor.client.nat;

public class NativeClass {
	
	static{
		System.loadLibrary("melnelor");
	}
	
	public native static String getKey(int i);

}

package com.melnelor.client.server;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Loads the pictures of the device for PhotoChooseAdappter; defaultBitmap stands in for a picture
 * that is not loaded yet.
 */
public class BitmaoLocalLoadTask {

	private Context context;
	private Bitmap defaultBitmap;

	public BitmaoLocalLoadTask(Context context, Bitmap defaultBitmap) {
		this.context = context;
		this.defaultBitmap = defaultBitmap;
	}
}

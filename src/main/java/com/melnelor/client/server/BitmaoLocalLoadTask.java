package com.melnelor.client.server;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The picture loader that PhotoChooseAdappter makes with the picture to show while one is not
 * loaded yet. The adapter calls nothing on it, so it holds nothing.
 */
public class BitmaoLocalLoadTask {

	public BitmaoLocalLoadTask(Context context, Bitmap defaultBitmap) {
	}
}

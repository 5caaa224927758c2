// Stand-in shadowing com.android.volley.toolbox.Volley of the served volley
// (com.mcxiaoke.volley:library:1.0.19), which lacks the NETSTATE flag that the app writes and logs.
// Compiled into the app, it comes before the library's class of the same name.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.io.File;

public class Volley {

	/** Whether the last network check found a connection; set by the app. */
	public static boolean NETSTATE;

	/** A started queue over HttpURLConnection with a disk cache in the app's cache dir. */
	public static RequestQueue newRequestQueue(Context context) {
		RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
				new BasicNetwork(new HurlStack()));
		queue.start();
		return queue;
	}
}

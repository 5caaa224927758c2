// Stand-in for the Taobao TOP SDK (com.taobao.top.android), which no registry serves: an id made
// once per installation and kept in the app's preferences.
package com.taobao.top.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Installation {

	public static String id(Context context) {
		SharedPreferences sp = context.getSharedPreferences("top_installation", Context.MODE_PRIVATE);
		String id = sp.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString("id", id).commit();
		}
		return id;
	}
}

/*
 * Stores the host activity as context once attached; before onAttach, context is null.
 */
package com.melnelor.client.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	// load时的工作模式
	public static final int INITLOAD = 0;
	public static final int REFRESH = 1;

	protected Context context;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}
}

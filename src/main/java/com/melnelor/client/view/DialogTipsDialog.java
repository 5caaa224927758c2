package com.melnelor.client.view;

import android.content.Context;

import com.melnelor.client.R;

/**
 * A tip with two answers: 0 ("知道了") or 1 ("不再提示"). It never dismisses itself; the
 * listener decides.
 */
public class DialogTipsDialog extends RedirectTipsDialog {

	public DialogTipsDialog(Context context, RedirectTipsDialogListener listener) {
		super(context, listener, R.string.tips_trip, R.string.tips_close, R.string.tips_never);
	}
}

/*
 * Static builders for UniverseDialog: the full overload sets the listener and all three texts, the
 * listener-only one keeps the default labels, and the bare one leaves the listener unset, so
 * setListener must follow before any button tap.
 */
package com.melnelor.client.view;

import android.content.Context;

public class UniverseDialogFactory {
	
	public static UniverseDialog createDialog(Context context,String content,String left,String right,
			UniverseDialogListener listener) {
		UniverseDialog dialog = new UniverseDialog(context);
		dialog.setListener(listener);
		dialog.setLeft(left);
		dialog.setRight(right);
		dialog.setContent(content);
		return dialog;
	}

	public static UniverseDialog createDialog(Context context,UniverseDialogListener listener) {
		UniverseDialog dialog = new UniverseDialog(context);
		dialog.setListener(listener);
		return dialog;
	}
	
	public static UniverseDialog createDialog(Context context) {
		return new UniverseDialog(context);
	}

	public interface UniverseDialogListener {
		void onUniverseDialogLeft();
		void onUniverseDialogRight();
	}
	
}

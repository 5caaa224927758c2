/*
 * Shows centered toasts, either the stock text toast or one built from the toastview layout with
 * the text put in its toast_text view.
 */
package com.melnelor.client.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melnelor.client.R;

/**
 * show自定义toast
 */
public class ToastUtil {
	public static void showToast(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(2000);
		toast.show();
	}
	
	public static void showToastView(Context context, String text) {
		View toastRoot = LayoutInflater.from(context).inflate(R.layout.toastview, null);
		TextView tv_text = (TextView) toastRoot.findViewById(R.id.toast_text);
		tv_text.setText(text);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(2000);
		// A Toast created with new has no view, so show would fail without this setView.
		toast.setView(toastRoot);
		toast.show();
	}
}

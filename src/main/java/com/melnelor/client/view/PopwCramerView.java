/*
 * Bottom popup offering camera, gallery or close for picking a photo. The PopupWindow is built on
 * the first showWindow call and reused afterwards, with its button listeners attached again on
 * each call, and every button dismisses it after acting. The id given at construction decides
 * which gallery helper the gallery button uses.
 */
package com.melnelor.client.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melnelor.client.R;
import com.melnelor.client.util.Photo;

public class PopwCramerView {

	private PopupWindow popup;
	Activity activity;
	View view;
	private int picId = 0;
	private int maxLength;

	public PopwCramerView(Activity activity, View view,int id,int maxLength) {
		this.activity = activity;
		this.view = view;
		this.picId = id;
		this.maxLength = maxLength;
	}

	public void showWindow() {

		View popwView = null;
		// Full width and content height; later calls reuse the same content view instead of
		// inflating again.
		if (popup == null) {
			popwView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_camer, null);
			popup = new PopupWindow(popwView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			popwView = popup.getContentView();
		}

		popwView.findViewById(R.id.cmaer).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Photo.startCamer(activity, 0);
				popup.dismiss();
			}
		});

		popwView.findViewById(R.id.tuku).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A picId of 0 opens Photo.photoAlbum, the only path that receives maxLength; any
				// other value uses Photo.systemPhotoAlbum.
				if (picId == 0) {
					Photo.photoAlbum(activity, 1, maxLength);
				} else {
					Photo.systemPhotoAlbum(activity, 1);
				}
				popup.dismiss();
			}
		});

		popwView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		popup.setFocusable(true);
		popup.setAnimationStyle(R.style.PopupAnimation2);
		popup.setOutsideTouchable(true);
		// An empty background drawable is set so the window reacts to outside touches and the back
		// key, which older platform versions only do when a background exists.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				// Touches outside the window dismiss it and are consumed; all other events return
				// false and reach the popup normally.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popup.dismiss();
					return true;
				}
				return false;
			}
		});
		popup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		popup.update();
	}
}

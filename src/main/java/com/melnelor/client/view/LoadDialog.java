/*
 * Static factory for a loading dialog: each method inflates universe_loading_dialog, starts the
 * loading animation on its image, and wraps the dialog_view layout in a new cancelable Dialog. The
 * two methods build the same dialog except that the second also writes a caption. Callers get the
 * dialog unshown and must call show themselves.
 */
package com.melnelor.client.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelor.client.R;

public class LoadDialog {

	public static Dialog createLoadingDialog(Context context) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.universe_loading_dialog, null);
		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);

		Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading);

		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		// A linear interpolator keeps the animation moving at a constant rate instead of easing in
		// and out.
		LinearInterpolator lir = new LinearInterpolator();

		animation.setInterpolator(lir);

		spaceshipImage.setAnimation(animation);

		animation.start();

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);

		// Cancelable, so the back key can dismiss it while loading.
		loadingDialog.setCancelable(true);


		// Returning true consumes every touch on the layout, so taps on the dialog content go no
		// further.
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// The view was inflated with no parent, so explicit full-size layout parameters are
		// supplied here.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		return loadingDialog;

	}

	public static Dialog createLoadingDialogWithTips(Context context,String tips) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.universe_loading_dialog, null);

		// A null tips keeps whatever text the layout defines for the caption view.
		if (tips != null) {
			TextView msg = (TextView) v.findViewById(R.id.tips);
			msg.setText(tips);
		}
		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);

		Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading);

		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		LinearInterpolator lir = new LinearInterpolator();

		animation.setInterpolator(lir);

		spaceshipImage.setAnimation(animation);

		animation.start();

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);

		loadingDialog.setCancelable(true);

		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		return loadingDialog;

	}

}

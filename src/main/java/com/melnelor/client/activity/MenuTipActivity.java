/*
 * Shows a two-step tip overlay. It opens with the left tip visible and the right one hidden. The
 * first tap on main_view swaps them, and the second tap closes the screen with a fade-out.
 * Analytics resume and pause are reported like on other screens.
 */
package com.melnelor.client.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.melnelor.client.R;
import com.umeng.analytics.MobclickAgent;

public class MenuTipActivity extends Activity implements View.OnClickListener {

	/**
	 * Taps already handled; 0 shows the left tip, 1 or more means the next tap finishes.
	 */
	private int tapCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_tip_activity);
		tapCount = 0;
		findViewById(R.id.main_view).setOnClickListener(this);
		findViewById(R.id.right).setVisibility(View.INVISIBLE);
		findViewById(R.id.right_tip).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (tapCount < 1) {
			findViewById(R.id.left).setVisibility(View.INVISIBLE);
			findViewById(R.id.left_tip).setVisibility(View.INVISIBLE);
			findViewById(R.id.right).setVisibility(View.VISIBLE);
			findViewById(R.id.right_tip).setVisibility(View.VISIBLE);
			tapCount++;
		} else
			finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.noanim,
				R.anim.umeng_socialize_fade_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

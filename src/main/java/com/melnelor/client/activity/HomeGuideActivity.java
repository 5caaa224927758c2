/*
 * Guide overlay with a close button that is animated with an overshoot. Tapping the button or
 * either blank area replays the animation, and 380 ms later the activity finishes with a
 * top-to-bottom exit transition. A Handler does both delayed steps: message 0 finishes the
 * activity and message 1 replays the animation. onResume sends message 1 after 300 ms, so the
 * button animates once the screen is shown.
 */
package com.melnelor.client.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/*
首页引导页
 */
public class HomeGuideActivity extends BaseActivity implements View.OnClickListener {
	private ImageView button;
	private Animation load;
	/**
	 * Message 0 closes the page with the slide-out transition, and message 1 reattaches and
	 * restarts the button animation.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				((BaseActivity) context).finish();
				overridePendingTransition(R.anim.noanim, R.anim.out_toptobottom);
				break;
			case 1:
				button.clearAnimation();
				button.setAnimation(load);
				load.start();
				break;
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_guide_activity);
		button=(ImageView)findViewById(R.id.close_rotate);
		button.setOnClickListener(this);
		findViewById(R.id.top_blank).setOnClickListener(this);
		findViewById(R.id.middle_blank).setOnClickListener(this);
		// The bottom area is at least 60% of the screen height left after 48 dp; for example (1920
		// - 48 × 3) × 0.6 = 1065.6, which becomes 1065 px.
		findViewById(R.id.ll_bottom).setMinimumHeight((int)((MyApplication.screenHeight-48.0F*MyApplication.density)*0.6));	     
		load = AnimationUtils.loadAnimation(context, R.anim.home_close_button);
		AnticipateOvershootInterpolator lir = new AnticipateOvershootInterpolator();
		load.setInterpolator(lir);
		load.start();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each of the three cases falls through to the same close sequence.
		case R.id.top_blank:		
		case R.id.middle_blank:
		case R.id.close_rotate:
			button.clearAnimation();
			button.setAnimation(load);
			load.start();
			// The 380 ms delay lets the close-button animation play before the activity finishes.
			handler.sendEmptyMessageDelayed(0, 380);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		handler.sendEmptyMessageDelayed(1, 300);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

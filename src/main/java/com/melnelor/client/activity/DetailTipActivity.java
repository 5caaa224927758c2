package com.melnelor.client.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.melnelor.client.R;
import com.umeng.analytics.MobclickAgent;

/**
 * The first-time tip over a goods detail page of the web screens: it tells that buying on this
 * page earns the rebate and that the goods go to the footprints; a tap closes it.
 */
public class DetailTipActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout());
		findViewById(R.id.main_view).setOnClickListener(this);
	}

	/**
	 * The tip's own layout; the other first-time tips show theirs.
	 */
	protected int layout() {
		return R.layout.detail_tip_activity;
	}

	@Override
	public void onClick(View v) {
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

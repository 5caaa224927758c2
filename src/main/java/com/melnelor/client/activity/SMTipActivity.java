package com.melnelor.client.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.melnelor.client.R;
import com.umeng.analytics.MobclickAgent;

/**
 * The first-time tip on a goods page reached from the Tmall supermarket: it tells that these
 * goods earn no rebate; a tap closes it.
 */
public class SMTipActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sm_tip_activity);
		findViewById(R.id.main_view).setOnClickListener(this);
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

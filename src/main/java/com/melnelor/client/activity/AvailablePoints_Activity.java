/*
 * Shows the points string it is given under a back title bar, with no request of its own.
 */
package com.melnelor.client.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelor.client.R;
import com.melnelor.client.base.BaseActivity;

/**
 * 可用积分: the site points that the member centre hands over as the extra "point".
 */
public class AvailablePoints_Activity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.availablepoints_activity);
		((ImageView) findViewById(R.id.iv_left)).setImageResource(R.drawable.selector_btn_back);
		((TextView) findViewById(R.id.tv_left)).setText("可用积分");
		findViewById(R.id.ll_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_point)).setText(getIntent().getStringExtra("point"));
	}

	@Override
	public void onClick(View v) {
		// Only the back area listens, so any click closes the screen.
		finish();
	}
}

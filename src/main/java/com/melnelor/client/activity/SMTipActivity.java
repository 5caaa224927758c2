package com.melnelor.client.activity;

import com.melnelor.client.R;

/**
 * The first-time tip on a goods page reached from the Tmall supermarket: it tells that these
 * goods earn no rebate; a tap closes it.
 */
public class SMTipActivity extends DetailTipActivity {

	@Override
	protected int layout() {
		return R.layout.sm_tip_activity;
	}
}

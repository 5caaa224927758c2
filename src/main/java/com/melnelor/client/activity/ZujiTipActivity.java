package com.melnelor.client.activity;

import com.melnelor.client.R;

/**
 * The first-time tip over the footprints: it tells that Taobao goods open in the Taobao app, and
 * a tap closes it. ZuJi_Activity goes on in onActivityResult whatever the result.
 */
public class ZujiTipActivity extends DetailTipActivity {

	@Override
	protected int layout() {
		return R.layout.zuji_tip_activity;
	}
}

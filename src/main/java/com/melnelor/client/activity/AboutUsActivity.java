/*
 * Shows the app name with the installed version name under a back title bar.
 */
package com.melnelor.client.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelor.client.R;
import com.melnelor.client.base.BaseActivity;

/**
 * 关于我们: the app's name and version.
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus_activity);
		((ImageView) findViewById(R.id.iv_left)).setImageResource(R.drawable.selector_btn_back);
		((TextView) findViewById(R.id.tv_left)).setText("关于我们");
		findViewById(R.id.ll_left).setOnClickListener(this);
		// Stays empty if the package lookup fails, so the text then reads as the app name followed
		// by " v".
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.app_name) + " v" + version);
	}

	@Override
	public void onClick(View v) {
		// Only the back area has this listener, so any click closes the screen.
		finish();
	}
}

/*
 * Registers each activity with AppManager on create and removes it on destroy, and keeps the
 * activity itself as the context subclasses use.
 */
package com.melnelor.client.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.melnelor.client.AppManager;

public class BaseActivity extends Activity {

	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
	}
}

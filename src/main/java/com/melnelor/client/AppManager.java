/*
 * Keeps one process-wide stack of live activities so that every screen of one class, or all
 * screens, can be finished from any place. The stack is static, so the lazily created instance
 * only gives access to it.
 */
package com.melnelor.client;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity栈管理，BaseActivity/BaseFragmentActivity 创建时入栈，销毁时出栈
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 结束指定类名的Activity
	 */
	public void finishActivity(Class<?> cls) {
		// Walks a copy, so that removeActivity, run as the finished screens are destroyed, cannot
		// change the list being iterated.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				activity.finish();
			}
		}
	}

	/**
	 * 退出应用程序
	 */
	public void AppExit(Context context) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		// Emptied at once, so the stack is empty without waiting for each screen to remove itself.
		activityStack.clear();
	}
}

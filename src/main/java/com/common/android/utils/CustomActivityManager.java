package com.common.android.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the activities' lifecycle: the top activity is the one last resumed, the main activity
 * the app's first created one while it is alive.
 */
public class CustomActivityManager implements Application.ActivityLifecycleCallbacks {
	private static CustomActivityManager instance = null;
	private Activity topActivity = null;
	private Activity mainActivity = null;

	public static synchronized CustomActivityManager getInstance() {
		if (instance == null) {
			instance = new CustomActivityManager();
		}
		return instance;
	}

	public Activity getTopActivity() {
		return topActivity;
	}

	public Activity getMainActivity() {
		return mainActivity;
	}

	/**
	 * Forgets the top activity, as when a click takes the user out of the app.
	 */
	public void clearRecord() {
		topActivity = null;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		if (mainActivity == null) {
			mainActivity = activity;
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		topActivity = activity;
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (topActivity == activity) {
			topActivity = null;
		}
		if (mainActivity == activity) {
			mainActivity = null;
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}

package com.common.android.analyticscenter.utils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.common.android.utils.CustomActivityManager;

/**
 * The library's Application: a host app uses it or extends it. It keeps the application context
 * for the library's singletons and registers CustomActivityManager for the activities' lifecycle.
 */
public class BaseApplication extends Application {
	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
		registerActivityLifecycleCallbacks(CustomActivityManager.getInstance());
	}

	public static Context getContext() {
		return sContext;
	}

	/**
	 * Runs the task at once on the main thread, or posts it to the main looper from any other.
	 */
	public static void runOnUiThread(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			new Handler(Looper.getMainLooper()).post(task);
		}
	}
}

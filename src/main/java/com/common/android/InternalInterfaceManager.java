package com.common.android;

import android.content.Context;

import com.common.android.analyticscenter.utils.BaseApplication;

/**
 * Reads the library's "common key" settings JSON from the app's SharedPreferences.
 */
public class InternalInterfaceManager {
	private static final String PREFS_NAME = "common_android";
	private static final String COMMON_KEY = "common_key";
	private static InternalInterfaceManager instance = null;

	public static synchronized InternalInterfaceManager getInstance() {
		if (instance == null) {
			instance = new InternalInterfaceManager();
		}
		return instance;
	}

	/**
	 * Null when none is set.
	 */
	public String getCommonKeyValue() {
		Context context = BaseApplication.getContext();
		if (context == null) {
			return null;
		}
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(COMMON_KEY, null);
	}
}

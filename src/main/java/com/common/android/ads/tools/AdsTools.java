package com.common.android.ads.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.common.android.R;
import com.common.android.analyticscenter.utils.BaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdsTools {
	/**
	 * Opens the store link with an ACTION_VIEW intent, as a new task.
	 */
	public static void openAppStore(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The package names whose activities may host the banner: the string-array
	 * ads_activities_pkg, empty in the library, which a host app overrides.
	 */
	public static List<String> getActivitiesPkg() {
		Context context = BaseApplication.getContext();
		if (context == null) {
			return new ArrayList<String>();
		}
		return Arrays.asList(context.getResources().getStringArray(R.array.ads_activities_pkg));
	}

	/**
	 * True for the app's own screens: the class name contains an entry of getActivitiesPkg() or,
	 * with an empty list, the app's package name.
	 */
	public static boolean isContextRegisteredForBanner(Activity activity) {
		String className = activity.getClass().getName();
		List<String> pkgs = getActivitiesPkg();
		if (pkgs.isEmpty()) {
			return className.contains(activity.getPackageName());
		}
		for (String pkg : pkgs) {
			if (className.contains(pkg)) {
				return true;
			}
		}
		return false;
	}
}

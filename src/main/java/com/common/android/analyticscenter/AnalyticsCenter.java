package com.common.android.analyticscenter;

import android.os.Bundle;

import com.common.android.analyticscenter.utils.BaseApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the library's ad events to Firebase Analytics.
 */
public class AnalyticsCenter {
	private static AnalyticsCenter instance = null;

	public static synchronized AnalyticsCenter getInstace() {
		if (instance == null) {
			instance = new AnalyticsCenter();
		}
		return instance;
	}

	public void sendAdsEvents(String event, String from) {
		sendAdsEventsWithExtra(event, from, null);
	}

	/**
	 * The params hold the bundle's values and the from value under "from".
	 */
	public void sendAdsEventsWithExtra(String event, String from, Bundle bundle) {
		Bundle params = bundle == null ? new Bundle() : new Bundle(bundle);
		params.putString("from", from);
		sendEvent2Firebase(event, params);
	}

	public void sendEvent2Firebase(String event, Bundle bundle) {
		FirebaseAnalytics.getInstance(BaseApplication.getContext()).logEvent(event, bundle);
	}
}

package com.common.android.ads.listener;

import java.util.Map;

/**
 * Gets each ad action as a map of Category, Action and Label.
 */
public interface AdsAnalyticsListener {
	public void onAdsAnalytics(Map<String, Object> eventMap);
}

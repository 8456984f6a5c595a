package com.common.android.ads.listener;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;

/**
 * What the host app hears of an ad unit's life.
 */
public interface AdsListener {
	public void onAdsLoaded(AdType adType);
	public void onAdsFailed(AdType adType, AdsErrorCode errorCode);
	public void onAdsClicked(AdType adType);
	public void onAdsCollapsed(AdType adType);
}

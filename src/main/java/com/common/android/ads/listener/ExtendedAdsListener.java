package com.common.android.ads.listener;

import com.common.android.ads.AdType;

/**
 * An AdsListener that also hears when an ad opens, with the unit that opened it.
 */
public interface ExtendedAdsListener extends AdsListener {
	public void onAdsExpandedWithInfo(AdType adType, Object info);
}

package com.common.android.ads.listener;

/**
 * Held by BaseInterstitial for its subclasses; the library itself calls none of its members.
 */
public interface RewardedAdsListener {
}

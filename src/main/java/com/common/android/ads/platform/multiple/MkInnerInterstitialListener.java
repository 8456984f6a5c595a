package com.common.android.ads.platform.multiple;

/**
 * What the unit's owner hears of a SingleInterstitial beside its AdsListener.
 */
public interface MkInnerInterstitialListener {
    void onInterstitialAdFailedToLoad(SingleInterstitial interstitial, String error);

    void onInterstitialAdOpened(SingleInterstitial interstitial);

    void onInterstitialAdOpenedFailed(SingleInterstitial interstitial);

    void onInterstitialAdClosed(SingleInterstitial interstitial);
}

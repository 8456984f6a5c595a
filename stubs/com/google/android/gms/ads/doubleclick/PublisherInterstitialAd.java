// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a DFP interstitial,
// which also passes the creative's app events on.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

public class PublisherInterstitialAd extends InterstitialAd {
    private AppEventListener appEventListener;

    public PublisherInterstitialAd(Context context) {
        super(context);
    }

    public void setAppEventListener(AppEventListener listener) {
        appEventListener = listener;
    }

    /** The shown creative sends an app event. */
    public void sendAppEvent(String name, String info) {
        if (appEventListener != null) {
            appEventListener.onAppEvent(name, info);
        }
    }
}

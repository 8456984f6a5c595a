// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): an interstitial loads
// when AdInventory holds its id, and show() opens it while the id is still filled.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** As the SDK, refuses to load before an ad unit id is set. */
    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("An ad unit id must be set before loadAd");
        }
        final boolean filled = AdInventory.request(adUnitId) != null;
        AdInventory.post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (filled) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdInventory.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** An ad whose id was emptied since its load does not open, as an expired one. */
    public void show() {
        if (!AdInventory.isFilled(adUnitId)) {
            return;
        }
        AdInventory.setShownAd(this);
        AdInventory.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
            }
        });
    }

    /** The person closes the shown ad. */
    public void close() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

    /** The person clicks the shown ad, which takes them out of the app. */
    public void click() {
        if (adListener != null) {
            adListener.onAdClicked();
            adListener.onAdLeftApplication();
        }
    }
}

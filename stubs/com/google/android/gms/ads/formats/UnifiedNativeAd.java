// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a native ad whose
// texts come from AdInventory; its clicks go to the loader's AdListener.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

import java.util.Map;

public class UnifiedNativeAd {
    private final Map<String, String> texts;
    private final AdListener adListener;

    public UnifiedNativeAd(Map<String, String> texts, AdListener adListener) {
        this.texts = texts;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return texts.get("headline");
    }

    public String getBody() {
        return texts.get("body");
    }

    public String getCallToAction() {
        return texts.get("call_to_action");
    }

    public void destroy() {
    }

    void performClick() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}

// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a custom template ad
// whose texts come from AdInventory.
package com.google.android.gms.ads.formats;

import java.util.Map;

public class NativeCustomTemplateAd {
    private final Map<String, String> texts;

    public NativeCustomTemplateAd(Map<String, String> texts) {
        this.texts = texts;
    }

    public CharSequence getText(String key) {
        return texts.get(key);
    }

    public void destroy() {
    }

    public interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    public interface OnCustomClickListener {
        void onCustomClick(NativeCustomTemplateAd ad, String assetName);
    }
}

// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): loads native and
// custom template ads from AdInventory.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Map;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /**
     * An entry with a headline goes to the native listener, then onAdLoaded; one with custom
     * template texts goes to the template listener; anything else gets no fill.
     */
    public void loadAd(AdRequest request) {
        final Map<String, String> texts = AdInventory.request(builder.adUnitId);
        AdInventory.post(new Runnable() {
            @Override
            public void run() {
                if (texts != null && builder.nativeListener != null && texts.containsKey("headline")) {
                    builder.nativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(texts, builder.adListener));
                    if (builder.adListener != null) {
                        builder.adListener.onAdLoaded();
                    }
                } else if (texts != null && builder.templateListener != null && (texts.containsKey("image_url")
                        || texts.containsKey("video_url") || texts.containsKey("target_txt"))) {
                    builder.templateListener.onCustomTemplateAdLoaded(new NativeCustomTemplateAd(texts));
                } else if (builder.adListener != null) {
                    builder.adListener.onAdFailedToLoad(AdInventory.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private AdListener adListener;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        private NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener templateListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        /**
         * This stub ignores the template id and the click listener, unlike the SDK, which matches
         * loaded ads to that template id and reports custom clicks to the listener.
         */
        public Builder forCustomTemplateAd(String templateId,
                                           NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener listener,
                                           NativeCustomTemplateAd.OnCustomClickListener clickListener) {
            templateListener = listener;
            return this;
        }

        /**
         * This stub drops the options, while the SDK applies them to the native ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}

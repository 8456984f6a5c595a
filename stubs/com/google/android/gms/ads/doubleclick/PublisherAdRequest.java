// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here).
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.AdRequest;

public class PublisherAdRequest extends AdRequest {
    public static class Builder {
        public Builder addCustomTargeting(String key, String value) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}

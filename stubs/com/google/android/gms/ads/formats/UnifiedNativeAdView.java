// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): the view a native ad
// is shown in; a click on its call-to-action view counts as the ad's click.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View callToActionView;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setNativeAd(final UnifiedNativeAd ad) {
        if (callToActionView != null) {
            callToActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.performClick();
                }
            });
        }
    }
}

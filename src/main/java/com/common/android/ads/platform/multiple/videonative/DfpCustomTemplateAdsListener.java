package com.common.android.ads.platform.multiple.videonative;

/**
 * What the cross-promo screens tell the unit whose ad they show.
 */
public interface DfpCustomTemplateAdsListener {
    void onCustomCrossAdsImpression(String unitId);

    void onCustomCrossAdsClick(String unitId);

    void onCustomCrossAdsClose(String unitId);
}

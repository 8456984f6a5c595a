package com.common.android.ads.platform.multiple.admobnative;

/**
 * What the AdMob native screen tells the unit whose ad it shows.
 */
public interface AdmobNativeAdsListener {
    void onAdmobNativeAdsImpression(String unitId);

    void onAdmobNatvieAdsClose(String unitId);
}

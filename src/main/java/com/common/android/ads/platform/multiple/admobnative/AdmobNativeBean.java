package com.common.android.ads.platform.multiple.admobnative;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * One loaded AdMob native ad with its listener. The unit ID is the key the bridge matches on.
 */
public class AdmobNativeBean {

    private String unitID = null;
    private UnifiedNativeAd unifiedNativeAd;
    private AdmobNativeAdsListener mListener;

    public AdmobNativeBean(String unitID, AdmobNativeAdsListener listener, UnifiedNativeAd unifiedNativeAd) {
        this.unitID = unitID;
        this.mListener = listener;
        this.unifiedNativeAd = unifiedNativeAd;
    }

    public String getUnitID() {
        return unitID;
    }

    public AdmobNativeAdsListener getListener() {
        return mListener;
    }

    public UnifiedNativeAd getUnifiedNativeAd() {
        return unifiedNativeAd;
    }
}

/*
 * Holds one cross-promotion ad: its unit ID, the loaded custom-template ad, the listener that
 * receives its impression, click and close callbacks, and a cached video path. The bridge looks
 * entries up by unit ID.
 */
package com.common.android.ads.platform.multiple.videonative;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

public class DfpCustomCrossBean {

    private String unitID = null;
    private NativeCustomTemplateAd nativeCustomTemplateAd;
    private DfpCustomTemplateAdsListener mListener;
    private String cachedVideoPath = null;

    public DfpCustomCrossBean(){

    }

    /**
     * All three arguments are stored as given, and cachedVideoPath stays null. The no-argument
     * constructor leaves every field null.
     */
    public DfpCustomCrossBean(String unitID, DfpCustomTemplateAdsListener listener, NativeCustomTemplateAd nativeCustomTemplateAd){
        this.unitID = unitID;
        this.mListener = listener;
        this.nativeCustomTemplateAd = nativeCustomTemplateAd;
    }

    public String getUnitID() {
        return unitID;
    }

    public void setUnitID(String unitID) {
        this.unitID = unitID;
    }

    public DfpCustomTemplateAdsListener getListener() {
        return mListener;
    }

    public void setListener(DfpCustomTemplateAdsListener listener) {
        this.mListener = listener;
    }


    public NativeCustomTemplateAd getNativeCustomTemplateAd() {
        return nativeCustomTemplateAd;
    }

    /**
     * Despite the method name, this sets the same field that getNativeCustomTemplateAd returns.
     */
    public void setUnifiedNativeAd(NativeCustomTemplateAd nativeCustomTemplateAd) {
        this.nativeCustomTemplateAd = nativeCustomTemplateAd;
    }

    public String getCachedVideoPath() {
        return cachedVideoPath;
    }

    public void setCachedVideoPath(String cachedVideoPath) {
        this.cachedVideoPath = cachedVideoPath;
    }
}

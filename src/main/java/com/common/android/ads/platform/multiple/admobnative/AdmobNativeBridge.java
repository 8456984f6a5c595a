package com.common.android.ads.platform.multiple.admobnative;

import java.util.ArrayList;

/**
 * Registry of loaded AdMob native ads keyed by unit ID. Adding a bean whose unit ID is already
 * present replaces the old entry.
 */
public class AdmobNativeBridge {

    private static AdmobNativeBridge instance = null;

    public static synchronized AdmobNativeBridge getInstance() {
        if (instance == null) {
            instance = new AdmobNativeBridge();
        }
        return instance;
    }

    private ArrayList<AdmobNativeBean> list = new ArrayList<>();

    public void addNativeBean(AdmobNativeBean bean) {
        if (bean == null) {
            return;
        }
        removeNativeBean(bean.getUnitID());
        list.add(bean);
    }

    public AdmobNativeBean getNativeBean(String unitID) {
        for (AdmobNativeBean s : list) {
            if (unitID.equals(s.getUnitID())) {
                return s;
            }
        }
        return null;
    }

    public void removeNativeBean(String unitID) {
        AdmobNativeBean bean = getNativeBean(unitID);
        if (bean != null) {
            list.remove(bean);
        }
    }
}

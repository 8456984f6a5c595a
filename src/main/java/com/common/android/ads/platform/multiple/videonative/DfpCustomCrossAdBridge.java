/*
 * Keeps one shared registry of DfpCustomCrossBean entries looked up by unit ID. getInstance
 * creates it lazily with double-checked locking on the volatile field. addNativeBean replaces any
 * entry with the same non-empty ID, and lookups scan the list in insertion order. destroy empties
 * the list and drops the instance.
 */
package com.common.android.ads.platform.multiple.videonative;

import android.text.TextUtils;

import java.util.ArrayList;

public class DfpCustomCrossAdBridge {

    private static volatile DfpCustomCrossAdBridge instance = null;

    public static DfpCustomCrossAdBridge getInstance(){
        if(instance == null){
            synchronized (DfpCustomCrossAdBridge.class){
                if(instance == null){
                    instance = new DfpCustomCrossAdBridge();
                }
            }
        }
        return instance;
    }

    private ArrayList<DfpCustomCrossBean> list = new ArrayList<>();

    public boolean isExists(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        for (DfpCustomCrossBean bean : list) {
            if (id.equals(bean.getUnitID())) {
                return true;
            }
        }
        return false;
    }

    public void addNativeBean(DfpCustomCrossBean bean) {
        if (bean == null) {
            return;
        }
        // Removing the old entry first keeps at most one bean per non-empty ID. A bean whose ID is
        // null or empty fails isExists and is always appended.
        if (isExists(bean.getUnitID())) {
            removeNativeBean(bean.getUnitID());
        }
        list.add(bean);
    }

    /**
     * Expects a non-null unitID, because equals is called on it. Returns the first match, or null.
     */
    public DfpCustomCrossBean getNativeBean(String unitID){
        for(DfpCustomCrossBean s: list){
            if(unitID.equals(s.getUnitID())){
                return s;
            }
        }
        return null;
    }

    public void removeNativeBean(String unitID) {
        DfpCustomCrossBean bean = getNativeBean(unitID);
        if (bean != null) {
            list.remove(bean);
        }
    }

    /**
     * After this call, the next getInstance builds a new, empty bridge.
     */
    public static void destroy(){
        if (instance != null) {
            instance.list.clear();
            instance = null;
        }
    }
}

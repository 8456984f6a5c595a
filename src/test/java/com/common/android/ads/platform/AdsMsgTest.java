package com.common.android.ads.platform;

import static com.common.android.ads.platform.multiple.AdVendor.AD_VENDOR_ADMOB;
import static org.junit.Assert.assertEquals;

import com.common.android.AdsTestBase;
import com.common.android.utils.Utils;
import com.google.android.gms.ads.AdInventory;

import org.junit.Test;

import java.util.List;

public class AdsMsgTest extends AdsTestBase {

    @Test
    public void adEventsReachFirebaseOnlyWhileSwitchedOn() {
        startHost();
        AdInventory.fill("events-1");
        AdInventory.fill("events-2");
        AdsMsg.enableAdsEvent();
        unit(AD_VENDOR_ADMOB, "events-1", null).preload("initiate");
        idle();
        assertEquals(List.of("ads_loaded from=events-1"), events());

        AdsMsg.disableAdsEvent();
        unit(AD_VENDOR_ADMOB, "events-2", null).preload("initiate");
        idle();
        AdsMsg.enableAdsEvent();
        Utils.setDisabeAdsEventToast(true);
        try {
            AdsMsg.sendAdsEvent("ads_clicked", "events-2");
        } finally {
            Utils.setDisabeAdsEventToast(false);
        }
        assertEquals(1, events().size());
    }

    @Test
    public void callAdsShowCarriesItsReasonOnlyWhenGiven() {
        AdsMsg.enableAdsEvent();
        AdsMsg.sendCallAdsShowEvent("show_exist");
        AdsMsg.sendCallAdsShowEvent("");
        assertEquals(List.of("call_ads_show show_failed_reason=show_exist", "call_ads_show"), events());
    }
}

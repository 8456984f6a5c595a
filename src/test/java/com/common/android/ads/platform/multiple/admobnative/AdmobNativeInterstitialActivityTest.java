/*
 * Checks the AdMob native interstitial screen: the loaded ad's text fills the layout, clicks and
 * closes go back through the unit, and the native data is released after the screen is destroyed.
 * It also checks that show refuses to run when no top activity is recorded.
 */
package com.common.android.ads.platform.multiple.admobnative;

import static com.common.android.ads.platform.multiple.AdVendor.AD_VENDOR_ADMOB_NATIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.common.android.AdsTestBase;
import com.common.android.R;
import com.common.android.ads.platform.multiple.SingleInterstitial;
import com.common.android.utils.CustomActivityManager;
import com.google.android.gms.ads.AdInventory;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class AdmobNativeInterstitialActivityTest extends AdsTestBase {

    @Test
    public void nativeAdIsShownClickedAndClosed() {
        Activity host = startHost();
        // Fields are given as alternating keys and values; the screen reads headline and body into
        // its text views.
        AdInventory.fill("native-1", "headline", "Play now", "body", "A puzzle game", "call_to_action", "Install");
        SingleInterstitial unit = unit(AD_VENDOR_ADMOB_NATIVE, "native-1", null);
        unit.preload("initiate");
        idle();
        assertTrue(unit.isLoaded());

        assertTrue(unit.show());
        // show() only starts the screen from the host, so the test builds and resumes that started
        // activity itself.
        ActivityController<AdmobNativeInterstitialActivity> screen = startNext(host, AdmobNativeInterstitialActivity.class);
        Activity activity = screen.get();
        assertEquals("Play now", ((TextView) activity.findViewById(R.id.headline)).getText().toString());
        assertEquals("A puzzle game", ((TextView) activity.findViewById(R.id.body)).getText().toString());
        assertTrue(unit.isShowing());
        activity.findViewById(R.id.callToAction).performClick();
        assertTrue(recorder.events.contains("clicked"));

        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
        // The showing flag clears and the native bean for the unit is dropped only after the
        // screen has gone through destroy, which then lets the next preload send a second request.
        screen.pause().stop().destroy();
        assertFalse(unit.isShowing());
        assertNull(AdmobNativeBridge.getInstance().getNativeBean("native-1"));
        unit.preload("again");
        assertEquals(2, AdInventory.getRequestCount("native-1"));
        idle();
    }

    @Test
    public void showNeedsATopActivity() {
        startHost();
        AdInventory.fill("native-2", "headline", "Play now");
        SingleInterstitial unit = unit(AD_VENDOR_ADMOB_NATIVE, "native-2", null);
        unit.preload("initiate");
        idle();
        // Clearing the activity record leaves no top activity to launch from, so show returns
        // false even though an ad is loaded.
        CustomActivityManager.getInstance().clearRecord();
        assertFalse(unit.show());
    }
}

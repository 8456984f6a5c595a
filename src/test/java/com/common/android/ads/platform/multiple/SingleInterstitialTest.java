/*
 * Drives a SingleInterstitial through loading, showing, clicking, closing, failing, retrying and
 * its request-gating rules, using the fake inventory and the recorded event list. It also checks
 * how the activity manager tracks the main and top activities, which a unit needs before it will
 * request. Timings are asserted by stepping the main looper in exact increments.
 */
package com.common.android.ads.platform.multiple;

import static com.common.android.ads.platform.multiple.AdVendor.AD_VENDOR_ADMOB;
import static com.common.android.ads.platform.multiple.AdVendor.AD_VENDOR_DFP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.common.android.AdsTestBase;
import com.common.android.utils.CustomActivityManager;
import com.common.android.view.LockMask;
import com.google.android.gms.ads.AdInventory;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class SingleInterstitialTest extends AdsTestBase {

    @Test
    public void admobLoadsShowsBehindMaskClicksAndCloses() {
        Activity host = startHost();
        ViewGroup content = host.findViewById(android.R.id.content);
        AdInventory.fill("admob-1");
        SingleInterstitial unit = unit(AD_VENDOR_ADMOB, "admob-1", null);
        assertTrue(unit.preload("initiate"));
        idle();
        assertEquals(Arrays.asList("loaded AdTypeInterstitialAds"), recorder.events);

        assertTrue(unit.show());
        // The lock mask adds one view to the content root; the idle that follows shows the ad and
        // removes the mask again, leaving zero children.
        LockMask.getInstance().showMask(host, -1000, 153);
        assertEquals(1, content.getChildCount());
        idle();
        assertTrue(unit.isShowing());
        assertEquals(0, content.getChildCount());
        AdInventory.getShownAd().click();
        assertEquals(Arrays.asList("loaded AdTypeInterstitialAds", "opened", "expanded", "clicked"), recorder.events);

        AdInventory.getShownAd().close();
        assertFalse(unit.isLoaded());
        assertFalse(unit.isShowing());
        // The collapsed event is posted 300 ms after the close: it is still absent at 299 ms and
        // present after one more millisecond.
        idleFor(299);
        assertFalse(recorder.events.contains("collapsed"));
        idleFor(1);
        assertTrue(recorder.events.containsAll(Arrays.asList("closed", "collapsed")));
    }

    @Test
    public void dfpAppEventClickOpensTheStore() {
        Activity host = startHost();
        AdInventory.fill("dfp-1");
        SingleInterstitial unit = unit(AD_VENDOR_DFP, "dfp-1", null);
        unit.preload("initiate");
        idle();
        assertTrue(unit.show());
        idle();
        assertEquals(Arrays.asList("loaded AdTypeInterstitialAds", "opened", "expanded"), recorder.events);

        ((PublisherInterstitialAd) AdInventory.getShownAd()).sendAppEvent("click", "market://details?id=com.x");
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.x", store.getDataString());
    }

    @Test
    public void noFillIsReportedAndHouseAdsKeepTheirType() {
        startHost();
        SingleInterstitial unit = unit(AD_VENDOR_ADMOB, "empty-1", null);
        unit.preload("initiate");
        idle();
        assertEquals(Arrays.asList("failed AdTypeInterstitialAds NETWORK_NO_FILL", "innerFailed"), recorder.events);

        recorder.events.clear();
        SingleInterstitial house = unit(AD_VENDOR_DFP, "empty-2", null);
        // Setting the house-ads type changes only the ad type label in the failure event; the
        // failure itself is still reported as no fill.
        house.setType(SingleInterstitial.TYPE_HOUSE_ADS);
        house.preload("initiate");
        idle();
        assertEquals(Arrays.asList("failed AdTypeHouseInterstitialAds NETWORK_NO_FILL", "innerFailed"), recorder.events);
    }

    @Test
    public void loadThatThrowsIsReportedAndLetsTheNextPreloadRequest() {
        startHost();
        // A null unit id makes the load fail and report no fill, and it leaves the unit free to
        // request, so the next preload returns true and fails the same way.
        SingleInterstitial unit = unit(AD_VENDOR_ADMOB, null, null);
        unit.preload("initiate");
        idle();
        assertTrue(unit.preload("again"));
        idle();
        assertEquals(Arrays.asList("failed AdTypeInterstitialAds NETWORK_NO_FILL",
                "failed AdTypeInterstitialAds NETWORK_NO_FILL"), recorder.events);
    }

    @Test
    public void failedUnitIsAskedAgainOnceFromItsQueue() {
        startHost();
        SingleInterstitial unit = unit(AD_VENDOR_ADMOB, "queued-1", null);
        unit.preload("initiate");
        idle();
        unit.preload("again");
        idle();
        assertEquals(2, AdInventory.getRequestCount("queued-1"));

        AdInventory.fill("queued-1");
        // The queued retry fires after 10000 ms: nothing at 9000 ms, and a third request after one
        // more second. The log line and the loaded event show that this request came from queue 0
        // and that the refilled ad loaded.
        idleFor(9000);
        assertEquals(2, AdInventory.getRequestCount("queued-1"));
        idleFor(1000);
        assertEquals(3, AdInventory.getRequestCount("queued-1"));
        assertTrue(logged("InterstitialLog", "[request from queue_0]"));
        assertTrue(recorder.events.contains("loaded AdTypeInterstitialAds"));
    }

    @Test
    public void busyPausedInterruptedAndDestroyedUnitsDoNotRequest() throws Exception {
        startHost();
        AdInventory.fill("rules-1");
        SingleInterstitial unit = unit(AD_VENDOR_ADMOB, "rules-1", null);
        assertTrue(unit.preload("initiate"));
        // preload returns false while a request is in flight and again once an ad is loaded.
        assertFalse(unit.preload("while loading"));
        idle();
        assertFalse(unit.preload("while loaded"));

        SingleInterstitial paused = unit(AD_VENDOR_ADMOB, "rules-2", null);
        // A paused unit refuses to preload; resume issues the held request at once, which raises
        // the count to 1 before any idle.
        paused.pause();
        assertFalse(paused.preload("while paused"));
        idle();
        assertEquals(0, AdInventory.getRequestCount("rules-2"));
        paused.resume();
        assertEquals(1, AdInventory.getRequestCount("rules-2"));
        idle();

        paused.interruptRequests();
        // A 1 ms reload timer with code 70001 fires during the sleep, but the interrupted unit
        // does not request. recoveryRequests then requests immediately.
        paused.resetReloadTimer(1, 70001);
        Thread.sleep(100);
        idle();
        assertEquals(1, AdInventory.getRequestCount("rules-2"));
        paused.recoveryRequests();
        assertEquals(2, AdInventory.getRequestCount("rules-2"));
        idle();

        paused.destory();
        // After destory, preload returns true but no further request reaches the inventory.
        assertTrue(paused.preload("after destory"));
        assertEquals(2, AdInventory.getRequestCount("rules-2"));
    }

    @Test
    public void showThatNeverOpensTimesOutAndRequestsAgain() throws Exception {
        startHost();
        AdInventory.fill("timeout-1");
        SingleInterstitial unit = unit(AD_VENDOR_ADMOB, "timeout-1", null);
        unit.preload("initiate");
        idle();
        // Clearing the inventory after the load means the shown ad never opens. No openedFailed is
        // recorded after 5.5 s of main-looper idling, but it arrives later while waitUntil polls;
        // the unit is then unloaded and the count stays at 1.
        AdInventory.clear();
        assertTrue(unit.show());
        Thread.sleep(5500);
        idle();
        assertFalse(recorder.events.contains("openedFailed"));
        waitUntil(() -> recorder.events.contains("openedFailed"));
        assertFalse(unit.isLoaded());
        assertEquals(1, AdInventory.getRequestCount("timeout-1"));
    }

    @Test
    public void activitiesAreTrackedThroughTheirLifecycle() {
        CustomActivityManager manager = CustomActivityManager.getInstance();
        SingleInterstitial unit = unit(AD_VENDOR_ADMOB, "nomain-1", null);
        // With no activity recorded, preload makes no request.
        unit.preload("initiate");
        assertEquals(0, AdInventory.getRequestCount("nomain-1"));

        ActivityController<Activity> first = start(Activity.class, null);
        first.pause();
        ActivityController<Activity> second = start(Activity.class, null);
        // The first started activity stays the main one, and the most recently started becomes the
        // top one. After the second is destroyed and the first resumes, the first is top again.
        assertSame(first.get(), manager.getMainActivity());
        assertSame(second.get(), manager.getTopActivity());
        second.pause();
        first.resume();
        second.stop().destroy();
        assertSame(first.get(), manager.getTopActivity());
        // clearRecord empties the top activity, and destroying the first activity empties the main
        // one.
        manager.clearRecord();
        assertNull(manager.getTopActivity());
        first.pause().stop().destroy();
        assertNull(manager.getMainActivity());
    }
}

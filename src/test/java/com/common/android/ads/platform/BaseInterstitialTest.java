/*
 * Checks two behaviours of the base interstitial: analytics calls reach the registered listener as
 * one map per call, and the reload timer keeps only its most recent request. A local subclass
 * stubs every abstract method and swaps in a reload handler that records each message's what code,
 * so timer firings can be observed directly.
 */
package com.common.android.ads.platform;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.common.android.AdsTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseInterstitialTest extends AdsTestBase {

    /**
     * Minimal concrete interstitial whose only behaviour is the recording handler that the
     * constructor installs.
     */
    static class Interstitial extends BaseInterstitial {
        final List<Integer> ticks = new ArrayList<>();

        Interstitial() {
            // Replaces the inherited reload handler, so a fired reload timer adds its message code
            // to ticks instead of reloading an ad.
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    ticks.add(msg.what);
                }
            };
        }

        /**
         * No-op stubs that satisfy the abstract contract; neither test calls them.
         */
        public void setAutoShow(boolean isAutoshow) {}
        public boolean isAutoShow() { return false; }
        public void preload() {}
        public boolean isPreloaded() { return false; }
        public boolean show() { return false; }
        public void onDestroy() {}
        public void interruptRequests() {}
        public void recoveryRequests() {}
        public void initInterstitial() {}
    }

    @Test
    public void analyticsReachTheListenerAsAMap() {
        Interstitial interstitial = new Interstitial();
        final List<Map<String, Object>> maps = new ArrayList<>();
        // The listener appends each analytics map it receives, so the assertion also proves
        // exactly one map is sent per call.
        interstitial.setAdsAnalyticsListener(maps::add);
        interstitial.adsActionAnalystics("Interstitial", "Shown", "admob");
        Map<String, Object> expected = new HashMap<>();
        expected.put("Category", "Interstitial");
        expected.put("Action", "Shown");
        expected.put("Label", "admob");
        assertEquals(List.of(expected), maps);
    }

    @Test
    public void aNewReloadTimerReplacesThePendingOne() throws Exception {
        Interstitial interstitial = new Interstitial();
        interstitial.resetReloadTimer(1000, 1);
        interstitial.resetReloadTimer(50, 2);
        Thread.sleep(1100);
        idle();
        assertEquals(List.of(2), interstitial.ticks);
    }
}

// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): the ads it can serve.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in's inventory, keyed by ad unit id. Only a caller's own call fills it; an id with
 * nothing in it gets no fill. Each entry holds the ad's texts (native or custom template assets).
 */
public final class AdInventory {
    public static final int ERROR_CODE_NO_FILL = 3;
    private static final Map<String, Map<String, String>> entries = new HashMap<>();
    private static final Map<String, Integer> requests = new HashMap<>();
    private static InterstitialAd shownAd;

    private AdInventory() {
    }

    /** Fills the id with an ad whose texts are given as key, value, key, value... */
    public static synchronized void fill(String adUnitId, String... keyValues) {
        Map<String, String> texts = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            texts.put(keyValues[i], keyValues[i + 1]);
        }
        entries.put(adUnitId, texts);
    }

    public static synchronized void clear() {
        entries.clear();
        requests.clear();
        shownAd = null;
    }

    /** How many loads were asked for this id. */
    public static synchronized int getRequestCount(String adUnitId) {
        Integer count = requests.get(adUnitId);
        return count == null ? 0 : count;
    }

    /** The interstitial last shown, for its caller to close or click as a person would. */
    public static synchronized InterstitialAd getShownAd() {
        return shownAd;
    }

    static synchronized Map<String, String> request(String adUnitId) {
        requests.put(adUnitId, getRequestCount(adUnitId) + 1);
        return entries.get(adUnitId);
    }

    static synchronized boolean isFilled(String adUnitId) {
        return entries.containsKey(adUnitId);
    }

    static synchronized void setShownAd(InterstitialAd ad) {
        shownAd = ad;
    }

    /** Callbacks come on the main looper, as the SDK's do. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}

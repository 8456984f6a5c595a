package com.common.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.listener.ExtendedAdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.multiple.MkInnerInterstitialListener;
import com.common.android.ads.platform.multiple.SingleInterstitial;
import com.google.android.gms.ads.AdInventory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Units built as a host app builds them, a listener that records what they report, and clean-up. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdsTestBase {
    protected final Recorder recorder = new Recorder();
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void emptyInventory() {
        AdInventory.clear();
    }

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        AdsMsg.disableAdsEvent();
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller;
    }

    protected Activity startHost() {
        return start(Activity.class, null).get();
    }

    protected SingleInterstitial unit(int vendor, String id, String extra) {
        return new SingleInterstitial.Builder(RuntimeEnvironment.getApplication())
                .setAdVendor(vendor).setAdID(id).setExtra(extra)
                .setAdListener(recorder).setMkCustomInterstitialListener(recorder).build();
    }

    /** The intent the top activity started last, started as the app would. */
    protected <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start(cls, intent);
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            idle();
        }
    }

    /** The events that reached the Firebase Analytics stand-in's log. */
    protected static List<String> events() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            lines.add(item.msg);
        }
        return lines;
    }

    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** A real PNG; the test class needs the native graphics mode. */
    protected static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static class Recorder implements ExtendedAdsListener, MkInnerInterstitialListener {
        public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        public void onAdsLoaded(AdType adType) { events.add("loaded " + adType); }
        public void onAdsFailed(AdType adType, AdsErrorCode errorCode) { events.add("failed " + adType + " " + errorCode); }
        public void onAdsClicked(AdType adType) { events.add("clicked"); }
        public void onAdsCollapsed(AdType adType) { events.add("collapsed"); }
        public void onAdsExpandedWithInfo(AdType adType, Object info) { events.add("expanded"); }
        public void onInterstitialAdFailedToLoad(SingleInterstitial unit, String error) { events.add("innerFailed"); }
        public void onInterstitialAdOpened(SingleInterstitial unit) { events.add("opened"); }
        public void onInterstitialAdOpenedFailed(SingleInterstitial unit) { events.add("openedFailed"); }
        public void onInterstitialAdClosed(SingleInterstitial unit) { events.add("closed"); }
    }
}

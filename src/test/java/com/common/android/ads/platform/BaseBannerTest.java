package com.common.android.ads.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.AdsTestBase;
import com.common.android.R;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.view.AdViewParent;
import com.common.android.analyticscenter.utils.BaseApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

public class BaseBannerTest extends AdsTestBase {

    public static class HostActivity extends Activity {
    }

    /** A host app whose string-array names the packages that may host the banner. */
    public static class PkgListApp extends BaseApplication {
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                final Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String[] getStringArray(int id) {
                        return id == R.array.ads_activities_pkg ? new String[]{"android.app"} : base.getStringArray(id);
                    }
                };
            }
            return resources;
        }
    }

    static class BannerView extends View implements AdViewParent {
        boolean removed;

        BannerView(Context context) {
            super(context);
        }

        public boolean isRemoved() {
            return removed;
        }
    }

    static class Banner extends BaseBanner implements Application.ActivityLifecycleCallbacks,
            BaseBanner.BannerViewLifecycleCallback {
        View adView = new BannerView(RuntimeEnvironment.getApplication());
        final List<Object> told = new ArrayList<>();

        Banner() {
            super(RuntimeEnvironment.getApplication());
            setBannerViewLifecycleCallback(this);
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    told.add(msg.what);
                }
            };
            RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(this);
        }

        protected void initBanner() {}
        public View getAdView() { return adView; }
        public void show() {}
        public void preload() {}
        public void recoveryRequests() {}
        public void interruptRequests() {}
        public void setLayout(FrameLayout.LayoutParams params) {}
        public void remove() {}
        public void destory() {}
        public void onBannerViewResume(Activity activity) { told.add("resume"); }
        public void onBannerViewPause(Activity activity) { told.add("pause"); }
        public void onBannerViewDestory(Activity activity) {}
    }

    private ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void adViewMovesIntoEachAcceptedActivity() {
        Banner banner = new Banner();
        Activity first = start(HostActivity.class, null).get();
        assertSame(content(first), banner.adView.getParent());
        Activity second = start(HostActivity.class, null).get();
        assertSame(content(second), banner.adView.getParent());
        assertEquals(0, content(first).getChildCount());
        assertEquals(List.of("resume", "resume"), banner.told);

        startHost();
        assertSame(content(second), banner.adView.getParent());
        assertEquals(List.of("resume", "resume"), banner.told);
        banner.onActivityPaused(second);
        assertEquals("pause", banner.told.get(2));
    }

    @Test
    public void hiddenRemovedOrForeignViewsAreNotAdded() {
        Banner banner = new Banner();
        banner.adView.setVisibility(View.INVISIBLE);
        assertEquals(0, content(start(HostActivity.class, null).get()).getChildCount());
        banner.adView.setVisibility(View.VISIBLE);
        ((BannerView) banner.adView).removed = true;
        assertEquals(0, content(start(HostActivity.class, null).get()).getChildCount());
        banner.adView = new View(RuntimeEnvironment.getApplication());
        assertEquals(0, content(start(HostActivity.class, null).get()).getChildCount());
    }

    @Test
    public void appOwnActivitiesFollowThePackageName() {
        Banner banner = new Banner();
        assertTrue(banner.isAppOwnerActivity(start(HostActivity.class, null).get()));
        assertFalse(banner.isAppOwnerActivity(startHost()));
    }

    @Test
    @Config(application = PkgListApp.class)
    public void appOwnActivitiesFollowTheListWhenItIsFilled() {
        Banner banner = new Banner();
        Activity listed = startHost();
        assertTrue(banner.isAppOwnerActivity(listed));
        assertTrue(AdsTools.isContextRegisteredForBanner(listed));
        assertFalse(banner.isAppOwnerActivity(start(HostActivity.class, null).get()));
        assertSame(content(listed), banner.adView.getParent());
    }

    @Test
    public void reloadTickIsDeliveredOnceAndHeightIsLogged() throws Exception {
        Banner banner = new Banner();
        banner.resetReloadTimer(1000);
        banner.resetReloadTimer(50);
        Thread.sleep(1100);
        idle();
        assertEquals(List.of(60001), banner.told);
        assertEquals(0, banner.getAdViewHeight());
        assertTrue(logged("BaseBanner", "Banner height = 0"));
    }
}

/*
 * Checks the DFP cross-promotion screens for image and video templates. Image and clip files are
 * written into the cache dir and passed as file URIs. Delay times and the fake close button come
 * from JSON stored in shared preferences. Each test loads and shows a unit, starts the screen that
 * show launched, and then drives the close timer, clicks and store intents. Target text holds one
 * store URL per line; the image screen and the image card use the second line when there is one,
 * and the video click uses the first.
 */
package com.common.android.ads.platform.multiple.videonative;

import static com.common.android.ads.platform.multiple.AdVendor.AD_VENDOR_DFP_IMAGE_NATIVE;
import static com.common.android.ads.platform.multiple.AdVendor.AD_VENDOR_DFP_VIDEO_NATIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.common.android.AdsTestBase;
import com.common.android.R;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.multiple.SingleInterstitial;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeInterstitialActivity;
import com.google.android.gms.ads.AdInventory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrossPromoScreenTest extends AdsTestBase {
    /**
     * Two target lines; the first has a label before its URL, and the clicks still yield the bare
     * market URL.
     */
    private static final String TARGETS = "Get it: market://details?id=com.a\nmarket://details?id=com.b";
    private SingleInterstitial unit;
    private String image;
    private String video;

    @Before
    public void writeFiles() throws Exception {
        AdsMsg.enableAdsEvent();
        image = file("card.png", png());
        // A short byte array is enough here; the video tests check only the video view's state,
        // not its content.
        video = file("clip.mp4", new byte[]{0, 0, 0, 24});
    }

    private static String file(String name, byte[] data) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file.toURI().toString();
    }

    /**
     * Stores the JSON config under common_key in the common_android preferences. commit writes it
     * at once, so it is in place before the screen is started.
     */
    private static void setCommonKey(String json) {
        RuntimeEnvironment.getApplication().getSharedPreferences("common_android", 0).edit()
                .putString("common_key", json).commit();
    }

    /**
     * Shares the last unit in a field so tests can check its showing and loaded state. The extra
     * value 10063170 is passed to every unit, as in the download tests.
     */
    private <T extends Activity> ActivityController<T> show(int vendor, String id, Class<T> screen, String... texts) throws Exception {
        Activity host = startHost();
        AdInventory.fill(id, texts);
        unit = unit(vendor, id, "10063170");
        unit.preload("initiate");
        waitUntil(() -> unit.isLoaded());
        assertTrue(unit.show());
        return startNext(host, screen);
    }

    private static String lastEvent() {
        return events().get(events().size() - 1);
    }

    /**
     * Also asserts that the started intent is ACTION_VIEW before returning its URL.
     */
    private static String nextStoreUrl() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void imageScreenShowsTheImageAndClosesAfterItsDelay() throws Exception {
        ActivityController<DfpCustomCrossImageInterstitialActivity> screen = show(AD_VENDOR_DFP_IMAGE_NATIVE, "/6499/promo-1",
                DfpCustomCrossImageInterstitialActivity.class, "image_url", image, "target_txt", TARGETS);
        Activity activity = screen.get();
        assertNotNull(((ImageView) activity.findViewById(R.id.imageView)).getDrawable());
        assertTrue(unit.isShowing());
        assertTrue(recorder.events.contains("opened"));

        View close = activity.findViewById(R.id.close);
        // With no config the close button stays hidden for 5000 ms: still gone at 4900 ms, visible
        // 100 ms later. A back press during that wait does not finish the screen.
        idleFor(4900);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, close.getVisibility());
        idleFor(100);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(activity.isFinishing());
        assertTrue(lastEvent().startsWith("interstitial_closed ads_id=/6499/promo-1 name=card.png view_time="));

        screen.pause().stop().destroy();
        idleFor(300);
        assertTrue(recorder.events.contains("collapsed"));
        // After the screen is destroyed, preloading again loads the unit, since its image is
        // already on disk.
        unit.preload("again");
        idle();
        assertTrue(unit.isLoaded());
    }

    @Test
    public void imageClickOpensTheStoreWithTheUnitSuffix() throws Exception {
        // An interstitialDelayTime of 2 shows the close button after 2000 ms.
        setCommonKey("{\"interstitialDelayTime\":\"2\"}");
        Activity activity = show(AD_VENDOR_DFP_IMAGE_NATIVE, "/6499/promo-2",
                DfpCustomCrossImageInterstitialActivity.class,
                "image_url", image, "target_txt", "Get it: market://details?id=com.a").get();
        idleFor(2000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.close).getVisibility());

        activity.findViewById(R.id.tmpAdsContainer).performClick();
        // The store URL gets a suffix taken from the unit id: for /6499/promo-2 the last path
        // segment is promo-2, and the part before its dash gives -promo. The screen finishes 500
        // ms after the click.
        assertEquals("market://details?id=com.a-promo", nextStoreUrl());
        assertTrue(recorder.events.contains("clicked"));
        assertTrue(lastEvent().startsWith("interstitial_clicked ads_id=/6499/promo-2 name=card.png view_time="));
        idleFor(500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screensWithoutTheirAdFinishWithAnError() {
        // Both screens started with a unit id that has no loaded ad log a NativeBean_Null
        // exception and finish within 300 ms.
        Activity image = start(DfpCustomCrossImageInterstitialActivity.class, new Intent().putExtra("UNIT_ID", "unknown")).get();
        Activity admob = start(AdmobNativeInterstitialActivity.class, new Intent().putExtra("UNIT_ID", "unknown")).get();
        assertTrue(events().contains("ci_ads_show_exception reason=NativeBean_Null"));
        assertTrue(events().contains("an_ads_show_exception reason=NativeBean_Null"));
        idleFor(300);
        assertTrue(image.isFinishing());
        assertTrue(admob.isFinishing());
    }

    @Test
    public void videoPlaysThenItsCloseSlidesTheImageCardIn() throws Exception {
        // videoDelayTime 1 shows the close button after 1000 ms, and showFakeCloseBtn makes the
        // fake close visible from the start.
        setCommonKey("{\"videoDelayTime\":\"1\",\"showFakeCloseBtn\":\"true\"}");
        Activity activity = show(AD_VENDOR_DFP_VIDEO_NATIVE, "/6499/video-1",
                DfpCustomCrossVideoInterstitialActivity.class,
                "video_url", video, "image_url", image, "target_txt", TARGETS).get();
        VideoView videoView = activity.findViewById(R.id.videoVideo);
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
        assertTrue(unit.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fakeClose).getVisibility());
        View close = activity.findViewById(R.id.close);
        assertEquals(View.GONE, close.getVisibility());
        idleFor(1000);
        assertEquals(View.VISIBLE, close.getVisibility());

        // Closing the video hides its container and, within 100 ms, shows the static image card
        // and logs that the card was shown.
        close.performClick();
        idleFor(100);
        assertEquals(View.GONE, activity.findViewById(R.id.videoAdsContainer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.staicAdsContainer).getVisibility());
        assertTrue(events().contains("new_interstitial_showed ads_id=/6499/video-1 name=card.png"));
        activity.findViewById(R.id.imageClose).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoClickUsesTheFirstTargetLineAndAnIdWithoutDash() throws Exception {
        // The video click uses the first target line; the unit id here has no dash, so no suffix
        // is added.
        Activity activity = show(AD_VENDOR_DFP_VIDEO_NATIVE, "/6499/example/native",
                DfpCustomCrossVideoInterstitialActivity.class, "video_url", video, "target_txt", TARGETS).get();
        activity.findViewById(R.id.videoAdsContainer).performClick();
        assertEquals("market://details?id=com.a", nextStoreUrl());
        assertTrue(recorder.events.contains("clicked"));
    }

    @Test
    public void imageCardWithoutExtensionClickUsesTheSecondTargetLine() throws Exception {
        // The image file has no extension. With no video URL the static card is shown within 100
        // ms, opened is reported only once, and its click uses the second target line with the
        // suffix -card.
        Activity activity = show(AD_VENDOR_DFP_VIDEO_NATIVE, "/6499/card-2",
                DfpCustomCrossVideoInterstitialActivity.class,
                "image_url", file("card", png()), "target_txt", TARGETS).get();
        idleFor(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.staicAdsContainer).getVisibility());
        assertEquals(1, Collections.frequency(recorder.events, "opened"));
        activity.findViewById(R.id.staicAdsContainer).performClick();
        assertEquals("market://details?id=com.b-card", nextStoreUrl());
    }

    @Test
    public void videoWithUpperCaseExtensionPlays() throws Exception {
        Activity activity = show(AD_VENDOR_DFP_VIDEO_NATIVE, "/6499/video-4",
                DfpCustomCrossVideoInterstitialActivity.class,
                "video_url", file("clip.MP4", new byte[]{0, 0, 0, 24})).get();
        assertFalse(events().contains("cv_ads_show_exception reason=Video_And_Image_Null"));
        VideoView videoView = activity.findViewById(R.id.videoVideo);
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
    }

    @Test
    public void delayThatIsNotAWholeNumberKeepsTheDefault() throws Exception {
        // 1.5 is not a whole number, so both delays fall back to their defaults. The image close
        // appears at exactly 5000 ms, and the video close is already visible by then.
        setCommonKey("{\"interstitialDelayTime\":\"1.5\",\"videoDelayTime\":\"1.5\"}");
        Activity image = show(AD_VENDOR_DFP_IMAGE_NATIVE, "/6499/promo-3",
                DfpCustomCrossImageInterstitialActivity.class, "image_url", this.image).get();
        Activity video = show(AD_VENDOR_DFP_VIDEO_NATIVE, "/6499/video-5",
                DfpCustomCrossVideoInterstitialActivity.class, "video_url", this.video).get();
        idleFor(4900);
        assertEquals(View.GONE, image.findViewById(R.id.close).getVisibility());
        idleFor(100);
        assertEquals(View.VISIBLE, image.findViewById(R.id.close).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.close).getVisibility());
    }

    @Test
    public void clickWithoutTargetUrlSaysSo() throws Exception {
        Activity activity = show(AD_VENDOR_DFP_VIDEO_NATIVE, "/6499/video-3",
                DfpCustomCrossVideoInterstitialActivity.class, "video_url", video, "target_txt", "").get();
        activity.findViewById(R.id.videoAdsContainer).performClick();
        assertEquals("no target url", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        Activity image = show(AD_VENDOR_DFP_IMAGE_NATIVE, "/6499/promo-4",
                DfpCustomCrossImageInterstitialActivity.class, "image_url", this.image).get();
        image.findViewById(R.id.tmpAdsContainer).performClick();
        assertFalse(image.isFinishing());
    }
}

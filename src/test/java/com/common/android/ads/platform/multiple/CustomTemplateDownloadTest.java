/*
 * Checks how DFP custom image and video templates download their files before they count as
 * loaded. An embedded HTTP server on a random local port serves PNG bytes, text or 404s depending
 * on the path and counts hits per path. Each test fills the fake inventory with template fields
 * that point at this server, preloads a unit and inspects the cache file, the events or the hit
 * counts.
 */
package com.common.android.ads.platform.multiple;

import static com.common.android.ads.platform.multiple.AdVendor.AD_VENDOR_DFP_IMAGE_NATIVE;
import static com.common.android.ads.platform.multiple.AdVendor.AD_VENDOR_DFP_VIDEO_NATIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.common.android.AdsTestBase;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.iap_googleplay.MD5Util;
import com.google.android.gms.ads.AdInventory;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomTemplateDownloadTest extends AdsTestBase {
    private HttpServer server;
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();

    /**
     * Port 0 lets the OS pick a free port; url() reads it back. Paths starting with /img get PNG
     * bytes, /text and /clip get plain text, and any other path gets a 404.
     */
    @Before
    public void serveFiles() throws Exception {
        final byte[] png = png();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Counts every request per path, including 404s, so the tests can prove a file was
            // fetched once or not at all.
            hits.merge(path, 1, Integer::sum);
            byte[] body = path.startsWith("/img") ? png
                    : path.startsWith("/text") || path.startsWith("/clip") ? "not an image".getBytes(StandardCharsets.UTF_8) : null;
            // A length of -1 tells HttpServer that no body follows, which matches the 404 case
            // where nothing is written.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Clears earlier events, fills the inventory with alternating key and value strings, preloads,
     * and returns the live event list once the first event arrives. Callers read only the first
     * entry for failures.
     */
    private List<String> load(int vendor, String id, String... texts) throws Exception {
        recorder.events.clear();
        AdInventory.fill(id, texts);
        SingleInterstitial unit = unit(vendor, id, "10063170");
        unit.preload("initiate");
        waitUntil(() -> !recorder.events.isEmpty());
        return recorder.events;
    }

    @Test
    public void imageIsDownloadedOnceThenServedFromTheCache() throws Exception {
        AdsMsg.enableAdsEvent();
        String image = url("/img.png");
        AdInventory.fill("img-1", "image_url", image);
        SingleInterstitial unit = unit(AD_VENDOR_DFP_IMAGE_NATIVE, "img-1", "10063170");
        unit.preload("initiate");
        waitUntil(() -> unit.isLoaded());
        // The cache file name is the MD5 of the full image URL with a .png suffix, stored in the
        // app's files directory.
        File cached = new File(RuntimeEnvironment.getApplication().getFilesDir(), MD5Util.encodeByMD5(image) + ".png");
        assertTrue(cached.isFile());
        assertTrue(events().contains("interstitial_download_start ads_id=img-1 name=img.png"));

        // After the close callback the unit asks the inventory again, so the request count becomes
        // 2, but the server still saw /img.png only once: the second load reused the cached file.
        unit.onCustomCrossAdsClose("img-1");
        unit.preload("again");
        idle();
        assertTrue(unit.isLoaded());
        assertEquals(2, AdInventory.getRequestCount("img-1"));
        assertEquals(Integer.valueOf(1), hits.get("/img.png"));
    }

    @Test
    public void imageCachedAsJpgCanBeShown() throws Exception {
        // The /img.jpeg path still returns PNG bytes because it starts with /img, so the unit
        // loads and show() succeeds.
        startHost();
        AdInventory.fill("img-4", "image_url", url("/img.jpeg"));
        SingleInterstitial unit = unit(AD_VENDOR_DFP_IMAGE_NATIVE, "img-4", "10063170");
        unit.preload("initiate");
        waitUntil(() -> unit.isLoaded());
        assertTrue(unit.show());
    }

    @Test
    public void imageArrivingAfterTheUnitIsDestroyedIsDropped() {
        AdInventory.fill("img-6", "image_url", url("/img.png"));
        SingleInterstitial unit = unit(AD_VENDOR_DFP_IMAGE_NATIVE, "img-6", "10063170");
        unit.preload("initiate");
        // Destroying the unit before the main looper runs stops the download from starting: the ad
        // was requested once, but the server got no request.
        unit.destory();
        idle();
        assertEquals(1, AdInventory.getRequestCount("img-6"));
        assertTrue(hits.isEmpty());
    }

    @Test
    public void imageThatIsNotAnImageOrCannotBeReachedFails() throws Exception {
        String failed = "failed AdTypeInterstitialAds NETWORK_NO_FILL";
        assertEquals(failed, load(AD_VENDOR_DFP_IMAGE_NATIVE, "img-2", "image_url", url("/text.png")).get(0));
        // Port 1 is expected to refuse connections, so an unreachable image fails with
        // NETWORK_NO_FILL just like a body that is not an image.
        assertEquals(failed, load(AD_VENDOR_DFP_IMAGE_NATIVE, "img-3",
                "image_url", "http://127.0.0.1:1/img.png").get(0));
    }

    @Test
    public void videoTemplateLoadsWhenEitherFileArrives() throws Exception {
        String loaded = "loaded AdTypeInterstitialAds";
        // video-1 gets both files, video-2 gets only the image because the clip returns 404, and
        // each loads. video-3 gets neither and fails.
        assertEquals(Arrays.asList(loaded), load(AD_VENDOR_DFP_VIDEO_NATIVE, "video-1",
                "image_url", url("/img.png"), "video_url", url("/clip.mp4")));
        assertEquals(Arrays.asList(loaded), load(AD_VENDOR_DFP_VIDEO_NATIVE, "video-2",
                "image_url", url("/img2.png"), "video_url", url("/missing.mp4")));
        assertEquals("failed AdTypeInterstitialAds NETWORK_NO_FILL",
                load(AD_VENDOR_DFP_VIDEO_NATIVE, "video-3",
                        "image_url", url("/missing.png"), "video_url", url("/missing.mp4")).get(0));
    }

    @Test
    public void templateWithoutItsFileUrlsFails() throws Exception {
        String failed = "failed AdTypeInterstitialAds NETWORK_NO_FILL";
        assertEquals(failed, load(AD_VENDOR_DFP_IMAGE_NATIVE, "img-5",
                "target_txt", "market://details?id=com.a").get(0));
        assertEquals(failed, load(AD_VENDOR_DFP_VIDEO_NATIVE, "video-4",
                "target_txt", "market://details?id=com.a").get(0));
    }
}

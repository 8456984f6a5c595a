/*
 * Checks how an ad unit key of the form PREFIX-id, optionally followed by |extra, is split into a
 * vendor code, a unit id and an extra value. It also checks that vendor codes, key prefixes and
 * vendor names map back to each other.
 */
package com.common.android.ads.platform.multiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdUnitEntryTest {

    /**
     * The key doubles as the assertion message, so a failure names the input that broke.
     */
    private static void assertEntry(String key, int vendor, String id, String extra) {
        AdUnitEntry entry = new AdUnitEntry(key);
        assertEquals(key, vendor, entry.getVendor());
        assertEquals(key, id, entry.getAdUnitId());
        assertEquals(key, extra, entry.getExtra());
    }

    @Test
    public void keysAreParsedIntoVendorIdAndExtra() {
        assertEntry("ADMOB-ca-app-pub-1/2", AdVendor.AD_VENDOR_ADMOB, "ca-app-pub-1/2", null);
        assertEntry("DFP-/6499/example", AdVendor.AD_VENDOR_DFP, "/6499/example", null);
        assertEntry("FAN_NATIVE_BANNER-77", AdVendor.AD_VENDOR_FAN_NATIVEBANNER, "77", null);
        assertEntry("DFP_VIDEO_NATIVE-/6499/video|10063170", AdVendor.AD_VENDOR_DFP_VIDEO_NATIVE, "/6499/video", "10063170");
        assertEntry("DFP_IMAGE_NATIVE-/6499/image|11", AdVendor.AD_VENDOR_DFP_IMAGE_NATIVE, "/6499/image", "11");
        assertEntry("DFP_IMAGE_NATIVE-/6499/image", AdVendor.AD_VENDOR_DFP_IMAGE_NATIVE, "/6499/image", null);
        // ADMOB keeps the pipe and everything after it inside the id; only the two DFP native
        // vendors split off an extra.
        assertEntry("ADMOB-id|extra", AdVendor.AD_VENDOR_ADMOB, "id|extra", null);
        // An unknown prefix, an empty key and a null key all give vendor -1 with a null id and a
        // null extra.
        assertEntry("OTHER-1", -1, null, null);
        assertEntry("", -1, null, null);
        assertEntry(null, -1, null, null);
    }

    @Test
    public void everyVendorCodeMapsBackToItsPrefix() {
        // Codes 1 to 12 round-trip: the prefix from getVendorKey parses back to the same code when
        // an id follows it, and it also equals the vendor's display name.
        for (int code = 1; code <= 12; code++) {
            String prefix = AdUnitEntry.getVendorKey(code);
            assertEquals(code, AdUnitEntry.paraseVendorCode(prefix + "id"));
            assertEquals(prefix, AdVendor.getVendorName(code));
        }
        // An unknown code gives an empty prefix but the name "Null".
        assertEquals("", AdUnitEntry.getVendorKey(-1));
        assertEquals("Null", AdVendor.getVendorName(-1));
    }
}

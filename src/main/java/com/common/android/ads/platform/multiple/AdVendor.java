/*
 * Defines the key prefixes and numeric codes for twelve ad vendors, with each prefix paired to
 * exactly one code, and maps a code back to its prefix. AdUnitEntry tests keys against these
 * prefixes and returns these codes.
 */
package com.common.android.ads.platform.multiple;

public class AdVendor {
    /**
     * Each prefix ends in '-'. Where one vendor name begins another, the longer name continues
     * with '_' at that position, so no prefix is the start of another and a key matches at most
     * one.
     */
    public static final String DFP = "DFP-";
    public static final String FAN = "FAN-";
    public static final String ADCOLONY = "ADCOLONY-";
    public static final String FAN_NATIVE = "FAN_NATIVE-";
    public static final String ADMOB = "ADMOB-";
    public static final String MOPUB = "MOPUB-";
    public static final String APPLOVIN = "APPLOVIN-";
    public static final String UNITY = "UNITY-";
    public static final String ADMOB_NATIVE = "ADMOB_NATIVE-";
    public static final String FAN_NATIVEBANNER = "FAN_NATIVE_BANNER-";
    public static final String DFP_VIDEO_NATIVE = "DFP_VIDEO_NATIVE-";
    public static final String DFP_IMAGE_NATIVE = "DFP_IMAGE_NATIVE-";

    /**
     * Codes run from 1 to 12 with no gaps; the -1 that AdUnitEntry uses for an unmatched key lies
     * outside this range.
     */
    public static final int AD_VENDOR_DFP = 1;
    public static final int AD_VENDOR_FAN = 2;
    public static final int AD_VENDOR_ADCOLONY = 3;
    public static final int AD_VENDOR_FAN_NATIVE = 4;
    public static final int AD_VENDOR_ADMOB = 5;
    public static final int AD_VENDOR_MOPUB = 6;
    public static final int AD_VENDOR_APPLOVIN = 7;
    public static final int AD_VENDOR_UNITY = 8;
    public static final int AD_VENDOR_ADMOB_NATIVE = 9;
    public static final int AD_VENDOR_FAN_NATIVEBANNER = 10;
    public static final int AD_VENDOR_DFP_VIDEO_NATIVE = 11;
    public static final int AD_VENDOR_DFP_IMAGE_NATIVE = 12;

    /**
     * Returns the same prefix strings as AdUnitEntry.getVendorKey for known codes; the two differ
     * only for unknown codes.
     */
    public static String getVendorName(int vendorCode) {
        // Default for any code outside 1 to 12, so unknown codes yield the text "Null" rather than
        // a null reference or the empty string that getVendorKey returns.
        String vendor = "Null";
        switch (vendorCode) {
            case AD_VENDOR_DFP:
                vendor = AdVendor.DFP;
                break;
            case AD_VENDOR_FAN:
                vendor = AdVendor.FAN;
                break;
            case AD_VENDOR_ADCOLONY:
                vendor = AdVendor.ADCOLONY;
                break;
            case AD_VENDOR_FAN_NATIVE:
                vendor = AdVendor.FAN_NATIVE;
                break;
            case AD_VENDOR_ADMOB:
                vendor = AdVendor.ADMOB;
                break;
            case AD_VENDOR_MOPUB:
                vendor = AdVendor.MOPUB;
                break;
            case AD_VENDOR_APPLOVIN:
                vendor = AdVendor.APPLOVIN;
                break;
            case AD_VENDOR_UNITY:
                vendor = AdVendor.UNITY;
                break;
            case AD_VENDOR_ADMOB_NATIVE:
                vendor = AdVendor.ADMOB_NATIVE;
                break;
            case AD_VENDOR_FAN_NATIVEBANNER:
                vendor = AdVendor.FAN_NATIVEBANNER;
                break;
            case AD_VENDOR_DFP_VIDEO_NATIVE:
                vendor = AdVendor.DFP_VIDEO_NATIVE;
                break;
            case AD_VENDOR_DFP_IMAGE_NATIVE:
                vendor = AdVendor.DFP_IMAGE_NATIVE;
                break;
            default:
                break;
        }

        return vendor;
    }

}

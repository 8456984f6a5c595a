/*
 * Turns a configured ad-unit key (a vendor prefix followed by an ID) into a vendor code and an ad
 * unit ID. For the two native DFP prefixes it also takes an extra value that follows a '|'
 * separator. The string constructor runs matchVendor, parseForAdID and parseForExtra on the same
 * key, and each of them tests the AdVendor prefixes on its own. The results go into fields that
 * setters may later overwrite one at a time. The static paraseVendorCode and getVendorKey convert
 * between codes and prefixes without building an entry.
 */
package com.common.android.ads.platform.multiple;

import android.text.TextUtils;

public class AdUnitEntry {
    /**
     * Vendor code from AdVendor, or -1 when no key was given or the key matched no known prefix.
     */
    private int vendor = -1;
    /**
     * ID part of the key with the vendor prefix removed; null when the prefix was not recognised.
     */
    private String adUnitId = null;
    /**
     * Neither constructor sets this, so it stays -1 until setIndex is called.
     */
    private int index = -1;
    /**
     * Only the two native DFP prefixes can fill this; for every other key it stays null.
     */
    private String extra = null;

    public AdUnitEntry() {
    }

    /**
     * For example "ADMOB-123" gives vendor 5, adUnitId "123" and extra null, while
     * "DFP_VIDEO_NATIVE-abc|xyz" gives vendor 11, adUnitId "abc" and extra "xyz". The three parses
     * run separately, so each method must agree on which prefix a key has.
     */
    public AdUnitEntry(String vendorStrKey) {
        vendor = matchVendor(vendorStrKey);
        adUnitId= parseForAdID(vendorStrKey);
        extra = parseForExtra(vendorStrKey);
    }

    /**
     * Returns the code of the first prefix the key starts with. No prefix is the start of another,
     * because each ends in '-' and longer names such as "DFP_VIDEO_NATIVE-" have '_' where "DFP-"
     * has '-'. So the order of the tests does not change the result.
     */
    protected int matchVendor(String vendorStrKey) {
        if (!TextUtils.isEmpty(vendorStrKey)) {
            if (vendorStrKey.startsWith(AdVendor.DFP)) {
                return AdVendor.AD_VENDOR_DFP;
            } else if (vendorStrKey.startsWith(AdVendor.FAN)) {
                return AdVendor.AD_VENDOR_FAN;
            } else if (vendorStrKey.startsWith(AdVendor.FAN_NATIVE)) {
                return AdVendor.AD_VENDOR_FAN_NATIVE;
            } else if (vendorStrKey.startsWith(AdVendor.ADCOLONY)) {
                return AdVendor.AD_VENDOR_ADCOLONY;
            } else if (vendorStrKey.startsWith(AdVendor.ADMOB)) {
                return AdVendor.AD_VENDOR_ADMOB;
            } else if (vendorStrKey.startsWith(AdVendor.MOPUB)) {
                return AdVendor.AD_VENDOR_MOPUB;
            } else if (vendorStrKey.startsWith(AdVendor.APPLOVIN)) {
                return AdVendor.AD_VENDOR_APPLOVIN;
            } else if (vendorStrKey.startsWith(AdVendor.UNITY)) {
                return AdVendor.AD_VENDOR_UNITY;
            } else if (vendorStrKey.startsWith(AdVendor.ADMOB_NATIVE)) {
                return AdVendor.AD_VENDOR_ADMOB_NATIVE;
            } else if (vendorStrKey.startsWith(AdVendor.FAN_NATIVEBANNER)) {
                return AdVendor.AD_VENDOR_FAN_NATIVEBANNER;
            } else if (vendorStrKey.startsWith(AdVendor.DFP_VIDEO_NATIVE)) {
                return AdVendor.AD_VENDOR_DFP_VIDEO_NATIVE;
            } else if (vendorStrKey.startsWith(AdVendor.DFP_IMAGE_NATIVE)) {
                return AdVendor.AD_VENDOR_DFP_IMAGE_NATIVE;
            }


        }
        // Reached for null, empty or unrecognised keys.
        return -1;
    }

    // Native DFP keys may carry an extra value after a '|' separator.
    protected String parseForExtra(String vendorStrKey) {
        if (!TextUtils.isEmpty(vendorStrKey)) {
            String vendorName = null;
            if (vendorStrKey.startsWith(AdVendor.DFP_VIDEO_NATIVE)) {
                vendorName = AdVendor.DFP_VIDEO_NATIVE;
            } else if (vendorStrKey.startsWith(AdVendor.DFP_IMAGE_NATIVE)) {
                vendorName = AdVendor.DFP_IMAGE_NATIVE;
            }
            if (!TextUtils.isEmpty(vendorName)) {
                // Splits what follows the prefix on a literal '|', which needs escaping because
                // split takes a regex. For example "abc|xyz" gives ["abc", "xyz"], and index 1 is
                // the extra; any further '|' parts are ignored.
                String[] result = vendorStrKey.substring(vendorName.length()).split("\\|");
                // A key without '|' yields a single element. String.split also drops trailing
                // empty strings, so "abc|" yields just ["abc"] and the method returns null.
                if (result != null && result.length > 1) {
                    return result[1];
                }
            }
        }
        return null;
    }

    /**
     * Strips the matched prefix and returns the rest, so "UNITY-" alone yields an empty string
     * rather than null. Null comes back only for empty or unrecognised keys.
     */
    protected String parseForAdID(String vendorStrKey) {
        if (!TextUtils.isEmpty(vendorStrKey)) {
            if (vendorStrKey.startsWith(AdVendor.DFP)) {
                return vendorStrKey.substring(AdVendor.DFP.length());
            } else if (vendorStrKey.startsWith(AdVendor.FAN)) {
                return vendorStrKey.substring(AdVendor.FAN.length());
            } else if (vendorStrKey.startsWith(AdVendor.FAN_NATIVE)) {
                return vendorStrKey.substring(AdVendor.FAN_NATIVE.length());
            } else if (vendorStrKey.startsWith(AdVendor.ADCOLONY)) {
                return vendorStrKey.substring(AdVendor.ADCOLONY.length());
            } else if (vendorStrKey.startsWith(AdVendor.ADMOB)) {
                return vendorStrKey.substring(AdVendor.ADMOB.length());
            } else if (vendorStrKey.startsWith(AdVendor.MOPUB)) {
                return vendorStrKey.substring(AdVendor.MOPUB.length());
            } else if (vendorStrKey.startsWith(AdVendor.APPLOVIN)) {
                return vendorStrKey.substring(AdVendor.APPLOVIN.length());
            } else if (vendorStrKey.startsWith(AdVendor.UNITY)) {
                return vendorStrKey.substring(AdVendor.UNITY.length());
            } else if (vendorStrKey.startsWith(AdVendor.ADMOB_NATIVE)) {
                return vendorStrKey.substring(AdVendor.ADMOB_NATIVE.length());
            } else if (vendorStrKey.startsWith(AdVendor.FAN_NATIVEBANNER)) {
                return vendorStrKey.substring(AdVendor.FAN_NATIVEBANNER.length());
            } else if (vendorStrKey.startsWith(AdVendor.DFP_VIDEO_NATIVE)) {
                // Keeps only the part before the first '|', so the extra read by parseForExtra
                // stays out of the ID; "abc|xyz" gives "abc", and "|xyz" gives "".
                return vendorStrKey.substring(AdVendor.DFP_VIDEO_NATIVE.length()).split("\\|")[0];
            } else if (vendorStrKey.startsWith(AdVendor.DFP_IMAGE_NATIVE)) {
                return vendorStrKey.substring(AdVendor.DFP_IMAGE_NATIVE.length()).split("\\|")[0];
            }

        }
        return null;
    }

    /**
     * Returns the same result as parseForAdID for any key.
     */
    protected String paraseForAppID(String vendorStrKey) {
        return parseForAdID(vendorStrKey);
    }

    public int getVendor() {
        return vendor;
    }

    /**
     * Changes only the stored code; adUnitId and extra keep the values parsed from the original
     * key.
     */
    public void setVendor(int vendor) {
        this.vendor = vendor;
    }

    protected String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Static form of the prefix test in matchVendor, usable without an entry; it returns -1 for
     * null, empty or unrecognised keys. Because the prefixes are distinct, passing
     * getVendorKey(code) followed by an ID returns that same code for each of the twelve codes.
     */
    public static int paraseVendorCode(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (key.startsWith(AdVendor.DFP)) {
                return AdVendor.AD_VENDOR_DFP;
            } else if (key.startsWith(AdVendor.FAN)) {
                return AdVendor.AD_VENDOR_FAN;
            } else if (key.startsWith(AdVendor.ADCOLONY)) {
                return AdVendor.AD_VENDOR_ADCOLONY;
            } else if (key.startsWith(AdVendor.FAN_NATIVE)) {
                return AdVendor.AD_VENDOR_FAN_NATIVE;
            } else if (key.startsWith(AdVendor.ADMOB)) {
                return AdVendor.AD_VENDOR_ADMOB;
            } else if (key.startsWith(AdVendor.MOPUB)) {
                return AdVendor.AD_VENDOR_MOPUB;
            } else if (key.startsWith(AdVendor.APPLOVIN)) {
                return AdVendor.AD_VENDOR_APPLOVIN;
            } else if (key.startsWith(AdVendor.UNITY)) {
                return AdVendor.AD_VENDOR_UNITY;
            } else if (key.startsWith(AdVendor.ADMOB_NATIVE)) {
                return AdVendor.AD_VENDOR_ADMOB_NATIVE;
            } else if (key.startsWith(AdVendor.FAN_NATIVEBANNER)) {
                return AdVendor.AD_VENDOR_FAN_NATIVEBANNER;
            } else if (key.startsWith(AdVendor.DFP_VIDEO_NATIVE)) {
                return AdVendor.AD_VENDOR_DFP_VIDEO_NATIVE;
            } else if (key.startsWith(AdVendor.DFP_IMAGE_NATIVE)) {
                return AdVendor.AD_VENDOR_DFP_IMAGE_NATIVE;
            }
        }

        return -1;
    }

    /**
     * Inverse of paraseVendorCode: maps a code to the prefix string that begins a key for that
     * vendor.
     */
    public static String getVendorKey(int code) {
        String key;
        switch (code) {
            case AdVendor.AD_VENDOR_DFP:
                key = AdVendor.DFP;
                break;
            case AdVendor.AD_VENDOR_FAN:
                key = AdVendor.FAN;
                break;
            case AdVendor.AD_VENDOR_ADCOLONY:
                key = AdVendor.ADCOLONY;
                break;
            case AdVendor.AD_VENDOR_FAN_NATIVE:
                key = AdVendor.FAN_NATIVE;
                break;
            case AdVendor.AD_VENDOR_ADMOB:
                key = AdVendor.ADMOB;
                break;
            case AdVendor.AD_VENDOR_MOPUB:
                key = AdVendor.MOPUB;
                break;
            case AdVendor.AD_VENDOR_APPLOVIN:
                key = AdVendor.APPLOVIN;
                break;
            case AdVendor.AD_VENDOR_UNITY:
                key = AdVendor.UNITY;
                break;
            case AdVendor.AD_VENDOR_ADMOB_NATIVE:
                key = AdVendor.ADMOB_NATIVE;
                break;
            case AdVendor.AD_VENDOR_FAN_NATIVEBANNER:
                key = AdVendor.FAN_NATIVEBANNER;
                break;
            case AdVendor.AD_VENDOR_DFP_VIDEO_NATIVE:
                key = AdVendor.DFP_VIDEO_NATIVE;
                break;
            case AdVendor.AD_VENDOR_DFP_IMAGE_NATIVE:
                key = AdVendor.DFP_IMAGE_NATIVE;
                break;
            default:
                // Unknown codes, including the -1 from a failed parse, map to an empty string
                // instead of null, so the result can be concatenated without a null check.
                key = "";
                break;
        }
        return key;
    }
}

package com.common.android.ads;

/**
 * Why an ad failed, as told to AdsListener.onAdsFailed.
 */
public enum AdsErrorCode {
	NETWORK_NO_FILL
}

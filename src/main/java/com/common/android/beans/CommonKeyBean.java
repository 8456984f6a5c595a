package com.common.android.beans;

/**
 * The cross-promo screens' part of the common key settings JSON. Times are in seconds.
 */
public class CommonKeyBean {
	public String interstitialDelayTime;
	public String videoDelayTime;
	public String showFakeCloseBtn;
}

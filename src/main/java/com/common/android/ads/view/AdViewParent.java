package com.common.android.ads.view;

/**
 * What a banner's ad view must be for BaseBanner to move it into an activity.
 */
public interface AdViewParent {
	/**
	 * True once the banner is no longer in use, so its view is not added again.
	 */
	public boolean isRemoved();
}

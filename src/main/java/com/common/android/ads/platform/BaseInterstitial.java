/*
 * Base for full-screen ad implementations. It keeps the load and auto-show flags, the ad id, an
 * application context and one field for each listener type, while subclasses implement preloading,
 * showing and pausing or resuming requests. adsActionAnalystics packs a category, action and label
 * into a map for the analytics listener. A one-shot Timer lets a subclass post a message code of
 * its choice to mReloadHandler after a delay. The static isAdsShowing flag is shared by every
 * instance in the process.
 */
package com.common.android.ads.platform;

import android.content.Context;
import android.os.Handler;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.CrosspromoAdsListener;
import com.common.android.ads.listener.InterstitialAdsListener;
import com.common.android.ads.listener.NativeAdsListener;
import com.common.android.ads.listener.RewardedAdsListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseInterstitial {
	
	/**
	 * Static, so one value covers every interstitial, rewarded or other subclass instance at once.
	 */
	public static boolean isAdsShowing = false;
	public static final String PHONE_FULL_SCREEN_KEY = "Phone Interstitial";//插屏广告key
	public static final String PHONE_HOUSE_FULL_SCREEN_KEY = "Phone House Interstitial";//自有推广插屏广告key
	public static final String TABLET_FULL_SCREEN_KEY = "Pad Interstitial";//插屏广告key
	public static final String TABLET_HOUSE_FULL_SCREEN_KEY = "Pad House Interstitial";//自有推广插屏广告key
	
	public static final String APP_ID_KEY = "Crosspromotion AppID";
	public static final String APP_SIGNATURE = "Crosspromotion Signature";
	
	public static final String REWARD_APP_ID = "Rewarded AppID";
	public static final String REWARD_SIGNATURE = "Rewarded Signature";
	public static final String REWARD_PHONE = "Phone Rewarded";
	public static final String REWARD_TABLET = "Pad Rewarded";
	public static final String REWARD_ZONEID_PHONE = "Phone_Rewarded_Zoneid";
	public static final String REWARD_ZONEID_TABLET = "Tablet_Rewarded_Zoneid";
	
	
	/**
	 * Load-state flags kept for subclasses to maintain; this class itself only sets isLoaded, in
	 * the constructors and in setLoad.
	 */
	protected boolean bLoading = false;//是否正在加载
	protected boolean bWaittingLoaded = false;//等待是否加载完成
	protected boolean isLoaded;//是否加载完成
	protected boolean isAutoShow;//是否自动显示
	protected boolean isDebug;//是否debug
	protected String adId;//插屏广告id
	protected Context context;//调用插屏广告的contexts
	protected AdsListener adsListener;
	protected InterstitialAdsListener interstitialAdsListener;
	protected CrosspromoAdsListener crosspromoAdsListener;
	protected RewardedAdsListener rewardedAdsListener;
	protected NativeAdsListener nativeAdsListener;//原生广告监听器
	protected AdsAnalyticsListener adsAnalyticsListener;//数据回调接口
	
	protected BaseInterstitial(){
		isAutoShow = false;
		isLoaded = false;
		isDebug = false;
	}
	
	/**
	 * The context must not be null, because getApplicationContext is called on it unconditionally;
	 * any context, even an Activity, is stored as the application context.
	 */
	@Deprecated
	protected BaseInterstitial(Context context){
		this.context = context.getApplicationContext();
		isAutoShow = false;
		isLoaded = false;
		isDebug = false;
	}
	
	
	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public boolean isLoad() {
		return isLoaded;
	}
	public void setLoad(boolean bLoaded) {
		isLoaded = bLoaded;
	}

	public boolean isDebug() {
		return isDebug;
	}

	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}
	
	public AdsAnalyticsListener getAdsAnalyticsListener() {
		return adsAnalyticsListener;
	}

	public void setAdsAnalyticsListener(AdsAnalyticsListener adsAnalyticsListener) {
		this.adsAnalyticsListener = adsAnalyticsListener;
	}
	
	public InterstitialAdsListener getInterstitialAdsListener() {
		return interstitialAdsListener;
	}
	public void setInterstitialAdsListener(
			InterstitialAdsListener interstitialAdsListener) {
		this.interstitialAdsListener = interstitialAdsListener;
	}
	
	
	
	public CrosspromoAdsListener getCrosspromoAdsListener() {
		return crosspromoAdsListener;
	}

	public void setCrosspromoAdsListener(CrosspromoAdsListener crosspromoAdsListener) {
		this.crosspromoAdsListener = crosspromoAdsListener;
	}

	public RewardedAdsListener getRewardedAdsListener() {
		return rewardedAdsListener;
	}

	public void setRewardedAdsListener(RewardedAdsListener rewardedAdsListener) {
		this.rewardedAdsListener = rewardedAdsListener;
	}

	public NativeAdsListener getNativeAdsListener() {
		return nativeAdsListener;
	}

	public void setNativeAdsListener(NativeAdsListener nativeAdsListener) {
		this.nativeAdsListener = nativeAdsListener;
	}
	
	

	public AdsListener getAdsListener() {
		return adsListener;
	}
	public void setAdsListener(AdsListener adsListener) {
		this.adsListener = adsListener;
	}
	/**
	 * Does nothing without an analytics listener. Otherwise it builds a new map per call with keys
	 * Category, Action and Label, e.g. ("Ads","Show","Interstitial"), and passes it to
	 * onAdsAnalytics.
	 */
	protected void adsActionAnalystics(String category, String action, String label) {
		HashMap<String, Object> eventMap = null;
		if (adsAnalyticsListener != null) {
			eventMap = new HashMap<String, Object>();
			eventMap.put("Category", category);
			eventMap.put("Action", action);
			eventMap.put("Label", label);
			adsAnalyticsListener.onAdsAnalytics(eventMap);
		}
	}
	
	/**
	 * 支持预加载插屏广告，设置广告自动显示
	 */
	public abstract void setAutoShow(boolean isAutoshow);
	public abstract boolean isAutoShow();
	/**
	 * 预加载插屏广告
	 */
	public abstract void preload();
	/**
	 * 查询插屏广告是否可用(即预加载是否完毕，如果没有预加载插屏广告则isPreloaded()结果永远为false)
	 */
	public abstract boolean isPreloaded();

	
	/**
	 * 支持宣布显示当前的插屏广告
	 */
	public abstract boolean show();
	public abstract void onDestroy();
	
	/**
	 * loading期间临时中断广告请求，如果插屏广告请求
	 */
	public abstract void interruptRequests();
	/**
	 * 恢复对广告服务器的请求
	 */
	public abstract void recoveryRequests();
	
	public abstract void initInterstitial();

	
	
	/**
	 * Set by a subclass; with it null, a fired timer posts nothing.
	 */
	protected Handler mReloadHandler = null;
	//请求间隔参数
	protected int mRefreshInterval = 60000;
	/**
	 * Twice the banner base's 5000, with the same 60000 refresh default.
	 */
	protected int mReloadInterval = 10000;
	protected Timer mTimer = null;
	protected int mLoadingCount = 0;
	//Timer
	public void cancelReloadTimer() {
		if (mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
	}
	/**
	 * Unlike the banner version, the caller picks the message code, so one handler can tell
	 * several kinds of delayed action apart. The timeout is in milliseconds, and at most one task
	 * is pending because the previous timer is cancelled first.
	 */
	protected synchronized void resetReloadTimer(int timeout, final int what) {
		cancelReloadTimer();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mReloadHandler != null) {
					mReloadHandler.sendEmptyMessage(what);
				}
			}
		}, timeout);
	}
		
}

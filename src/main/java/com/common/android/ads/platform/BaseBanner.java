/*
 * Base for banner ad implementations: subclasses supply the view and the loading and showing,
 * while this class keeps the shared state and moves the one ad view between activities. Create and
 * resume events of registered activities call reset, which detaches the view from its current
 * parent and re-attaches it to that activity's content frame, so one banner view follows the user
 * across screens. A one-shot java.util.Timer posts a fixed message code to mReloadHandler after a
 * delay, so a subclass can run reloads on its handler's thread. Optional callbacks pass resume and
 * pause of registered activities on to the owner.
 */
package com.common.android.ads.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.ads.view.AdViewParent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseBanner {
	private static final String TAG = "BaseBanner";
	
	private static Map<Activity, ViewGroup> adViewContainerMap = new HashMap<Activity,ViewGroup>();
	public static final String PHONE_BANNER_KEY = "Phone Banner";//横幅广告key
	public static final String TABLET_BANNER_KEY = "Pad Banner";//横幅广告key
	
	public static final String PHONE_NATIVE_KEY = "";
	public static final String TABLET_NATIVE_KEY = "";

	public static final String PHONE_RECT_KEY = "";
	public static final String TABLET_RECT_KEY = "";
	
	protected String adId;//banner广告id
	protected Context context;
	protected FrameLayout.LayoutParams adViewLayoutParams;
	protected AdsListener adsListener;
	protected AdsAnalyticsListener adsAnalyticsListener;
	protected ViewGroup adViewContainer;
	protected boolean isLoad;
	protected boolean isAutoShow;
	protected boolean isActive;//是否可以正常显示广告
	
	protected BannerViewLifecycleCallback mBannerViewLifecycleCallback;
	
	protected boolean bNeedShow = false;
	protected int loadingCounter = 0;
	protected RelativeLayout adViewPanel;
	protected boolean bVisible;
	protected boolean isDebug = false;//debug模式
	
	public BaseBanner(){
		
	}
	
	/**
	 * When given an Activity, the banner keeps its application context instead, so this object
	 * does not hold a reference to that activity.
	 */
	@Deprecated
	public BaseBanner(Context context){
		if(context instanceof Activity) {
			this.context = context.getApplicationContext();
		} else {
			this.context = context;
		}
		isDebug = false;
	}
	
	
	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public boolean isLoad() {
		return isLoad;
	}

	public boolean isDebug() {
		return isDebug;
	}

	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public boolean isAutoShow() {
		return isAutoShow;
	}

	public void setAutoShow(boolean isAutoShow) {
		this.isAutoShow = isAutoShow;
	}
	
	
	public AdsAnalyticsListener getAdsAnalyticsListener() {
		return adsAnalyticsListener;
	}

	public void setAdsAnalyticsListener(AdsAnalyticsListener adsAnalyticsListener) {
		this.adsAnalyticsListener = adsAnalyticsListener;
	}
	
	public FrameLayout.LayoutParams getAdViewLayoutParams() {
		return adViewLayoutParams;
	}
	public AdsListener getAdsListener() {
		return adsListener;
	}
	public void setAdsListener(AdsListener adsListener) {
		this.adsListener = adsListener;
	}
	
	public interface VisibilityChangedListener{
		public void onVisibilityChanged(int visibility);
	}
	protected VisibilityChangedListener adsViewVisibilityChangedListener;
	public VisibilityChangedListener getAdsViewVisibilityChangedListener() {
		return adsViewVisibilityChangedListener;
	}
	public void setAdsViewVisibilityChangedListener(
			VisibilityChangedListener adsViewVisibilityChangedListener) {
		this.adsViewVisibilityChangedListener = adsViewVisibilityChangedListener;
	}
	/**
	 * 增加的banner生命周期回调
	 */
	public interface BannerViewLifecycleCallback {
		public void onBannerViewResume(Activity activity);
		public void onBannerViewPause(Activity activity);
		public void onBannerViewDestory(Activity destoryActivity);
	}
	public void setBannerViewLifecycleCallback(BannerViewLifecycleCallback bannerViewLifecycleCallback) {
		mBannerViewLifecycleCallback = bannerViewLifecycleCallback;
	}
	
	public boolean isbVisible() {
		return bVisible;
	}
	
	/**
	 * Reads the measured size, so this returns 0 when there is no view and also before the view
	 * has been measured by a layout pass.
	 */
	public int getAdViewWidth() {
		int width = 0;
		if (getAdView() != null) {
			width = getAdView().getMeasuredWidth();
		}
		TLog.d(TAG, "Banner width = " + width);
		return width;
	}
	
	public int getAdViewHeight() {
		int height = 0;
		if (getAdView() != null) {
			height = getAdView().getMeasuredHeight();
		}
		TLog.d(TAG, "Banner height = " + height);
		return height;
	}
	
	/**
	 * Returns false for a null activity or a null context. Otherwise the activity's class name
	 * decides, matched by substring against either the configured package list or the app package.
	 */
	public boolean isAppOwnerActivity(Activity curActivity) {
		if (curActivity == null || context ==  null) {
			return false;
		}
		String className = curActivity.getClass().getName();
		String pkgName = context.getPackageName();
		List<String> authActivitiesPkg = AdsTools.getActivitiesPkg();
		// With a non-empty list from AdsTools, only that list counts and the app package name is
		// ignored; e.g. an entry "com.example" accepts an activity class "com.example.ui.Main".
		if (authActivitiesPkg != null && !authActivitiesPkg.isEmpty()) {
			//检查上下文包名包含在列表中
			for (String pkg : authActivitiesPkg) {
				if (className.contains(pkg)) {
					return true;
				}
			}
				
		} else {
			//判断当前包名是否是在上下文中运行
			if (className != null && pkgName != null && className.contains(pkgName)
					|| context == curActivity) {
				return true;
			}
		}
		return false;
	}
	
	protected abstract void initBanner();
	
	/**
	 * 获取广告横幅view
	 */
	public abstract View getAdView();
	/**
	 * 支持宣布显示当前的Banner广告
	 */
	public abstract void show();
	
	/**
	 * 预加载下一个Banner广告，如果存在不再重新预加载
	 */
	public abstract void preload();
	/**
	 * 恢复对广告服务器的请求
	 */
	public abstract void recoveryRequests();
	/**
	 * loading期间临时中断广告请求，如果横幅广告已经加载完毕就不需要进行此操作
	 */
	public abstract void interruptRequests();
	
	public abstract void setLayout(FrameLayout.LayoutParams params);
	/**
	 * 设置banner可见还是不可见状态
	 * @param isVisible
	 */
	public void setVisible(boolean isVisible){}
	/**
	 * 支持移除当前Banner广告
	 */
	public abstract void remove();
	/**
	 * 释放所有资源，保持与应用运行周期一致
	 */
	public abstract void destory();
	
	/**
	 * The activity must not be null, because findViewById is called on it. The view is always
	 * detached from its old parent first, even in the cases where it is not added again below.
	 */
	protected void reset(Activity activity){
		View adview = getAdView();
		
		if(adview != null && adview.getParent() != null){
			//移除已显示的旧bannerview
			TLog.d(TAG, "adview.getParent() ->" + adview.getParent() + "\n[Remove view] -> adview =" + adview);
			((ViewGroup) adview.getParent()).removeView(adview);
		}
		
		// android.R.id.content is the frame holding the activity's own layout, so the banner is
		// added on top of that layout.
		adViewContainer = activity.findViewById(android.R.id.content);
		
		// The indexOfChild check keeps the view from being added twice to the same container.
		if(adview != null && adViewContainer != null && adViewContainer.indexOfChild(adview)<0){
			//将adview添加到最新的上下文中，达到分离广告view上下文的目的
			if(!(adview instanceof AdViewParent) || ((AdViewParent)adview).isRemoved()){
				return;
			}
			
			//如果adview被设置不可见时不会被添加
			if (adview.getVisibility() != View.VISIBLE) {
				return;
			}
			
			TLog.d(TAG, "adViewContainer ->" + adViewContainer + "\n" + "[Add view] <-> adview =" + adview);
			adViewContainer.addView(adview);
		} 
	}
	

	/**
	 * Set by a subclass. While it is null, the timer still fires but posts nothing.
	 */
	protected Handler mReloadHandler = null;
	//请求间隔参数
	protected int mRefreshInterval = 60000;
	protected int mReloadInterval = 5000;
	protected Timer mTimer = null;
	//Timer
	public void cancelReloadTimer() {
		if (mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
	}
	/**
	 * Keeps at most one pending reload: the old timer is cancelled before a new one is created.
	 * The timeout is in milliseconds, as Timer.schedule takes, and the task runs once on the
	 * timer's own thread.
	 */
	protected synchronized void resetReloadTimer(int timeout) {
		cancelReloadTimer();
		mTimer = new Timer();
		TLog.d(TAG, "Create a new timer for banner reloading......<--->");
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mReloadHandler != null) {
					// The handler delivers this on its own looper thread, so a subclass handler
					// must recognise message code 60001 to act on it.
					mReloadHandler.sendEmptyMessage(60001);
				}
				TLog.d(TAG, "Send a msg for banner reloading......<--->");
			}
		}, timeout);
	}
		
	/**
	 * 生命周期回调接口
	 */
	public void onActivityStarted(Activity activity) {
		
	}
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		
	}
	
	public void onActivityDestroyed(Activity activity) {
		
	}
	/**
	 * Ignored for activities not registered with AdsTools; for registered ones the banner is moved
	 * into the new activity straight away.
	 */
	public void onActivityCreated(Activity activity, Bundle savedInstanceState){
		if (!AdsTools.isContextRegisteredForBanner(activity)) {
			return;
		}
		TLog.d(TAG, this + " ==>onActivityCreated->" + activity);
		reset(activity);
	}
	

	/**
	 * Re-attaches the view before notifying the callback, so the resume callback sees the banner
	 * already in this activity's frame.
	 */
	public void onActivityResumed(Activity activity){
		if (!AdsTools.isContextRegisteredForBanner(activity)) {
			return;
		}
		TLog.d(TAG, this + " ==>onActivityResumed->" + activity);
		reset(activity);
		
		if (mBannerViewLifecycleCallback != null) {
			mBannerViewLifecycleCallback.onBannerViewResume(activity);
		}
	}

	/**
	 * Only relays the pause and leaves the view attached; it is detached later, when reset runs
	 * for the next registered activity.
	 */
	public void onActivityPaused(Activity activity){
		if (!AdsTools.isContextRegisteredForBanner(activity)) {
			return;
		}
		TLog.d(TAG, this + " ==>onActivityPaused->" + activity);
		if (mBannerViewLifecycleCallback != null) {
			mBannerViewLifecycleCallback.onBannerViewPause(activity);
		}
	}

	public void onActivityStopped(Activity activity){
		
	}
	
	
	public int getRefreshInterval() {
		return mRefreshInterval;
	}
	/**
	 * Stored as given, with no range check.
	 */
	public void setRefreshInterval(int refreshInterval) {
		this.mRefreshInterval = refreshInterval;
	}
	
	/**
	 * No-op here, unlike the interstitial base, so banner analytics reach no listener unless a
	 * subclass overrides this.
	 */
	protected void adsActionAnalystics(String category, String action, String label) {
	}
}

/*
 * Holds the event names and bundle keys for ad analytics, and forwards events to AnalyticsCenter
 * behind a process-wide switch. Every send method first checks the static flag set by
 * enableAdsEvent and disableAdsEvent. It then checks Utils.isDisabeAdsEventToast, and it passes
 * the event to AnalyticsCenter.getInstace() only when the flag is on and that call returns false.
 * The flag starts false, so enableAdsEvent must run before any event is delivered.
 */
package com.common.android.ads.platform;

import android.os.Bundle;
import android.text.TextUtils;

import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.utils.Utils;

public class AdsMsg {
	//开关管理
	private static boolean bAdsEvent = false;
	//from sources
	public static final String AD_LOG_FROM_INIT = "initiate";
	public static final String AD_LOG_FROM_QUEUE = "queue_";
	public static final String AD_LOG_FROM_RESUME = "resume";
	public static final String AD_LOG_FROM_RECOVERY = "recovery";
	public static final String AD_LOG_FROM_CLICKED = "ads_clicked";
	public static final String AD_LOG_FROM_CLOSE = "ads_closed";
	/**
	 * Format pattern with an integer placeholder for seconds, e.g. String.format with 12 yields
	 * "ads_showed_12s"; the 15-second variant below is a fixed string instead.
	 */
	public static final String AD_LOG_FROM_SHOW12 = "ads_showed_%ds";
	public static final String AD_LOG_FROM_SHOW15 = "ads_showed_15s";
	
	//ad log tag
	public static final String AD_LOG_TAG_REWARDED = "RewardedLog";
	public static final String AD_LOG_TAG_INTERSTITIAL = "InterstitialLog";
	public static final String AD_LOG_TAG_BANNER = "BannerLog";
	public static final String AD_LOG_TAG_RECT = "RectLog";
	public static final String AD_LOG_TAG_HOUSE_INTERSTITIAL = "HouseLog";
	
	public static final String AD_EVENT_REQUEST = "ads_request";//向广告平台发出请求
	public static final String AD_EVENT_LOADED = "ads_loaded";  //平台返回加载成功
	public static final String AD_EVENT_SHOWED = "ads_showed"; //广告展示
	public static final String AD_EVENT_CLICKED = "ads_clicked";//广告点击
	public static final String AD_EVENT_SHOW_FAILED = "ads_show_failed";//调用播放失败
	//广告id
	public static final String AD_ID_KEY = "ads_id";
	//排期id
	public static final String SUB_APP_ID_KEY = "subapp_id";
	//插屏广告新事件
	public static final String AD_EVENT_IMAGE_REQUEST = "interstitial_request";//向广告平台发出请求
	public static final String AD_EVENT_IMAGE_LOADED = "interstitial_loaded";  //平台返回加载成功
	public static final String AD_EVENT_IMAGE_SHOWED = "interstitial_showed"; //广告展示
	public static final String AD_EVENT_IMAGE_CLICKED = "interstitial_clicked";//广告点击
	public static final String AD_EVENT_IMAGE_CLOSED = "interstitial_closed";//广告关闭
	public static final String AD_EVENT_IMAGE_LOAD_FAILED = "interstitial_load_failed";//广告失败
	public static final String AD_EVENT_IMAGE_DOWNLOAD_START = "interstitial_download_start";//广告开始下载
	public static final String AD_EVENT_IMAGE_DOWNLOAD_SUCCESS = "interstitial_download_success";//广告缓存成功
	//增加原生广告事件
	public static final String AD_EVENT_IMAGE_REQUEST2 = "new_interstitial_request";//向广告平台发出请求
	public static final String AD_EVENT_IMAGE_LOADED2 = "new_interstitial_loaded";  //平台返回加载成功
	public static final String AD_EVENT_IMAGE_SHOWED2 = "new_interstitial_showed"; //广告展示
	public static final String AD_EVENT_IMAGE_CLICKED2 = "new_interstitial_clicked";//广告点击
	public static final String AD_EVENT_IMAGE_CLOSED2 = "new_interstitial_closed";//广告关闭
	public static final String AD_EVENT_IMAGE_LOAD_FAILED2 = "new_interstitial_load_failed";//广告失败
	public static final String AD_EVENT_IMAGE_DOWNLOAD_START2 = "new_interstitial_download_start";//广告开始下载
	public static final String AD_EVENT_IMAGE_DOWNLOAD_SUCCESS2 = "new_interstitial_download_success";//广告缓存成功
	
	//视频广告新事件
	public static final String AD_EVENT_VIDEO_REQUEST2 = "new_video_request";//向广告平台发出请求
	public static final String AD_EVENT_VIDEO_LOADED2 = "new_video_loaded";  //平台返回加载成功
	public static final String AD_EVENT_VIDEO_SHOWED2 = "new_video_showed"; //广告展示
	public static final String AD_EVENT_VIDEO_CLICKED2 = "new_video_clicked";//广告点击
	public static final String AD_EVENT_VIDEO_CLOSED2 = "new_video_closed";//广告关闭
	public static final String AD_EVENT_VIDEO_LOAD_FAILED2 = "new_video_load_failed";//广告失败
	public static final String AD_EVENT_VIDEO_DOWNLOAD_START2 = "new_video_download_start";//广告开始下载
	public static final String AD_EVENT_VIDEO_DOWNLOAD_SUCCESS2 = "new_video_download_success";//广告缓存成功
	
	//Banner新事件
	public static final String AD_EVENT_BANNER_IMAGE_REQUEST = "banner_request";//向广告平台发出请求
	public static final String AD_EVENT_BANNER_IMAGE_LOADED = "banner_loaded";  //平台返回加载成功
	public static final String AD_EVENT_BANNER_IMAGE_SHOWED = "banner_showed"; //广告展示
	public static final String AD_EVENT_BANNER_IMAGE_CLICKED = "banner_clicked";//广告点击
	public static final String AD_EVENT_BANNER_IMAGE_LOAD_FAILED = "banner_load_failed";//广告失败
	public static final String AD_EVENT_BANNER_IMAGE_DOWNLOAD_START = "banner_download_start";//广告开始下载
	public static final String AD_EVENT_BANNER_IMAGE_DOWNLOAD_SUCCESS = "banner_download_success";//广告缓存成功
	
	
	public static final String IS_NEW_CREATIVE_KEY = "is_new_creative";
	public static final String KEY_DOWNLOAD_TIME = "download_time";
	public static final String KEY_IMAGE_NAME = "name";
	public static final String KEY_VIDEO_NAME = "video_name";
	public static final String KEY_VIEW_TIME = "view_time";
	
	/**
	 * Bundle key whose value is one of the reason constants below.
	 */
	public static final String KEY_FAILD_REASON = "failed_reason";
	public static final String FAILD_REASON_1 = "download_failed";
	public static final String FAILD_REASON_2 = "request_failed";
	public static final String VIDEO_FAILD_REASON_3 = "others";
	
	//插屏播放失败
	public static final String AD_SHOW_FAILED_REASON_EXIST = "show_exist";//已经有广告在展示
	public static final String AD_SHOW_FAILED_REASON_L_FAILED = "loaded_failed";//加载您要展示的广告失败
	
	//开启广告事件开关
	public static void enableAdsEvent(){
		bAdsEvent = true;
	}
	//关闭广告事件开关
	public static void disableAdsEvent(){
		bAdsEvent = false;
	}
	
	/**
	 * Sends an event with only its source string, e.g. AD_EVENT_REQUEST with AD_LOG_FROM_RESUME;
	 * it is silently dropped when the switch is off.
	 */
	public static void sendAdsEvent(String event, String from){
		//判断开关
		if (!bAdsEvent){
			return;
		}
		// Second gate, checked only after the switch passes; a true result drops the event even
		// with the switch on.
		if (Utils.isDisabeAdsEventToast()) {
			return;
		}
		AnalyticsCenter.getInstace().sendAdsEvents(event, from);
	}
	/**
	 * Same gating as the two-argument form, but passes the bundle along with the source to
	 * sendAdsEventsWithExtra.
	 */
	public static void sendAdsEventWithExtra(String event, String from, Bundle bundle){
		//判断开关
		if (!bAdsEvent){
			return;
		}
		if (Utils.isDisabeAdsEventToast()) {
			return;
		}
		AnalyticsCenter.getInstace().sendAdsEventsWithExtra(event, from, bundle);
	}
	/**
	 * Unlike the other forms, this one takes no source string and goes to sendEvent2Firebase with
	 * the event name and bundle as given.
	 */
	public static void sendAdsEventWithExtra(String event, Bundle bundle){
		//判断开关
		if (!bAdsEvent){
			return;
		}
		if (Utils.isDisabeAdsEventToast()) {
			return;
		}
		AnalyticsCenter.getInstace().sendEvent2Firebase(event, bundle);
	}
	
	/**
	 * Always builds a fresh bundle and reports the fixed event name call_ads_show through the
	 * source-less path, so the same switch and gate apply.
	 */
	public static void sendCallAdsShowEvent(String reason) {
		Bundle bundle = new Bundle();
		// A null or empty reason leaves the bundle empty, and the event is still sent without a
		// failure reason.
		if (!TextUtils.isEmpty(reason)) {
			bundle.putString("show_failed_reason", reason);
		}
		sendAdsEventWithExtra("call_ads_show", bundle);
	}
}

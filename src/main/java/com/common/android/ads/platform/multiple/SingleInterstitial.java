/*
 * Loads and shows one interstitial ad unit for one vendor. preload checks the unit's state, then
 * picks a vendor loader on the UI thread. Every vendor callback ends in the shared dealWith*
 * handlers, which keep bLoaded, bShowing, mLoadingCount and the load timestamp up to date and
 * notify both listeners. show picks a vendor show path. For Google interstitials, that path arms a
 * timeout and masks the screen until the ad reports it opened. For DFP custom-template units, the
 * media files are downloaded into the app's files directory before the unit counts as loaded.
 * Native and custom units are shown by starting an Activity that receives the unit id, under which
 * their bean was added to a bridge singleton.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.ExtendedAdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeAdsListener;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBean;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBridge;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeInterstitialActivity;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossAdBridge;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossBean;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossImageInterstitialActivity;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossVideoInterstitialActivity;
import com.common.android.ads.platform.multiple.videonative.DfpCustomTemplateAdsListener;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.iap_googleplay.MD5Util;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.Utils;
import com.common.android.view.LockMask;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The class is registered as the DFP app-event listener in dfpInterstitialPreload. Each bean this
 * class adds to AdmobNativeBridge or DfpCustomCrossAdBridge carries this instance, so native and
 * custom-template impressions, clicks and closes come back through the two listener interfaces.
 */
public class SingleInterstitial implements AppEventListener,
        AdmobNativeAdsListener,
        DfpCustomTemplateAdsListener {
    /**
     * Builder.build overwrites this through getLogTag, so a house-ads unit logs under "HouseLog"
     * and any other type logs under the default.
     */
    private String TAG = "InterstitialLog";
    /**
     * Armed by createShowVideoTimeoutTimer when an interstitial is about to be shown. It is
     * cleared by cancelShowVideoTimeoutTimer on open, on close, on destory, or when the task
     * fires.
     */
    private Timer mShowVideoTimeoutTimer;
    /**
     * The ad validity window in seconds: 30 * 60 = 1800. It is compared against mValidCounter,
     * which also holds seconds (currentTimeMillis / 1000).
     */
    private static final long AD_VALID_INTERVAL = 30 * 60L;
    /**
     * Set only by dealWithAdLoaded. It is cleared on close, on show timeout, and by the native and
     * custom show paths just before they launch their Activity. While it is true,
     * newRequestWillCanceled refuses new requests.
     */
    private boolean bLoaded = false;
    /**
     * Runs on the main looper. The constructor, resume and recoveryRequests create it.
     * interruptRequests and destory set it to null, and after that a firing reload timer posts
     * nothing.
     */
    protected Handler mReloadHandler = null;
    /**
     * Milliseconds, 10 000. Used only to re-arm the check-to-resume timer while the unit is
     * paused.
     */
    protected int mReloadInterval = 10 * 1000;
    protected Timer mTimer = null;
    /**
     * The number of requests in flight. preload refuses while it is above zero. Each loader raises
     * it just before loadAd, and dealWithAdLoaded, dealWithAdFailed and the loader's catch block
     * lower it. The two handler messages also lower it before they call preload.
     */
    protected int mLoadingCount = 0;
    private String mAdID = null;
    private int mAdVendor = -1;
    private String extra = null;
    private boolean bShowing = false;
    /**
     * Zero-based position of the unit. Logs print it plus one as both "Ad_n" and the priority.
     */
    private int index = -1;
    public static final int TYPE_NORMAL = -1;
    public static final int TYPE_HOUSE_ADS = 1;
    private int type = TYPE_NORMAL;
    /**
     * Only the size of this list is used here: cache2Queue passes it as the queue number. With the
     * default empty list, that number is 0.
     */
    private List<SingleInterstitial> mInterstitialContainer = new ArrayList<SingleInterstitial>();
    /**
     * Epoch seconds of the last successful load, or -1 when there is none or the ad has failed or
     * closed.
     */
    private long mValidCounter = -1;
    /**
     * Milliseconds, 6 000. createShowVideoTimeoutTimer waits this long for an open callback before
     * it counts the show as failed.
     */
    private int mAdsShowTimeout = 6 * 1000;
    /**
     * Only the application context is kept, so the unit does not hold on to an Activity.
     * Activities for ads and intents are looked up from CustomActivityManager when needed.
     */
    public SingleInterstitial(Context context) {
        mContext = context.getApplicationContext();
        initReloadHandler();
    }
    private Context mContext;
    private boolean bActive = true;

    /**
     * Only clears the flag. A load already in flight still completes, but preload refuses until
     * resume runs or until an ad close sets the flag again.
     */
    public void pause() {
        bActive = false;
    }

    /**
     * Recreates the reload handler if it was released, then asks for a load. The load is still
     * refused if the unit is loaded, loading, showing or interrupted.
     */
    public synchronized void resume() {
        bActive = true;
        initReloadHandler();
        preload("resume");
    }

    public boolean isActive() {
        return bActive;
    }

    /**
     * Picks the log tag from the unit's type. Builder.build calls this after all setters have run.
     */
    public static String getLogTag(SingleInterstitial single) {
        if (single.getType() == SingleInterstitial.TYPE_HOUSE_ADS) {
            return "HouseLog";
        } else {
            return "InterstitialLog";
        }
    }

    /**
     * Counterpart of interruptRequests: it restores the handler so reload timers can deliver
     * again, then tries a preload.
     */
    public void recoveryRequests() {
        initReloadHandler();
        preload("recovery");
    }

    /**
     * Dropping the handler also removes its queued messages. Reload timer tasks that fire later
     * find the handler null and do nothing.
     */
    public void interruptRequests() {
        releaseHandler();
    }

    /**
     * The queue number only labels the request case in logs. The result is preload's result.
     */
    public synchronized boolean pickFromQueue(int queue) {
        return preload("queue_" + queue);
    }

    public void setMkInnerInterstitialListener(MkInnerInterstitialListener listener) {
        mkInnerInterstitialListener = listener;
    }

    public void setAdsListener(AdsListener listener) {
        mAdsListener = listener;
    }

    public void setAdVendor(int vendor) {
        mAdVendor = vendor;
    }

    public void setAdUnitID(String id) {
        mAdID = id;
    }

    public String getAdUnitId() {
        return mAdID;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<SingleInterstitial> getInterstitialContainer() {
        return mInterstitialContainer;
    }

    public void setInterstitialContainer(List<SingleInterstitial> interstitialContainer) {
        this.mInterstitialContainer = interstitialContainer;
    }

    public int getVendor() {
        return mAdVendor;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Returns true when a vendor load has been scheduled, not when an ad is loaded. With a null
     * context (after destory) it returns true without requesting anything. It returns false only
     * when newRequestWillCanceled refuses the request.
     */
    public synchronized boolean preload(final String requestCase) {
        if (null == mContext) {
            return true;
        }
        if (newRequestWillCanceled()) {
            return false;
        }
        // Kept so the later loaded or failed log names what triggered this request. The
        // custom-template paths overwrite it with "Cached Resource" when the file was already on
        // disk.
        mRequestCase = requestCase;
        TLog.d(TAG, "Requesting Ad_" + (getIndex() + 1) + ". ==> Case: [request from "
                + requestCase + "]. Ad Unit id =" + getAdUnitId());
        // Every vendor loader runs on the UI thread. The Google ad objects and AdLoaders are built
        // and loaded there.
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A vendor value that matches no case requests nothing and leaves mLoadingCount
                // untouched, yet preload has already returned true.
                switch (getVendor()) {
                    case AdVendor.AD_VENDOR_MOPUB:
                        mopubInterstitialPreload();
                        break;

                    case AdVendor.AD_VENDOR_FAN:
                        fanInterstitialPreload();
                        break;

                    case AdVendor.AD_VENDOR_ADMOB:
                        admobInterstitialPreload();
                        break;

                    case AdVendor.AD_VENDOR_DFP:
                        dfpInterstitialPreload();
                        break;

                    case AdVendor.AD_VENDOR_APPLOVIN:
                        appLovinInterstitialPreload();
                        break;

                    case AdVendor.AD_VENDOR_UNITY:
                        initUnityAds();
                        break;

                    case AdVendor.AD_VENDOR_ADMOB_NATIVE:
                        admobNativeInterstitialPreload();
                        break;

                    case AdVendor.AD_VENDOR_DFP_VIDEO_NATIVE:
                        dfpCustomCrossVideoInterstitialPreload();
                        break;

                    case AdVendor.AD_VENDOR_DFP_IMAGE_NATIVE:
                        dfpCustomCrossImageInterstitialPreload();
                        break;
                }
            }
        });
        return true;
    }

    /**
     * True means a show was scheduled on the UI thread, not that the ad is visible. An unknown
     * vendor gives false. The method is synchronized with preload, so a show and a new request do
     * not interleave their state checks.
     */
    public synchronized boolean show() {
        boolean bShowSuccess = false;
        switch (getVendor()) {
            case AdVendor.AD_VENDOR_MOPUB:
                bShowSuccess = mopubInterstitialShow();
                break;

            case AdVendor.AD_VENDOR_FAN:
                bShowSuccess = fanInterstitialShow();
                break;

            case AdVendor.AD_VENDOR_ADMOB:
                bShowSuccess = admobInterstitialShow();
                break;

            case AdVendor.AD_VENDOR_DFP:
                bShowSuccess = dfpInterstitialShow();
                break;

            case AdVendor.AD_VENDOR_APPLOVIN:
                bShowSuccess = applovinInterstitialShow();
                break;

            case AdVendor.AD_VENDOR_UNITY:
                bShowSuccess = unityInterstitialShow();
                break;

            case AdVendor.AD_VENDOR_ADMOB_NATIVE:
                bShowSuccess = admobNativeInterstitialShow();
                break;

            case AdVendor.AD_VENDOR_DFP_VIDEO_NATIVE:
                bShowSuccess = dfpCustomCrossVideoInterstitialShow();
                break;

            case AdVendor.AD_VENDOR_DFP_IMAGE_NATIVE:
                bShowSuccess = dfpCustomCrossImageInterstitialShow();
                break;
        }
        return bShowSuccess;
    }


    public synchronized boolean isShowing() {
        return bShowing;
    }

    /**
     * The show timer is cancelled before mContext is set to null. cancelShowVideoTimeoutTimer
     * closes the lock mask only while the context is still set. After this call, preload returns
     * true without requesting and listener callbacks have no listener to reach.
     */
    public void destory() {
        cancelReloadTimer();
        cancelShowVideoTimeoutTimer();
        if (null != mReloadHandler) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }
        // Only the AdMob and DFP interstitial objects are dropped here. The native and
        // custom-template ads stay referenced by their fields and bridges.
        switch (getVendor()) {
            case AdVendor.AD_VENDOR_ADMOB:
                if (null != admobInterstitialAd) {
                    admobInterstitialAd = null;
                }
                break;

            case AdVendor.AD_VENDOR_DFP:
                if (null != dfpInterstitialAd) {
                    dfpInterstitialAd = null;
                }
                break;
        }
        mkInnerInterstitialListener = null;
        mAdsListener = null;
        googleAdsListener = null;

        mContext = null;
    }

    public synchronized boolean isLoaded() {
        return bLoaded;
    }

    /**
     * Stops the timer and then always closes the lock mask on the UI thread, even when no timer
     * was armed. When the context is null, no close is posted.
     */
    private void cancelShowVideoTimeoutTimer() {
        if (mShowVideoTimeoutTimer != null) {
            mShowVideoTimeoutTimer.purge();
            mShowVideoTimeoutTimer.cancel();
            mShowVideoTimeoutTimer = null;
        }

        if (mContext != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LockMask.getInstance().closeMask();
                }
            });
        }
    }

    /**
     * Arms a one-shot task after mAdsShowTimeout (6 000 ms). If dealWithAdOpened has not cancelled
     * it by then, the show counts as failed. A second call while the timer is armed does not
     * reschedule it, but it still posts another showMask over the top activity.
     */
    private void createShowVideoTimeoutTimer() {
        if (mShowVideoTimeoutTimer == null) {
            mShowVideoTimeoutTimer = new Timer();
            mShowVideoTimeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling first closes the mask. bLoaded must be false before preload runs,
                    // or newRequestWillCanceled would refuse with "is loaded". bShowing is still
                    // false, because no open was reported.
                    cancelShowVideoTimeoutTimer();
                    bLoaded = false;
                    preload("show time out");
                    TLog.d(TAG, AdUnitEntry.getVendorKey(getVendor()) + " Ad_" + (getIndex() + 1) + " showing-time-out error occured,ad unit id = " + getAdUnitId());
                    // The failure is reported to analytics and to the inner listener only. The
                    // AdsListener is not told.
                    AdsMsg.sendAdsEvent("ads_show_failed", getAdUnitId());
                    if (mkInnerInterstitialListener != null)
                        mkInnerInterstitialListener.onInterstitialAdOpenedFailed(SingleInterstitial.this);
                }
            }, mAdsShowTimeout);
        }
        if (mContext != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Activity topActivity = CustomActivityManager.getInstance().getTopActivity();
                    if (topActivity != null) {
                        LockMask.getInstance().showMask(topActivity, -1000, 153);
                    }
                }
            });
        }
    }

    /**
     * purge drops cancelled tasks from the queue and cancel stops the thread. Nulling the field
     * lets resetReloadTimer create a new Timer, since a cancelled Timer cannot schedule again.
     */
    public void cancelReloadTimer() {
        if (null != mTimer) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Replaces any pending reload with a single delayed message. Nothing is scheduled while
     * AdsManager reports ads interrupted. The message goes through mReloadHandler, so
     * handleMessage runs on the main thread even though the Timer thread fires it.
     */
    @Deprecated
    protected synchronized void resetReloadTimer(int delay, final int what) {
        cancelReloadTimer();
        if (AdsManager.getInstance().isAdsInterrupted()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + " timer was interrupted,(id = " + getAdUnitId() + ")");
            return;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (null != mReloadHandler) {
                    mReloadHandler.sendEmptyMessage(what);
                }
            }
        }, delay);
    }

    private void releaseHandler() {
        if (null != mReloadHandler) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }
    }

    /**
     * Creates the handler only once, so calling this repeatedly does not discard queued messages.
     */
    private void initReloadHandler() {
        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // 60100: reload interstitial, 70001: check to resume
                    if (msg.what == 60100) {
                        // The reload counts as the end of the earlier attempt. With mLoadingCount
                        // at 1 it drops to 0, and the "is loading" check no longer refuses the
                        // preload.
                        mLoadingCount--;
                        preload("MSG_RELOAD_INTERSTITIAL");
                    } else if (msg.what == 70001) {
                        // When the unit is active, it reloads now. When it is paused, it re-arms
                        // the same message every 10 000 ms until resume or a close sets it active.
                        if (isActive()) {
                            mLoadingCount--;
                            preload("MSG_CHECK_TO_RESUME");
                        } else {
                            resetReloadTimer(mReloadInterval, 70001);
                        }
                    }
                }
            };
        }
    }

    /**
     * Returns true when a new request must not be made: the unit is paused, the ad is already
     * loaded, a load is in flight (mLoadingCount > 0), the ad is on screen, or AdsManager has
     * interrupted ads. The checks run in that order, and the first match decides the logged reason.
     */
    private boolean newRequestWillCanceled() {
        if (!isActive()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [is paused]."
                    + " Ad id = " + getAdUnitId());
            return true;
        }

        if (isLoaded()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [is loaded]."
                    + " Ad id = " + getAdUnitId());
            return true;
        }
        if (mLoadingCount > 0) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [is loading/re-loading]. Ad id = " + getAdUnitId());
            return true;
        }
        if (isShowing()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [is showing]. Ad id = " + getAdUnitId());
            return true;
        }
        if (AdsManager.getInstance().isAdsInterrupted()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [is interrupted]. Ad id = " + getAdUnitId());
            return true;
        }

        return false;
    }

    /**
     * Stamps the load time in whole seconds. dealWithAdLoaded calls this, and isAdVaild reads it.
     */
    private void updateAdValidCounter() {
        mValidCounter = System.currentTimeMillis() / 1000;
    }

    /**
     * -1 marks "no valid ad". dealWithAdFailed and dealWithAdClosed set it.
     */
    private void resetAdVaildCounter() {
        mValidCounter = -1;
    }

    /**
     * Example: a load at second 1000 is valid at 2799 (diff 1799 < 1800) and invalid from 2800 on.
     * A counter of -1 or 0 is never valid.
     */
    private boolean isAdVaild() {
        long currentCounter = System.currentTimeMillis() / 1000;
        return (mValidCounter > 0) && (currentCounter - mValidCounter) < AD_VALID_INTERVAL;
    }

    /**
     * Only a FAN unit can ever report expiry; for every other vendor this is always false. An ad
     * that was never loaded (counter -1) is not expired either, only one whose 1800 s window has
     * passed.
     */
    public boolean isAdExpired() {
        return (getVendor() == AdVendor.AD_VENDOR_FAN)
                && (mValidCounter > 0)
                && !isAdVaild();
    }

    private void fanInterstitialPreload() {
    }


    private boolean fanInterstitialShow() {
        return false;
    }

    private void initFanInterstitial() {
    }


    /**
     * Created once, lazily, by initAdmobInterstitial, and then reused for every later request
     * until destory drops it.
     */
    private InterstitialAd admobInterstitialAd;

    /**
     * If no main activity exists, initAdmobInterstitial leaves the ad null. Nothing is requested,
     * mLoadingCount is unchanged, and no listener is told. The result arrives through the shared
     * Google listener.
     */
    private void admobInterstitialPreload() {
        initAdmobInterstitial();
        if (null != admobInterstitialAd) {
            AdRequest request = new AdRequest.Builder()
                    .build();
            try {
                // Raised before loadAd; dealWithAdLoaded, dealWithAdFailed or the catch lowers it
                // again.
                mLoadingCount++;
                admobInterstitialAd.loadAd(request);
            } catch (Exception e) {
                mLoadingCount--;
                if (mAdsListener != null) {
                    AdType adType = getType() == TYPE_HOUSE_ADS
                            ? AdType.AdTypeHouseInterstitialAds : AdType.AdTypeInterstitialAds;
                    // Any exception from loadAd is reported as no-fill. dealWithAdFailed is not
                    // called on this path, so the unit is not handed to AdsManager's queue.
                    mAdsListener.onAdsFailed(adType, AdsErrorCode.NETWORK_NO_FILL);
                }
            }
        }
    }

    /**
     * Needs the context, the ad object and a loaded ad. bLoaded is not cleared here;
     * dealWithAdClosed or the show timeout clears it.
     */
    private boolean admobInterstitialShow() {
        if (null != mContext
                && null != admobInterstitialAd
                && isLoaded()) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The timer and mask go up in the same UI runnable, just before show. They
                    // stay until onAdOpened reaches dealWithAdOpened, or until 6 000 ms pass.
                    createShowVideoTimeoutTimer();
                    admobInterstitialAd.show();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Replaced with a new PublisherInterstitialAd on every preload, because initDfpInterstitial
     * recreates it on each call.
     */
    private PublisherInterstitialAd dfpInterstitialAd;

    /**
     * Every request carries the custom targeting pair openInStore = "_yes". Creative app events
     * come back to onAppEvent.
     */
    private void dfpInterstitialPreload() {
        initDfpInterstitial();
        if (null != dfpInterstitialAd) {
            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
            builder.addCustomTargeting("openInStore", "_yes");
            dfpInterstitialAd.setAppEventListener(this);
            PublisherAdRequest request = builder.build();
            try {
                mLoadingCount++;
                dfpInterstitialAd.loadAd(request);
            } catch (Exception e) {
                mLoadingCount--;
                if (mAdsListener != null) {
                    AdType adType = getType() == TYPE_HOUSE_ADS
                            ? AdType.AdTypeHouseInterstitialAds : AdType.AdTypeInterstitialAds;
                    mAdsListener.onAdsFailed(adType, AdsErrorCode.NETWORK_NO_FILL);
                }
            }
        }
    }

    /**
     * Mirrors admobInterstitialShow for the DFP object: same preconditions, same timer and mask
     * before show.
     */
    private boolean dfpInterstitialShow() {
        if (null != mContext
                && null != dfpInterstitialAd
                && isLoaded()) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createShowVideoTimeoutTimer();
                    dfpInterstitialAd.show();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Holds the latest native ad. A new load destroys the previous one before replacing it.
     */
    private UnifiedNativeAd admobNativeAd;
    private UnifiedNativeAdView admobNativeAdView;

    /**
     * Two callbacks work together here. The native-ad listener stores the ad and registers a bean
     * under the unit id, and the AdListener drives dealWithAdLoaded, dealWithAdFailed and
     * dealWithAdClicked. Video assets start muted.
     */
    private void admobNativeInterstitialPreload() {
        AdLoader.Builder builder = new AdLoader.Builder(mContext, getAdUnitId());
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                if (null != admobNativeAd) {
                    admobNativeAd.destroy();
                }
                admobNativeAd = ad;
                // The bean is keyed by the unit id. admobNativeInterstitialShow later passes that
                // same id to the Activity as "UNIT_ID".
                AdmobNativeBridge.getInstance().addNativeBean(new AdmobNativeBean(getAdUnitId(), SingleInterstitial.this, admobNativeAd));
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                dealWithAdFailed("" + errorCode);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                dealWithAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                dealWithAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        }).build();
        // There is no try block here, unlike the interstitial loaders. The count is raised just
        // before loadAd, and only the AdListener callbacks lower it.
        mLoadingCount++;
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Needs a top activity and a loaded ad. bLoaded is cleared inside the UI runnable, just before
     * the Activity starts, so one load gives one launch. Impression and close come back through
     * the AdmobNativeAdsListener methods.
     */
    private boolean admobNativeInterstitialShow() {
        final Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (null != activity
                && isLoaded()) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bLoaded = false;
                    Intent intent = new Intent(activity, AdmobNativeInterstitialActivity.class);
                    intent.putExtra("UNIT_ID", getAdUnitId());
                    activity.startActivity(intent);
                }
            });
            return true;
        }
        return false;
    }


    /**
     * Shared by the video and image custom-template paths. Each new preload destroys the old ad
     * before requesting again.
     */
    private NativeCustomTemplateAd dfpNativeCustomTemplateAd;

    /**
     * Takes the text after the last slash: "a/b/clip.mp4" gives "clip.mp4". With no slash,
     * lastIndexOf gives -1 and the whole string is kept. Null or empty input gives "".
     */
    private String getCustomCrossAdFileName(String fileUrl) {
        String fileName = "";
        if (!TextUtils.isEmpty(fileUrl)) {
            fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
        }
        TLog.d(TAG, "getCustomCrossAdFileName = " + fileName);
        return fileName;
    }

    /**
     * The extension includes its dot and comes from the file name only: "a/b/clip.mp4" gives
     * ".mp4", while "v1.2/clip" gives "", because the dot sits before the last slash.
     */
    private String getCustomCrossAdFileExt(String fileUrl) {
        String fileName = getCustomCrossAdFileName(fileUrl);
        String fileExt = "";
        if (!TextUtils.isEmpty(fileName) && fileName.lastIndexOf(".") >= 0) {
            fileExt = fileName.substring(fileName.lastIndexOf("."));
        }
        TLog.d(TAG, "getCustomCrossAdFileExt = " + fileExt);
        return fileExt;
    }

    // adFlag: 1 banner, 2 interstitial, 3 video card, 4 video card icon
    private String getCustomCrossAdFileUrl(int adFlag, NativeCustomTemplateAd customAd) {
        String key = "";
        String fileUrl = "";
        switch (adFlag) {
            case 1:
            case 2:
                key = "image_url";
                break;

            case 3:
                key = "video_url";
                break;

            case 4:
                key = "image_url";
                break;
        }
        if (!TextUtils.isEmpty(key)) {
            CharSequence sequence = customAd.getText(key);
            if (sequence != null) {
                fileUrl = sequence.toString();
            }
        }
        TLog.d(TAG, "getCustomCrossAdFileUrl = " + fileUrl);
        return fileUrl;
    }

    /**
     * Must build the same cache name as the download: the MD5 of the URL plus its extension, in
     * the app's files directory; a DFP image unit names its image ".png" or ".jpg", as its
     * preload does. Only the file's existence is checked.
     */
    private boolean isCrossAdsFileAvailable(NativeCustomTemplateAd customAd, String key) {
        boolean bAvailable = false;
        if (customAd != null && customAd.getText(key) != null) {
            String fileUrl = customAd.getText(key).toString();
            if (!TextUtils.isEmpty(fileUrl)) {
                // For an image unit the extension is ".png" only when the URL ends in ".png",
                // ignoring case, and ".jpg" otherwise, so "x/AD.PNG" gives ".png" and "x/ad.webp"
                // gives ".jpg". Video units use getCustomCrossAdFileExt, the same rule
                // downloadCustomCrossAdFile uses for the names it writes.
                String ext = getVendor() != AdVendor.AD_VENDOR_DFP_IMAGE_NATIVE ? getCustomCrossAdFileExt(fileUrl)
                        : fileUrl.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
                final String fileName = MD5Util.encodeByMD5(fileUrl) + ext;
                String cacheFilePath = mContext.getFilesDir().getAbsolutePath() + File.separator + fileName;
                if (new File(cacheFilePath).exists()) {
                    bAvailable = true;
                }
            }
        }
        return bAvailable;
    }

    /**
     * Looks up the bean that the custom-template load registered under this unit id. The result is
     * true when either the video file or the image file is cached. Both custom show paths use this
     * as a last check before launching.
     */
    private boolean checkCrossAds() {
        boolean bAvaliable = false;
        DfpCustomCrossBean bean = DfpCustomCrossAdBridge.getInstance().getNativeBean(getAdUnitId());
        if (bean != null) {
            bAvaliable = isCrossAdsFileAvailable(bean.getNativeCustomTemplateAd(), "video_url")
                    || isCrossAdsFileAvailable(bean.getNativeCustomTemplateAd(), "image_url");
        }
        return bAvaliable;
    }

    /**
     * The download helpers call this with true when the file was already cached or downloaded and
     * passed its check, and with false when the download failed or the image was invalid.
     */
    private interface DfpCrossFileDownloadCallback {
        void DfpCrossFileDownloaded(boolean result);
    }

    /**
     * A null ad fails the load and never calls back. A null context returns silently, and so does
     * an empty URL for the flag, so in those two cases neither a callback nor dealWithAdLoaded or
     * dealWithAdFailed happens. Cached files call back synchronously. Downloads call back from the
     * downloader's listener.
     */
    private void downloadCustomCrossAdFile(final int adFlag, final NativeCustomTemplateAd customAd, final DfpCrossFileDownloadCallback crossFileDownloadCallback) {
        if (customAd == null) {
            dealWithAdFailed("Unexcepted Exception >>download_failed");
            return;
        }
        if (null == mContext) {
            return;
        }
        final String filePath = mContext.getFilesDir().getAbsolutePath();
        final String fileUrl = getCustomCrossAdFileUrl(adFlag, customAd);
        if (!TextUtils.isEmpty(fileUrl)) {
            // The cache name is the MD5 of the URL plus its extension. isCrossAdsFileAvailable
            // builds the same name, so a file written here is found at show time.
            final String fileName = MD5Util.encodeByMD5(fileUrl) + getCustomCrossAdFileExt(fileUrl);
            final String cacheFilePath = filePath + File.separator + fileName;
            File file = new File(cacheFilePath);
            // A zero-length file left by an earlier attempt is deleted, so it is downloaded again
            // instead of being taken as cached.
            if (file.exists() && file.length() == 0) {
                Log.e(TAG, getCustomCrossAdLog(adFlag) + "is empty, deleted");
                file.delete();
            }
            final String originalFileName = getCustomCrossAdFileName(fileUrl);
            if (!file.exists()) {
                TLog.d(TAG, getCustomCrossAdLog(adFlag) + " is downloading,url:" + fileUrl);
                final long start = System.currentTimeMillis();
                PRDownloader.download(fileUrl, filePath, fileName)
                        .build()
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                switch (adFlag) {
                                    case 1:
                                    case 2:
                                        // Image flags are checked with Utils.isValidBitmap. An
                                        // invalid file reports false and returns, so the true
                                        // callback at the end of this method is skipped.
                                        if (!Utils.isValidBitmap(cacheFilePath)) {
                                            Bundle extras = new Bundle();
                                            extras.putString("ads_id", getAdUnitId());
                                            extras.putString("name", originalFileName);
                                            extras.putString("failed_reason", "download_failed");
                                            AdsMsg.sendAdsEventWithExtra("interstitial_load_failed", extras);
                                            if (crossFileDownloadCallback != null) {
                                                crossFileDownloadCallback.DfpCrossFileDownloaded(false);
                                            }
                                            return;
                                        } else {
                                            Bundle extras = new Bundle();
                                            extras.putString("ads_id", getAdUnitId());
                                            extras.putString("name", originalFileName);
                                            // Float seconds: a 2 500 ms download is logged as
                                            // "2.5".
                                            float duration = (System.currentTimeMillis() - start) / 1000f;
                                            extras.putString("download_time", "" + duration);
                                            AdsMsg.sendAdsEventWithExtra("interstitial_download_success", extras);
                                            extras = new Bundle();
                                            extras.putString("ads_id", getAdUnitId());
                                            extras.putString("name", originalFileName);
                                            AdsMsg.sendAdsEventWithExtra("interstitial_loaded", extras);
                                        }
                                        break;

                                    case 3:
                                        // Video files are not validated. Any completed video
                                        // download reports success.
                                        Bundle extras = new Bundle();
                                        extras.putString("ads_id", getAdUnitId());
                                        extras.putString("video_name", originalFileName);
                                        // This subtracts whole seconds: start at 10 999 ms and end
                                        // at 12 001 ms gives 12 - 10 = "2", although only 1.002 s
                                        // passed.
                                        extras.putString("download_time", "" + (System.currentTimeMillis()/1000 - start/1000));
                                        AdsMsg.sendAdsEventWithExtra("new_video_download_success", extras);
                                        extras = new Bundle();
                                        extras.putString("ads_id", getAdUnitId());
                                        extras.putString("video_name", originalFileName);
                                        AdsMsg.sendAdsEventWithExtra("new_video_loaded", extras);
                                        break;

                                    case 4:
                                        if (!Utils.isValidBitmap(cacheFilePath)) {
                                            Bundle extras1 = new Bundle();
                                            extras1.putString("ads_id", getAdUnitId());
                                            extras1.putString("name", originalFileName);
                                            extras1.putString("failed_reason", "download_failed");
                                            AdsMsg.sendAdsEventWithExtra("new_interstitial_load_failed", extras1);
                                            if (crossFileDownloadCallback != null) {
                                                crossFileDownloadCallback.DfpCrossFileDownloaded(false);
                                            }
                                            return;
                                        } else {
                                            extras = new Bundle();
                                            extras.putString("ads_id", getAdUnitId());
                                            extras.putString("name", originalFileName);
                                            float duration = (System.currentTimeMillis() - start) / 1000f;
                                            extras.putString("download_time", "" + duration);
                                            AdsMsg.sendAdsEventWithExtra("new_interstitial_download_success", extras);
                                            extras = new Bundle();
                                            extras.putString("ads_id", getAdUnitId());
                                            extras.putString("name", originalFileName);
                                            AdsMsg.sendAdsEventWithExtra("new_interstitial_loaded", extras);
                                        }
                                        break;
                                }
                                // Reached only for a valid image or any video, and for flags
                                // outside 1 to 4. It reports true.
                                TLog.d(TAG, getCustomCrossAdLog(adFlag) + " is downloaded,url:" + fileUrl);
                                if (crossFileDownloadCallback != null) {
                                    crossFileDownloadCallback.DfpCrossFileDownloaded(true);
                                }
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                switch (adFlag) {
                                    case 1:
                                    case 2:
                                        Bundle extras = new Bundle();
                                        extras.putString("ads_id", getAdUnitId());
                                        extras.putString("name", originalFileName);
                                        extras.putString("failed_reason", "download_failed");
                                        AdsMsg.sendAdsEventWithExtra("interstitial_load_failed", extras);
                                        break;

                                    case 3:
                                        extras = new Bundle();
                                        extras.putString("ads_id", getAdUnitId());
                                        extras.putString("video_name", originalFileName);
                                        extras.putString("failed_reason", "download_failed");
                                        AdsMsg.sendAdsEventWithExtra("new_video_load_failed", extras);
                                        break;

                                    case 4:
                                        extras = new Bundle();
                                        extras.putString("ads_id", getAdUnitId());
                                        extras.putString("name", originalFileName);
                                        extras.putString("failed_reason", "download_failed");
                                        AdsMsg.sendAdsEventWithExtra("new_interstitial_load_failed", extras);
                                        break;
                                }
                                if (crossFileDownloadCallback != null) {
                                    crossFileDownloadCallback.DfpCrossFileDownloaded(false);
                                }
                            }
                        });
                // The start event is sent once the download has been queued.
                switch (adFlag) {
                    case 1:
                    case 2:
                        Bundle extras = new Bundle();
                        extras.putString("ads_id", getAdUnitId());
                        extras.putString("name", originalFileName);
                        AdsMsg.sendAdsEventWithExtra("interstitial_download_start", extras);
                        break;

                    case 3:
                        extras = new Bundle();
                        extras.putString("ads_id", getAdUnitId());
                        extras.putString("video_name", originalFileName);
                        AdsMsg.sendAdsEventWithExtra("new_video_download_start", extras);
                        break;

                    case 4:
                        extras = new Bundle();
                        extras.putString("ads_id", getAdUnitId());
                        extras.putString("name", originalFileName);
                        AdsMsg.sendAdsEventWithExtra("new_interstitial_download_start", extras);
                        break;
                }
            } else {
                // The file is already on disk, so the callback runs at once, on this thread,
                // before the loaded event is sent. The later loaded log will say it came from
                // "Cached Resource".
                mRequestCase = "Cached Resource";
                if (crossFileDownloadCallback != null) {
                    crossFileDownloadCallback.DfpCrossFileDownloaded(true);
                }
                switch (adFlag) {
                    case 1:
                    case 2:
                        Bundle extras = new Bundle();
                        extras.putString("ads_id", getAdUnitId());
                        extras.putString("name", originalFileName);
                        AdsMsg.sendAdsEventWithExtra("interstitial_loaded", extras);
                        break;

                    case 3:
                        extras = new Bundle();
                        extras.putString("ads_id", getAdUnitId());
                        extras.putString("video_name", originalFileName);
                        AdsMsg.sendAdsEventWithExtra("new_video_loaded", extras);
                        break;

                    case 4:
                        extras = new Bundle();
                        extras.putString("ads_id", getAdUnitId());
                        extras.putString("name", originalFileName);
                        AdsMsg.sendAdsEventWithExtra("new_interstitial_loaded", extras);
                        break;
                }
            }
        }

    }

    /**
     * The template id comes from extra. A null extra returns before any request is made, and
     * mLoadingCount is left unchanged. The media files are downloaded inside the template-loaded
     * callback, and only their outcome decides loaded or failed.
     */
    private void dfpCustomCrossVideoInterstitialPreload() {
        AdLoader.Builder builder = new AdLoader.Builder(mContext, getAdUnitId());
        String templateId = getExtra();
        if (templateId == null) {
            return;
        }
        if (null != dfpNativeCustomTemplateAd) {
            dfpNativeCustomTemplateAd.destroy();
            dfpNativeCustomTemplateAd = null;
        }
        AdLoader.Builder customTemplateBuild = builder.forCustomTemplateAd(templateId, new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
            @Override
            public void onCustomTemplateAdLoaded(NativeCustomTemplateAd nativeCustomTemplateAd) {
                dfpNativeCustomTemplateAd = nativeCustomTemplateAd;
                // The bean is registered before any download starts, so checkCrossAds and the show
                // Activity can find the ad by unit id.
                DfpCustomCrossBean bean = new DfpCustomCrossBean(getAdUnitId(), SingleInterstitial.this, dfpNativeCustomTemplateAd);
                TLog.e(TAG, bean.toString());
                DfpCustomCrossAdBridge.getInstance().addNativeBean(bean);
                String videoUrl = getCustomCrossAdFileUrl(3,dfpNativeCustomTemplateAd);
                String iconUrl = getCustomCrossAdFileUrl(4,dfpNativeCustomTemplateAd);
                // With both URLs set, the icon (flag 4) downloads first and the video (flag 3) is
                // chained from its callback. The unit is loaded unless both fail. Example: icon
                // fails and video succeeds gives imageSuccessed false and result true, so the unit
                // is loaded.
                if (!TextUtils.isEmpty(videoUrl)&&!TextUtils.isEmpty(iconUrl)) {

                    downloadCustomCrossAdFile(4, dfpNativeCustomTemplateAd, new DfpCrossFileDownloadCallback() {
                        @Override
                        public void DfpCrossFileDownloaded(final boolean imageSuccessed) {
                            downloadCustomCrossAdFile(3, dfpNativeCustomTemplateAd, new DfpCrossFileDownloadCallback() {
                                @Override
                                public void DfpCrossFileDownloaded(boolean result) {
                                    if(!result&&!imageSuccessed){
                                        dealWithAdFailed("Download Failed");
                                    }else{
                                        dealWithAdLoaded();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // With just one URL set, that single download decides between loaded and
                    // failed; with none, the load fails.
                    if (!TextUtils.isEmpty(videoUrl)) {
                        downloadCustomCrossAdFile(3, dfpNativeCustomTemplateAd, new DfpCrossFileDownloadCallback() {
                            @Override
                            public void DfpCrossFileDownloaded(boolean result) {
                                if(result){
                                    dealWithAdLoaded();
                                }else{
                                    dealWithAdFailed("Download Failed");
                                }
                            }
                        });
                    }
                    if (!TextUtils.isEmpty(iconUrl)) {
                        downloadCustomCrossAdFile(4, dfpNativeCustomTemplateAd, new DfpCrossFileDownloadCallback() {
                            @Override
                            public void DfpCrossFileDownloaded(boolean result) {
                                if(result){
                                    dealWithAdLoaded();
                                }else{
                                    dealWithAdFailed("Download Failed");
                                }
                            }
                        });
                    }
                    if (TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(iconUrl)) {
                        dealWithAdFailed("Video And Image Url Null");
                    }
                }

            }
        }, new NativeCustomTemplateAd.OnCustomClickListener() {
            @Override
            public void onCustomClick(NativeCustomTemplateAd nativeCustomTemplateAd, String s) {

            }
        });
        // A request failure both fails the load and sends a video load-failed event with an empty
        // video name.
        AdLoader adLoader = customTemplateBuild.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                dealWithAdFailed("" + errorCode);
                Bundle extras = new Bundle();
                extras.putString("ads_id", getAdUnitId());
                extras.putString("video_name", "");
                extras.putString("failed_reason", "request_failed");
                AdsMsg.sendAdsEventWithExtra("new_video_load_failed", extras);
            }
        }).build();
        // The count is raised only after the template id check passes. A unit without an extra
        // never counts as loading.
        mLoadingCount++;
        adLoader.loadAd(new PublisherAdRequest.Builder().build());
    }


    /**
     * Like the video path, but only "image_url" is used, and the download and validation are done
     * inline rather than through downloadCustomCrossAdFile. A null extra returns without a
     * request.
     */
    private void dfpCustomCrossImageInterstitialPreload() {
        AdLoader.Builder builder = new AdLoader.Builder(mContext, getAdUnitId());
        String templateId = getExtra();
        if (templateId == null) {
            return;
        }
        if (null != dfpNativeCustomTemplateAd) {
            dfpNativeCustomTemplateAd.destroy();
            dfpNativeCustomTemplateAd = null;
        }
        AdLoader.Builder customTemplateBuild = builder.forCustomTemplateAd(templateId, new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
            @Override
            public void onCustomTemplateAdLoaded(NativeCustomTemplateAd nativeCustomTemplateAd) {
                dfpNativeCustomTemplateAd = nativeCustomTemplateAd;
                // Registered before the download, as in the video path, so the bean is in place
                // once the unit reports loaded.
                DfpCustomCrossAdBridge.getInstance().addNativeBean(new DfpCustomCrossBean(getAdUnitId(),
                        SingleInterstitial.this,
                        dfpNativeCustomTemplateAd));
                // A unit destroyed while loading fetches nothing, as in downloadCustomCrossAdFile.
                if (null == mContext) {
                    return;
                }
                final String filePath = mContext.getFilesDir().getAbsolutePath();
                CharSequence sequence = dfpNativeCustomTemplateAd.getText("image_url");
                String fileUrl = sequence != null ? sequence.toString() : "";
                if (!TextUtils.isEmpty(fileUrl)) {
                    // The same png-or-jpg rule as isCrossAdsFileAvailable, so the name written
                    // here is the name checked at show time.
                    String ext = fileUrl.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
                    final String fileName = MD5Util.encodeByMD5(fileUrl) + ext;
                    final String cacheFilePath = filePath + File.separator + fileName;
                    File file = new File(cacheFilePath);
                    // Any existing file that is not a valid bitmap is deleted, not just an empty
                    // one, so a corrupt image is fetched again.
                    if (file.exists() && !Utils.isValidBitmap(cacheFilePath)) {
                        Log.e(TAG, "Image Ads File is empty, deleted");
                        file.delete();
                    }
                    final String originalFileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                    if (!file.exists()) {
                        TLog.d(TAG, "Image Ads File is downloading,url:" + fileUrl);
                        final long start = System.currentTimeMillis();
                        PRDownloader.download(fileUrl, filePath, fileName)
                                .build()
                                .start(new OnDownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        // An invalid bitmap fails the load and returns before
                                        // dealWithAdLoaded runs. A valid one sends the timing and
                                        // loaded events, then marks the unit loaded.
                                        if (!Utils.isValidBitmap(cacheFilePath)) {
                                            dealWithAdFailed("File I/O Exception >>download_failed");
                                            Bundle extras = new Bundle();
                                            extras.putString("ads_id", getAdUnitId());
                                            extras.putString("name", originalFileName);
                                            extras.putString("failed_reason", "download_failed");
                                            AdsMsg.sendAdsEventWithExtra("interstitial_load_failed", extras);
                                            return;
                                        } else {
                                            Bundle extras = new Bundle();
                                            extras.putString("ads_id", getAdUnitId());
                                            extras.putString("name", originalFileName);
                                            float duration = (System.currentTimeMillis() - start) / 1000f;
                                            extras.putString("download_time", "" + duration);
                                            AdsMsg.sendAdsEventWithExtra("interstitial_download_success", extras);
                                            extras = new Bundle();
                                            extras.putString("ads_id", getAdUnitId());
                                            extras.putString("name", originalFileName);
                                            AdsMsg.sendAdsEventWithExtra("interstitial_loaded", extras);
                                        }
                                        dealWithAdLoaded();
                                    }

                                    @Override
                                    public void onError(com.downloader.Error error) {
                                        // The downloader's server error message becomes the error
                                        // text in the failure log and in the inner listener call.
                                        dealWithAdFailed(error.getServerErrorMessage());
                                        Bundle extras = new Bundle();
                                        extras.putString("ads_id", getAdUnitId());
                                        extras.putString("name", originalFileName);
                                        extras.putString("failed_reason", "download_failed");
                                        AdsMsg.sendAdsEventWithExtra("interstitial_load_failed", extras);

                                    }
                                });

                        Bundle extras = new Bundle();
                        extras.putString("ads_id", getAdUnitId());
                        extras.putString("name", originalFileName);
                        AdsMsg.sendAdsEventWithExtra("interstitial_download_start", extras);
                    } else {
                        // A valid cached image marks the unit loaded at once, with no network
                        // download.
                        mRequestCase = "Cached Resource";
                        dealWithAdLoaded();
                        Bundle extras = new Bundle();
                        extras.putString("ads_id", getAdUnitId());
                        extras.putString("name", originalFileName);
                        AdsMsg.sendAdsEventWithExtra("interstitial_loaded", extras);
                    }
                } else {
                    // A template ad without an image URL fails the load.
                    dealWithAdFailed("Image Url Null");
                }
            }
        }, new NativeCustomTemplateAd.OnCustomClickListener() {
            @Override
            public void onCustomClick(NativeCustomTemplateAd nativeCustomTemplateAd, String s) {

            }
        });
        AdLoader adLoader = customTemplateBuild.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                dealWithAdFailed("" + errorCode);
                Bundle extras = new Bundle();
                extras.putString("ads_id", getAdUnitId());
                extras.putString("name", "");
                extras.putString("failed_reason", "request_failed");
                AdsMsg.sendAdsEventWithExtra("interstitial_load_failed", extras);
            }
        }).build();
        mLoadingCount++;
        adLoader.loadAd(new PublisherAdRequest.Builder().build());
    }


    /**
     * A top activity and bLoaded are not enough: a cached video or image file must also exist.
     * Otherwise the method returns false and bLoaded stays true.
     */
    private boolean dfpCustomCrossVideoInterstitialShow() {
        final Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (null != activity
                && isLoaded()) {
            if (!checkCrossAds()) {
                return false;
            }
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cleared inside the UI runnable, just before the Activity starts, so a second
                    // show call returns false.
                    bLoaded = false;
                    Intent intent = new Intent(activity, DfpCustomCrossVideoInterstitialActivity.class);
                    intent.putExtra("UNIT_ID",getAdUnitId());
                    activity.startActivity(intent);
                }
            });
            return true;
        }
        return false;
    }


    /**
     * Same checks as the video show. Note that checkCrossAds accepts either a cached video or a
     * cached image for this unit.
     */
    private boolean dfpCustomCrossImageInterstitialShow() {
        final Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (null != activity
                && isLoaded()) {
            if (!checkCrossAds()) {
                return false;
            }
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bLoaded = false;
                    Intent intent = new Intent(activity, DfpCustomCrossImageInterstitialActivity.class);
                    intent.putExtra("UNIT_ID",getAdUnitId());
                    activity.startActivity(intent);
                }
            });
            return true;
        }
        return false;
    }


    /**
     * Set through the Builder or its setters. Every callback checks for null first, and destory
     * sets both listeners back to null.
     */
    private MkInnerInterstitialListener mkInnerInterstitialListener;
    private AdsListener mAdsListener;

    /**
     * One instance is shared by the AdMob and DFP interstitial objects. It is created on first use
     * and dropped in destory.
     */
    private AdListener googleAdsListener;

    /**
     * Maps Google callbacks onto the shared handlers: loaded, failed, opened and closed map
     * directly, while leaving the application counts as a click. That mapping is the only click
     * signal for these two vendors here.
     */
    private AdListener getGoogleAdsListener() {
        if (googleAdsListener == null) {
            googleAdsListener = new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    dealWithAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    dealWithAdFailed("" + errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    dealWithAdClicked();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    dealWithAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    dealWithAdLoaded();
                }
            };

        }
        return googleAdsListener;
    }

    /**
     * Builds the ad only when none exists, using the main activity. Without that activity it logs
     * an error, and admobInterstitialPreload then skips the request.
     */
    private void initAdmobInterstitial() {
        if (admobInterstitialAd == null) {
            Activity activity = CustomActivityManager.getInstance().getMainActivity();
            if (activity != null) {
                if (admobInterstitialAd != null) {
                    admobInterstitialAd.setAdListener(null);
                    admobInterstitialAd = null;
                }
                admobInterstitialAd = new InterstitialAd(activity);
                admobInterstitialAd.setAdListener(getGoogleAdsListener());
                admobInterstitialAd.setAdUnitId(getAdUnitId());
            } else {
                TLog.e(TAG, "Admob Interstitial initiation needs an activity passed in!!!");
            }
        }
    }

    /**
     * Runs on every DFP preload and replaces the object each time. The old object's listener is
     * detached first, so its late callbacks no longer reach this unit. Without a main activity,
     * the old object is kept.
     */
    private void initDfpInterstitial() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null) {
            if (dfpInterstitialAd != null) {
                dfpInterstitialAd.setAdListener(null);
                dfpInterstitialAd = null;
            }
            dfpInterstitialAd = new PublisherInterstitialAd(activity);
            dfpInterstitialAd.setAdListener(getGoogleAdsListener());
            dfpInterstitialAd.setAdUnitId(getAdUnitId());
        }

    }

    private void initMopubInterstitial() {
    }

    private void mopubInterstitialPreload() {
    }



    private boolean mopubInterstitialShow() {
        return false;
    }

    private void initUnityAds() {
    }

    private boolean unityInterstitialShow() {
        return false;
    }


    private void initApplovinInterstitial() {
    }

    private void appLovinInterstitialPreload() {
    }

    private boolean applovinInterstitialShow() {
        return false;
    }

    /**
     * Only the "click" event does anything: info is passed to AdsTools.openAppStore and an
     * analytics click is sent. The AdsListener is not told, and other event names are ignored.
     */
    @Override
    public void onAppEvent(String eventName, String info) {
        if (!TextUtils.isEmpty(eventName)
                && eventName.equals("click")) {
            AdsTools.openAppStore(mContext, info);
            AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
        }
    }

    /**
     * Empty until the first preload. It is read only by the loaded and failed logs.
     */
    private String mRequestCase = "";

    /**
     * Clears the validity stamp, reports no-fill to the AdsListener and the error text to the
     * inner listener, lowers mLoadingCount, then hands the unit to AdsManager's queue. Listeners
     * are called while the count still includes this request.
     */
    private void dealWithAdFailed(String error) {
        resetAdVaildCounter();
        TLog.i(TAG, "Ad_" + (getIndex() + 1)
                + " Failed, ==> Case: [failed from " + mRequestCase + "], "
                + "Ad Unit id = "
                + getAdUnitId() + "\nerror = " + error
                + ", priority = " + (getIndex() + 1));
        if (null != mAdsListener) {
            AdType adType = getType() == SingleInterstitial.TYPE_HOUSE_ADS
                    ? AdType.AdTypeHouseInterstitialAds : AdType.AdTypeInterstitialAds;
            mAdsListener.onAdsFailed(adType, AdsErrorCode.NETWORK_NO_FILL);
        }
        if (mkInnerInterstitialListener != null) {
            mkInnerInterstitialListener.onInterstitialAdFailedToLoad(SingleInterstitial.this, error);
        }
        --mLoadingCount;
        cache2Queue();
    }

    /**
     * The queue number is the container's size, so every unit sharing one container passes the
     * same number.
     */
    private void cache2Queue() {
        int queue = mInterstitialContainer.size();
        AdsManager.getInstance().cacheToQueue(queue, this);
    }

    /**
     * Marks the unit loaded, stamps the load time for isAdExpired, and tells the AdsListener. A
     * reload timer may still be pending, so it is cancelled, and only then is the in-flight count
     * lowered.
     */
    private void dealWithAdLoaded() {
        TLog.i(TAG, "Ad_" + (getIndex() + 1)
                + " Loaded. ==> Case: [loaded from " + mRequestCase + "]"
                + ", priority = " + (getIndex() + 1)
                + ", Ad Unit id = " + getAdUnitId());
        bLoaded = true;
        updateAdValidCounter();
        if (null != mAdsListener) {
            AdType adType = getType() == SingleInterstitial.TYPE_HOUSE_ADS
                    ? AdType.AdTypeHouseInterstitialAds : AdType.AdTypeInterstitialAds;
            mAdsListener.onAdsLoaded(adType);
        }
        AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());
        cancelReloadTimer();
        --mLoadingCount;
    }

    /**
     * Reaches the AdsListener and analytics only. The inner listener is not told about clicks.
     */
    private void dealWithAdClicked() {
        TLog.i(TAG, "Ad_" + (getIndex() + 1)
                + " Clicked. "
                + "priority = " + (getIndex() + 1)
                + ", Ad Unit id = " + getAdUnitId());
        if (null != mAdsListener) {
            AdType adType = getType() == SingleInterstitial.TYPE_HOUSE_ADS
                    ? AdType.AdTypeHouseInterstitialAds : AdType.AdTypeInterstitialAds;
            mAdsListener.onAdsClicked(adType);
        }
        AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
    }

    /**
     * bShowing set to true blocks new requests until close. The AdsListener is told only if it is
     * an ExtendedAdsListener. Cancelling the show timer here closes the lock mask and stops the 6
     * 000 ms timeout from failing the show.
     */
    private void dealWithAdOpened() {
        TLog.i(TAG, "Ad_" + (getIndex() + 1)
                + " Opened. "
                + "priority = " + (getIndex() + 1)
                + ", Ad Unit id= " + getAdUnitId());
        bShowing = true;
        if (mkInnerInterstitialListener != null)
            mkInnerInterstitialListener.onInterstitialAdOpened(SingleInterstitial.this);
        if (mAdsListener != null
                && mAdsListener instanceof ExtendedAdsListener) {
            AdType adType = getType() == SingleInterstitial.TYPE_HOUSE_ADS
                    ? AdType.AdTypeHouseInterstitialAds : AdType.AdTypeInterstitialAds;
            ((ExtendedAdsListener) mAdsListener).onAdsExpandedWithInfo(adType, SingleInterstitial.this);
        }
        Bundle bundle = new Bundle();
        bundle.putString("is_new_creative", "1");
        AdsMsg.sendAdsEventWithExtra("ads_showed", getAdUnitId(), bundle);
        cancelShowVideoTimeoutTimer();
    }

    /**
     * Sets a paused unit active again, and clears the loaded, validity and showing state. The
     * listener calls are posted 300 ms later on the main thread, after this method has returned.
     * No new request is made here.
     */
    private void dealWithAdClosed() {
        if (!isActive()) {
            bActive = true;
        }
        bLoaded = false;
        resetAdVaildCounter();
        bShowing = false;
        TLog.i(TAG, "Ad_" + (getIndex() + 1)
                + " Dismissed. "
                + "priority = " + (getIndex() + 1)
                + ", Ad Unit id = " + getAdUnitId());
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mkInnerInterstitialListener != null) {
                    mkInnerInterstitialListener.onInterstitialAdClosed(SingleInterstitial.this);
                }
                if (null != mAdsListener) {
                    AdType adType = getType() == SingleInterstitial.TYPE_HOUSE_ADS
                            ? AdType.AdTypeHouseInterstitialAds : AdType.AdTypeInterstitialAds;
                    mAdsListener.onAdsCollapsed(adType);
                }
            }
        }, 300L);
        cancelShowVideoTimeoutTimer();


    }

    /**
     * A native impression is treated as the ad opening: it sets bShowing and sends the show
     * events.
     */
    @Override
    public void onAdmobNativeAdsImpression(String unitId) {
        dealWithAdOpened();
    }

    /**
     * Closes the unit, then removes its bean from AdmobNativeBridge so the ad is not found again
     * by unit id.
     */
    @Override
    public void onAdmobNatvieAdsClose(String unitId) {
        dealWithAdClosed();
        AdmobNativeBridge.getInstance().removeNativeBean(unitId);
    }

    /**
     * A custom-template impression counts as the ad opening, as for native ads.
     */
    @Override
    public void onCustomCrossAdsImpression(String unitId) {
        dealWithAdOpened();
    }

    @Override
    public void onCustomCrossAdsClick(String unitId) {
        dealWithAdClicked();
    }

    /**
     * Closes the unit and removes its bean from DfpCustomCrossAdBridge by unit id.
     */
    @Override
    public void onCustomCrossAdsClose(String unitId) {
        dealWithAdClosed();
        DfpCustomCrossAdBridge.getInstance().removeNativeBean(unitId);
    }

    /**
     * Log labels for the adFlag values 1 to 4. Any other flag gives "", so the message starts with
     * its fixed text.
     */
    private String getCustomCrossAdLog(int adFlag) {
        String retResult = "";
        switch (adFlag) {
            case 1:
                retResult = "Banner custom image ";
                break;
            case 2:
                retResult = "Interstitial custom image ";
                break;
            case 3:
                retResult = "Video custom image ";
                break;
            case 4:
                retResult = "Video Interstitial Card custom image ";
                break;
        }
        return retResult;
    }

    /**
     * Each setter forwards to the unit at once, so the order of the setters does not matter. build
     * only fixes the log tag, and calling it again returns the same instance.
     */
    public static class Builder {
        private SingleInterstitial P;

        public Builder(Context context) {
            P = new SingleInterstitial(context);
        }

        public Builder setAdListener(AdsListener l) {
            P.setAdsListener(l);
            return this;
        }

        public Builder setMkCustomInterstitialListener(MkInnerInterstitialListener l) {
            P.setMkInnerInterstitialListener(l);
            return this;
        }

        public Builder setAdVendor(int vendor) {
            P.setAdVendor(vendor);
            return this;
        }

        public Builder setAdID(String id) {
            P.setAdUnitID(id);
            return this;
        }

        public Builder setExtra(String extra) {
            P.setExtra(extra);
            return this;
        }

        public Builder setIndex(int index) {
            P.setIndex(index);
            return this;
        }

        public Builder setContainer(List<SingleInterstitial> container) {
            P.setInterstitialContainer(container);
            return this;
        }

        public Builder setType(int type) {
            P.setType(type);
            return this;
        }

        public SingleInterstitial build() {
            // The tag depends on the type, so it is chosen here, after setType has had its chance
            // to run.
            P.TAG = getLogTag(P);
            return P;
        }
    }

}

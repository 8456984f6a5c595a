/*
 * Shows a full-screen cross-promotion interstitial for the unit id passed in the intent, using the
 * NativeCustomTemplateAd that DfpCustomCrossAdBridge holds for that id. The video and image are
 * only read from files already in the app's files directory, named from MD5Util.encodeByMD5 of
 * each URL plus the URL's extension; if neither file exists the activity reports an error and
 * finishes. A present video is played first and loops, and its close button or back slides the
 * image in if one exists, otherwise the activity closes. Close buttons appear after a configurable
 * delay through MyHandler messages, and a click opens a store URL and posts a delayed finish. View
 * time comes from the shared startTime and resumeCounter and is sent with the click and close
 * events through AdsMsg.
 */
package com.common.android.ads.platform.multiple.videonative;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.common.android.InternalInterfaceManager;
import com.common.android.R;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.beans.CommonKeyBean;
import com.common.android.iap_googleplay.MD5Util;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import java.io.File;
import java.lang.ref.WeakReference;

import me.drakeet.support.toast.ToastCompat;

public class DfpCustomCrossVideoInterstitialActivity extends AppCompatActivity {
    private static final String TAG = "HouseLog";

    /**
     * Intent extra key for the unit id; a missing or empty value makes onCreate report
     * "mUnitID_null" and finish.
     */
    public static final String UNITID_KEY = "UNIT_ID";
    private String mUnitID = null;

    private ViewGroup adViewContainer;
    private DfpCustomCrossBean bean = null;

    private boolean mAdsShowed = false;
    /**
     * Playback position in ms saved by onPause; stays -1 until the first pause, and onResume seeks
     * only when it is above 0.
     */
    private int currentViewTime = -1;
    private int totalViewTime = 0;
    /**
     * Wall-clock ms at which the current ad began showing, shared by the video and the image; 0
     * means no start was recorded, so both view-time getters return -1.
     */
    private long startTime = 0;
    /**
     * Counts onResume calls; the first resume after onCreate makes it 1, and any later resume
     * brings it to 2 or more, which makes the view-time getters return -1 until hiding the video
     * resets it to 0.
     */
    private int resumeCounter = 0;
    private String videoName = "";
    private String imageName = "";
    private ImageView videoCloseBtn = null;
    private ImageView imageCloseBtn = null;
    private ImageView fakeCloseBtn = null;

    private MyHandler handler = null;
    /**
     * Set only on the click path; onPause then clears the CustomActivityManager record.
     */
    private boolean bDirectlyClose = false;
    /**
     * Set in onPause so the seek-complete listener knows to restart playback after the seek done
     * in onResume.
     */
    private boolean isVideoPaused = false;
    /**
     * Both availability flags are computed once in attachAdsToCurrentActivity and decide which
     * views are set up, which back action runs and whether show and close events are sent.
     */
    private boolean bImageAvailable = false;
    private boolean bVideoAvailable = false;

    private VideoView videoview;
    private ImageView imageView;
    /**
     * Root of the inflated layout; it holds both ad containers and every close button, so those
     * lookups run against it.
     */
    private FrameLayout tmpAdsContainer = null;
    private FrameLayout videoAdsContainer = null;
    private FrameLayout imageAdsContainer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mUnitID = getIntent().getStringExtra(UNITID_KEY);
        if (TextUtils.isEmpty(mUnitID)) {
            finshWithError("mUnitID_null");
            return;
        }

        // The bridge owns the ad data for this unit id; null means there is nothing to show and
        // the activity finishes with an error.
        bean = DfpCustomCrossAdBridge.getInstance().getNativeBean(mUnitID);
        if (bean != null) {
            adViewContainer = findViewById(android.R.id.content);
            // Inflated with no parent and then added to the emptied content view, so this layout
            // becomes the activity's only content.
            tmpAdsContainer = (FrameLayout) getLayoutInflater().inflate(R.layout.layout_video_native_interstitial, null);
            imageAdsContainer = tmpAdsContainer.findViewById(R.id.staicAdsContainer);
            videoAdsContainer = tmpAdsContainer.findViewById(R.id.videoAdsContainer);
            adViewContainer.removeAllViews();
            adViewContainer.addView(tmpAdsContainer);

            attachAdsToCurrentActivity(bean.getNativeCustomTemplateAd());
        } else {
            finshWithError("NativeBean_null");
        }
    }

    /**
     * Sends "cv_ads_show_exception", with the reason only when it is non-empty, then after 300 ms
     * on the main looper clears BaseInterstitial.isAdsShowing and finishes.
     */
    private void finshWithError(String error) {
        Bundle extras = new Bundle();
        if (!TextUtils.isEmpty(error)) {
            extras.putString("reason", error);
        }
        AdsMsg.sendAdsEventWithExtra("cv_ads_show_exception", extras);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseInterstitial.isAdsShowing = false;
                finish();
            }
        }, 300);
    }

    /**
     * Marks the close as caused by a click, then after 500 ms sends message 80003, which MyHandler
     * turns into finish(); with no handler nothing is scheduled and the activity stays open.
     */
    private void clickAdsCausedClose() {
        bDirectlyClose = true;
        if (handler != null)
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TLog.d("House", "sned Constants.MSG_VIDEO_ADS_WINDOW_CLOSE");
                    // 80003: close the ad window
                    handler.sendEmptyMessage(80003);
                }
            }, 500);
    }

    /**
     * Removes the VideoView from the video container by its id; a missing container or view makes
     * this a no-op.
     */
    private void removeAdview() {
        if (videoAdsContainer != null) {
            View toBeRemoved = videoAdsContainer.findViewById(R.id.videoVideo);
            if (toBeRemoved != null)
                videoAdsContainer.removeView(toBeRemoved);
        }
    }

    /**
     * Returns the text after the last "/", so "a/b/clip.mp4" gives "clip.mp4"; a URL with no "/"
     * is returned whole because lastIndexOf gives -1 and the substring starts at 0, and an empty
     * URL gives "".
     */
    private String getCustomCrossAdFileName(String url) {
        String end = "";
        if (!TextUtils.isEmpty(url))
            end = url.substring(url.lastIndexOf("/") + 1);
        TLog.d(TAG, "getCustomCrossAdFileName = " + end);
        return end;
    }

    /**
     * Returns the text from the last dot of the file name, so "clip.mp4" gives ".mp4" and
     * "clip.tar.gz" gives ".gz".
     */
    private String getCustomCrossAdFileExt(String url) {
        String fileName = getCustomCrossAdFileName(url);
        String end = "";
        // A name without a dot has no extension; the case is kept, as the download names it.
        if (!TextUtils.isEmpty(fileName) && fileName.lastIndexOf(".") >= 0)
            end = fileName.substring(fileName.lastIndexOf("."));
        TLog.d(TAG, "getCustomCrossAdFileExt = " + end);
        return end;
    }

    private String getClickTargetUrl(NativeCustomTemplateAd nativeCustomTemplateAd, int index) {
        if (nativeCustomTemplateAd == null || nativeCustomTemplateAd.getText("target_txt") == null)
            return null;
        String targetUrl = nativeCustomTemplateAd.getText("target_txt").toString();
        if (!TextUtils.isEmpty(targetUrl)) {
            int index2MarketStart = targetUrl.indexOf("market://");
            if (index2MarketStart != -1) {
                targetUrl = targetUrl.substring(index2MarketStart);
                if (!TextUtils.isEmpty(targetUrl)) {
                    String[] targetUrls = targetUrl.split("\n");
                    if (targetUrls.length > 0) {
                        if (index < targetUrls.length) {
                            targetUrl = targetUrls[index];
                            if (!TextUtils.isEmpty(targetUrl)) {
                                TLog.d(TAG, "getClickTargetUrl: by index = " + index + " original url=" + targetUrl);

                                // append the last path segment of the unit id (before the first "-"); an id
                                // without "-" adds no suffix
                                if (!TextUtils.isEmpty(mUnitID) && mUnitID.indexOf("-") != -1) {
                                    String customUnitID = mUnitID.substring(0, mUnitID.indexOf("-"));
                                    if (!TextUtils.isEmpty(customUnitID)) {
                                        String suffix = customUnitID.substring(customUnitID.lastIndexOf("/") + 1);
                                        if (!TextUtils.isEmpty(suffix))
                                            targetUrl += "-" + suffix;
                                    }
                                }
                            }
                            // A selected line that is empty is returned as "", which the click
                            // handlers treat the same as no target.
                            TLog.d(TAG, "getClickTargetUrl: by index = " + index + " url=" + targetUrl);
                            return targetUrl;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only checks for an already cached file, named the same way the player builds its path later;
     * the name built here and the one used for playback must stay in step.
     */
    private boolean isVideoAvailable(NativeCustomTemplateAd nativeCustomTemplateAd) {
        if (nativeCustomTemplateAd == null || nativeCustomTemplateAd.getText("video_url") == null)
            return false;
        String videoUrl = nativeCustomTemplateAd.getText("video_url").toString();
        if (TextUtils.isEmpty(videoUrl))
            return false;
        String fileName = MD5Util.encodeByMD5(videoUrl) + getCustomCrossAdFileExt(videoUrl);
        String path = getFilesDir().getAbsolutePath() + File.separator + fileName;
        return new File(path).exists();
    }

    /**
     * Image counterpart of isVideoAvailable, with the same naming rule for the cached file.
     */
    private boolean isImageAvailable(NativeCustomTemplateAd nativeCustomTemplateAd) {
        if (nativeCustomTemplateAd == null || nativeCustomTemplateAd.getText("image_url") == null)
            return false;
        String imageUrl = nativeCustomTemplateAd.getText("image_url").toString();
        if (TextUtils.isEmpty(imageUrl))
            return false;
        String fileName = MD5Util.encodeByMD5(imageUrl) + getCustomCrossAdFileExt(imageUrl);
        String path = getFilesDir().getAbsolutePath() + File.separator + fileName;
        return new File(path).exists();
    }

    /**
     * Shows the fake close view only when the common-key JSON has showFakeCloseBtn equal to "true"
     * in any letter case; an empty value, bad JSON or any other value hides it. No click listener
     * is set on it here.
     */
    private void checkShowFakeCloseBtnOrNot() {
        String value = InternalInterfaceManager.getInstance().getCommonKeyValue();
        boolean isNeedToShow = false;
        if (!TextUtils.isEmpty(value)) {
            CommonKeyBean bean = AppUtils.fromJson(value, CommonKeyBean.class);
            if (bean != null) {
                if (!TextUtils.isEmpty(bean.showFakeCloseBtn))
                    isNeedToShow = "true".equals(bean.showFakeCloseBtn.toLowerCase());
            }
        }
        TLog.i(TAG, "show_fake_close_btn = " + isNeedToShow);

        if (tmpAdsContainer != null) {
            fakeCloseBtn = tmpAdsContainer.findViewById(R.id.fakeClose);
            fakeCloseBtn.setVisibility(isNeedToShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Creates the handler on first use and, after the delay, sends message 80001 carrying adFlag;
     * MyHandler passes it to showCloseBtn, so the button appears only if the activity still exists
     * and onDestroy has not cleared the queue.
     */
    private void delayShowCloseBtn(final int adFlag) {
        String value = InternalInterfaceManager.getInstance().getCommonKeyValue();
        if (handler == null)
            handler = new MyHandler(this);

        long milliseconds = 5 * 1000;
        if (!TextUtils.isEmpty(value)) {
            CommonKeyBean bean = AppUtils.fromJson(value, CommonKeyBean.class);
            if (bean != null) {
                if (!TextUtils.isEmpty(bean.videoDelayTime) && !"-1".equals(bean.videoDelayTime)) {
                    // The config value is in seconds: "3" gives 3000 ms. A negative value falls
                    // back to 5000 ms, and "-1", an empty value or one that does not parse as an
                    // integer keeps the default of 5 s.
                    try {
                        milliseconds = Integer.parseInt(bean.videoDelayTime) * 1000;
                    } catch (NumberFormatException e) {
                        // keeps the default
                    }
                    milliseconds = milliseconds >= 0 ? milliseconds : 5 * 1000;
                }
            }
        }

        // The runnable reads the handler field when it runs; onDestroy removes it from the queue
        // before nulling that field.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TLog.d("House", "sned MSG_VIDEO_ADS_SHOW_CLOSE");
                Message msg = handler.obtainMessage();
                // 80001: show the close button
                msg.what = 80001;
                msg.obj = adFlag;
                handler.sendMessage(msg);
            }
        }, milliseconds);
    }

    /**
     * Flag 3 reveals the video close button and flag 4 the image one; any other flag, or a button
     * not yet looked up, does nothing.
     */
    private void showCloseBtn(int adFlag) {
        if (adFlag == 3) {
            if (videoCloseBtn != null) {
                TLog.d("House", "videoCloseBtn is not null");
                videoCloseBtn.setVisibility(View.VISIBLE);
            }
        } else if (adFlag == 4) {
            if (imageCloseBtn != null) {
                TLog.d("House", "imageCloseBtn is not null");
                imageCloseBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    private void attachAdsToCurrentActivity(final NativeCustomTemplateAd nativeCustomTemplateAd) {
        // Runs before the null and file checks, so the handler exists on every path, including the
        // error paths, for clickAdsCausedClose and later delays.
        delayShowCloseBtn(3);
        if (nativeCustomTemplateAd == null) {
            finshWithError("nativeAd_null");
            return;
        }
        bImageAvailable = isImageAvailable(nativeCustomTemplateAd);
        bVideoAvailable = isVideoAvailable(nativeCustomTemplateAd);
        if (!bVideoAvailable && !bImageAvailable) {
            finshWithError("Video_And_Image_Null");
            return;
        }

        if (adViewContainer == null)
            return;

        //show video
        if (bVideoAvailable) {
            // Repeats the file check done just above, right before the file is used.
            if (!isVideoAvailable(nativeCustomTemplateAd)) {
                finshWithError("Video_Null");
                return;
            }
            checkShowFakeCloseBtnOrNot();
            final String videoUrl = nativeCustomTemplateAd.getText("video_url").toString();
            videoName = getCustomCrossAdFileName(videoUrl);

            videoCloseBtn = tmpAdsContainer.findViewById(R.id.close);
            // With an image available the video close moves on to the image; otherwise the close
            // event is sent and the activity finishes.
            videoCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bImageAvailable)
                        showImageAdViewWithAnimation();
                    else {
                        directlyCloseEvent(3);
                        finish();
                    }
                }
            });

            // A tap anywhere on the video container uses the first target line; with no target it
            // only shows a toast and nothing closes.
            videoAdsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String targetUrl = getClickTargetUrl(nativeCustomTemplateAd, 0);
                    if (!TextUtils.isEmpty(targetUrl)) {
                        AdsTools.openAppStore(getApplicationContext(), targetUrl);
                        if (bean != null && bean.getListener() != null)
                            bean.getListener().onCustomCrossAdsClick(mUnitID);
                        Bundle extras = new Bundle();
                        extras.putString("ads_id", mUnitID);
                        extras.putString("video_name", videoName);
                        String viewTime = "";
                        // View time goes out as whole seconds, or as "" when the activity was
                        // resumed more than once.
                        if (getValidVideoViewTime() != -1) {
                            viewTime += getValidVideoViewTime();
                        }
                        if (!TextUtils.isEmpty(viewTime)) {
                            TLog.d(TAG, "Valid View time = " + viewTime + "s");
                        } else {
                            TLog.d(TAG, "InValid View time , Video resumed more times");
                        }
                        extras.putString("view_time", viewTime);
                        AdsMsg.sendAdsEventWithExtra("new_video_clicked", extras);
                        clickAdsCausedClose();
                    } else {
                        ToastCompat.makeText(DfpCustomCrossVideoInterstitialActivity.this, "no target url", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Found through the activity because the inflated layout is now part of the content
            // view.
            videoview = findViewById(R.id.videoVideo);
            String mediaPath = getFilesDir().getAbsolutePath();
            if (!TextUtils.isEmpty(videoUrl)) {
                mAdsShowed = true;
                String fileName = MD5Util.encodeByMD5(videoUrl) + getCustomCrossAdFileExt(videoUrl);
                String mediaPathDetail = mediaPath + File.separator + fileName;
                // Playback starts right away from the cached file; the impression is reported at
                // this point, before the media is prepared.
                videoview.setVideoPath(mediaPathDetail);
                videoview.start();
                startTime = System.currentTimeMillis();
                if (bean != null && bean.getListener() != null)
                    bean.getListener().onCustomCrossAdsImpression(mUnitID);
                videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        // Installed once the player exists, so the seek done in onResume restarts
                        // playback only when onPause had paused it.
                        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public void onSeekComplete(MediaPlayer mp) {
                                if (isVideoPaused) {
                                    videoview.start();
                                    isVideoPaused = false;
                                }
                            }
                        });
                    }
                });
                // Completion restarts from the start, so the video loops until it is closed.
                videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        replay();
                    }
                });
                videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning true marks the error as handled, so VideoView shows no error
                        // dialog and does not call the completion listener.
                        return true;
                    }
                });
                // Makes the video container visible and sends "new_video_showed".
                hideOrShowAdView(3, View.VISIBLE, videoAdsContainer);
            }
        }
        //show image
        if (bImageAvailable) {
            if (!isImageAvailable(nativeCustomTemplateAd)) {
                finshWithError("Image_Null");
                return;
            }
            final String imageUrl = nativeCustomTemplateAd.getText("image_url").toString();
            imageName = getCustomCrossAdFileName(imageUrl);

            // The image close button always closes the activity, sending the image close event
            // first.
            imageCloseBtn = tmpAdsContainer.findViewById(R.id.imageClose);
            imageCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directlyCloseEvent(4);
                    finish();
                }
            });

            // Image taps use the second target line, so "target_txt" needs a second market line
            // for image clicks to open a store.
            imageAdsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String targetUrl = getClickTargetUrl(nativeCustomTemplateAd, 1);
                    if (!TextUtils.isEmpty(targetUrl)) {
                        AdsTools.openAppStore(getApplicationContext(), targetUrl);
                        if (bean != null && bean.getListener() != null)
                            bean.getListener().onCustomCrossAdsClick(mUnitID);
                        Bundle extras = new Bundle();
                        extras.putString("ads_id", mUnitID);
                        extras.putString("name", imageName);
                        String viewTime = "";
                        if (getValidImageViewTime() != -1) {
                            viewTime += getValidImageViewTime();
                        }
                        if (!TextUtils.isEmpty(viewTime)) {
                            TLog.d(TAG, "Valid View time = " + viewTime + "s");
                        } else {
                            TLog.d(TAG, "InValid View time , Image resumed more times");
                        }
                        extras.putString("view_time", viewTime);
                        AdsMsg.sendAdsEventWithExtra("new_interstitial_clicked", extras);
                        clickAdsCausedClose();
                    } else {
                        ToastCompat.makeText(DfpCustomCrossVideoInterstitialActivity.this, "no target url", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            imageView = findViewById(R.id.imageView);
            String mediaPath = getFilesDir().getAbsolutePath();
            if (!TextUtils.isEmpty(imageUrl)) {
                mAdsShowed = true;
                final String usingFileName = MD5Util.encodeByMD5(imageUrl) + getCustomCrossAdFileExt(imageUrl);
                String mediaPathDetail = mediaPath + File.separator + usingFileName;
                // With both ads present this overwrites the start time set for the video, so later
                // video view times count from here.
                startTime = System.currentTimeMillis();
                Glide.with(this).load(new File(mediaPathDetail)).into(imageView);
                // Without a video the image is shown at once; otherwise it waits for the video
                // close button or back.
                if (!bVideoAvailable) {
                    showImageAdViewWithAnimation();
                }
            }
        }
    }

    /**
     * Hides the video (sending its close event and resetting resumeCounter), then 100 ms later
     * shows the image, which restarts startTime and reports an impression. It then releases the
     * VideoView and slides the image container up into place.
     */
    private void showImageAdViewWithAnimation() {
        hideOrShowAdView(3, View.GONE, videoAdsContainer);

        // The Y offset runs from one full height of the view below its place to 0, a 200 ms slide
        // up.
        final TranslateAnimation ctrlAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        ctrlAnimation.setDuration(200);
        imageAdsContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideOrShowAdView(4, View.VISIBLE, imageAdsContainer);

                // Only for an image-only ad is the image close button hidden and given its own
                // delayed reveal with flag 4.
                if (!bVideoAvailable) {
                    imageCloseBtn.setVisibility(View.GONE);
                    delayShowCloseBtn(4);
                }

                releaseVideoView();
                imageAdsContainer.startAnimation(ctrlAnimation);
            }
        }, 100);
    }

    // adFlag: 1, 2 and 4 are image ads, 3 is the video ad
    private void hideOrShowAdView(int adFlag, int visibility, View adView) {
        // A null view does nothing and sends no events.
        if (adView == null)
            return;
        adView.setVisibility(visibility);
        String viewTime = "";
        switch (adFlag) {
            case 1:
            case 2:
            case 4:
                // Events are sent only when the image was found available, even though visibility
                // was already changed above.
                if (bImageAvailable) {
                    if (visibility == View.VISIBLE) {
                        // Showing the image restarts the shared view timer.
                        startTime = System.currentTimeMillis();
                        if (bean != null && bean.getListener() != null)
                            bean.getListener().onCustomCrossAdsImpression(mUnitID);
                        Bundle extras = new Bundle();
                        extras.putString("ads_id", mUnitID);
                        extras.putString("name", imageName);
                        AdsMsg.sendAdsEventWithExtra("new_interstitial_showed", extras);
                    } else {
                        Bundle extras = new Bundle();
                        extras.putString("ads_id", mUnitID);
                        extras.putString("name", imageName);
                        if (getValidImageViewTime() != -1) {
                            viewTime += getValidImageViewTime();
                        }
                        if (!TextUtils.isEmpty(viewTime)) {
                            TLog.d(TAG, "Image View time = " + viewTime + "s");
                        } else {
                            TLog.d(TAG, "InValid View time , Image resumed more times");
                        }
                        extras.putString("view_time", viewTime);
                        AdsMsg.sendAdsEventWithExtra("new_interstitial_closed", extras);
                    }
                }
                break;

            case 3:
                if (bVideoAvailable) {
                    if (visibility == View.VISIBLE) {
                        Bundle extras = new Bundle();
                        extras.putString("ads_id", mUnitID);
                        extras.putString("video_name", videoName);
                        AdsMsg.sendAdsEventWithExtra("new_video_showed", extras);
                    } else {
                        Bundle extras = new Bundle();
                        extras.putString("ads_id", mUnitID);
                        extras.putString("video_name", videoName);
                        if (getValidVideoViewTime() != -1) {
                            viewTime += getValidVideoViewTime();
                        }
                        if (!TextUtils.isEmpty(viewTime)) {
                            TLog.d(TAG, "Valid View time = " + viewTime + "s");
                        } else {
                            TLog.d(TAG, "InValid View time , Video resumed more times");
                        }
                        extras.putString("view_time", viewTime);
                        AdsMsg.sendAdsEventWithExtra("new_video_closed", extras);
                        // Resetting here keeps resumes that happened during the video from making
                        // the image's view time invalid.
                        resumeCounter = 0;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends only the close event with the current view time; it changes no view, and the callers
     * finish the activity themselves.
     */
    private void directlyCloseEvent(int adFlag) {
        String viewTime = "";
        switch (adFlag) {
            case 1:
            case 2:
            case 4:
                Bundle extras = new Bundle();
                extras.putString("ads_id", mUnitID);
                extras.putString("name", imageName);
                if (getValidImageViewTime() != -1) {
                    viewTime += getValidImageViewTime();
                }
                if (!TextUtils.isEmpty(viewTime)) {
                    TLog.d(TAG, "Image View time = " + viewTime + "s");
                } else {
                    TLog.d(TAG, "InValid View time , Image resumed more times");
                }
                extras.putString("view_time", viewTime);
                AdsMsg.sendAdsEventWithExtra("new_interstitial_closed", extras);
                break;

            case 3:
                Bundle extras2 = new Bundle();
                extras2.putString("ads_id", mUnitID);
                extras2.putString("video_name", videoName);
                if (getValidVideoViewTime() != -1) {
                    viewTime += getValidVideoViewTime();
                }
                if (!TextUtils.isEmpty(viewTime)) {
                    TLog.d(TAG, "Valid View time = " + viewTime + "s");
                } else {
                    TLog.d(TAG, "InValid View time , Video resumed more times");
                }
                extras2.putString("view_time", viewTime);
                AdsMsg.sendAdsEventWithExtra("new_video_closed", extras2);
                break;
            default:
                break;
        }
    }

    //是否可以手动点后退调出
    @Override
    public void onBackPressed() {
        // Back does something only while the video is visible with its close button already shown,
        // or while the image is visible; at any other time, such as before the close delay ends,
        // back is ignored.
        if (videoAdsContainer != null && videoAdsContainer.getVisibility() == View.VISIBLE &&
                videoCloseBtn != null && videoCloseBtn.getVisibility() == View.VISIBLE) {
            if (bImageAvailable) {
                showImageAdViewWithAnimation();
            } else {
                super.onBackPressed();
                directlyCloseEvent(3);
            }
        } else {
            // The image branch does not check the image close button, so back closes the image as
            // soon as it is visible.
            if (bImageAvailable && imageAdsContainer != null && imageAdsContainer.getVisibility() == View.VISIBLE) {
                super.onBackPressed();
                directlyCloseEvent(4);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Counted before the seek, so the first resume leaves view times valid and any later one
        // invalidates them.
        resumeCounter++;
        if (currentViewTime > 0 && videoview != null) {
            TLog.d(TAG, "Seek to " + currentViewTime / 1000 + "s");
            // The seek-complete listener restarts playback once this seek finishes.
            videoview.seekTo(currentViewTime);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (videoview != null) {
            // Saved before pausing so onResume can seek back to the same point.
            currentViewTime = videoview.getCurrentPosition();
            videoview.pause();
            isVideoPaused = true;
        }

        if (bDirectlyClose)
            CustomActivityManager.getInstance().clearRecord();
    }

    @Override
    protected void onDestroy() {
        // The close callback is sent on every destroy where the bean was found, including after an
        // error finish.
        if (bean != null && bean.getListener() != null)
            bean.getListener().onCustomCrossAdsClose(mUnitID);
        releaseVideoView();

        if (adViewContainer != null)
            adViewContainer.removeAllViews();

        if (handler != null) {
            // Drops any pending close-button and finish messages and runnables; the nulled field
            // also stops clickAdsCausedClose from posting later.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * Suspends playback, drops the listeners, clears every child of the video's parent and nulls
     * the field, so onPause, onResume and replay skip it afterward. The parent must be a
     * FrameLayout for the cast to hold.
     */
    private void releaseVideoView() {
        if (videoview != null) {
            videoview.suspend();
            videoview.setOnErrorListener(null);
            videoview.setOnPreparedListener(null);
            videoview.setOnCompletionListener(null);
            FrameLayout parent = (FrameLayout) videoview.getParent();
            parent.removeAllViews();
            videoview = null;
        }
    }

    /**
     * Returns whole seconds since startTime using integer division, so 4999 ms gives 4; returns -1
     * when resumeCounter is 2 or more or no start was recorded.
     */
    private long getValidVideoViewTime() {
        // Same rule as the image time; both read the shared startTime.
        long validViewTime = -1;
        if (resumeCounter < 2 && startTime != 0) {
            long endTime = System.currentTimeMillis();
            validViewTime = (endTime - startTime) / 1000;
            TLog.d(TAG, "video view total time = " + validViewTime + "s");
        }
        return validViewTime;
    }

    /**
     * Adds the reached position to totalViewTime, then seeks to 0 and starts again.
     */
    private void replay() {
        if (videoview != null) {
            TLog.d(TAG, "Video replayed!");
            totalViewTime += videoview.getCurrentPosition();
            videoview.seekTo(0);
            videoview.start();
        }
    }

    private long getValidImageViewTime() {
        long validViewTime = -1;
        if (resumeCounter < 2 && startTime != 0) {
            long endTime = System.currentTimeMillis();
            validViewTime = (endTime - startTime) / 1000;
            TLog.d(TAG, "Image view total time = " + validViewTime + "s");
        }
        return validViewTime;
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep it alive;
     * messages that arrive after it is gone are ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<DfpCustomCrossVideoInterstitialActivity> mActivty;

        public MyHandler(DfpCustomCrossVideoInterstitialActivity activity) {
            mActivty = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DfpCustomCrossVideoInterstitialActivity activity = mActivty.get();
            if (activity != null) {
                if (msg.what == 80001) {
                    TLog.d("House", "received MSG_VIDEO_ADS_SHOW_CLOSE");
                    // msg.obj is the adFlag boxed as an Integer by delayShowCloseBtn.
                    activity.showCloseBtn((Integer) msg.obj);
                } else if (msg.what == 80003)
                    activity.finish();
            }
        }
    }
}

package com.common.android.ads.platform.multiple.videonative;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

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

public class DfpCustomCrossImageInterstitialActivity extends AppCompatActivity {
    /**
     * Intent extra holding the unit ID under which the bean was registered in
     * DfpCustomCrossAdBridge.
     */
    public static final String UNITID_KEY = "UNIT_ID";


    private static final String TAG = "InterstitialLog";


    private String mUnitID = null;
    private DfpCustomCrossBean bean = null;
    private boolean mAdsShowed = false;
    private int currentViewTime = -1;
    private int totalViewTime = 0;
    /**
     * Wall-clock milliseconds at which the image was shown. 0 means it was not shown, and
     * getValidImageViewTime then reports -1.
     */
    private long startTime = 0;
    /**
     * Each onResume adds one, so a second resume means the user left and came back, and the view
     * time is no longer reported.
     */
    private int resumeCounter = 0;
    private ViewGroup adViewContainer;

    private String imageName = "";
    private ImageView imageView;
    private ImageView closeBtn = null;


    private MyHandler handler = null;
    /**
     * Set only by a click-driven close, so that onPause clears the record kept by
     * CustomActivityManager.
     */
    private boolean bDirectlyClose = false;
    private boolean isVideoPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnitID = getIntent().getStringExtra(UNITID_KEY);
        if (TextUtils.isEmpty(mUnitID)) {
            finshWithError("mUnitID_Null");
            return;
        }

        bean = DfpCustomCrossAdBridge.getInstance().getNativeBean(mUnitID);
        if (bean != null) {
            attachAdsToCurrentActivity(bean.getNativeCustomTemplateAd());
        } else {
            finshWithError("NativeBean_Null");
        }
    }

    /**
     * Adds the reason under "reason" only when it is non-empty. The 300 ms runnable is posted to
     * the main looper, not to MyHandler, so onDestroy does not cancel it. It clears
     * BaseInterstitial.isAdsShowing before finishing.
     */
    private void finshWithError(String reason) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(reason)) {
            bundle.putString("reason", reason);
        }
        AdsMsg.sendAdsEventWithExtra("ci_ads_show_exception", bundle);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseInterstitial.isAdsShowing = false;
                finish();
            }
        }, 300);
    }

    /**
     * The handler is created by delayShowCloseBtn at the start of attachAdsToCurrentActivity, so
     * it exists by the time a click can happen. Message 80004 makes MyHandler finish the activity.
     */
    private void clickAdsCausedClose() {
        bDirectlyClose = true;
        if(handler!=null){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TLog.d("House", "sned Constants.MSG_IMAGE_ADS_WINDOW_CLOSE");
                    // window close message
                    handler.sendEmptyMessage(80004);
                }
            }, 500);
        }
    }

    /**
     * Takes out any view with id tmpAdsContainer from the content root, so it is not left in place
     * under the newly added layout.
     */
    private void removeAdview() {
        adViewContainer = this.findViewById(android.R.id.content);
        if (adViewContainer != null) {
            View v = adViewContainer.findViewById(R.id.tmpAdsContainer);
            if (v != null) {
                adViewContainer.removeView(v);
            }
        }
    }

    private void attachAdsToCurrentActivity(final NativeCustomTemplateAd nativeAd) {
        // Runs before the null check, so the handler exists and the close-button timer starts even
        // on the error path.
        delayShowCloseBtn();
        if(nativeAd == null){
            finshWithError("nativeAd_null");
            return;
        }
        adViewContainer = this.findViewById(android.R.id.content);
        if (adViewContainer != null) {
            removeAdview();
            if (nativeAd != null && nativeAd.getText("image_url")!=null) {
                String imageUrl = nativeAd.getText("image_url").toString();
                if(TextUtils.isEmpty(imageUrl)){
                    finshWithError("imageUrl_Null");
                    return;
                }
                // Keeps the text after the last '/', e.g. "a/b/banner.png" gives "banner.png". A
                // URL without '/' is kept whole, because lastIndexOf returns -1 and the substring
                // starts at 0.
                imageName = imageUrl.substring(imageUrl.lastIndexOf("/")+1);

                FrameLayout adLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.layout_image_native_interstitial, null);

                closeBtn = adLayout.findViewById(R.id.close);
                // Logs interstitial_closed with the view time, then finishes; onDestroy sends the
                // close callback to the listener.
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        directlyCloseEvent();
                        finish();
                    }
                });

                adLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CharSequence target = nativeAd.getText("target_txt");
                        String landingUrl = target != null ? target.toString() : null;
                        if (!TextUtils.isEmpty(landingUrl)) {
                            int index = landingUrl.indexOf("market://");
                            if(index!=-1){
                                String url = landingUrl.substring(index);
                                if(!TextUtils.isEmpty(url)){
                                    TLog.d(TAG, "getClickTargetUrl:original url=" + url);
                                    if (!TextUtils.isEmpty(mUnitID)) {

                                        int x = mUnitID.indexOf("-");

                                        if (x != -1) {
                                            String sub = mUnitID.substring(0, x);
                                            if (!TextUtils.isEmpty(sub)) {
                                                String endStr = sub.substring(sub.lastIndexOf("/") + 1);
                                                if (!TextUtils.isEmpty(endStr)) {
                                                    url = url + "-" + endStr;
                                                }
                                            }
                                        }
                                    }
                                    TLog.d(TAG, "getClickTargetUrl:url=" + url);
                                    AdsTools.openAppStore(getApplicationContext(), url);
                                }
                                // The click callback and the event below are sent even if url came
                                // out empty.
                                if (bean != null && bean.getListener() != null) {
                                    bean.getListener().onCustomCrossAdsClick(mUnitID);
                                }

                                Bundle bundle = new Bundle();
                                bundle.putString("ads_id", mUnitID);
                                bundle.putString("name", imageName);
                                totalViewTime += currentViewTime;
                                String viewTime = "";
                                // When the time is invalid (-1), view_time is sent as an empty
                                // string.
                                if (getValidImageViewTime() != -1) {
                                    viewTime = getValidImageViewTime() + "";
                                }
                                if (!TextUtils.isEmpty(viewTime)) {
                                    TLog.d(TAG, "Valid View time = " + viewTime + "s");
                                } else {
                                    TLog.d(TAG, "InValid View time , Image resumed more times");
                                }
                                bundle.putString("view_time", viewTime);
                                AdsMsg.sendAdsEventWithExtra("interstitial_clicked", bundle);

                                // Sets bDirectlyClose so onPause clears the activity record, and
                                // finishes 500 ms later.
                                clickAdsCausedClose();
                            }

                        }
                    }
                });
                adViewContainer.addView(adLayout);
                // Looked up through the activity after adLayout is attached, so this finds the
                // imageView inside the inflated layout.
                imageView = this.findViewById(R.id.imageView);
                String cachePath = getFilesDir().getAbsolutePath();
                if (!TextUtils.isEmpty(imageUrl)) {
                    mAdsShowed = true;
                    // Any URL not ending in ".png" (case-insensitive) gets ".jpg". Glide only
                    // reads the local file, so nothing is downloaded here, and the image must
                    // already be saved under this MD5 name in the files directory.
                    String endString = imageUrl.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
                    String fileName = MD5Util.encodeByMD5(imageUrl) + endString;
                    String picFilePath = cachePath + File.separator + fileName;
                    // The impression and the interstitial_showed event are sent here, before Glide
                    // finishes loading the file.
                    startTime = System.currentTimeMillis();
                    if(bean!=null && bean.getListener()!=null){
                        bean.getListener().onCustomCrossAdsImpression(mUnitID);
                    }

                    Glide.with(this).load(new File(picFilePath)).into(imageView);

                    Bundle bundle = new Bundle();
                    bundle.putString("ads_id", mUnitID);
                    bundle.putString("name", imageName);
                    AdsMsg.sendAdsEventWithExtra("interstitial_showed", bundle);
                }
            }else{
                finshWithError("nativeAd_Null");
            }
        }
    }

    /**
     * Sends the same ads_id, name and view_time fields as the click event, under
     * interstitial_closed.
     */
    private void directlyCloseEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("ads_id", mUnitID);
        bundle.putString("name", imageName);
        String viewTime = "";
        if (getValidImageViewTime() != -1) {
            viewTime = getValidImageViewTime() + "";
        }
        if (!TextUtils.isEmpty(viewTime)) {
            TLog.d(TAG, "Image View time = " + viewTime + "s");
        } else {
            TLog.d(TAG, "InValid View time , Image resumed more times");
        }

        bundle.putString("view_time", viewTime);
        AdsMsg.sendAdsEventWithExtra("interstitial_closed", bundle);
    }

    /**
     * Until the close button is visible, back does nothing. After that, it finishes through super
     * and then logs interstitial_closed.
     */
    @Override
    public void onBackPressed() {
        if (closeBtn != null) {
            if (closeBtn.getVisibility() == View.VISIBLE) {
                super.onBackPressed();
                directlyCloseEvent();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCounter += 1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bDirectlyClose) {
            // A click-driven close clears this record, while the close button and back do not.
            CustomActivityManager.getInstance().clearRecord();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent on every destroy once the bean was found, whether the activity closed by click, by
        // button or by back.
        if(bean != null && bean.getListener() != null){
            bean.getListener().onCustomCrossAdsClose(mUnitID);
        }
        // Drops the pending close-button and close runnables, which hold this activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns whole seconds since startTime, truncated, e.g. 7900 ms gives 7. Returns -1 if the
     * image was never shown or if the activity has resumed two or more times.
     */
    private long getValidImageViewTime() {
        if (resumeCounter < 2) {
            if (startTime == 0) {
                return -1;
            }
            long end = System.currentTimeMillis();
            long times = (end - startTime) / 1000;
            TLog.d(TAG, "Image view total time = " + times + "s");
            return times;
        } else {
            return -1;
        }

    }

    private void  delayShowCloseBtn(){
        // The close-button delay defaults to 5 s. A non-empty interstitialDelayTime other than
        // "-1" overrides it in seconds, e.g. "3" gives 3000 ms. Negative results, and values that
        // do not parse as an integer, fall back to 5 s.
        String value = InternalInterfaceManager.getInstance().getCommonKeyValue();

        // Keeps a single handler across calls, so one removeCallbacksAndMessages in onDestroy
        // cancels everything.
        if(handler==null){
            handler = new MyHandler(this);
        }
        long time = 5 * 1000;
        if(!TextUtils.isEmpty(value)){
            CommonKeyBean bean = AppUtils.fromJson(value, CommonKeyBean.class);
            if(bean!=null){
                if(!TextUtils.isEmpty(bean.interstitialDelayTime)&&!"-1".equals(bean.interstitialDelayTime)){
                    try {
                        // The product is computed in int and then widened to long, so a huge value
                        // can wrap around before the negative check below.
                        time = Integer.parseInt(bean.interstitialDelayTime)*1000;
                    } catch (NumberFormatException e) {
                        // keeps the default
                    }
                    if(time<0){
                        time = 5 * 1000;
                    }
                }

            }
        }

        // The posted runnable and message 80002 both go through MyHandler, so onDestroy removes
        // them if the activity closes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TLog.d("House", "sned MSG_VIDEO_ADS_SHOW_CLOSE");
                // show close button message
                handler.sendEmptyMessage(80002);
            }
        }, time);
    }

    private void showCloseBtn() {
        if (closeBtn != null) {
            TLog.d("House", "closeBtn is not null");
            closeBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the activity through a WeakReference, so pending delayed messages do not keep a closed
     * activity alive. Messages that arrive after it has been collected are dropped. 80002 shows
     * the close button and 80004 finishes the activity.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<DfpCustomCrossImageInterstitialActivity> mActivty;

        public MyHandler(DfpCustomCrossImageInterstitialActivity activity) {
            mActivty = new WeakReference<DfpCustomCrossImageInterstitialActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DfpCustomCrossImageInterstitialActivity activity = mActivty.get();
            if (activity != null) {
                if (msg.what == 80002) {
                    TLog.d("House", "received MSG_IMAGE_ADS_SHOW_CLOSE");
                    activity.showCloseBtn();
                }else if (msg.what == 80004){
                    activity.finish();
                }
            }
        }
    }

}

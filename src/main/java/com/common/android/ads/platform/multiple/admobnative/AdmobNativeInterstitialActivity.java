package com.common.android.ads.platform.multiple.admobnative;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.common.android.R;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.BaseInterstitial;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Full-screen AdMob native interstitial for the bean registered in the bridge under the UNITID_KEY
 * extra. The bean must be added before this activity starts, or it finishes with an error.
 */
public class AdmobNativeInterstitialActivity extends AppCompatActivity {
    public static final String UNITID_KEY = "UNIT_ID";

    private String mUnitID = null;
    private AdmobNativeBean bean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnitID = getIntent().getStringExtra(UNITID_KEY);
        if (TextUtils.isEmpty(mUnitID)) {
            finshWithError("mUnitID_Null");
            return;
        }

        bean = AdmobNativeBridge.getInstance().getNativeBean(mUnitID);
        if (bean != null) {
            attachAdsToCurrentActivity(bean.getUnifiedNativeAd());
        } else {
            finshWithError("NativeBean_Null");
        }
    }

    /**
     * Reports the reason, then clears BaseInterstitial.isAdsShowing and finishes 300 ms later on
     * the main looper.
     */
    private void finshWithError(String reason) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(reason)) {
            bundle.putString("reason", reason);
        }
        AdsMsg.sendAdsEventWithExtra("an_ads_show_exception", bundle);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseInterstitial.isAdsShowing = false;
                finish();
            }
        }, 300);
    }

    private void attachAdsToCurrentActivity(UnifiedNativeAd nativeAd) {
        setContentView(R.layout.layout_admob_native_interstitial);
        UnifiedNativeAdView adView = findViewById(R.id.nativeAdView);
        TextView headline = findViewById(R.id.headline);
        TextView body = findViewById(R.id.body);
        TextView callToAction = findViewById(R.id.callToAction);
        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        callToAction.setText(nativeAd.getCallToAction());
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setNativeAd(nativeAd);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (bean.getListener() != null) {
            bean.getListener().onAdmobNativeAdsImpression(mUnitID);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bean != null && bean.getListener() != null) {
            bean.getListener().onAdmobNatvieAdsClose(mUnitID);
        }
    }
}

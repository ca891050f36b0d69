/*
 * Plays a video ad in the activity started by the pay module's showads and reports the outcome as
 * its activity result. The listener records in adShown whether the ad showed. finishWithResult
 * turns that flag into RESULT_AD_SHOWN or RESULT_AD_FAILED once the ad fails to show or ends.
 */
package com.seltatro.rtvsdk.dalsaria;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dalsaria.ad.AdSdk;
import com.dalsaria.ad.banner.VideoAdView;
import com.dalsaria.ad.listener.AdEventCallback;

public class SpotActivity extends Activity
{
    /**
     * These codes are read by the pay module's handleActivityResult; 0 is also the platform's
     * RESULT_CANCELED value.
     */
    public static final int RESULT_AD_SHOWN = 0 ;
    public static final int RESULT_AD_FAILED = 1 ;

    private ImageView previewView;

    private boolean adShown = false ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot);
        bindViews();
        loadAd();
    }

    @Override
    public void onBackPressed() {
    }

    private void loadAd() {
        VideoAdView videoAdView = new VideoAdView(this);
        videoAdView.setListener(new AdEventCallback() {
            @Override
            public void onError(int code, String message) {
                // An error alone does not finish the activity; the flag set here is used once
                // onShow or onFinish calls finishWithResult.
                adShown = false ;
            }

            @Override
            public void onShow(boolean isSuccess) {
                adShown = isSuccess ;
                Log.d("SpotActivity", "AD show isSuccess: " + isSuccess);
                if (isSuccess) {
                    previewView.setVisibility(View.GONE);
                } else {
                    finishWithResult();
                }
            }

            @Override
            public void onBackPressed() {
            }

            @Override
            public void onClick(String url) {
                AdSdk.launchIntent(SpotActivity.this,url);
            }

            @Override
            public void onFinish() {
                finishWithResult() ;
            }
        });

        videoAdView.show();
    }

    private void finishWithResult() {
        // Guards against a second call, for example onShow(false) followed by onFinish, so the
        // result is set only once.
        if (isFinishing()) {
            Log.d("SpotActivity", "AD already finish");
        } else {
            if (adShown) {
                setResult(RESULT_AD_SHOWN);
                finish();
            } else {
                setResult(RESULT_AD_FAILED);
                finish();
            }
        }
    }

    private void bindViews() {
        previewView = (ImageView) findViewById(R.id.previewImage);
    }
}

/*
 * Shows an image ad as a launch screen and then starts the game's main activity, whose class name
 * comes from the game_main_launcher meta-data entry. The ad listener drives the flow: a successful
 * show hides the preview image. A failed show, or the end of the ad, calls launchMain, which
 * starts the main activity and finishes this one.
 */
package com.seltatro.rtvsdk.dalsaria;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalsaria.ad.AdSdk;
import com.dalsaria.ad.banner.ImageAdView;
import com.dalsaria.ad.listener.AdEventCallback;

public class SplashAdActicity extends Activity
{
    private static final String LAUNCHER_KEY = "game_main_launcher";

    private ImageView previewView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_ad);
        bindViews();
        loadAd();
    }

    /**
     * Empty, so the back key does nothing while the ad is on screen.
     */
    @Override
    public void onBackPressed() {
    }

    private void bindViews() {
        previewView = (ImageView) findViewById(R.id.previewImage);
    }

    private void loadAd() {
        ImageAdView adView = new ImageAdView(this);
        adView.setListener(new AdEventCallback() {
            // Errors do nothing here; leaving the screen depends on onShow(false) or onFinish.
            @Override
            public void onError(int code, String message)
            {
            }

            @Override
            public void onShow(boolean isSuccess)
            {
                if (isSuccess) {
                    previewView.setVisibility(View.GONE);
                } else {
                    launchMain();
                }
            }

            @Override
            public void onBackPressed()
            {
            }

            @Override
            public void onClick(String url)
            {
                // A click opens the ad's url through the ad SDK.
                AdSdk.launchIntent(SplashAdActicity.this, url);
            }

            @Override
            public void onFinish()
            {
                launchMain();
            }
        });

        adView.show();
    }

    private void launchMain() {
        // Gives null when the entry is missing, so the manifest must name the launcher class under
        // game_main_launcher.
        final String mainClass = readMetaData(LAUNCHER_KEY);

        final Intent intent = new Intent();
        intent.setClassName(this, mainClass);
        startActivity(intent);
        // Finishing removes the splash screen from the back stack, so pressing back in the game
        // does not return to it.
        finish();
    }

    /**
     * Same lookup as the pay module's getMetaDataValue: the entry as text, or null when absent or
     * the package is not found.
     */
    private String readMetaData(String key) {
        Object value = null;
        PackageManager packageManager = getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(getPackageName(),
                                                                PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                value = applicationInfo.metaData.get(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        if (value == null) {
            return null;
        }

        return value.toString();
    }
}

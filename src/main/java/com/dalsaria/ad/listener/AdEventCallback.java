package com.dalsaria.ad.listener;

/**
 * What an ad view tells its host: errors, whether an ad shows, its end, clicks (with the click
 * params) and BACK.
 */
public interface AdEventCallback {
    void onError(int code, String message);

    void onShow(boolean isSuccess);

    void onFinish();

    void onClick(String clickParams);

    void onBackPressed();
}

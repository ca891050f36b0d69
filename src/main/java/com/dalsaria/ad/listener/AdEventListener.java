package com.dalsaria.ad.listener;

import android.view.View;

/**
 * Told when an ad overlay's visibility changes.
 */
public interface AdEventListener {
    /**
     * changedView may be the ad view or one of its ancestors.
     */
    void onVisibilityChanged(View changedView, int visibility);
}

/*
 * Full-screen image ad view with a countdown label and an optional close mark drawn over the
 * picture. The host sets the seconds with setText and shows the mark with setCloseVisible.
 * Visibility changes are passed to an AdEventListener until destroy clears it. The corner labels
 * come from AdVideoView.cornerText, so both ad views look the same.
 */
package com.dalsaria.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsaria.ad.listener.AdEventListener;
import com.dalsaria.ad.ui.scale.RuleLayoutParams;

/**
 * Full-screen image ad: the picture, the seconds left at the top right and, if the ad allows it,
 * the close mark beside them (laid out on the 1920x1080 design).
 */
public class AdImageView extends RelativeLayout {
    public ImageView imageView;
    private final TextView timeView;
    private final TextView closeView;
    private AdEventListener visibilityListener;

    public AdImageView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        imageView = new ImageView(context);
        // FIT_XY stretches the image to fill the view and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        timeView = AdVideoView.cornerText(context, "");
        // The countdown and the close mark use the same design coordinates as in AdVideoView.
        addView(timeView, RuleLayoutParams.buildParams(1700, 40, 100, 80, false));
        closeView = AdVideoView.cornerText(context, "\u00d7");
        // Stays hidden until setCloseVisible(true) is called.
        closeView.setVisibility(GONE);
        addView(closeView, RuleLayoutParams.buildParams(1800, 40, 80, 80, false));
    }

    public void setVisibilityListener(AdEventListener listener) {
        visibilityListener = listener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Forwards every visibility change, including those of ancestor views, until destroy
        // clears the listener.
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(changedView, visibility);
        }
    }

    public void setCloseVisible(boolean visible) {
        closeView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setText(int secondsLeft) {
        // Shows only the number, with no unit.
        timeView.setText(String.valueOf(secondsLeft));
    }

    /**
     * Drops the bitmap and the listener but keeps the child views, so the view can still be shown
     * but reports nothing.
     */
    public void destroy() {
        imageView.setImageDrawable(null);
        visibilityListener = null;
    }
}

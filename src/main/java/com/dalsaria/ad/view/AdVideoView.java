/*
 * Full-screen video ad view: a centred player under a countdown label and an optional close mark.
 * It also supplies cornerText, which AdImageView uses to style its own corner labels. Visibility
 * changes are passed to an AdEventListener until destroy stops the player and drops the listener.
 */
package com.dalsaria.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsaria.ad.listener.AdEventListener;
import com.dalsaria.ad.ui.scale.RuleLayoutParams;

/**
 * Full-screen video ad: the player, the seconds left at the top right and, if the ad allows it,
 * the close mark beside them (laid out on the 1920x1080 design).
 */
public class AdVideoView extends RelativeLayout {
    public AdVideoPlayer videoView;
    public TextView timeView;
    private final TextView closeView;
    private AdEventListener visibilityListener;

    public AdVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        videoView = new AdVideoPlayer(context);
        LayoutParams full = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Centring matters because a VideoView can measure smaller than its parent to keep the
        // video's aspect ratio.
        full.addRule(CENTER_IN_PARENT);
        addView(videoView, full);
        timeView = cornerText(context, "");
        // The countdown label is public through timeView, so the host writes the seconds into it
        // directly.
        addView(timeView, RuleLayoutParams.buildParams(1700, 40, 100, 80, false));
        closeView = cornerText(context, "\u00d7");
        closeView.setVisibility(GONE);
        addView(closeView, RuleLayoutParams.buildParams(1800, 40, 80, 80, false));
    }

    /**
     * White 24sp text centred on a black background whose alpha is 0x80 (128 of 255), which is
     * about half transparent.
     */
    static TextView cornerText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0x80000000);
        return view;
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
        // GONE also removes the mark from layout, not just from view.
        closeView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void destroy() {
        // Stops playback through stopPlay, which calls VideoView.stopPlayback.
        videoView.stopPlay();
        // After this, visibility changes reach no one.
        visibilityListener = null;
    }
}

package com.dalsaria.ad.view;

import android.content.Context;
import android.widget.VideoView;

/**
 * The video player of the video ad.
 */
public class AdVideoPlayer extends VideoView {
    public AdVideoPlayer(Context context) {
        super(context);
    }

    /**
     * After stopPlayback the video must be set again before it plays.
     */
    public void stopPlay() {
        stopPlayback();
    }

    /** Frees the media player; stopPlayback also clears the target state, so clearTarget is always met. */
    public void releasePlayer(boolean clearTarget) {
        stopPlayback();
    }
}

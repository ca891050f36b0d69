/*
 * Stacks a PhotoView under a ClipOverlayView, both filling the layout, and keeps their clip window
 * in step by sending every padding setting to both. By default they get 20 dp horizontal padding
 * and the overlay centers a square vertically. The two setters instead derive a vertical padding
 * from the screen size. getClipBitmap returns the PhotoView's result.
 */
package com.seltatro.snake.helper.clip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RelativeLayout;

public class ClipImageLayout extends RelativeLayout {

    private PhotoView photoView;
    private ClipOverlayView overlay;

    private Context context;
    private int padding = 20;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        photoView = new PhotoView(context);
        overlay = new ClipOverlayView(context);

        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.addView(photoView, params);
        this.addView(overlay, params);
        // The field starts in dp and is converted to pixels here before both children receive it.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, getResources().getDisplayMetrics());
        photoView.setHorizontalPadding(padding);
        overlay.setHorizontalPadding(padding);
    }

    public void setImage(String path) {
        // Decodes a downsampled copy aimed at about 600x800 to limit memory.
        photoView.setImageBitmap(ImageFileUtil.decodeSampled(path, 600, 800));
    }

    public void setHorizontalPadding(int paddingDp) {
        this.padding = paddingDp;
        int paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, getResources().getDisplayMetrics());
        DisplayMetrics display = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(display);
        int screenWidth = display.widthPixels;
        int screenHeight = display.heightPixels;
        // Keeps the window at the screen's aspect ratio. On 1080x1920 with 60 px padding, width
        // 960 gives height 1706 and vertical padding 107.
        int visibleHeight = (int) ((screenWidth - 2 * paddingPx) * 1.0f / screenWidth * screenHeight);
        int verticalPadding = (screenHeight - visibleHeight) / 2;
        photoView.setClipPadding(paddingPx, verticalPadding);
        overlay.setClipPadding(paddingPx, verticalPadding);
    }

    public void setSquarePadding(int paddingDp) {
        this.padding = paddingDp;
        int paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, getResources().getDisplayMetrics());
        DisplayMetrics display = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(display);
        int screenWidth = display.widthPixels;
        int screenHeight = display.heightPixels;

        int visibleWidth = screenWidth - 2 * paddingPx;
        int visibleHeight = (int) (visibleWidth * 1.0f / screenWidth * screenHeight);
        // Centers a square. With the same numbers the window is 960x960 and the vertical padding
        // is (1920 - 960) / 2 = 480.
        int verticalPadding = (screenHeight - visibleWidth) / 2;
        photoView.setClipPadding(paddingPx, verticalPadding);
        overlay.setClipPadding(paddingPx, verticalPadding);
    }

    public Bitmap getClipBitmap() {
        return photoView.getClipBitmap();
    }
}

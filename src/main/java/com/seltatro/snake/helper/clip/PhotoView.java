/*
 * Shows the picked picture with an image matrix and lets the user pan and pinch it. onLayout fits
 * the picture once to cover the clear square. onTouchEvent feeds the scale detector and applies
 * single-finger drags. getClipBitmap renders the view shifted so that only the square is captured.
 * The square comes from the paddings: centered vertically by default, or at a fixed top after
 * setClipPadding.
 */
package com.seltatro.snake.helper.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The picture under ClipOverlayView: it first fills the clear square, then follows drags and pinches;
 * getClipBitmap gives the square the overlay leaves clear (same paddings as the overlay).
 */
public class PhotoView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private int horizontalPadding;
    /**
     * Used only after setClipPadding has turned autoCenter off.
     */
    private int verticalPadding;
    private boolean autoCenter = true;
    /**
     * Set after the first fit, so later layouts keep the user's pan and zoom.
     */
    private boolean fitted;
    private float lastX;
    private float lastY;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales around the pinch focus, so the point between the fingers stays put.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setHorizontalPadding(int horizontal) {
        horizontalPadding = horizontal;
    }

    public void setClipPadding(int horizontal, int vertical) {
        horizontalPadding = horizontal;
        verticalPadding = vertical;
        autoCenter = false;
    }

    private int squareSize() {
        // For example, a view 1080 wide with padding 90 gives a 900 square.
        return getWidth() - 2 * horizontalPadding;
    }

    private int squareTop() {
        // With autoCenter on, a 1920-high view and a 900 square give a top of 510.
        return autoCenter ? (getHeight() - squareSize()) / 2 : verticalPadding;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Drawable d = getDrawable();
        // Waits until both a drawable and a measured size exist.
        if (fitted || d == null || getWidth() == 0) return;
        // The larger ratio makes the picture cover the square. For a 900 square and an 1800x1200
        // picture: max(0.5, 0.75) = 0.75, giving 1350x900.
        float scale = Math.max((float) squareSize() / d.getIntrinsicWidth(), (float) squareSize() / d.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        // Centers the scaled picture in the view; with a width of 1080 the x offset is (1080 -
        // 1350) / 2 = -135.
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2, (getHeight() - d.getIntrinsicHeight() * scale) / 2);
        setImageMatrix(matrix);
        fitted = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Only one-finger moves pan; moves with two or more fingers are left to the scale
        // detector.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        // Updated on every event, DOWN included, so a drag's first move measures from the touch
        // point.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    public Bitmap getClipBitmap() {
        Bitmap clip = Bitmap.createBitmap(squareSize(), squareSize(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clip);
        // Moves the square's top-left corner to the bitmap origin; draw then renders the view with
        // its current matrix.
        canvas.translate(-horizontalPadding, -squareTop());
        draw(canvas);
        return clip;
    }
}

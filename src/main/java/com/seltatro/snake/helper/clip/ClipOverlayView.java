/*
 * Draws a translucent dark mask around a clear rectangle and outlines that rectangle. Until
 * setClipPadding is called, each draw turns the horizontal padding into a square and centers it
 * vertically. After that call, the given vertical padding is used as it is.
 */
package com.seltatro.snake.helper.clip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ClipOverlayView extends View {
    private boolean autoCenter = true;

    private Paint paint;
    private int borderColor = Color.parseColor("#FFFFFF");
    private int borderWidth = 1;

    private int horizontalPadding;
    private int verticalPadding;
    private int squareSize;

    public ClipOverlayView(Context context) {
        this(context, null);
    }

    public ClipOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Converts the 1 dp default into pixels once, at construction.
        borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, getResources().getDisplayMetrics());
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 计算方形的边长
        squareSize = getWidth() - 2 * horizontalPadding;
        // 若非自行指定 上下padding，默认居中
        if (autoCenter) {
            // Example: a 1080x1800 view with 60 px padding gives a 960 square and a vertical
            // padding of (1800 - 960) / 2 = 420.
            verticalPadding = (getHeight() - squareSize) / 2;
        }

        // 绘制左，上，右，下的padding的遮罩部分
        paint.setColor(Color.parseColor("#77000000"));
        paint.setStyle(Paint.Style.FILL);
        // The left and right strips span the full height, and the top and bottom strips fill only
        // between them, so no area is painted twice and darkened further.
        canvas.drawRect(0, 0, horizontalPadding, getHeight(), paint);
        canvas.drawRect(getWidth() - horizontalPadding, 0, getWidth(), getHeight(), paint);
        canvas.drawRect(horizontalPadding, 0, getWidth() - horizontalPadding, verticalPadding, paint);
        canvas.drawRect(horizontalPadding, getHeight() - verticalPadding, getWidth() -
                horizontalPadding, getHeight(), paint);

        // 绘制边框边框
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(horizontalPadding, verticalPadding, getWidth() - horizontalPadding, getHeight() - verticalPadding, paint);
    }

    /**
     * 指定 上下左右padding 值
     */
    public void setClipPadding(int horizontal, int vertical) {
        this.horizontalPadding = horizontal;
        this.verticalPadding = vertical;
        // Nothing sets auto-centering back on. Neither setter calls invalidate, so changes show on
        // the next draw.
        this.autoCenter = false;
    }

    /**
     * 只指定 左右padding值，上下 padding 默认情况下居中
     */
    public void setHorizontalPadding(int horizontal) {
        this.horizontalPadding = horizontal;
    }

}

/*
 * An on-screen joystick that draws a translucent base circle and a smaller knob circle. moveKnob
 * places the knob from a radius and an angle, clamped so it stays inside the base. The geometry is
 * static and converted from dp to px once, when the class loads, so every instance shares it. The
 * touch handler in the surface view reads getCenterX and getCenterY to work out offsets.
 */
package com.seltatro.snake.module.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.seltatro.snake.module.game.util.DisplayUtil;

public class RouletteView extends View {

    public static int outerRadius = DisplayUtil.dpToPx(40.0F);
    /**
     * Integer arithmetic on px values, so the knob is 2/5 of the base radius. For example, a 100
     * px base gives a 40 px knob.
     */
    public static int knobRadius = outerRadius * 2 / 5;

    private Paint paint;
    public static int padding = DisplayUtil.dpToPx(40.0F);
    /**
     * Padding on both sides plus the base diameter, so 40 dp of padding and a 40 dp radius make a
     * 160 dp square.
     */
    public static int width = padding * 2 + outerRadius * 2;
    public static int height = padding * 2 + outerRadius * 2;
    public static int centerX = padding + outerRadius;
    public static int centerY = padding + outerRadius;
    private float knobX = centerX;
    private float knobY = centerY;
    private Context context;

    /**
     * getCenterX adds outerRadius to this value. Drawing uses the static centerX instead, and the
     * two agree while originX is left at padding.
     */
    public int originX = padding;

    public int getCenterX() {
        return originX + outerRadius;
    }

    public int getCenterY() {
        return padding + outerRadius;
    }

    public RouletteView(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public RouletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.parseColor("#7f000000"));
        canvas.drawCircle(centerX, centerY, outerRadius, paint);

        paint.setColor(Color.parseColor("#b3d4d4d4"));
        canvas.drawCircle(knobX, knobY, knobRadius, paint);
    }

    public void moveKnob(float radius, float angle) {
        if (radius > outerRadius - knobRadius - 10) {
            // The limit keeps the knob's edge 10 px inside the base. With a 100 px base and a 40
            // px knob, the radius is capped at 50.
            radius = outerRadius - knobRadius - 10;
        }

        knobX = (float) (centerX + radius * Math.cos(angle));
        // Y is subtracted because screen y grows downward, while the angle is measured
        // counterclockwise with y pointing up.
        knobY = (float) (centerY - radius * Math.sin(angle));

        // invalidate schedules onDraw, which redraws the knob at its new coordinates.
        invalidate();
    }
}

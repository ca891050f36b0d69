// Stand-in for the text drawable builder library (amulyakhare TextDrawable), which is not served:
// a drawable that fills its shape (rect, round rect or oval) in one colour and draws its text
// centred on it. Only the members the app calls.
package com.a.a;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Arrays;

public class b_2 extends ShapeDrawable {
    /**
     * The text paint keeps Android's default typeface here, unlike TextDrawable, whose builder
     * defaults to a sans-serif-light font.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int width;
    private final int height;
    private final int fontSize;

    private b_2(a_2 builder) {
        super(builder.shape);
        width = builder.width;
        height = builder.height;
        fontSize = builder.fontSize;
        text = builder.text;
        getPaint().setColor(builder.color);
        textPaint.setColor(builder.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** builder */
    public static a_2 a() {
        return new a_2();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        textPaint.setTextSize(fontSize < 0 ? Math.min(r.width(), r.height()) / 2f : fontSize);
        float y = r.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, r.centerX(), y, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /** The builder: config (size, font, text colour), then one build call per shape. */
    public static class a_2 {
        private int width = -1;
        private int height = -1;
        private int fontSize = -1;
        private int textColor = 0xffffffff;
        private int color;
        private String text;
        private android.graphics.drawable.shapes.Shape shape;

        /** beginConfig */
        public a_2 c() {
            return this;
        }

        /** endConfig */
        public a_2 d() {
            return this;
        }

        /** width */
        public a_2 a(int width) {
            this.width = width;
            return this;
        }

        /** height */
        public a_2 b(int height) {
            this.height = height;
            return this;
        }

        /** fontSize */
        public a_2 e(int size) {
            fontSize = size;
            return this;
        }

        /** textColor */
        public a_2 c(int color) {
            textColor = color;
            return this;
        }

        /** buildRect */
        public b_2 a(String text, int color) {
            return build(text, color, new RectShape());
        }

        /** buildRound */
        public b_2 b(String text, int color) {
            return build(text, color, new OvalShape());
        }

        /** buildRoundRect */
        public b_2 a(String text, int color, int radius) {
            float[] radii = new float[8];
            Arrays.fill(radii, radius);
            return build(text, color, new RoundRectShape(radii, null, null));
        }

        private b_2 build(String text, int color, android.graphics.drawable.shapes.Shape shape) {
            this.text = text;
            this.color = color;
            this.shape = shape;
            return new b_2(this);
        }
    }
}
